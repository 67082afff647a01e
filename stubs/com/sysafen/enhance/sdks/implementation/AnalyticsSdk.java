// Stand-in for the Enhance framework's analytics connector base.
package com.sysafen.enhance.sdks.implementation;

import java.util.HashMap;
import java.util.Map;

public abstract class AnalyticsSdk extends BaseSdk {
    public void logPurchaseEvent(String productId, String currency, double revenue, HashMap<String, String> properties) {
        logEvent("purchase " + productId + " " + revenue + " " + currency);
    }

    public void logCustomEvent(String event) {}

    public void logCustomEvent(String event, Map<String, String> params) {}
}
