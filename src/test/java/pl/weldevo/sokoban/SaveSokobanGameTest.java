/*
 * Checks that the byte form round-trips in ascending level order, that null input gives empty
 * bytes, and that unionWith keeps the lower non-zero best.
 */
package pl.weldevo.sokoban;

import static org.junit.Assert.assertArrayEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class SaveSokobanGameTest {

	private static SaveSokobanGame save(String text) {
		return new SaveSokobanGame(text.getBytes(StandardCharsets.UTF_8));
	}

	private static byte[] bytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	@Test
	public void progressSurvivesTheByteRoundTrip() {
		assertArrayEquals(bytes("3:12,17:0,60:4"), new SaveSokobanGame(save("60:4,3:12,17:0").toBytes()).toBytes());
		assertArrayEquals(new byte[0], new SaveSokobanGame(null).toBytes());
	}

	@Test
	public void unionKeepsEveryLevelWithTheLowerNonZeroBest() {
		// Level 3 comes from the second copy alone, and on level 4 the 0 gives way to 6.
		SaveSokobanGame union = save("1:5,2:3,4:0").unionWith(save("1:7,2:2,3:8,4:6"));
		assertArrayEquals(bytes("1:5,2:2,3:8,4:6"), union.toBytes());
		// A stored 0 never replaces a real count, so 1:5 against 1:0 stays 1:5.
		assertArrayEquals(bytes("1:5"), save("1:5").unionWith(save("1:0")).toBytes());
	}
}
