/* Stand-in for AndEngine GLES2 (not served): draws nothing, keeps what the game reads. */
package org.andengine.input.touch.detector;

import android.content.Context;

import org.andengine.entity.scene.Scene;
import org.andengine.input.touch.TouchEvent;

/**
 * Tells swipes from taps on release: a move longer than the minimum distance is a swipe along its
 * larger axis, else a tap; a second tap soon after the first is a double tap.
 */
public abstract class SurfaceGestureDetector implements Scene.IOnSceneTouchListener {
	private static final long DOUBLE_TAP_MILLIS = 300;

	private final float mSwipeMinDistance;
	private boolean mEnabled = true;
	private float mDownX, mDownY;
	private long mLastTapTime = -DOUBLE_TAP_MILLIS;

	public SurfaceGestureDetector(final Context pContext, final float pSwipeMinDistance) {
		this.mSwipeMinDistance = pSwipeMinDistance;
	}

	public void setEnabled(final boolean pEnabled) {
		this.mEnabled = pEnabled;
	}

	@Override
	public boolean onSceneTouchEvent(final Scene pScene, final TouchEvent pSceneTouchEvent) {
		if (!this.mEnabled) {
			return false;
		}
		if (pSceneTouchEvent.isActionDown()) {
			this.mDownX = pSceneTouchEvent.getX();
			this.mDownY = pSceneTouchEvent.getY();
			return true;
		}
		if (!pSceneTouchEvent.isActionUp()) {
			return true;
		}
		final float dX = pSceneTouchEvent.getX() - this.mDownX;
		final float dY = pSceneTouchEvent.getY() - this.mDownY;
		if (Math.max(Math.abs(dX), Math.abs(dY)) < this.mSwipeMinDistance) {
			final long time = pSceneTouchEvent.getMotionEvent().getEventTime();
			final boolean doubleTap = time - this.mLastTapTime < DOUBLE_TAP_MILLIS;
			this.mLastTapTime = doubleTap ? -DOUBLE_TAP_MILLIS : time;
			return doubleTap ? onDoubleTap() : onSingleTap();
		}
		if (Math.abs(dX) > Math.abs(dY)) {
			return dX > 0 ? onSwipeRight() : onSwipeLeft();
		}
		return dY > 0 ? onSwipeDown() : onSwipeUp();
	}

	protected abstract boolean onSingleTap();

	protected abstract boolean onDoubleTap();

	protected abstract boolean onSwipeUp();

	protected abstract boolean onSwipeDown();

	protected abstract boolean onSwipeLeft();

	protected abstract boolean onSwipeRight();
}
