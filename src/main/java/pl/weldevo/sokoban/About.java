/*
 * Screen that shows the about text, sized and styled at creation, and keeps the background music
 * in step with it. Music is started on window focus when the playMusic preference allows it and no
 * MusicService is running. It is stopped on pause unless Globals.isSelfAction says the app itself
 * is navigating away. The back button sets that flag, and resume and focus clear it. On stop,
 * bitmaps of ImageView children of the main layout are released.
 */
package pl.weldevo.sokoban;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class About extends Activity {

	private SharedPreferences appPrefs;
	private TextView txtAbout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setUpScreen();
		init();
	}

	private void setUpScreen() {

	}

	/**
	 * Metoda inicjująca obiekty
	 */
	private void init() {
		txtAbout = (TextView) findViewById(R.id.textAbout);
		setTextSizeAndFont();
	}

	@Override
	protected void onResume() {
		// Reloaded on every resume because onWindowFocusChanged reads appPrefs, and window focus
		// only arrives after resume.
		appPrefs = getSharedPreferences("levelPrefs", MODE_PRIVATE);
		Globals.isSelfAction = false;
		super.onResume();
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(hasFocus) {
			// Defaults to true, so music plays when the preference has never been stored.
			if (appPrefs.getBoolean("playMusic", true)) {
				if (!isMyServiceRunning(MusicService.class)) {
					startService(new Intent(this, MusicService.class));
				}
			}
		}
		Globals.isSelfAction = false;
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	protected void onPause() {
		// After back navigation the flag is still true here, so the music keeps playing into the
		// previous screen; any other pause, such as leaving the app, stops the service.
		if(!Globals.isSelfAction){
			stopService(new Intent(this, MusicService.class));
		}
		super.onPause();
	}

	/**
	 * Metoda ustawiająca rozmiar i czcionkę tekstu
	 */
	private void setTextSizeAndFont() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int height = metrics.heightPixels;
		// Size is in raw pixels at 5% of screen height, e.g. a 1920 px tall screen gives 0.05 *
		// 1920 = 96 px text.
		txtAbout.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.05f * height);
		Typeface typeface = Typeface.createFromAsset(getAssets(),
				"font/pixelade.ttf");
		txtAbout.setTypeface(typeface);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		clearMemory();
		super.onStop();
	}

	/**
	 * Metoda sprawdzająca czy usługa jest uruchomiona
	 * @param serviceClass klasa usługi
	 * @return wartość informująca czy usługa jest uruchomiona
	 */
	private boolean isMyServiceRunning(Class<MusicService> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// Asking for Integer.MAX_VALUE entries lists every running service, and a match is made on
		// the fully qualified class name.
		for (RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Metoda służąca zwalnianiu pamięci
	 */
	private void clearMemory() {
		RelativeLayout mRel = (RelativeLayout) findViewById(R.id.mainLayout);
		// A failure on one child is printed and the loop goes on to the next, so one bad view does
		// not stop the rest being released.
		for (int i = 0; i < mRel.getChildCount(); i++) {
			try {
				View v1 = mRel.getChildAt(i);
				if (v1 instanceof ImageView)
					releaseBitmap((ImageView) v1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Metoda służąca zwalnianiu zasobów ImageView
	 * @param img zasób
	 */
	private void releaseBitmap(ImageView img) {
		if (img != null) {
			// The cache bitmap is read before the image is cleared and is recycled only when it is
			// non-null.
			Bitmap bitmap = img.getDrawingCache();
			img.setImageBitmap(null);
			if (bitmap != null)
				bitmap.recycle();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Set before super so the onPause that follows leaves the music running.
		Globals.isSelfAction = true;
		super.onBackPressed();
	}
	

}
