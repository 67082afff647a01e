// Stand-in for the Enhance framework's connector base: the members every connector calls or overrides.
package com.sysafen.enhance.sdks.implementation;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.sysafen.enhance.Enhance;

import co.enhance.core.DataConsent;

public abstract class BaseSdk {
    private DataConsent.Status m_dataConsentStatus;

    public static boolean getBooleanMetadata(String name) {
        return Enhance.getBooleanMetadata(name);
    }

    public final void initializeSdk() {
        initializeSdkImpl();
    }

    /** Set-up hook; connectors that set up in their constructor leave it as it is. */
    protected void initializeSdkImpl() {}

    public abstract String getSdkName();
    public abstract String getSdkVersion();
    public abstract String getSdkId();

    public boolean isConfigured() { return false; }
    public boolean autoEnable() { return false; }

    // Data consent

    public boolean requiresDataConsent() { return false; }
    public boolean autoConfirmDataConsentOptIn() { return false; }
    public DataConsent.Type getRecommendedDataConsentType() { return DataConsent.Type.API; }

    public DataConsent.Status getDataConsentStatus() {
        if (m_dataConsentStatus == null)
            return autoConfirmDataConsentOptIn() || !requiresDataConsent() ? DataConsent.Status.OptedIn : DataConsent.Status.Unknown;
        return m_dataConsentStatus;
    }

    public void setDataConsentStatus(DataConsent.Status status) {
        DataConsent.Status oldStatus = getDataConsentStatus();
        m_dataConsentStatus = status;
        if (oldStatus != status)
            onDataConsentStatusChange(oldStatus, status);
    }

    protected boolean isDataConsentOptedIn() {
        return getDataConsentStatus() == DataConsent.Status.OptedIn;
    }

    protected void onDataConsentStatusChange(DataConsent.Status oldStatus, DataConsent.Status newStatus) {}

    // Activity lifecycle

    public void activityOnCreate(Activity activity, Bundle savedInstanceState) {}
    public void activityOnResume(Activity activity) {}
    public void activityOnPause(Activity activity) {}
    public void activityOnDestroy(Activity activity) {}
    public void activityOnBackPressed(Activity activity) {}

    // Logging

    protected void logDebug(String message) {
        Log.d(Enhance.TAG, getSdkId() + ": " + message);
    }

    protected void logError(String message, Throwable error) {
        Log.e(Enhance.TAG, getSdkId() + ": " + message, error);
    }

    protected void logVersionError(String message, Throwable error) {
        logError(message, error);
    }

    protected void logEvent(String event) {
        Log.i(Enhance.TAG, getSdkId() + ": " + event);
    }
}
