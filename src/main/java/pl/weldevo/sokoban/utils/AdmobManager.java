/*
 * Holds a single smart banner, built on the application context rather than an activity. Each
 * onBannerAdResume creates and loads it on first use, moves it into the given layout, and resumes
 * it.
 */
package pl.weldevo.sokoban.utils;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

/**
 * Keeps the one smart banner of the app and places it in the layout of the screen that resumes.
 */
public class AdmobManager {

	private static AdmobManager instance;

	private final Context context;
	private AdView adView;

	private AdmobManager(Context context) {
		this.context = context;
	}

	public static AdmobManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdmobManager(context.getApplicationContext());
		}
		return instance;
	}

	public void onBannerAdResume(RelativeLayout adsLayout) {
		if (adView == null) {
			adView = new AdView(context);
			adView.setAdSize(AdSize.SMART_BANNER);
			adView.loadAd(new AdRequest.Builder().build());
		}
		// A view can have only one parent, so the banner is taken out of the previous screen's
		// layout before it is added here; if it is already in this layout nothing moves.
		if (adView.getParent() != adsLayout) {
			if (adView.getParent() != null) {
				((ViewGroup) adView.getParent()).removeView(adView);
			}
			adsLayout.addView(adView);
		}
		adView.resume();
	}
}
