/* Stand-in for AdMob (an ad service, not rebuilt): a banner view that shows no ads. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** Takes the banner's height and stays empty. */
public class AdView extends View {
	private AdSize mAdSize;
	private AdRequest mAdRequest;

	public AdView(final Context pContext) {
		super(pContext);
	}

	public void setAdSize(final AdSize pAdSize) {
		this.mAdSize = pAdSize;
	}

	public void loadAd(final AdRequest pAdRequest) {
		this.mAdRequest = pAdRequest;
	}

	public void resume() {
	}

	@Override
	protected void onMeasure(final int pWidthMeasureSpec, final int pHeightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(pWidthMeasureSpec),
				this.mAdSize == null ? 0 : this.mAdSize.getHeightInPixels(getContext()));
	}
}
