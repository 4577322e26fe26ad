/*
 * Holds a direction and a box index, both fixed when the move is created.
 */
package pl.weldevo.sokoban;

public class Move {

	private int mDirection;
	private int mBoxIndex;

	Move(int pDir, int pBoxInd) {
		this.mDirection = pDir;
		this.mBoxIndex = pBoxInd;
	}

	public int getDirection() {
		return mDirection;
	}

	public int getBoxIndex() {
		return mBoxIndex;
	}
}
