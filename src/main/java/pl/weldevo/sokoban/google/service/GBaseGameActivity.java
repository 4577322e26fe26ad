package pl.weldevo.sokoban.google.service;

import android.content.Intent;
import android.os.Bundle;

import org.andengine.ui.activity.BaseGameActivity;

/**
 * AndEngine game activity signed in to Google Play games through its GameHelper, which follows the
 * activity's start, stop and activity results.
 */
public abstract class GBaseGameActivity extends BaseGameActivity implements GameHelper.GameHelperListener {

	protected GameHelper mHelper;
	protected int mRequestedClients = GameHelper.CLIENT_GAMES;

	/** Called before super.onCreate; 5 asks for games (1) and appstate (4). */
	protected void setRequestedClients(int requestedClients) {
		mRequestedClients = requestedClients;
	}

	public GameHelper getGameHelper() {
		if (mHelper == null) {
			mHelper = new GameHelper(this, mRequestedClients);
		}
		return mHelper;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getGameHelper().setup(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mHelper.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mHelper.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data) {
		super.onActivityResult(requestCode, responseCode, data);
		mHelper.onActivityResult(requestCode, responseCode, data);
	}

	protected void reconnectClient() {
		mHelper.reconnectClient();
	}

	@Override
	public abstract void onSignInFailed();

	@Override
	public abstract void onSignInSucceeded();
}
