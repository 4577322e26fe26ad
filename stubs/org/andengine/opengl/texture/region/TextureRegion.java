/* Stand-in for AndEngine GLES2 (not served): draws nothing, keeps what the game reads. */
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

public class TextureRegion {
	private final String mName;
	private final float mWidth, mHeight;

	public TextureRegion(final ITexture pTexture, final String pName, final float pTextureX, final float pTextureY,
			final float pWidth, final float pHeight) {
		this.mName = pName;
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	public float getWidth() {
		return this.mWidth;
	}

	public float getHeight() {
		return this.mHeight;
	}
}
