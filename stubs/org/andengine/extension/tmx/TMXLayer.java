/* Stand-in for the AndEngine TMX extension (not served): parses maps, draws nothing. */
package org.andengine.extension.tmx;

import org.andengine.entity.Entity;

/** A grid of tiles, sized in pixels by the map. */
public class TMXLayer extends Entity {
	private final TMXTile[][] mTMXTiles;

	public TMXLayer(final int pColumns, final int pRows, final int pTileWidth, final int pTileHeight) {
		super(0, 0, pColumns * pTileWidth, pRows * pTileHeight);
		this.mTMXTiles = new TMXTile[pRows][pColumns];
	}

	void setTMXTile(final int pColumn, final int pRow, final TMXTile pTMXTile) {
		this.mTMXTiles[pRow][pColumn] = pTMXTile;
	}

	public TMXTile getTMXTile(final int pTileColumn, final int pTileRow) {
		return this.mTMXTiles[pTileRow][pTileColumn];
	}
}
