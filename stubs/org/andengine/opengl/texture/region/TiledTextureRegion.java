/* Stand-in for AndEngine GLES2 (not served): draws nothing, keeps what the game reads. */
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.ITexture;

/** A region cut into columns by rows of equal tiles; its size is one tile's. */
public class TiledTextureRegion extends TextureRegion {
	private final int mTileColumns, mTileRows;

	public TiledTextureRegion(final ITexture pTexture, final String pName, final float pTextureX,
			final float pTextureY, final float pWidth, final float pHeight, final int pTileColumns,
			final int pTileRows) {
		super(pTexture, pName, pTextureX, pTextureY, pWidth, pHeight);
		this.mTileColumns = pTileColumns;
		this.mTileRows = pTileRows;
	}

	@Override
	public float getWidth() {
		return super.getWidth() / this.mTileColumns;
	}

	@Override
	public float getHeight() {
		return super.getHeight() / this.mTileRows;
	}
}
