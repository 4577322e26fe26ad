/* Stand-in for the AndEngine TMX extension (not served): parses maps, draws nothing. */
package org.andengine.extension.tmx;

/** One cell of a layer: its global tile id and its place in pixels. */
public class TMXTile {
	private final int mGlobalTileID;
	private final int mTileX, mTileY;

	public TMXTile(final int pGlobalTileID, final int pTileX, final int pTileY) {
		this.mGlobalTileID = pGlobalTileID;
		this.mTileX = pTileX;
		this.mTileY = pTileY;
	}

	public int getTileX() {
		return this.mTileX;
	}

	public int getTileY() {
		return this.mTileY;
	}

	/** The tileset's properties of this tile, or null when it has none. */
	public TMXProperties<TMXTileProperty> getTMXTileProperties(final TMXTiledMap pTMXTiledMap) {
		return pTMXTiledMap.getTMXTileProperties(this.mGlobalTileID);
	}
}
