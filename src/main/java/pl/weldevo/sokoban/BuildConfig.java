package pl.weldevo.sokoban;

public final class BuildConfig {

	public BuildConfig() {
	}

	public static final boolean DEBUG = false;
}
