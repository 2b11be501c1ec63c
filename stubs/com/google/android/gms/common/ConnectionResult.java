// Stand-in for the Google Play services class com.google.android.gms.common.ConnectionResult:
// the result codes the app compares with.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_INVALID = 9;
}
