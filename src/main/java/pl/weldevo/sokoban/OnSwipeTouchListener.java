/*
 * Turns touches on a view into swipe callbacks by passing every event to a GestureDetector whose
 * listener sorts flings. A fling counts as a swipe only if it moves further across than down, by
 * more than 100 pixels, faster than 100 pixels per second. The sign of the x travel then picks the
 * hook. Subclasses override onSwipeLeft or onSwipeRight, which do nothing here.
 */
package pl.weldevo.sokoban;

import android.content.Context;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that turns horizontal flings into onSwipeLeft / onSwipeRight calls.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

	private static final int SWIPE_THRESHOLD = 100;
	private static final int SWIPE_VELOCITY_THRESHOLD = 100;

	protected final GestureDetector gestureDetector;

	public OnSwipeTouchListener(Context context) {
		gestureDetector = new GestureDetector(context, new GestureListener());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	public void onSwipeRight() {
	}

	public void onSwipeLeft() {
	}

	private final class GestureListener extends SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			// Consuming the down event is what lets the detector see the fling that follows.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			float diffX = e2.getX() - e1.getX();
			float diffY = e2.getY() - e1.getY();
			// Example: 150 pixels right and 40 down at 300 px/s passes all three tests and calls
			// onSwipeRight, while 80 pixels right fails the distance test and returns false.
			if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > SWIPE_THRESHOLD
					&& Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
				if (diffX > 0) {
					onSwipeRight();
				} else {
					onSwipeLeft();
				}
				return true;
			}
			return false;
		}
	}
}
