/*
 * Starts the game activity on a level through an intent extra and plays it by sending real touch
 * events to its first content view. State is read from public fields and, by reflection, from
 * private ones. touch scales points of a 1536x2560 scene to the view's size and then advances the
 * main looper so moves finish before assertions. Scores and flags go through the levelPrefs shared
 * preferences, which tests preload before start.
 */
package pl.weldevo.sokoban;

import static org.junit.Assert.assertEquals;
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
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;

import org.andengine.entity.Entity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.text.Text;
import org.andengine.extension.tmx.TMXLayer;
import org.andengine.extension.tmx.TMXProperties;
import org.andengine.extension.tmx.TMXTileProperty;
import org.andengine.extension.tmx.TMXTiledMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The game screen on the shipped levels, played by swipes and taps on its view. Level 1 is a
 * corridor: player at column 2, box at 4, target at 7 (row 8). Level 2: boxes side by side at
 * columns 3 and 4 of row 9, player at column 2, floor in rows 8 to 10. Level 3 is a 7x6 map,
 * smaller than the camera: box at column 3 row 3, target at column 5, player below the box.
 */
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/**
	 * Tile edge in scene pixels; a sprite x of 512 is column 4.
	 */
	static final int TILE = 128;

	/**
	 * setup runs create, start and resume, so the level is loaded and drawn before the caller
	 * touches it.
	 */
	static Sokoban_Game start(int level) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Sokoban_Game.class).putExtra("level", level);
		return Robolectric.buildActivity(Sokoban_Game.class, intent).setup().get();
	}

	static Object field(Sokoban_Game game, String name) {
		try {
			Field field = Sokoban_Game.class.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(game);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	static String text(Sokoban_Game game, String name) {
		return ((Text) field(game, name)).getText().toString();
	}

	static AnimatedSprite player(Sokoban_Game game) {
		return (AnimatedSprite) field(game, "player");
	}

	/** A touch from one scene point to another on the game's view, then time for the move. */
	static void touch(Sokoban_Game game, float fromX, float fromY, float toX, float toY) {
		View view = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
		// Scene points map to view pixels by these ratios: on a 768x1280 view both are 0.5, so
		// scene point (768, 1280) lands at (384, 640).
		float sx = view.getWidth() / 1536f, sy = view.getHeight() / 2560f;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX * sx, fromY * sy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX * sx, toY * sy, 0));
		// Moves the main looper's clock 400 ms ahead so queued animations and callbacks finish
		// before positions are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	static void swipe(Sokoban_Game game, int dx, int dy) {
		// Moves 400 scene units per unit of dx or dy from the scene's middle: swipe(1, 0) goes
		// from (768, 1280) to (1168, 1280).
		touch(game, 768, 1280, 768 + dx * 400, 1280 + dy * 400);
	}

	static void undo(Sokoban_Game game) {
		touch(game, 320, 2368, 320, 2368);
	}

	static void winLevelOne(Sokoban_Game game) {
		// Level 1 has the player at column 2, the box at 4 and the target at 7: one step, then
		// three pushes that leave the box on 7, so the win counts 3 pushes.
		for (int i = 0; i < 4; i++) {
			swipe(game, 1, 0);
		}
	}

	/** The properties of the tile drawn under an entity: null on floor. */
	static TMXProperties<TMXTileProperty> drawnUnder(Sokoban_Game game, Entity entity) {
		// Subtracts the layer's offset before dividing by the tile size, which matters when a
		// small map is drawn away from the scene origin.
		TMXLayer layer = (TMXLayer) field(game, "mTMXLayer");
		return layer.getTMXTile((int) (entity.getX() - layer.getX()) / TILE, (int) (entity.getY() - layer.getY()) / TILE)
				.getTMXTileProperties((TMXTiledMap) field(game, "mTMXTiledMap"));
	}

	static void press(int button) {
		MenuActivityTest.press(ShadowAlertDialog.getLatestAlertDialog(), button);
	}

	@Test
	public void levelOneLoadsAndSwipesStepAndPushWhileWallsBlock() {
		RuntimeEnvironment.getApplication().getSharedPreferences("levelPrefs", Context.MODE_PRIVATE).edit()
				.putBoolean("playMusic", true).commit();
		Sokoban_Game game = start(1);
		assertEquals("1", text(game, "levelIndicatorText"));
		assertEquals("0", text(game, "bestScoreText"));
		assertEquals("0", text(game, "pushesCounterText"));
		assertEquals(1, game.boxPlaces.size());
		AnimatedSprite box = game.boxSprites.get(0);
		assertEquals(4 * TILE, box.getX(), 0);
		assertEquals(0, box.getCurrentTileIndex());

		swipe(game, 0, -1);
		assertEquals(8 * TILE, player(game).getY(), 0);
		swipe(game, 1, 0);
		assertEquals(3 * TILE, player(game).getX(), 0);
		assertEquals("0", text(game, "pushesCounterText"));
		swipe(game, 1, 0);
		assertEquals(4 * TILE, player(game).getX(), 0);
		assertEquals(5 * TILE, box.getX(), 0);
		assertEquals("1", text(game, "pushesCounterText"));
		assertTrue(shadowOf((android.media.SoundPool) field(game, "soundPool")).wasResourcePlayed(R.raw.move));
	}

	@Test
	public void undoTakesBackPushesAndStepsAndThenNothing() {
		Sokoban_Game game = start(1);
		AnimatedSprite box = game.boxSprites.get(0);
		swipe(game, 1, 0);
		swipe(game, 1, 0);
		// The first undo takes back the push (box to 4, player to 3, counter to 0), the second the
		// step, and a third, with nothing left, changes nothing.
		undo(game);
		assertEquals(4 * TILE, box.getX(), 0);
		assertEquals(3 * TILE, player(game).getX(), 0);
		assertEquals("0", text(game, "pushesCounterText"));
		undo(game);
		assertEquals(2 * TILE, player(game).getX(), 0);
		undo(game);
		assertEquals(2 * TILE, player(game).getX(), 0);
		assertEquals(4 * TILE, box.getX(), 0);
	}

	@Test
	public void aLevelSmallerThanTheCameraIsPlayedWhereItIsDrawn() {
		Sokoban_Game game = start(3);
		AnimatedSprite box = game.boxSprites.get(0);
		assertNull(drawnUnder(game, player(game)));
		swipe(game, 0, 1);
		assertNull(drawnUnder(game, player(game)));
		swipe(game, -1, 0);
		swipe(game, 0, -1);
		swipe(game, 1, 0);
		swipe(game, 1, 0);
		// Frame 0 is shown for a box off its target and frame 1 for one on it, as level 1 also
		// checks before and after its win.
		assertEquals(1, box.getCurrentTileIndex());
		assertTrue(drawnUnder(game, box).containsTMXProperty("box_place", "true"));
	}

	@Test
	public void retryRestartsTheLevelFromScratch() {
		Sokoban_Game game = start(1);
		swipe(game, 1, 0);
		swipe(game, 1, 0);
		// Taps the retry spot; the game finishes itself and starts the same level again, which is
		// then built to check that it starts from zero pushes.
		touch(game, 1088, 2368, 1088, 2368);
		assertTrue(game.isFinishing());
		Intent again = shadowOf(game).getNextStartedActivity();
		assertEquals(1, again.getIntExtra("level", 0));
		Sokoban_Game replay = Robolectric.buildActivity(Sokoban_Game.class, again).setup().get();
		assertEquals("0", text(replay, "pushesCounterText"));
		assertEquals(4 * TILE, replay.boxSprites.get(0).getX(), 0);
	}

	@Test
	public void winStoresABetterBestAndNextOpensTheNextLevel() {
		Context context = RuntimeEnvironment.getApplication();
		// The stored best of 5 is worse than the 3 pushes of winLevelOne, so the win replaces it
		// with 3 and marks level_1 solved.
		context.getSharedPreferences("levelPrefs", Context.MODE_PRIVATE).edit().putInt("level_1_score", 5).commit();
		Sokoban_Game game = start(1);
		winLevelOne(game);
		assertEquals(1, game.boxSprites.get(0).getCurrentTileIndex());
		press(AlertDialog.BUTTON_POSITIVE);
		assertTrue(context.getSharedPreferences("levelPrefs", Context.MODE_PRIVATE).getBoolean("level_1", false));
		assertEquals(3, context.getSharedPreferences("levelPrefs", Context.MODE_PRIVATE).getInt("level_1_score", 0));
		assertEquals(2, shadowOf(game).getNextStartedActivity().getIntExtra("level", 0));
	}

	@Test
	public void restartKeepsTheBetterStoredBestWhichShowsNextTime() {
		Context context = RuntimeEnvironment.getApplication();
		// Here the stored best of 2 beats the 3-push win, so it is kept and the restarted level
		// shows 2.
		context.getSharedPreferences("levelPrefs", Context.MODE_PRIVATE).edit().putInt("level_1_score", 2).commit();
		Sokoban_Game game = start(1);
		winLevelOne(game);
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(2, context.getSharedPreferences("levelPrefs", Context.MODE_PRIVATE).getInt("level_1_score", 0));
		Intent again = shadowOf(game).getNextStartedActivity();
		assertEquals(1, again.getIntExtra("level", 0));
		assertEquals("2", text(Robolectric.buildActivity(Sokoban_Game.class, again).setup().get(), "bestScoreText"));
	}

	@Test
	public void boxesDoNotMoveAgainstAnotherBoxOrAWall() {
		Sokoban_Game game = start(2);
		// On level 2, pushing right from column 2 meets two boxes side by side; a box cannot push
		// another, so nothing moves.
		swipe(game, 1, 0);
		assertEquals(2 * TILE, player(game).getX(), 0);
		assertEquals(3 * TILE, game.boxSprites.get(0).getX(), 0);
		// Up, right, right and down bring the player above the second box and push it from row 9
		// to 10; the next down push is blocked, so neither the box nor the player moves.
		swipe(game, 0, -1);
		swipe(game, 1, 0);
		swipe(game, 1, 0);
		swipe(game, 0, 1);
		assertEquals(10 * TILE, game.boxSprites.get(1).getY(), 0);
		swipe(game, 0, 1);
		assertEquals(10 * TILE, game.boxSprites.get(1).getY(), 0);
		assertEquals(9 * TILE, player(game).getY(), 0);
		assertEquals("1", text(game, "pushesCounterText"));
	}

	@Test
	public void nextAfterTheLastLevelOpensLevelOne() {
		// Level 60 is treated as the last level: instead of being solved, each box is set 10 units
		// up and left of its target, and 100 ms of looper time lets the game see the win and show
		// its dialog.
		Sokoban_Game game = start(60);
		for (int i = 0; i < game.boxSprites.size(); i++) {
			Rectangle target = game.boxPlaces.get(i);
			game.boxSprites.get(i).setPosition(target.getX() - 10, target.getY() - 10);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, shadowOf(game).getNextStartedActivity().getIntExtra("level", 0));
	}

	@Test
	public void everyShippedLevelLoadsWithAPlayerAndAsManyTargetsAsBoxes() {
		// Runs through every level that Level reports, and the level number in the message names
		// the map that fails.
		for (int level = 1; level <= Level.getLevelAmount(); level++) {
			Sokoban_Game game = start(level);
			assertNotNull(game.playerCoords);
			assertTrue(game.boxSprites.size() > 0);
			assertEquals("level " + level, game.boxSprites.size(), game.boxPlaces.size());
		}
	}

	@Test
	public void optionsMenuOpensTheMainMenu() {
		Sokoban_Game game = start(1);
		shadowOf(game).clickMenuItem(R.id.menu_menu);
		assertEquals(MenuActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}
}
