/* Stand-in for AndEngine GLES2 (not served): draws nothing, keeps what the game reads. */
package org.andengine.entity.modifier;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.IEntity;

/** Moves its entity along the path's points, evenly over its duration, on engine ticks. */
public class PathModifier implements IEntityModifier {
	private final float mDuration;
	private final Path mPath;
	private final IPathModifierListener mPathModifierListener;
	private float mSecondsElapsed;
	private int mWaypoint = -1;

	public PathModifier(final float pDuration, final Path pPath,
			final IEntityModifierListener pEntityModifierListener,
			final IPathModifierListener pPathModifierListener) {
		this.mDuration = pDuration;
		this.mPath = pPath;
		// The entity-modifier listener is dropped, unlike AndEngine, which tells it when the
		// modifier starts and finishes.
		this.mPathModifierListener = pPathModifierListener;
	}

	@Override
	public boolean onUpdate(final float pSecondsElapsed, final IEntity pEntity) {
		final int segments = this.mPath.mXs.size() - 1;
		if (this.mWaypoint < 0) {
			this.mWaypoint = 0;
			this.mPathModifierListener.onPathStarted(this, pEntity);
			this.mPathModifierListener.onPathWaypointStarted(this, pEntity, 0);
		}
		this.mSecondsElapsed = Math.min(this.mDuration, this.mSecondsElapsed + pSecondsElapsed);
		// Time is split evenly over the segments, unlike AndEngine, which gives each segment time
		// in proportion to its length.
		final float position = this.mSecondsElapsed / this.mDuration * segments;
		final int segment = Math.min((int) position, segments - 1);
		while (this.mWaypoint < segment) {
			this.mPathModifierListener.onPathWaypointFinished(this, pEntity, this.mWaypoint);
			this.mWaypoint++;
			this.mPathModifierListener.onPathWaypointStarted(this, pEntity, this.mWaypoint);
		}
		final float fraction = position - segment;
		pEntity.setPosition(this.mPath.x(segment) + (this.mPath.x(segment + 1) - this.mPath.x(segment)) * fraction,
				this.mPath.y(segment) + (this.mPath.y(segment + 1) - this.mPath.y(segment)) * fraction);
		if (this.mSecondsElapsed < this.mDuration) {
			return false;
		}
		this.mPathModifierListener.onPathWaypointFinished(this, pEntity, this.mWaypoint);
		this.mPathModifierListener.onPathFinished(this, pEntity);
		return true;
	}

	public static class Path {
		private final List<Float> mXs;
		private final List<Float> mYs;

		public Path(final int pLength) {
			this.mXs = new ArrayList<Float>(pLength);
			this.mYs = new ArrayList<Float>(pLength);
		}

		public Path to(final float pX, final float pY) {
			this.mXs.add(pX);
			this.mYs.add(pY);
			return this;
		}

		private float x(final int pIndex) {
			return this.mXs.get(pIndex);
		}

		private float y(final int pIndex) {
			return this.mYs.get(pIndex);
		}
	}

	public interface IPathModifierListener {
		void onPathStarted(PathModifier pPathModifier, IEntity pEntity);

		void onPathWaypointStarted(PathModifier pPathModifier, IEntity pEntity, int pWaypointIndex);

		void onPathWaypointFinished(PathModifier pPathModifier, IEntity pEntity, int pWaypointIndex);

		void onPathFinished(PathModifier pPathModifier, IEntity pEntity);
	}
}
