/* Stand-in for AndEngine GLES2 (not served): draws nothing, keeps what the game reads. */
package org.andengine.entity.modifier;

import org.andengine.entity.IEntity;

public interface IEntityModifier {
	/** Advances the modifier on its entity; true once it has finished. */
	boolean onUpdate(float pSecondsElapsed, IEntity pEntity);

	interface IEntityModifierListener {
	}
}
