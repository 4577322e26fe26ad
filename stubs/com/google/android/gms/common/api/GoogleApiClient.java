/* Stand-in for Google Play services (not served; sign-in and game servers are not rebuilt). */
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;

/** Connects only while an account is signed in; only a test's own call signs one in. */
public class GoogleApiClient {
	public static final String ACTION_SIGN_IN = "com.google.android.gms.SIGN_IN";

	private static boolean sAccountSignedIn;

	private boolean mConnected;

	public GoogleApiClient(final Context pContext) {
	}

	public static void setAccountSignedIn(final boolean pSignedIn) {
		sAccountSignedIn = pSignedIn;
	}

	public void connect() {
		this.mConnected = sAccountSignedIn;
	}

	public void disconnect() {
		this.mConnected = false;
	}

	public boolean isConnected() {
		return this.mConnected;
	}

	/** The intent of the account chooser that a failed connection asks the user through. */
	public Intent getSignInIntent() {
		return new Intent(ACTION_SIGN_IN);
	}
}
