/*
 * Drives SlideHandler directly with messages whose what is 1 or 2 and checks, through a counting
 * render callback on its SASlideManager, when it renders and when the manager's steps advance. It
 * also checks that a missing callback raises a RuntimeException with a fixed message.
 */
package com.sec.android.sviengine.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlideHandlerTest {

	private int renders;
	private final SASlideManager manager = new SASlideManager();
	private final SlideHandler handler = new SlideHandler(manager);

	/**
	 * Installs a callback that only counts renders; the test that skips this call covers the
	 * undefined-callback path.
	 */
	private void render() {
		manager.e = new SASlideRequestRender() {
			@Override
			public void requestSlideRender() {
				renders++;
			}
		};
	}

	@Test
	public void messageOneRendersThenStepsAndOtherMessagesAreIgnored() {
		render();
		handler.handleMessage(Message.obtain(handler, 1));
		handler.handleMessage(Message.obtain(handler, 2));
		assertEquals(1, renders);
		assertEquals(1, manager.getSteps());
	}

	@Test
	public void flagsDropOrShortenTheMessage() {
		render();
		// With r set, message 1 neither renders nor steps; with r cleared and b set, it steps but
		// still does not render.
		manager.r = true;
		handler.handleMessage(Message.obtain(handler, 1));
		assertEquals(0, manager.getSteps());

		manager.r = false;
		manager.b = true;
		handler.handleMessage(Message.obtain(handler, 1));
		assertEquals(0, renders);
		assertEquals(1, manager.getSteps());
	}

	@Test
	public void noRenderCallbackThrows() {
		try {
			handler.handleMessage(Message.obtain(handler, 1));
			fail();
		} catch (RuntimeException expected) {
			assertEquals("SASlideRequestRender instance is not defined!!!", expected.getMessage());
		}
	}
}
