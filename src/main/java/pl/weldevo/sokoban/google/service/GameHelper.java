/*
 * Connects a GoogleApiClient for its activity and reports each outcome to the listener given to
 * setup, which must run first because every other call uses the client it creates. Automatic
 * attempts, from setup and from onStart while not signed in, are counted in shared preferences and
 * stop once the count reaches the maximum; a successful connection resets the count to zero. A
 * failed attempt started by the player opens the client's sign-in screen, and its RC_RESOLVE
 * result either connects again or reports failure.
 */
package pl.weldevo.sokoban.google.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Signs the player in to Google Play games for its activity: automatically when set up and on
 * start while automatic attempts remain, or when the player asks, through the sign-in screen
 * whose result comes back through onActivityResult.
 */
public class GameHelper {

	public static final int CLIENT_GAMES = 1;

	/**
	 * Request code that ties the sign-in screen's result to onActivityResult; results with other
	 * codes are ignored there.
	 */
	static final int RC_RESOLVE = 9001;

	private static final String TAG = "GameHelper";
	private static final String PREFS = "GameHelper";
	private static final String KEY_AUTO_SIGN_IN_ATTEMPTS = "autoSignInAttempts";

	public interface GameHelperListener {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	private final Activity mActivity;
	private final int mRequestedClients;
	private GoogleApiClient mApiClient;
	private GameHelperListener mListener;
	private int mMaxAutoSignInAttempts = 3;

	public GameHelper(Activity activity, int clientsToUse) {
		mActivity = activity;
		mRequestedClients = clientsToUse;
	}

	public void setup(GameHelperListener listener) {
		Log.d(TAG, "Setting up with clients " + mRequestedClients);
		mListener = listener;
		mApiClient = new GoogleApiClient(mActivity);
		autoSignIn();
	}

	public void onStart() {
		if (!isSignedIn()) {
			autoSignIn();
		}
	}

	public void onStop() {
		mApiClient.disconnect();
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		if (requestCode != RC_RESOLVE) {
			return;
		}
		if (responseCode == Activity.RESULT_OK) {
			connect(false);
		} else {
			mListener.onSignInFailed();
		}
	}

	public void setMaxAutoSignInAttempts(int max) {
		mMaxAutoSignInAttempts = max;
	}

	public boolean isSignedIn() {
		return mApiClient != null && mApiClient.isConnected();
	}

	public void beginUserInitiatedSignIn() {
		if (!isSignedIn()) {
			connect(true);
		}
	}

	public GoogleApiClient getApiClient() {
		return mApiClient;
	}

	/**
	 * Disconnecting first makes the connect start over, and a failure is reported to the listener
	 * rather than opening the sign-in screen.
	 */
	public void reconnectClient() {
		mApiClient.disconnect();
		connect(false);
	}

	/** Shows a dialog with the text and an OK button. */
	public Dialog makeSimpleDialog(String text) {
		Dialog dialog = new AlertDialog.Builder(mActivity).setMessage(text)
				.setNeutralButton(android.R.string.ok, null).create();
		dialog.show();
		return dialog;
	}

	private void autoSignIn() {
		SharedPreferences prefs = mActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		int attempts = prefs.getInt(KEY_AUTO_SIGN_IN_ATTEMPTS, 0);
		// With the default maximum of 3, stored counts 0, 1 and 2 each allow one more attempt; at
		// 3 no connection is tried and the listener hears nothing.
		if (attempts < mMaxAutoSignInAttempts) {
			prefs.edit().putInt(KEY_AUTO_SIGN_IN_ATTEMPTS, attempts + 1).commit();
			connect(false);
		}
	}

	/** A user-initiated connection that fails goes on to the sign-in screen. */
	private void connect(boolean userInitiated) {
		mApiClient.connect();
		if (mApiClient.isConnected()) {
			mActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
					.putInt(KEY_AUTO_SIGN_IN_ATTEMPTS, 0).commit();
			mListener.onSignInSucceeded();
		} else if (userInitiated) {
			mActivity.startActivityForResult(mApiClient.getSignInIntent(), RC_RESOLVE);
		} else {
			mListener.onSignInFailed();
		}
	}
}
