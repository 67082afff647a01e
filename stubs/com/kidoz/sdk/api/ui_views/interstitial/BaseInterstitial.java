// Stand-in for the Kidoz SDK's interstitial base and its event listener.
package com.kidoz.sdk.api.ui_views.interstitial;

public abstract class BaseInterstitial {
    public interface IOnInterstitialEventListener {
        void onClosed();
        void onOpened();
        void onReady();
        void onLoadFailed();
        void onNoOffers();
    }
}
