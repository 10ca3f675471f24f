package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult: the outcome of a failed connection. No
 * member of it is called here, and the GoogleApiClient stand-in never fails, so it holds nothing.
 */
public class ConnectionResult {
}
