/* Stand-in for Google Play services (not served; servers not rebuilt): see GoogleApiClient. */
package com.google.android.gms.common.api;

public final class Status {
	private final int mStatusCode;

	public Status(final int pStatusCode) {
		this.mStatusCode = pStatusCode;
	}

	public int getStatusCode() {
		return this.mStatusCode;
	}
}
