/*
 * Fixed total of 60 levels plus a mutable unlocked-level count that LevelsActivity loads from the
 * levelPrefs preferences.
 */
package pl.weldevo.sokoban;

public class Level {
	private static final int LEVEL_AMOUNT = 60;

	private int mLevelsUnlocked;

	Level() {
	}
	
	public static int getLevelAmount(){
		return LEVEL_AMOUNT;
	}

	public void setLevelsUnlocked(int lvlsUnlocked) {
		this.mLevelsUnlocked = lvlsUnlocked;
	}
	
	public int getLevelsUnlocked() {
		return mLevelsUnlocked;
	}
}
