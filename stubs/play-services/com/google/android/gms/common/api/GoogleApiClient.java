// Plain stand-in for Google Play services' GoogleApiClient, which can't be had here.
package com.google.android.gms.common.api;

/**
 * No members, unlike the real abstract client.
 */
public abstract class GoogleApiClient {
}
