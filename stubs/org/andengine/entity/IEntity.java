/* Stand-in for AndEngine GLES2 (not served): draws nothing, keeps what the game reads. */
package org.andengine.entity;

public interface IEntity {
	float getX();

	float getY();

	void setPosition(float pX, float pY);
}
