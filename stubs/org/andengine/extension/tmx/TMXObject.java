/* Stand-in for the AndEngine TMX extension (not served): parses maps, draws nothing. */
package org.andengine.extension.tmx;

public class TMXObject {
	private final String mName, mType;
	private final int mX, mY;

	public TMXObject(final String pName, final String pType, final int pX, final int pY) {
		this.mName = pName;
		this.mType = pType;
		this.mX = pX;
		this.mY = pY;
	}

	public String getName() {
		return this.mName;
	}

	public String getType() {
		return this.mType;
	}

	public int getX() {
		return this.mX;
	}

	public int getY() {
		return this.mY;
	}
}
