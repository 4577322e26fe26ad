/* Stand-in for AndEngine GLES2 (not served): draws nothing, keeps what the game reads. */
package org.andengine.opengl.font;

/** Keeps only its asset name and size. */
public class Font {
	private final String mName;
	private final float mSize;

	public Font(final String pName, final float pSize) {
		this.mName = pName;
		this.mSize = pSize;
	}

	public void load() {
	}
}
