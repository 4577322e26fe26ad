/* Stand-in for a piece of Samsung's slide engine (not served by any registry): just what SlideHandler reads. */
package com.sec.android.sviengine.slide;

/** The slide manager's flags and render callback, and its next step, counted. */
public class SASlideManager {
	/** While set, SlideHandler drops every message. */
	public boolean r;
	/** While set, SlideHandler only runs the next step. */
	public boolean b;
	public SASlideRequestRender e;
	private int mSteps;

	public int getSteps() {
		return this.mSteps;
	}

	/** The manager's next step, reached from SlideHandler. */
	static void access$1600(final SASlideManager pManager) {
		pManager.mSteps++;
	}
}
