/* Stand-in for AndEngine GLES2 (not served): draws nothing, keeps what the game reads. */
package org.andengine.entity.scene;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.entity.Entity;
import org.andengine.input.touch.TouchEvent;

/**
 * Root of the entity tree. A touch goes to the topmost touch area under it first, else to the
 * scene touch listener; with binding on, the area that took the ACTION_DOWN gets the rest.
 */
public class Scene extends Entity {
	private final List<IUpdateHandler> mUpdateHandlers = new ArrayList<IUpdateHandler>();
	private final List<ITouchArea> mTouchAreas = new ArrayList<ITouchArea>();
	private IOnSceneTouchListener mOnSceneTouchListener;
	private boolean mTouchAreaBindingOnActionDownEnabled;
	private ITouchArea mBoundTouchArea;

	public void registerUpdateHandler(final IUpdateHandler pUpdateHandler) {
		this.mUpdateHandlers.add(pUpdateHandler);
	}

	public void registerTouchArea(final ITouchArea pTouchArea) {
		this.mTouchAreas.add(pTouchArea);
	}

	public void setOnSceneTouchListener(final IOnSceneTouchListener pOnSceneTouchListener) {
		this.mOnSceneTouchListener = pOnSceneTouchListener;
	}

	public void setTouchAreaBindingOnActionDownEnabled(final boolean pEnabled) {
		this.mTouchAreaBindingOnActionDownEnabled = pEnabled;
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		for (final IUpdateHandler handler : new ArrayList<IUpdateHandler>(this.mUpdateHandlers)) {
			handler.onUpdate(pSecondsElapsed);
		}
		super.onUpdate(pSecondsElapsed);
	}

	/**
	 * Local coordinates here are only the scene point minus the area's position, unlike AndEngine,
	 * which converts the point through the area's full transform, so rotation and scale of a touch
	 * area are ignored in this stub.
	 */
	public boolean onSceneTouchEvent(final TouchEvent pTouchEvent) {
		final ITouchArea bound = this.mBoundTouchArea;
		if (bound != null) {
			if (!pTouchEvent.isActionDown() && !pTouchEvent.isActionMove()) {
				this.mBoundTouchArea = null;
			}
			return bound.onAreaTouched(pTouchEvent, pTouchEvent.getX() - bound.getX(), pTouchEvent.getY() - bound.getY());
		}
		for (int i = this.mTouchAreas.size() - 1; i >= 0; i--) {
			final ITouchArea area = this.mTouchAreas.get(i);
			if (area.contains(pTouchEvent.getX(), pTouchEvent.getY())
					&& area.onAreaTouched(pTouchEvent, pTouchEvent.getX() - area.getX(), pTouchEvent.getY() - area.getY())) {
				if (pTouchEvent.isActionDown() && this.mTouchAreaBindingOnActionDownEnabled) {
					this.mBoundTouchArea = area;
				}
				return true;
			}
		}
		return this.mOnSceneTouchListener != null && this.mOnSceneTouchListener.onSceneTouchEvent(this, pTouchEvent);
	}

	public interface IOnSceneTouchListener {
		boolean onSceneTouchEvent(Scene pScene, TouchEvent pSceneTouchEvent);
	}

	public interface ITouchArea {
		float getX();

		float getY();

		boolean contains(float pX, float pY);

		boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY);
	}
}
