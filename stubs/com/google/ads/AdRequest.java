// Stand-in for the AdMob SDK's AdRequest (no ad service here): what FakeCallActivity calls.
package com.google.ads;

public class AdRequest {
    public enum ErrorCode {
        NO_FILL, NETWORK_ERROR, INTERNAL_ERROR, INVALID_REQUEST
    }

    private boolean mTesting;

    public void setTesting(boolean testing) {
        mTesting = testing;
    }
}
