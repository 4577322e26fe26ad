package pl.weldevo.sokoban;

/**
 * Klasa przechowująca zmienne globalne
 * 
 */
public class Globals {

	/**
	 * Set true just before the app's own navigation, so onPause does not stop the music service.
	 */
	public static String LOG_TAG = "pl.weldevo.retrosokoban";
	public static boolean isSelfAction = false;
}
