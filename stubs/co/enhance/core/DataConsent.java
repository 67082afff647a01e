// Stand-in for the Enhance framework's data consent types.
package co.enhance.core;

public class DataConsent {
    public enum Status { Unknown, OptedIn, OptedOut }

    public enum Type { API }
}
