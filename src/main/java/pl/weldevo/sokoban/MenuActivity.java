/*
 * Main menu screen: it lays out a background, a logo and five image buttons sized from the
 * display, and sends button taps to other screens or to an exit dialog. It also starts a music
 * service when its window gains focus, and stops that service on pause unless the pause comes from
 * opening one of its own screens. The shared flag Globals.isSelfAction links these parts: it is
 * set true just before this activity starts one of its screens, and false on every focus change.
 * Bitmaps are decoded in onResume and recycled in onStop, so the screen is rebuilt each time it
 * returns to the foreground.
 */
package pl.weldevo.sokoban;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;

import pl.weldevo.sokoban.utils.AdmobManager;

public class MenuActivity extends Activity
{

	/**
	 * Views found in onCreate; setUpScreen resizes these same references and gives them new
	 * bitmaps on each resume.
	 */
	private ImageView play, settings, exit, logo, more_apps, about;
	/**
	 * Read only for the playMusic flag in onWindowFocusChanged, where an unset value counts as
	 * true.
	 */
	private SharedPreferences appPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		// Logs free heap headroom and the heap limit, each divided by 100000, so a 256000000-byte
		// limit logs as 2560.
		Log.d(Globals.LOG_TAG, "MenuActivity.onCreate() - "
				+ ((Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory()) / 100000) + " / "
				+ Runtime.getRuntime().maxMemory() / 100000);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		appPrefs = getSharedPreferences("levelPrefs", MODE_PRIVATE);

		logo = (ImageView) findViewById(R.id.logo);
		play = (ImageView) findViewById(R.id.play);
		settings = (ImageView) findViewById(R.id.settings);
		more_apps = (ImageView) findViewById(R.id.more_apps);
		about = (ImageView) findViewById(R.id.about);
		exit = (ImageView) findViewById(R.id.exit);

		// No bitmaps are loaded here; onResume, which always follows onCreate, calls setUpScreen.
		initListeners();
	}

	/**
	 * Attaches one shared touch listener to the five buttons (the logo gets none); it handles
	 * press and release itself instead of using click events.
	 */
	private void initListeners()
	{
		View.OnTouchListener listener = new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				boolean consumed = true;
				// A press shrinks the button to 90% about its centre, and fill-after keeps it
				// shrunk until the release animation.
				if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
				{
					clickAnimation(v);
				}
				else
				{
					// A release restores the size and acts on the view id; moves and cancels
					// return false, so those events stay unhandled.
					if (event.getActionMasked() == MotionEvent.ACTION_UP)
					{
						unClickAnimation(v);
						Intent game;
						switch (v.getId())
						{
							case R.id.play:
								// Marks the coming pause as an in-app transition so that onPause
								// keeps the music service running.
								Globals.isSelfAction = true;
								game = new Intent(getApplicationContext(), LevelsActivity.class);
								startActivity(game);
								break;

							case R.id.settings:
								Globals.isSelfAction = true;
								startActivity(new Intent(MenuActivity.this, Settings.class));
								break;

							case R.id.about:
								Globals.isSelfAction = true;
								startActivity(new Intent(MenuActivity.this, About.class));
								break;

							case R.id.more_apps:
								Globals.isSelfAction = true;
								startActivity(new Intent(MenuActivity.this, OtherApps.class));
								break;

							case R.id.exit:
								// Exit only opens the confirmation dialog; nothing closes until a
								// dialog button is chosen.
								Globals.isSelfAction = false;
								MenuExit();
								break;
						}
					}
					else
						consumed = false;
				}
				return consumed;
			}
		};

		play.setOnTouchListener(listener);
		settings.setOnTouchListener(listener);
		more_apps.setOnTouchListener(listener);
		about.setOnTouchListener(listener);
		exit.setOnTouchListener(listener);
	}

	/**
	 * Sizes every view from the usable screen: full width, and display height minus a smart
	 * banner's height. Each image is decoded at a reduced sample size in RGB_565, which uses two
	 * bytes per pixel, and then scaled to its exact target size. All buttons share one size and
	 * are centred horizontally; they differ only in top margin.
	 */
	private void setUpScreen()
	{
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int ekran_szerokosc = metrics.widthPixels;
		int ekran_wysokosc = metrics.heightPixels - AdSize.SMART_BANNER.getHeightInPixels(this);

		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		// The sample size comes from the usable height: 1000 px gives 1000/1920 ≈ 0.52, so size 2
		// decodes half the width and half the height.
		bitmapOptions.inSampleSize = calculateSampleSize(ekran_wysokosc);
		bitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;

		// One variable is reused for every decoded image; each bitmap passes to a view, which
		// holds it until clearMemory recycles it.
		Bitmap bitmapBackground;
		
		bitmapBackground = BitmapFactory.decodeResource(getResources(), R.drawable.tlo, bitmapOptions);
		// Stretches the background to the exact usable size without keeping its aspect ratio.
		bitmapBackground = Bitmap.createScaledBitmap(bitmapBackground, ekran_szerokosc,
				ekran_wysokosc, true);
		((ImageView) findViewById(R.id.background)).setImageBitmap(bitmapBackground);

		// LOGO
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				(int) (ekran_szerokosc * 0.5925926f), (int) (ekran_wysokosc * 0.11510417f));
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Size and top margin are fractions of the usable width and height, so the layout keeps
		// its proportions on any screen.
		layoutParams.topMargin = (int) (ekran_wysokosc * 0.104166664f);
		bitmapBackground = BitmapFactory.decodeResource(getResources(), R.drawable.logo, bitmapOptions);
		bitmapBackground = Bitmap.createScaledBitmap(bitmapBackground, (int) (ekran_szerokosc * 0.5925926f),
				(int) (ekran_wysokosc * 0.11510417f), true);
		logo.setLayoutParams(layoutParams);
		logo.setImageBitmap(bitmapBackground);
	
		// PLAY
		layoutParams = new RelativeLayout.LayoutParams((int) (ekran_szerokosc * 0.47407407f),
				(int) (ekran_wysokosc * 0.06666667f));
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// A usable height of 1920 gives play a top margin of 600 px.
		layoutParams.topMargin = (int) (ekran_wysokosc * 0.3125f);
		bitmapBackground = BitmapFactory.decodeResource(getResources(), R.drawable.play, bitmapOptions);
		bitmapBackground = Bitmap.createScaledBitmap(bitmapBackground, (int) (ekran_szerokosc * 0.47407407f),
				(int) (ekran_wysokosc * 0.06666667f), true);
		play.setLayoutParams(layoutParams);
		play.setImageBitmap(bitmapBackground);

		// USTAWIENIA
		layoutParams = new RelativeLayout.LayoutParams((int) (ekran_szerokosc * 0.47407407f),
				(int) (ekran_wysokosc * 0.06666667f));
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// Each button sits about 0.104 of the usable height below the one before it; buttons are
		// about 0.067 of the height tall, so a gap stays between them.
		layoutParams.topMargin = (int) (ekran_wysokosc * 0.41666666f);

		bitmapBackground = BitmapFactory.decodeResource(getResources(), R.drawable.settings, bitmapOptions);
		bitmapBackground = Bitmap.createScaledBitmap(bitmapBackground, (int) (ekran_szerokosc * 0.47407407f),
				(int) (ekran_wysokosc * 0.06666667f), true);
		settings.setImageBitmap(bitmapBackground);
		settings.setLayoutParams(layoutParams);

		// WIECEJ APLIKACJI
		layoutParams = new RelativeLayout.LayoutParams((int) (ekran_szerokosc * 0.47407407f),
				(int) (ekran_wysokosc * 0.06666667f));
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.topMargin = (int) (ekran_wysokosc * 0.5208333f);
		bitmapBackground = BitmapFactory.decodeResource(getResources(), R.drawable.moreapps, bitmapOptions);
		bitmapBackground = Bitmap.createScaledBitmap(bitmapBackground, (int) (ekran_szerokosc * 0.47407407f),
				(int) (ekran_wysokosc * 0.06666667f), true);
		more_apps.setImageBitmap(bitmapBackground);
		more_apps.setLayoutParams(layoutParams);

		// ABOUT
		layoutParams = new RelativeLayout.LayoutParams((int) (ekran_szerokosc * 0.47407407f),
				(int) (ekran_wysokosc * 0.06666667f));
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.topMargin = (int) (ekran_wysokosc * 0.6250000f);
		bitmapBackground = BitmapFactory.decodeResource(getResources(), R.drawable.about, bitmapOptions);
		bitmapBackground = Bitmap.createScaledBitmap(bitmapBackground, (int) (ekran_szerokosc * 0.47407407f),
				(int) (ekran_wysokosc * 0.06666667f), true);
		about.setImageBitmap(bitmapBackground);
		about.setLayoutParams(layoutParams);

		// EXIT
		layoutParams = new RelativeLayout.LayoutParams((int) (ekran_szerokosc * 0.47407407f),
				(int) (ekran_wysokosc * 0.06666667f));
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.topMargin = (int) (ekran_wysokosc * 0.7291667f);
		bitmapBackground = BitmapFactory.decodeResource(getResources(), R.drawable.exit, bitmapOptions);
		bitmapBackground = Bitmap.createScaledBitmap(bitmapBackground, (int) (ekran_szerokosc * 0.47407407f),
				(int) (ekran_wysokosc * 0.06666667f), true);
		exit.setImageBitmap(bitmapBackground);
		exit.setLayoutParams(layoutParams);

	}

	/**
	 * Builds the exit dialog with three outcomes: OK finishes the activity, Cancel only closes the
	 * dialog, and the neutral button opens the store page. OK does not stop the music here;
	 * onPause does that because the flag is false.
	 */
	private void MenuExit()
	{
		AlertDialog.Builder dlg;
		// Holo themes exist from API 11, so older devices get the default dialog style.
		if (Build.VERSION.SDK_INT > 10)
			dlg = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Dialog_NoActionBar);
		else
			dlg = new AlertDialog.Builder(this);
		dlg.setTitle(getString(R.string.menu_exit_title));
		dlg.setMessage(getString(R.string.menu_exit));
		dlg.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Globals.isSelfAction = false;
				 //Exit the game
				finish();
			}
		});
		dlg.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Cancel marks an in-app state; when the activity window regains focus,
				// onWindowFocusChanged sets the flag back to false.
				Globals.isSelfAction = true;
				
			}
		});
		dlg.setNeutralButton(getString(R.string.rate_me), new DialogInterface.OnClickListener()
		{
			
			@Override
			public void onClick(DialogInterface dialogInterface, int arg1)
			{
				Globals.isSelfAction = false;
				stopService(new Intent(MenuActivity.this, MusicService.class));
				// The store address is the market prefix followed by the package string.
				String url = getString(R.string.market_url) + getString(R.string.rate_package);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri u = Uri.parse(url);
				intent.setData(u);
				// Any failure to start the viewer ends in the not-found toast, not only a missing
				// handler.
				try
				{
					startActivity(intent);
				}
				catch (Exception e)
				{
					Toast.makeText(getBaseContext(), getString(R.string.msg_browsernotfound), Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		dlg.show();
	}

	@Override
	protected void onResume()
	{
		// Bitmaps and listeners are rebuilt on every return, because onStop recycled the bitmaps
		// the views held.
		setUpScreen();
		initListeners();
		
		appPrefs = getSharedPreferences("levelPrefs", MODE_PRIVATE);
		
		super.onResume();
		// Resumes the banner ad in the ads container after the activity's own resume.
		AdmobManager.getInstance(this).onBannerAdResume((RelativeLayout) findViewById(R.id.adsLayout));
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// Music starts only on gaining focus, when playMusic is true or unset and the service is
		// not already running. Any focus change, gained or lost, then clears isSelfAction.
		if (hasFocus && appPrefs.getBoolean("playMusic", true) && !isMyServiceRunning(MusicService.class))
		{
			startService(new Intent(this, MusicService.class));
		}
		Globals.isSelfAction = false;

		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onBackPressed()
	{
		// Back shows the same confirmation as the exit button instead of closing at once.
		MenuExit();

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Only pauses not marked as in-app transitions stop the music service.
		if (!Globals.isSelfAction)
		{

			stopService(new Intent(this, MusicService.class));

		}

	}

	@Override
	protected void onStop()
	{
		// Recycles image bitmaps when the activity leaves the screen; onResume decodes them again.
		clearMemory();
		super.onStop();
	}

	/**
	 * Maps a pixel length to a power-of-two sample size against a 1920 reference: above 70% gives
	 * 1, above 35% gives 2, otherwise 4. For example, 1500 gives 0.78 and so 1, while 600 gives
	 * 0.31 and so 4.
	 */
	protected static int calculateSampleSize(int viewDstWidth)
	{
		return (viewDstWidth / 1920.f > 0.7f) ? 1 : (viewDstWidth / 1920.f > 0.35f) ? 2 : 4;
	}

	/**
	 * Visits only direct children of mainLayout; an exception for one child is printed and the
	 * loop moves on to the next.
	 */
	private void clearMemory()
	{
		RelativeLayout main = (RelativeLayout) findViewById(R.id.mainLayout);
		for (int x = 0; x < main.getChildCount(); x++)
		{
			try
			{
				View v1 = main.getChildAt(x);
				if (v1 instanceof ImageView)
				{
					releaseBitmap((ImageView) v1);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private void releaseBitmap(ImageView imageView)
	{
		if (imageView != null)
		{
			// Expects a BitmapDrawable; any other drawable type, or none, throws, and clearMemory
			// catches it.
			Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
			// Detaches the bitmap from the view before recycling it.
			imageView.setImageBitmap(null);
			if (bitmap != null)
				bitmap.recycle();
		}
	}

	private void clickAnimation(View v)
	{
		ScaleAnimation animacja = new ScaleAnimation(1, 0.9f, 1, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animacja.setDuration(30);
		animacja.setFillAfter(true);
		v.startAnimation(animacja);
	}

	private void unClickAnimation(View v)
	{
		ScaleAnimation animacja = new ScaleAnimation(0.9f, 1, 0.9f, 1, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animacja.setDuration(30);
		animacja.setFillAfter(true);
		v.startAnimation(animacja);
	}

	/**
	 * Returns true on the first running service whose fully qualified class name matches.
	 */
	private boolean isMyServiceRunning(Class<MusicService> serviceClass)
	{
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
		{
			if (serviceClass.getName().equals(service.service.getClassName()))
			{
				return true;
			}
		}
		return false;
	}
}
