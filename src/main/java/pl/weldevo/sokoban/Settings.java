/*
 * Settings screen that toggles background music and opens three external links. The music choice
 * is stored as "playMusic" (default true) in the "levelPrefs" preferences and applied at once by
 * starting or stopping MusicService. Globals.isSelfAction ties the lifecycle methods together: a
 * back press sets it so onPause leaves the music running, any other pause stops the service, and
 * regaining focus restarts it when enabled and clears the flag.
 */
package pl.weldevo.sokoban;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

public class Settings extends Activity {

	/**
	 * Static and reassigned on every onCreate, so other code reading these sees the preferences of
	 * the latest Settings instance.
	 */
	public static SharedPreferences appPrefs;
	public static SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		appPrefs = getSharedPreferences("levelPrefs", MODE_PRIVATE);
		editor = appPrefs.edit();

		Typeface tf = Typeface
				.createFromAsset(getAssets(), "font/pixelade.ttf");

		CheckBox playMusic = (CheckBox) findViewById(R.id.playMusic);
		playMusic.setChecked(appPrefs.getBoolean("playMusic", true));

		Button link_market = (Button) findViewById(R.id.link_market);
		Button link_webpage = (Button) findViewById(R.id.link_webpage);
		Button link_facebook = (Button) findViewById(R.id.link_facebook);

		playMusic.setTypeface(tf);
		link_market.setTypeface(tf);
		link_webpage.setTypeface(tf);
		link_facebook.setTypeface(tf);

		playMusic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				// commit writes synchronously before the service is touched, so a later
				// onWindowFocusChanged reads the new value.
				editor.putBoolean("playMusic", isChecked).commit();
				if(!isChecked)
				{
					// The running-service check means a stop request is sent only when
					// MusicService is listed as running, and a start request only when it is not.
					if(isMyServiceRunning(MusicService.class)) stopService(new Intent(Settings.this, MusicService.class));
				}
				else {
					if(!isMyServiceRunning(MusicService.class)) startService(new Intent(Settings.this, MusicService.class));
				}
			}
		});

		// INTENT MARKET
		link_market.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = getString(R.string.banner_url);

				Intent pianoBanner = new Intent(Intent.ACTION_VIEW);
				Uri u = Uri.parse(url);
				pianoBanner.setData(u);

				// If no installed app can handle the VIEW intent, a short toast is shown instead
				// of letting the exception end the activity.
				try {
					startActivity(pianoBanner);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(Settings.this.getBaseContext(),
							getString(R.string.msg_browsernotfound),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		link_webpage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = getString(R.string.website_url);

				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri u = Uri.parse(url);
				intent.setData(u);

				try {
					startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(Settings.this.getBaseContext(),
							getString(R.string.msg_browsernotfound),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		link_facebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String url = getString(R.string.facebook_url);

				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri u = Uri.parse(url);
				intent.setData(u);

				try {
					startActivity(intent);
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(Settings.this.getBaseContext(),
							getString(R.string.msg_browsernotfound),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// The two ifs have no braces and cover only startService; the flag reset below runs on
		// every focus change, gained or lost.
		if (hasFocus && appPrefs.getBoolean("playMusic", true))
			if (!isMyServiceRunning(MusicService.class))
				startService(new Intent(Settings.this, MusicService.class));
		Globals.isSelfAction = false;
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// After a back press the flag is still true here, so music carries on into the previous
		// screen; leaving any other way, such as Home, stops the service.
		if (!Globals.isSelfAction)
			stopService(new Intent(Settings.this, MusicService.class));
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		Globals.isSelfAction = true;
		super.onBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Walks every running service, since Integer.MAX_VALUE caps the list at all entries, comparing
	 * fully qualified class names; an empty list yields false.
	 */
	private boolean isMyServiceRunning(Class<MusicService> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
