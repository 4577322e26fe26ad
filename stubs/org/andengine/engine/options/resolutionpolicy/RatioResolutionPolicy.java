/* Stand-in for AndEngine GLES2 (not served): draws nothing, keeps what the game reads. */
package org.andengine.engine.options.resolutionpolicy;

public class RatioResolutionPolicy {
	public RatioResolutionPolicy(final float pWidthRatio, final float pHeightRatio) {
	}
}
