/* Stand-in for AndEngine GLES2 (not served): draws nothing, keeps what the game reads. */
package org.andengine.opengl.texture;

public interface ITexture {
	void load();
}
