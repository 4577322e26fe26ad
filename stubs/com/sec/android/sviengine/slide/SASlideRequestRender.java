/* Stand-in for a piece of Samsung's slide engine (not served by any registry): just what SlideHandler reads. */
package com.sec.android.sviengine.slide;

/** Called back when the slide engine wants a frame rendered. */
public interface SASlideRequestRender {
	void requestSlideRender();
}
