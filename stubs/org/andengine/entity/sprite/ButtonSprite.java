/* Stand-in for AndEngine GLES2 (not served): draws nothing, keeps what the game reads. */
package org.andengine.entity.sprite;

import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/** A touch area that clicks when a touch that went down on it is released on it. */
public class ButtonSprite extends Sprite implements Scene.ITouchArea {
	private final OnClickListener mOnClickListener;
	private boolean mPressed;

	public ButtonSprite(final float pX, final float pY, final TextureRegion pTextureRegion,
			final VertexBufferObjectManager pVertexBufferObjectManager, final OnClickListener pOnClickListener) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
		this.mOnClickListener = pOnClickListener;
	}

	@Override
	public boolean contains(final float pX, final float pY) {
		return pX >= getX() && pX < getX() + getWidth() && pY >= getY() && pY < getY() + getHeight();
	}

	/**
	 * This stub keeps no enabled flag and never switches tiles, unlike AndEngine's ButtonSprite,
	 * which shows normal, pressed and disabled tiles and ignores touches while disabled.
	 */
	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX,
			final float pTouchAreaLocalY) {
		if (pSceneTouchEvent.isActionDown()) {
			this.mPressed = true;
		} else if (!pSceneTouchEvent.isActionMove()) {
			final boolean click = this.mPressed && pSceneTouchEvent.isActionUp()
					&& contains(pSceneTouchEvent.getX(), pSceneTouchEvent.getY());
			this.mPressed = false;
			if (click) {
				this.mOnClickListener.onClick(this, pTouchAreaLocalX, pTouchAreaLocalY);
			}
		}
		return true;
	}

	public interface OnClickListener {
		void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX, float pTouchAreaLocalY);
	}
}
