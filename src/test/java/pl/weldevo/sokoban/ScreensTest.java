/*
 * Robolectric tests that build each screen the way the menu opens it, then drive it by real
 * touches or clicks and check what it stores, starts or shows. Level select is paged by arrow taps
 * and sideways swipes, marks levels solved in the "levelPrefs" preferences, and starts
 * Sokoban_Game with the tapped level as an int extra. Settings and the screens' focus handling
 * start or stop MusicService according to the "playMusic" preference, and the stop is expected
 * only after markMusicRunning has made the activity manager list the service as running. Link
 * tiles fire ACTION_VIEW intents, or show the browser-not-found toast once checkActivities(true)
 * leaves the URL unresolved.
 */
package pl.weldevo.sokoban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** Level select, Settings, About and Other apps, each opened as the menu opens it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Robolectric gives each test a fresh application, so preferences written in one test do not
	 * carry into the next.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Records the services and activities the screens start or stop, and controls whether
	 * unresolved intents fail.
	 */
	private final ShadowApplication shadowApp = shadowOf(app);

	/** Presses at the middle of the view's place in the window, moves by dx and lets go, as a finger on the screen. */
	private static void touch(Activity activity, View view, float dx) {
		// Finds the view's top-left corner in window coordinates, so the events hit it through the
		// activity's normal dispatch; e.g. a view at (100, 300) sized 80x40 gives a press at (140,
		// 320).
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// All three events share down time t and are 20 ms apart; the move goes halfway, so dx is
		// the whole swipe and dx of 0 is a plain tap.
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, y, 0));
		// A tap's click is posted on the main looper on ACTION_UP, so the looper must be idled
		// before the asserts see its effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void markMusicRunning() {
		// Replaces the whole running-services list with MusicService alone, so the screens take
		// the music as playing.
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(app, MusicService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
	}

	@Test
	public void levelSelectTurnsPagesMarksSolvedLevelsAndStartsTheLevel() {
		// Level 2 is marked solved before the screen is built, so setup already reads it.
		app.getSharedPreferences("levelPrefs", Context.MODE_PRIVATE).edit().putBoolean("level_2", true).commit();
		LevelsActivity levels = Robolectric.buildActivity(LevelsActivity.class).setup().get();
		ViewFlipper pages = (ViewFlipper) levels.findViewById(R.id.ViewFlipper01);
		// The flipper starts on the page holding firstLayout.
		assertEquals(pages.indexOfChild(levels.findViewById(R.id.firstLayout)), pages.getDisplayedChild());

		View right = levels.findViewById(R.id.rightArrow);
		touch(levels, right, 0);
		assertEquals(1, pages.getDisplayedChild());
		touch(levels, levels.findViewById(R.id.leftArrow), 0);
		assertEquals(0, pages.getDisplayedChild());
		// A swipe of -150 px (leftward) on page 0 goes forward to page 1; +150 px on page 1 goes
		// back to page 0.
		touch(levels, levels.findViewById(R.id.first), -150);
		assertEquals(1, pages.getDisplayedChild());
		touch(levels, levels.findViewById(R.id.second), 150);
		assertEquals(0, pages.getDisplayedChild());

		// Only the solved level's button gets the skrzynia2 background; level 1 has no key set.
		assertEquals(R.drawable.skrzynia2, shadowOf(levels.findViewById(R.id.btn2).getBackground()).getCreatedFromResId());
		assertNotEquals(R.drawable.skrzynia2, shadowOf(levels.findViewById(R.id.btn1).getBackground()).getCreatedFromResId());

		// Levels 12 and 34 are bottom corners, just above the arrows.
		int[][] pagesAndLevels = { { 0, 12 }, { 2, 30 }, { 2, 34 }, { 4, 53 } };
		for (int[] pageAndLevel : pagesAndLevels) {
			// Only the right arrow is pressed, so the pairs must come in rising page order; e.g.
			// level 53 needs two presses from page 2 to page 4.
			while (pages.getDisplayedChild() < pageAndLevel[0]) {
				touch(levels, right, 0);
			}
			// Builds the button id from its name, e.g. "btn34" for level 34.
			touch(levels, levels.findViewById(levels.getResources().getIdentifier("btn" + pageAndLevel[1], "id", levels.getPackageName())), 0);
			// Taking the next started activity removes it from the queue, so each pass sees only
			// its own launch.
			Intent game = shadowOf(levels).getNextStartedActivity();
			assertEquals(Sokoban_Game.class.getName(), game.getComponent().getClassName());
			assertEquals(pageAndLevel[1], game.getIntExtra("level", 0));
			// Tapping a level leaves the page where it was.
			assertEquals(pageAndLevel[0], pages.getDisplayedChild());
		}
	}

	@Test
	public void settingsStoresMusicAndStartsOrStopsIt() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		CheckBox music = (CheckBox) settings.findViewById(R.id.playMusic);
		// With no "playMusic" stored, the box starts checked.
		assertTrue(music.isChecked());

		markMusicRunning();
		// Unchecking while the service is listed as running stores false and stops MusicService.
		music.performClick();
		assertFalse(app.getSharedPreferences("levelPrefs", Context.MODE_PRIVATE).getBoolean("playMusic", true));
		assertEquals(MusicService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());

		// An empty list makes the music look stopped, so checking the box again must start it.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
		music.performClick();
		assertTrue(app.getSharedPreferences("levelPrefs", Context.MODE_PRIVATE).getBoolean("playMusic", false));
		assertEquals(MusicService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void settingsLinksOpenTheirPagesOrToast() {
		Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
		// links and urls are parallel: link i must open urls[i].
		int[] links = { R.id.link_market, R.id.link_webpage, R.id.link_facebook };
		int[] urls = { R.string.banner_url, R.string.website_url, R.string.facebook_url };
		for (int i = 0; i < links.length; i++) {
			settings.findViewById(links[i]).performClick();
			Intent view = shadowOf(settings).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(settings.getString(urls[i]), view.getDataString());
		}
		// From here Robolectric throws ActivityNotFoundException for intents that resolve to no
		// activity, which the screen answers with the toast.
		shadowApp.checkActivities(true);
		settings.findViewById(R.id.link_webpage).performClick();
		assertEquals(settings.getString(R.string.msg_browsernotfound), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsItsTextInTheGameFontAtFivePercentOfTheHeight() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		TextView text = (TextView) about.findViewById(R.id.textAbout);
		assertEquals(about.getString(R.string.textAbout), text.getText().toString());
		// Text size is 5% of the display height, e.g. 40 px on an 800 px high screen, within 0.01
		// px.
		assertEquals(0.05f * about.getResources().getDisplayMetrics().heightPixels, text.getTextSize(), 0.01f);
		// A typeface other than the default shows the game font was applied.
		assertNotEquals(Typeface.DEFAULT, text.getTypeface());
		assertNotNull(text.getTypeface());
	}

	@Test
	public void otherAppsOpenTheStoreAndPagesOrToastAndStopTheMusic() {
		markMusicRunning();
		OtherApps others = Robolectric.buildActivity(OtherApps.class).setup().get();
		// Building the screen alone stops the running music.
		assertEquals(MusicService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());

		int[] tiles = { R.id.app1, R.id.app2, R.id.app3, R.id.app4, R.id.app5, R.id.app6, R.id.weldevo, R.id.facebook };
		String market = others.getString(R.string.market_url);
		// The six app tiles open market_url followed by each app's uri; the last two tiles open
		// the website and Facebook pages.
		String[] urls = { market + others.getString(R.string.uri_app1), market + others.getString(R.string.uri_app2),
				market + others.getString(R.string.uri_app3), market + others.getString(R.string.uri_app4),
				market + others.getString(R.string.uri_app5), market + others.getString(R.string.uri_app6),
				others.getString(R.string.website_url), others.getString(R.string.facebook_url) };
		for (int i = 0; i < tiles.length; i++) {
			others.findViewById(tiles[i]).performClick();
			assertEquals(urls[i], shadowOf(others).getNextStartedActivity().getDataString());
		}
		shadowApp.checkActivities(true);
		others.findViewById(R.id.app3).performClick();
		assertEquals(others.getString(R.string.msg_browsernotfound), ShadowToast.getTextOfLatestToast());
		// Clears the toast record, so the next assert cannot pass on the toast from app3.
		ShadowToast.reset();
		others.findViewById(R.id.facebook).performClick();
		assertEquals(others.getString(R.string.msg_browsernotfound), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void screensStartTheMusicOnFocusUnlessSwitchedOff() {
		Activity about = Robolectric.buildActivity(About.class).setup().get();
		// With no "playMusic" stored, gaining focus starts the music.
		about.onWindowFocusChanged(true);
		assertEquals(MusicService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());

		app.getSharedPreferences("levelPrefs", Context.MODE_PRIVATE).edit().putBoolean("playMusic", false).commit();
		Robolectric.buildActivity(LevelsActivity.class).setup().get().onWindowFocusChanged(true);
		assertNull(shadowApp.getNextStartedService());
	}
}
