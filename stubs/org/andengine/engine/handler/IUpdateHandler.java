/* Stand-in for AndEngine GLES2 (not served): draws nothing, keeps what the game reads. */
package org.andengine.engine.handler;

public interface IUpdateHandler {
	void onUpdate(float pSecondsElapsed);

	void reset();
}
