/* Stand-in for AndEngine GLES2 (not served): draws nothing, keeps what the game reads. */
package org.andengine.opengl.vbo;

public class VertexBufferObjectManager {
}
