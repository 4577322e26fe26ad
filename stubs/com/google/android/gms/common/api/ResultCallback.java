/* Stand-in for Google Play services (not served; servers not rebuilt): see GoogleApiClient. */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
	void onResult(R pResult);
}
