package com.pelmevex.android.workflow;

/**
 * A request to load an ad for a zone.
 */
public class AdLoadRequestEvent {

    private final String zone;

    public AdLoadRequestEvent(String zone) {
        this.zone = zone;
    }

    public String getZone() {
        return zone;
    }
}
