/* Stand-in for Google Play services (not served; servers not rebuilt): see GoogleApiClient. */
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
