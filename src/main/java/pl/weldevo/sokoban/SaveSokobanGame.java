package pl.weldevo.sokoban;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.TreeMap;

/**
 * Progress kept in the cloud: each solved level with its best push count (0 when none was
 * stored). As bytes it is the text "level:best" for each solved level, joined by commas.
 */
public class SaveSokobanGame {

	private static final Charset CHARSET = Charset.forName("UTF-8");

	private final Map<Integer, Integer> mBestScores = new TreeMap<Integer, Integer>();

	public SaveSokobanGame() {
	}

	public SaveSokobanGame(byte[] data) {
		String text = data == null ? "" : new String(data, CHARSET).trim();
		if (text.length() == 0) {
			return;
		}
		for (String level : text.split(",")) {
			String[] parts = level.split(":");
			mBestScores.put(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
		}
	}

	public byte[] toBytes() {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<Integer, Integer> level : mBestScores.entrySet()) {
			if (text.length() > 0) {
				text.append(',');
			}
			text.append(level.getKey()).append(':').append(level.getValue());
		}
		return text.toString().getBytes(CHARSET);
	}

	/**
	 * Every level solved in either copy, each with the better best: the lower one, where a 0 (no
	 * count) gives way to any count.
	 */
	public SaveSokobanGame unionWith(SaveSokobanGame other) {
		SaveSokobanGame union = new SaveSokobanGame();
		union.mBestScores.putAll(mBestScores);
		for (Map.Entry<Integer, Integer> level : other.mBestScores.entrySet()) {
			Integer mine = union.mBestScores.get(level.getKey());
			int theirs = level.getValue();
			if (mine == null || mine == 0 || (theirs != 0 && theirs < mine)) {
				union.mBestScores.put(level.getKey(), theirs);
			}
		}
		return union;
	}
}
