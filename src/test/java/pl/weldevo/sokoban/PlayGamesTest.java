/*
 * Covers sign-in, leaderboards, achievements and cloud saves through the game activity. Tests set
 * the signed-in account and read unlocked achievements and posted scores from static state on
 * GoogleApiClient and Games, which outlives each test, so the After method resets all three.
 * Ranking is a tap on scene point (256, 192) through GameTest.touch.
 */
package pl.weldevo.sokoban;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Ranking, leaderboards, achievements and cloud progress through the game screen and the Play services stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {

	@After
	public void signOut() {
		GoogleApiClient.setAccountSignedIn(false);
		Games.Achievements.getUnlocked().clear();
		Games.Leaderboards.getScores().clear();
	}

	private static void ranking(Sokoban_Game game) {
		GameTest.touch(game, 256, 192, 256, 192);
	}

	@Test
	public void signedOutRankingStartsSignInAndSaysNotLoggedIn() {
		Sokoban_Game game = GameTest.start(1);
		ranking(game);
		Intent signIn = shadowOf(game).getNextStartedActivity();
		assertEquals(GoogleApiClient.ACTION_SIGN_IN, signIn.getAction());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.gamehelper_not_loged_in), shadowOf(dialog).getMessage().toString());

		// The result arrives with the account now signed in, so the helper's RESULT_OK branch
		// connects and it reports being signed in.
		GoogleApiClient.setAccountSignedIn(true);
		shadowOf(game).receiveResult(signIn, Activity.RESULT_OK, null);
		assertTrue(game.getGameHelper().isSignedIn());
	}

	@Test
	public void signedInStartUnlocksAchievementsAndRankingOpensTheLeaderboards() {
		GoogleApiClient.setAccountSignedIn(true);
		// Level 1 already marked solved is what the rookie achievement unlocked at start-up is
		// checked against.
		RuntimeEnvironment.getApplication().getSharedPreferences("levelPrefs", Context.MODE_PRIVATE).edit()
				.putBoolean("level_1", true).commit();
		Sokoban_Game game = GameTest.start(1);
		assertTrue(Games.Achievements.getUnlocked().contains(game.getString(R.string.achievement_rookie)));
		ranking(game);
		assertEquals(Games.Leaderboards.ACTION_SHOW, shadowOf(game).getNextStartedActivity().getAction());
	}

	@Test
	public void aWinPostsBothLeaderboardScoresAndUnlocksSmartass() {
		GoogleApiClient.setAccountSignedIn(true);
		Sokoban_Game game = GameTest.start(1);
		GameTest.winLevelOne(game);
		GameTest.press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Long.valueOf(1), Games.Leaderboards.getScores().get(game.getString(R.string.leaderboard_maps_unlocked)));
		// The expected score is integer division 100 / 3, which is 33.
		assertEquals(Long.valueOf(100 / 3), Games.Leaderboards.getScores().get(game.getString(R.string.leaderboard_score_its_complicated)));
		assertTrue(Games.Achievements.getUnlocked().contains(game.getString(R.string.achievement_smartass)));
	}

	@Test
	public void aCloudConflictIsResolvedWithTheUnion() {
		GoogleApiClient.setAccountSignedIn(true);
		GoogleApiClient otherDevice = new GoogleApiClient(RuntimeEnvironment.getApplication());
		otherDevice.connect();
		// Another client writes 1:5,2:9 to slot 0 first, so the game's save of 2:7,3:0 conflicts
		// with it.
		AppStateManager.update(otherDevice, 0, "1:5,2:9".getBytes(StandardCharsets.UTF_8));

		Sokoban_Game game = GameTest.start(1);
		game.mSaveSokobanGame = new SaveSokobanGame("2:7,3:0".getBytes(StandardCharsets.UTF_8));
		game.saveToCloud();
		game.loadFromCloud();
		assertTrue(game.mAlreadyLoadedState);
		// The merge matches unionWith: level 1 comes only from the other copy, level 2 keeps 7
		// over 9, and level 3 keeps its 0 because the other copy lacks it.
		assertArrayEquals("1:5,2:7,3:0".getBytes(StandardCharsets.UTF_8), game.mSaveSokobanGame.toBytes());
	}
}
