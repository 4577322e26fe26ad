/* Stand-in for the AndEngine TMX extension (not served): parses maps, draws nothing. */
package org.andengine.extension.tmx;

import android.content.res.AssetManager;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.andengine.extension.tmx.util.exception.TMXLoadException;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads a TMX map from the assets: tilesets with their per-tile properties, layers with CSV data
 * and object groups. The listener hears of each tile that has properties.
 */
public class TMXLoader {
	private final AssetManager mAssetManager;
	private final ITMXTilePropertiesListener mTMXTilePropertyListener;

	/**
	 * The texture manager, options and buffer manager are ignored and no tileset image is loaded,
	 * unlike AndEngine's loader, which builds a texture for each tileset.
	 */
	public TMXLoader(final AssetManager pAssetManager, final TextureManager pTextureManager,
			final TextureOptions pTextureOptions, final VertexBufferObjectManager pVertexBufferObjectManager,
			final ITMXTilePropertiesListener pTMXTilePropertyListener) {
		this.mAssetManager = pAssetManager;
		this.mTMXTilePropertyListener = pTMXTilePropertyListener;
	}

	public TMXTiledMap loadFromAsset(final String pAssetPath) throws TMXLoadException {
		try {
			return load(parse(pAssetPath), pAssetPath.substring(0, pAssetPath.lastIndexOf('/') + 1));
		} catch (final Exception e) {
			throw new TMXLoadException("Could not load TMXTiledMap from asset: " + pAssetPath, e);
		}
	}

	private Element parse(final String pAssetPath) throws Exception {
		try (InputStream in = this.mAssetManager.open(pAssetPath)) {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		}
	}

	/** Tilesets may stand in files of their own (source), beside the map. */
	private TMXTiledMap load(final Element pMap, final String pDirectory) throws Exception {
		final TMXTiledMap map = new TMXTiledMap();
		final int tileWidth = number(pMap, "tilewidth");
		final int tileHeight = number(pMap, "tileheight");
		for (final Element reference : children(pMap, "tileset")) {
			final int firstGlobalTileID = number(reference, "firstgid");
			final Element tileset = reference.hasAttribute("source") ? parse(pDirectory + reference.getAttribute("source")) : reference;
			for (final Element tile : children(tileset, "tile")) {
				final TMXProperties<TMXTileProperty> properties = new TMXProperties<TMXTileProperty>();
				for (final Element property : children(tile, "property")) {
					properties.add(new TMXTileProperty(property.getAttribute("name"), property.getAttribute("value")));
				}
				map.addTMXTileProperties(firstGlobalTileID + number(tile, "id"), properties);
			}
		}
		for (final Element layerElement : children(pMap, "layer")) {
			final int columns = number(layerElement, "width");
			final TMXLayer layer = new TMXLayer(columns, number(layerElement, "height"), tileWidth, tileHeight);
			map.getTMXLayers().add(layer);
			// Only CSV layer data is read here, unlike AndEngine, which also decodes base64 data,
			// optionally gzip or zlib compressed; other encodings fail to parse and surface as a
			// TMXLoadException.
			final String[] globalTileIDs = children(layerElement, "data")[0].getTextContent().trim().split("\\s*,\\s*");
			for (int i = 0; i < globalTileIDs.length; i++) {
				final int column = i % columns;
				final int row = i / columns;
				final TMXTile tile = new TMXTile(Integer.parseInt(globalTileIDs[i]), column * tileWidth, row * tileHeight);
				layer.setTMXTile(column, row, tile);
				final TMXProperties<TMXTileProperty> properties = tile.getTMXTileProperties(map);
				if (properties != null && this.mTMXTilePropertyListener != null) {
					this.mTMXTilePropertyListener.onTMXTileWithPropertiesCreated(map, layer, tile, properties);
				}
			}
		}
		for (final Element groupElement : children(pMap, "objectgroup")) {
			final TMXObjectGroup group = new TMXObjectGroup();
			for (final Element object : children(groupElement, "object")) {
				group.getTMXObjects().add(new TMXObject(object.getAttribute("name"), object.getAttribute("type"),
						number(object, "x"), number(object, "y")));
			}
			map.getTMXObjectGroups().add(group);
		}
		return map;
	}

	private static int number(final Element pElement, final String pAttribute) {
		return Math.round(Float.parseFloat(pElement.getAttribute(pAttribute)));
	}

	private static Element[] children(final Element pParent, final String pTag) {
		final NodeList nodes = pParent.getElementsByTagName(pTag);
		final Element[] elements = new Element[nodes.getLength()];
		for (int i = 0; i < elements.length; i++) {
			elements[i] = (Element) nodes.item(i);
		}
		return elements;
	}

	public interface ITMXTilePropertiesListener {
		void onTMXTileWithPropertiesCreated(TMXTiledMap pTMXTiledMap, TMXLayer pTMXLayer, TMXTile pTMXTile,
				TMXProperties<TMXTileProperty> pTMXTileProperties);
	}
}
