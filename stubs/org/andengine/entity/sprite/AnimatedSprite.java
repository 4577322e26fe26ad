/* Stand-in for AndEngine GLES2 (not served): draws nothing, keeps what the game reads. */
package org.andengine.entity.sprite;

import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

/** Shows one tile of its region; animate steps through a range of tiles on updates. */
public class AnimatedSprite extends Sprite {
	private int mCurrentTileIndex;
	private long[] mFrameDurations;
	private int mFirstTileIndex;
	private boolean mLoop;
	private long mAnimationMillis;

	public AnimatedSprite(final float pX, final float pY, final TiledTextureRegion pTiledTextureRegion,
			final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
	}

	/**
	 * The last tile index is ignored; frames run from the first tile for as many frames as there
	 * are durations, unlike AndEngine, which rejects durations whose count does not match the tile
	 * range.
	 */
	public void animate(final long[] pFrameDurations, final int pFirstTileIndex, final int pLastTileIndex,
			final boolean pLoop) {
		this.mFrameDurations = pFrameDurations;
		this.mFirstTileIndex = pFirstTileIndex;
		this.mLoop = pLoop;
		this.mAnimationMillis = 0;
		this.mCurrentTileIndex = pFirstTileIndex;
	}

	public void setCurrentTileIndex(final int pTileIndex) {
		this.mCurrentTileIndex = pTileIndex;
	}

	public int getCurrentTileIndex() {
		return this.mCurrentTileIndex;
	}

	@Override
	public void onUpdate(final float pSecondsElapsed) {
		if (this.mFrameDurations != null) {
			this.mAnimationMillis += Math.round(pSecondsElapsed * 1000);
			long total = 0;
			for (final long duration : this.mFrameDurations) {
				total += duration;
			}
			long millis = this.mLoop ? this.mAnimationMillis % total : Math.min(this.mAnimationMillis, total - 1);
			int frame = 0;
			while (millis >= this.mFrameDurations[frame]) {
				millis -= this.mFrameDurations[frame++];
			}
			this.mCurrentTileIndex = this.mFirstTileIndex + frame;
			if (!this.mLoop && this.mAnimationMillis >= total) {
				this.mFrameDurations = null;
			}
		}
		super.onUpdate(pSecondsElapsed);
	}
}
