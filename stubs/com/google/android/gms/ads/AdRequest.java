/* Stand-in for AdMob (an ad service, not rebuilt): a banner view that shows no ads. */
package com.google.android.gms.ads;

public final class AdRequest {
	private AdRequest() {
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
