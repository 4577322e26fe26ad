/* Stand-in for the AndEngine TMX extension (not served): parses maps, draws nothing. */
package org.andengine.extension.tmx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Only layers, object groups and per-tile properties are kept, unlike AndEngine's map, which also
 * holds its tilesets, size and map properties.
 */
public class TMXTiledMap {
	private final ArrayList<TMXLayer> mTMXLayers = new ArrayList<TMXLayer>();
	private final ArrayList<TMXObjectGroup> mTMXObjectGroups = new ArrayList<TMXObjectGroup>();
	private final Map<Integer, TMXProperties<TMXTileProperty>> mTMXTileProperties = new HashMap<Integer, TMXProperties<TMXTileProperty>>();

	public ArrayList<TMXLayer> getTMXLayers() {
		return this.mTMXLayers;
	}

	public ArrayList<TMXObjectGroup> getTMXObjectGroups() {
		return this.mTMXObjectGroups;
	}

	public TMXProperties<TMXTileProperty> getTMXTileProperties(final int pGlobalTileID) {
		return this.mTMXTileProperties.get(pGlobalTileID);
	}

	void addTMXTileProperties(final int pGlobalTileID, final TMXProperties<TMXTileProperty> pTMXTileProperties) {
		this.mTMXTileProperties.put(pGlobalTileID, pTMXTileProperties);
	}
}
