// Stand-in for the Chartboost SDK's error codes.
package fgl.com.chartboost.sdk.Model;

public class CBError {
    /**
     * Only a few constants here; Chartboost's own error enums have many more.
     */
    public enum CBImpressionError { SESSION_NOT_STARTED, INTERNET_UNAVAILABLE }

    public enum CBClickError { URI_INVALID }
}
