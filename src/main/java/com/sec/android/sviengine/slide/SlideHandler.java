/*
 * Handler that acts only on message code 1 for a slide manager, asking the manager's e field for a
 * slide render unless the manager's r or b flags cut the work short.
 */
package com.sec.android.sviengine.slide;

import android.os.Handler;
import android.os.Message;

final class SlideHandler extends Handler
{
	private SASlideManager slideManager;

	SlideHandler(SASlideManager slideManager)
	{
		this.slideManager = slideManager;
	}

	public final void handleMessage(Message msg)
	{
		if (this.slideManager.r)
			return;
		switch (msg.what)
		{
		default:
			return;
		case 1:
		}
		if (this.slideManager.b)
		{
			SASlideManager.access$1600(this.slideManager);
			return;
		}
		if (this.slideManager.e != null)
		{
			this.slideManager.e.requestSlideRender();
			SASlideManager.access$1600(this.slideManager);
			return;
		}
		// Reached only when b is false and e is null.
		throw new RuntimeException("SASlideRequestRender instance is not defined!!!");
	}
}
