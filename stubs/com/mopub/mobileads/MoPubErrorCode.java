// Stand-in for MoPub's com.mopub.mobileads.MoPubErrorCode (MoPub SDK): the codes the adapters report.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL("No ads found.", 10000),
    NETWORK_NO_FILL("Third-party network failed to provide an ad.", 10000),
    ADAPTER_CONFIGURATION_ERROR("Adapter configuration error.", 3),
    FULLSCREEN_SHOW_ERROR("Something went wrong while showing a fullscreen ad.", 10000);

    private final String mMessage;
    private final int mIntCode;

    MoPubErrorCode(String message, int intCode) {
        mMessage = message;
        mIntCode = intCode;
    }

    public int getIntCode() {
        return mIntCode;
    }

    @Override
    public String toString() {
        return mMessage;
    }
}
