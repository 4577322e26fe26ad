/* Stand-in for Google Play services (not served; servers not rebuilt): see GoogleApiClient. */
package com.google.android.gms.appstate;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Keeps one cloud copy per state key with a version. Each client remembers the version it last
 * saw; an update based on an older version than the cloud's waits as a conflict until resolved.
 */
public final class AppStateManager {
	/**
	 * Cloud data, versions and each client's seen versions and unresolved updates live in static
	 * maps for the life of the process and are shared by every client, unlike Play services, which
	 * keeps app state on Google's servers for each signed-in player.
	 */
	private static final Map<Integer, byte[]> sCloudData = new HashMap<Integer, byte[]>();
	private static final Map<Integer, Integer> sCloudVersions = new HashMap<Integer, Integer>();
	private static final Map<GoogleApiClient, Map<Integer, Integer>> sSeenVersions = new IdentityHashMap<GoogleApiClient, Map<Integer, Integer>>();
	private static final Map<GoogleApiClient, Map<Integer, byte[]>> sUnresolved = new IdentityHashMap<GoogleApiClient, Map<Integer, byte[]>>();

	private AppStateManager() {
	}

	public static PendingResult<StateResult> load(final GoogleApiClient pApiClient, final int pStateKey) {
		if (!pApiClient.isConnected()) {
			return new PendingResult<StateResult>(new Outcome(pStateKey, AppStateStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED, null, null, null));
		}
		final byte[] unresolved = of(sUnresolved, pApiClient).get(pStateKey);
		final byte[] cloud = sCloudData.get(pStateKey);
		if (unresolved != null) {
			return new PendingResult<StateResult>(new Outcome(pStateKey, AppStateStatusCodes.STATUS_OK, unresolved, cloud, String.valueOf(version(pStateKey))));
		}
		of(sSeenVersions, pApiClient).put(pStateKey, version(pStateKey));
		final int status = cloud == null ? AppStateStatusCodes.STATUS_STATE_KEY_NOT_FOUND : AppStateStatusCodes.STATUS_OK;
		return new PendingResult<StateResult>(new Outcome(pStateKey, status, cloud, null, null));
	}

	public static void update(final GoogleApiClient pApiClient, final int pStateKey, final byte[] pData) {
		final Integer seen = of(sSeenVersions, pApiClient).get(pStateKey);
		if (version(pStateKey) == (seen == null ? 0 : seen)) {
			store(pApiClient, pStateKey, pData);
		} else {
			of(sUnresolved, pApiClient).put(pStateKey, pData);
		}
	}

	public static PendingResult<StateResult> resolve(final GoogleApiClient pApiClient, final int pStateKey,
			final String pResolvedVersion, final byte[] pResolvedData) {
		if (String.valueOf(version(pStateKey)).equals(pResolvedVersion)) {
			of(sUnresolved, pApiClient).remove(pStateKey);
			store(pApiClient, pStateKey, pResolvedData);
		}
		return load(pApiClient, pStateKey);
	}

	private static void store(final GoogleApiClient pApiClient, final int pStateKey, final byte[] pData) {
		sCloudData.put(pStateKey, pData.clone());
		sCloudVersions.put(pStateKey, version(pStateKey) + 1);
		of(sSeenVersions, pApiClient).put(pStateKey, version(pStateKey));
	}

	private static int version(final int pStateKey) {
		final Integer version = sCloudVersions.get(pStateKey);
		return version == null ? 0 : version;
	}

	private static <V> Map<Integer, V> of(final Map<GoogleApiClient, Map<Integer, V>> pMaps, final GoogleApiClient pApiClient) {
		Map<Integer, V> map = pMaps.get(pApiClient);
		if (map == null) {
			map = new HashMap<Integer, V>();
			pMaps.put(pApiClient, map);
		}
		return map;
	}

	public interface StateResult extends Result {
		StateConflictResult getConflictResult();

		StateLoadedResult getLoadedResult();
	}

	public interface StateConflictResult extends Result {
		int getStateKey();

		String getResolvedVersion();

		byte[] getLocalData();

		byte[] getServerData();
	}

	public interface StateLoadedResult extends Result {
		byte[] getLocalData();
	}

	/** A loaded state, or a conflict when it has a resolved version to answer. */
	private static final class Outcome implements StateResult, StateConflictResult, StateLoadedResult {
		private final int mStateKey;
		private final Status mStatus;
		private final byte[] mLocalData, mServerData;
		private final String mResolvedVersion;

		Outcome(final int pStateKey, final int pStatusCode, final byte[] pLocalData, final byte[] pServerData,
				final String pResolvedVersion) {
			this.mStateKey = pStateKey;
			this.mStatus = new Status(pStatusCode);
			this.mLocalData = pLocalData;
			this.mServerData = pServerData;
			this.mResolvedVersion = pResolvedVersion;
		}

		@Override
		public Status getStatus() {
			return this.mStatus;
		}

		@Override
		public StateConflictResult getConflictResult() {
			return this.mResolvedVersion != null ? this : null;
		}

		@Override
		public StateLoadedResult getLoadedResult() {
			return this.mResolvedVersion == null ? this : null;
		}

		@Override
		public int getStateKey() {
			return this.mStateKey;
		}

		@Override
		public String getResolvedVersion() {
			return this.mResolvedVersion;
		}

		@Override
		public byte[] getLocalData() {
			return this.mLocalData;
		}

		@Override
		public byte[] getServerData() {
			return this.mServerData;
		}
	}
}
