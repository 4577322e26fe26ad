/* Stand-in for AndEngine GLES2 (not served): draws nothing, keeps what the game reads. */
package org.andengine.engine.camera;

public class Camera {
	private final float mX, mY, mWidth, mHeight;

	public Camera(final float pX, final float pY, final float pWidth, final float pHeight) {
		this.mX = pX;
		this.mY = pY;
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	/** Maps a point of a view of the given size to scene coordinates. */
	public float toSceneX(final float pViewX, final int pViewWidth) {
		return this.mX + pViewX * this.mWidth / pViewWidth;
	}

	public float toSceneY(final float pViewY, final int pViewHeight) {
		return this.mY + pViewY * this.mHeight / pViewHeight;
	}
}
