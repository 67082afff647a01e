// Stand-in for the Kidoz SDK's initialisation listener.
package com.kidoz.sdk.api.interfaces;

public interface SDKEventListener {
    void onInitSuccess();
    void onInitError(String error);
}
