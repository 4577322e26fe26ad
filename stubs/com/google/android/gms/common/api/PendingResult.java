/* Stand-in for Google Play services (not served; servers not rebuilt): see GoogleApiClient. */
package com.google.android.gms.common.api;

/** A result that is already there: the callback hears of it at once. */
public class PendingResult<R extends Result> {
	private final R mResult;

	public PendingResult(final R pResult) {
		this.mResult = pResult;
	}

	public void setResultCallback(final ResultCallback<R> pCallback) {
		pCallback.onResult(this.mResult);
	}
}
