/* Stand-in for AdMob (an ad service, not rebuilt): a banner view that shows no ads. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
	/** Full width; 32, 50 or 90 dp high on screens up to 400 dp, up to 720 dp, and taller. */
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}

	public int getHeightInPixels(final Context pContext) {
		final DisplayMetrics metrics = pContext.getResources().getDisplayMetrics();
		final float heightDp = metrics.heightPixels / metrics.density;
		final int bannerDp = heightDp <= 400 ? 32 : heightDp <= 720 ? 50 : 90;
		return Math.round(bannerDp * metrics.density);
	}
}
