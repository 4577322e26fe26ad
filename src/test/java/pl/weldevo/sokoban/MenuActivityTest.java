/*
 * Launches MenuActivity from the package's launcher intent, which also proves it is the launcher
 * entry, and checks its layout, buttons, exit dialog and music through Robolectric shadows. tap
 * sends a down and an up at (1,1) inside a view; press clicks a dialog button and drains the main
 * looper so its handler runs. Music starts on window focus and stops on pause unless the menu was
 * left through its own buttons, and a stored playMusic false keeps it off.
 */
package pl.weldevo.sokoban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;


import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final ShadowApplication app = shadowOf((android.app.Application) context);

	private ActivityController<MenuActivity> launch() {
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(MenuActivity.class.getName(), launcher.getComponent().getClassName());
		// setup drives create, start and resume, so the layout and banner exist before assertions.
		return Robolectric.buildActivity(MenuActivity.class, launcher).setup();
	}

	static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Runs the tasks the click queued on the main looper, so its effects can be seen before
		// the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startShowsTheMenuWithItsBannerAndStartsTheMusic() {
		MenuActivity menu = launch().get();
		assertNotNull(((ImageView) menu.findViewById(R.id.background)).getDrawable());
		// Buttons sit at fractions of the screen height left after the smart banner: with 1920
		// pixels and a 150-pixel banner, play is at 1770 x 0.3125 = 553 from the top.
		int height = menu.getResources().getDisplayMetrics().heightPixels
				- com.google.android.gms.ads.AdSize.SMART_BANNER.getHeightInPixels(menu);
		ImageView play = (ImageView) menu.findViewById(R.id.play);
		assertNotNull(play.getDrawable());
		assertEquals((int) (height * 0.3125f), ((RelativeLayout.LayoutParams) play.getLayoutParams()).topMargin);
		assertEquals((int) (height * 0.7291667f),
				((RelativeLayout.LayoutParams) menu.findViewById(R.id.exit).getLayoutParams()).topMargin);
		RelativeLayout ads = (RelativeLayout) menu.findViewById(R.id.adsLayout);
		assertTrue(ads.getChildAt(0) instanceof AdView);

		// Music starts on gaining focus, not on resume, so the test sends the focus change itself.
		menu.onWindowFocusChanged(true);
		assertEquals(MusicService.class.getName(), app.getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void musicSwitchedOffIsNotStarted() {
		context.getSharedPreferences("levelPrefs", Context.MODE_PRIVATE).edit().putBoolean("playMusic", false).commit();
		launch().get().onWindowFocusChanged(true);
		assertNull(app.getNextStartedService());
	}

	@Test
	public void buttonsOpenTheirScreens() {
		MenuActivity menu = launch().get();
		// Parallel arrays: tapping the button at each index must start the screen at that same
		// index.
		int[] buttons = { R.id.play, R.id.settings, R.id.about, R.id.more_apps };
		Class<?>[] screens = { LevelsActivity.class, Settings.class, About.class, OtherApps.class };
		for (int i = 0; i < buttons.length; i++) {
			tap(menu.findViewById(buttons[i]));
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void exitDialogFinishesOnOkAndStaysOnCancel() {
		MenuActivity menu = launch().get();
		tap(menu.findViewById(R.id.exit));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(menu.getString(R.string.menu_exit), shadowOf(dialog).getMessage().toString());
		// Cancel keeps the menu open; back opens the same exit dialog, where OK finishes it.
		press(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(menu.isFinishing());

		menu.onBackPressed();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void rateStopsTheMusicAndOpensTheStoreOrToasts() {
		MenuActivity menu = launch().get();
		menu.onBackPressed();
		// The neutral button is rate: it stops the music service and opens the store URL made of
		// market_url followed by rate_package.
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(MusicService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		Intent store = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(menu.getString(R.string.market_url) + menu.getString(R.string.rate_package),
				store.getDataString());

		// With activity checks on, starting an intent that no activity resolves fails, and the
		// menu shows that as a browser-not-found toast.
		app.checkActivities(true);
		menu.onBackPressed();
		press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEUTRAL);
		assertEquals(menu.getString(R.string.msg_browsernotfound), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void leavingByHomeStopsTheMusicButOwnNavigationDoesNot() {
		ActivityController<MenuActivity> controller = launch();
		// Tapping settings marks the pause as the menu's own navigation, so the music keeps
		// playing; a pause after regaining focus without such a tap stops it.
		tap(controller.get().findViewById(R.id.settings));
		controller.pause();
		assertNull(app.getNextStoppedService());

		controller.resume();
		controller.get().onWindowFocusChanged(true);
		controller.pause();
		assertEquals(MusicService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
	}
}
