/* Stand-in for Google Play services (not served; servers not rebuilt): see GoogleApiClient. */
package com.google.android.gms.appstate;

public final class AppStateStatusCodes {
	public static final int STATUS_OK = 0;
	public static final int STATUS_CLIENT_RECONNECT_REQUIRED = 2;
	public static final int STATUS_NETWORK_ERROR_STALE_DATA = 3;
	public static final int STATUS_NETWORK_ERROR_NO_DATA = 4;
	public static final int STATUS_STATE_KEY_NOT_FOUND = 2002;

	private AppStateStatusCodes() {
	}
}
