/* Stand-in for AndEngine GLES2 (not served): draws nothing, keeps what the game reads. */
package org.andengine.input.touch;

import android.view.MotionEvent;

/** A touch at scene coordinates, with the view's motion event behind it. */
public class TouchEvent {
	private final float mX, mY;
	private final MotionEvent mMotionEvent;

	public TouchEvent(final float pX, final float pY, final MotionEvent pMotionEvent) {
		this.mX = pX;
		this.mY = pY;
		this.mMotionEvent = pMotionEvent;
	}

	public float getX() {
		return this.mX;
	}

	public float getY() {
		return this.mY;
	}

	public MotionEvent getMotionEvent() {
		return this.mMotionEvent;
	}

	public boolean isActionDown() {
		return this.mMotionEvent.getActionMasked() == MotionEvent.ACTION_DOWN;
	}

	public boolean isActionMove() {
		return this.mMotionEvent.getActionMasked() == MotionEvent.ACTION_MOVE;
	}

	public boolean isActionUp() {
		return this.mMotionEvent.getActionMasked() == MotionEvent.ACTION_UP;
	}
}
