// Stand-in for the Chartboost SDK's data use consent: a privacy standard and its value.
package fgl.com.chartboost.sdk.Privacy.model;

public abstract class DataUseConsent {
    private final String privacyStandard;
    private final Object consent;

    protected DataUseConsent(String privacyStandard, Object consent) {
        this.privacyStandard = privacyStandard;
        this.consent = consent;
    }

    public String getPrivacyStandard() { return privacyStandard; }

    public Object getConsent() { return consent; }
}
