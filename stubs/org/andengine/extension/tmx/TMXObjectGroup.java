/* Stand-in for the AndEngine TMX extension (not served): parses maps, draws nothing. */
package org.andengine.extension.tmx;

import java.util.ArrayList;

public class TMXObjectGroup {
	private final ArrayList<TMXObject> mTMXObjects = new ArrayList<TMXObject>();

	public ArrayList<TMXObject> getTMXObjects() {
		return this.mTMXObjects;
	}
}
