/* Stand-in for the AndEngine TMX extension (not served): parses maps, draws nothing. */
package org.andengine.extension.tmx;

import java.util.ArrayList;

public class TMXProperties<T extends TMXTileProperty> extends ArrayList<T> {
	private static final long serialVersionUID = 1L;

	public boolean containsTMXProperty(final String pName, final String pValue) {
		for (final T property : this) {
			if (property.getName().equals(pName) && property.getValue().equals(pValue)) {
				return true;
			}
		}
		return false;
	}
}
