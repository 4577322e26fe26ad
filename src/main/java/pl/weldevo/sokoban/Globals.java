package pl.weldevo.sokoban;

/**
 * Klasa przechowująca zmienne globalne
 * 
 */
public class Globals {

	public static String LOG_TAG = "pl.weldevo.retrosokoban";
	/**
	 * Set true just before the app's own navigation, so onPause does not stop the music service.
	 */
	public static boolean isSelfAction = false;
}
