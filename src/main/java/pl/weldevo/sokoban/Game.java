/*
 * Runs one box-pushing puzzle level as an AndEngine activity. It loads a TMX map chosen by the
 * "level" intent extra, centres its first layer in a 1536 by 2560 portrait camera, and places the
 * player, boxes and green target markers from map objects and tile properties. Swipes go through a
 * gesture detector to move(), which checks wall tiles and box sprites one and two cells ahead,
 * then animates the player and any pushed box with path modifiers; mIsMoving blocks new input
 * while a path runs. Each step is pushed onto mMovesStack as a direction ordinal and a box index,
 * so the undo button can replay it backwards through undoMove(). A per-frame handler recolours
 * boxes on targets and, once all are covered, opens a dialog that saves completion and the best
 * push count in shared preferences and restarts the activity. Globals.isSelfAction marks the
 * activity's own restarts and back presses, so onPause stops the music service only in other
 * cases.
 */
package pl.weldevo.sokoban;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.List;
import java.util.Stack;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.PathModifier;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.entity.util.FPSLogger;
import org.andengine.extension.tmx.TMXLayer;
import org.andengine.extension.tmx.TMXLoader;
import org.andengine.extension.tmx.TMXObject;
import org.andengine.extension.tmx.TMXProperties;
import org.andengine.extension.tmx.TMXTile;
import org.andengine.extension.tmx.TMXTileProperty;
import org.andengine.extension.tmx.TMXTiledMap;
import org.andengine.extension.tmx.util.exception.TMXLoadException;
import org.andengine.input.touch.detector.SurfaceGestureDetector;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.ITexture;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.ui.activity.SimpleBaseGameActivity;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.debug.Debug;

public class Game extends SimpleBaseGameActivity implements ButtonSprite.OnClickListener {
	// ===========================================================
	// Constants
	// ===========================================================

	protected static final int CAMERA_WIDTH = 1536;
	/**
	 * The camera is 1536 by 2560 in scene units; the literals 768 and 1280 used for centring are
	 * half of these two values.
	 */
	protected static final int CAMERA_HEIGHT = 2560;
	/**
	 * Edge of one grid cell in pixels; each step shifts by exactly one cell and a push looks two
	 * cells ahead. It also equals the frame size of the player sheet (384 / 3 by 512 / 4).
	 */
	protected static final int TILE_SIZE = 128;
	// ===========================================================
	// Fields
	// ===========================================================

	protected TiledTextureRegion mPlayerTextureRegion;
	protected TiledTextureRegion mBoxTextureRegion;
	private TextureRegion mUndoTextureRegion;
	private TextureRegion mRetryTextureRegion;
	/**
	 * Static, so it is shared by all instances of this activity; each loadGameScenes call replaces
	 * it, and the box-place listener and isBoxOnField attach to whichever scene it holds.
	 */
	private static Scene gameScene;

	/**
	 * Level number from the intent extra, default 1; it also forms the preference keys "level_N"
	 * and "level_N_score" and the map asset path.
	 */
	private int mLevel;
	/**
	 * Pixel position of the player's top-left corner; move and undoMove recompute it from the
	 * sprite at their start.
	 */
	private int mPosX, mPosY;
	/**
	 * Index into boxSprites of the last box isBoxOnField found; move reads it later, when the push
	 * animation starts, to record which box moved.
	 */
	private int mCurrentBoxIndex;

	private Font mFont;

	private Text pushesCounterText, bestScoreText;

	/**
	 * Installed as the scene's touch listener; its swipe callbacks drive move().
	 */
	private SurfaceGestureDetector mSGDA;
	private TMXTiledMap mTMXTiledMap;
	private TMXLayer mTMXLayer;

	private AnimatedSprite player;
	public Vector2 playerCoords;
	/**
	 * True while a player path animation runs; swipes and undo are ignored while it is set.
	 */
	private boolean mIsMoving = false;

	public List<Vector2> solutionCoords = new ArrayList<Vector2>();
	/**
	 * One entry per step, newest on top: the direction ordinal and the pushed box's index, or -1
	 * when no box moved. Undo pops from it.
	 */
	Stack<Move> mMovesStack;
	/**
	 * Pushes made in this attempt; it rises when a push starts and falls when a push is undone. It
	 * is shown by pushesCounterText and saved as the score on winning.
	 */
	private int mPushCounter = 0;
	/**
	 * Saved best push count for this level; 0 means none is saved yet.
	 */
	private int mBestScore = 0;
	private static final int WIN_DIALOG_ID = 0;
	SharedPreferences appPrefs;
	SharedPreferences.Editor editor;
	/**
	 * Ordinal of the latest direction, written by move and undoMove and read by the move listeners
	 * when their path starts. Ordinals follow PlayerDirection: RIGHT 0, LEFT 1, DOWN 2, UP 3, NONE
	 * 4.
	 */
	int curDir = PlayerDirection.NONE.ordinal();

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	protected void onCreate(final Bundle pSavedInstanceState) {
		super.onCreate(pSavedInstanceState);
		appPrefs = getSharedPreferences("levelPrefs", MODE_PRIVATE);
		editor = appPrefs.edit();
		// A missing extra starts level 1. The best score is read here so the Best text can show it
		// when the scene is built.
		mLevel = getIntent().getIntExtra("level", 1);
		mBestScore = appPrefs.getInt("level_" + mLevel+ "_score", 0);
		mMovesStack = new Stack<Move>();

		Log.d(Globals.LOG_TAG, "Game_onCreate");

		// Swipes are acted on only when no animation runs, because move() starts from the sprite's
		// current, rounded position; each swipe callback returns false.
		mSGDA = new SurfaceGestureDetector(this, 25) {

			@Override
			protected boolean onSwipeDown() {
				if (!mIsMoving)
					move(PlayerDirection.DOWN, player);
				return false;
			}

			@Override
			protected boolean onSwipeLeft() {
				if (!mIsMoving)
					move(PlayerDirection.LEFT, player);
				return false;
			}

			@Override
			protected boolean onSwipeRight() {
				if (!mIsMoving)
					move(PlayerDirection.RIGHT, player);
				return false;
			}

			@Override
			protected boolean onSwipeUp() {
				if (!mIsMoving)
					move(PlayerDirection.UP, player);
				return false;
			}

			@Override
			protected boolean onSingleTap() {
				return true;
			}

			@Override
			protected boolean onDoubleTap() {
				return false;
			}

		};
		mSGDA.setEnabled(true);
	}

	@Override
	public EngineOptions onCreateEngineOptions() {
		Log.d(Globals.LOG_TAG, "Game_onCreateEngineOptions");

		// The ratio policy keeps the 1536:2560 aspect ratio on any screen size.
		final Camera mCamera = new Camera(0, 0, Game.CAMERA_WIDTH,
				Game.CAMERA_HEIGHT);
		return new EngineOptions(true, ScreenOrientation.PORTRAIT_FIXED,
				new RatioResolutionPolicy(Game.CAMERA_WIDTH,
						Game.CAMERA_HEIGHT), mCamera);
	}

	@Override
	protected void onCreateResources() {
		loadGameResources();
	}

	@Override
	protected Scene onCreateScene() {
		// Builds the map, sprites, HUD and update handler into the static scene before returning
		// it.
		loadGameScenes();
		return gameScene;
	}

	/**
	 * Takes a tile column and row, not pixels. A tile is blocked only when its tile set gives it
	 * the property wall=true; tiles with no properties, or with other properties, are walkable.
	 */
	public boolean isBlocked(final int pX, final int pY,
			final TMXLayer pTMXLayer) {
		boolean mCollide = false;
		if (pTMXLayer.getTMXTile(pX, pY).getTMXTileProperties(mTMXTiledMap) != null) {
			if (pTMXLayer.getTMXTile(pX, pY).getTMXTileProperties(mTMXTiledMap)
					.containsTMXProperty("wall", "true")) {
				mCollide = true;
			}
		}

		return mCollide;
	}

	public List<Rectangle> boxPlaces = new ArrayList<Rectangle>();
	public List<Vector2> boxCoords = new ArrayList<Vector2>();
	public final List<AnimatedSprite> boxSprites = new ArrayList<AnimatedSprite>();

	// Probes the tile with a small temporary rectangle to find a box lying on it
	public AnimatedSprite isBoxOnField(final int pX, final int pY) {
		AnimatedSprite ret = null;

		// The probe spans 20 to 70 inside the 128-pixel cell, so it overlaps only a box standing
		// in that cell, not one in a neighbouring cell.
		Rectangle block = new Rectangle(pX + 20, pY + 20, 50, 50, getVertexBufferObjectManager());
		gameScene.attachChild(block);

		// If several boxes overlap the probe, the last in list order is returned. When none does,
		// mCurrentBoxIndex keeps its previous value.
		for (int i = 0; i < boxSprites.size(); i++) {
			if (block.collidesWith(boxSprites.get(i))) {
				ret = boxSprites.get(i);
				mCurrentBoxIndex = i;
			}
		}
		// The probe is removed before returning, so it stays in the scene only for this check.
		gameScene.detachChild(block);

		return ret;
	}

	/**
	 * Ordinals of these constants are stored in Move entries, so reordering them changes how undo
	 * decodes them.
	 */
	private enum PlayerDirection {
		RIGHT, LEFT, DOWN, UP, NONE
	}

	// ===========================================================
	// Methods
	// ===========================================================
	private void move(final PlayerDirection dir, final AnimatedSprite player) {
		// The start is taken from the sprite rather than mPosX, so each step begins where the
		// previous animation left the player.
		mPosX = Math.round(player.getX());
		mPosY = Math.round(player.getY());
		int newPosX = mPosX;
		int newPosY = mPosY;

		// The far cell, two tiles away, is where a pushed box would land.
		int farPosX = mPosX;
		int farPosY = mPosY;

		switch (dir) {
		case UP:
			newPosX = mPosX;
			newPosY = mPosY - TILE_SIZE;

			farPosX = mPosX;
			farPosY = mPosY - TILE_SIZE - TILE_SIZE;
			curDir = PlayerDirection.UP.ordinal();

			// The sheet has three frames per row: UP 0-2, RIGHT 3-5, DOWN 6-8, LEFT 9-11, each
			// shown for 75 ms, once. The animation starts even if the step is then refused.
			player.animate(new long[] { 75, 75, 75 }, 0, 2, false);

			break;
		case RIGHT:
			newPosX = mPosX + TILE_SIZE;
			newPosY = mPosY;

			farPosX = mPosX + TILE_SIZE + TILE_SIZE;
			farPosY = mPosY;
			curDir = PlayerDirection.RIGHT.ordinal();
			player.animate(new long[] { 75, 75, 75 }, 3, 5, false);

			break;
		case DOWN:
			newPosX = mPosX;
			newPosY = mPosY + TILE_SIZE;
			
			farPosX = mPosX;
			farPosY = mPosY + TILE_SIZE + TILE_SIZE;
			curDir = PlayerDirection.DOWN.ordinal();

			player.animate(new long[] { 75, 75, 75 }, 6, 8, false);

			break;
		case LEFT:
			newPosX = mPosX - TILE_SIZE;
			newPosY = mPosY;

			farPosX = mPosX - TILE_SIZE - TILE_SIZE;
			farPosY = mPosY;
			curDir = PlayerDirection.LEFT.ordinal();

			player.animate(new long[] { 75, 75, 75 }, 9, 11, false);

			break;

		// For NONE all three positions stay at the player's own cell.
		default:
			break;
		}

		// Player path from its cell to the next one; pathBox moves a box from the next cell to the
		// far cell, both in pixel coordinates.
		PathModifier.Path path = new PathModifier.Path(2).to(mPosX, mPosY)
				.to(newPosX, newPosY);
		Log.d(Globals.LOG_TAG, "mPosX = " + mPosX + " mPosY = " + mPosY + " newPosX = " + newPosX + " newPosY = " + newPosY);
		
		
		PathModifier.Path pathBox = new PathModifier.Path(2).to(newPosX, newPosY).to(farPosX, farPosY);

		Log.v("kuywa", " >>   step 1");

		// Integer division turns pixels, taken from the centred layer's corner, into a tile column
		// and row; for example, x 384 gives column 3. Math.round already receives an int.
		if (!isBlocked(Math.round((newPosX - (int) mTMXLayer.getX()) / TILE_SIZE), Math
				.round((newPosY - (int) mTMXLayer.getY()) / TILE_SIZE), mTMXLayer)) {
			// Checked only after the wall test; a hit also stores the box's index in
			// mCurrentBoxIndex for the push branch.
			AnimatedSprite currentBox = isBoxOnField(newPosX, newPosY);
			if (currentBox == null) {
				// Plain step: a 0.225 s slide to the next cell. The Move gets box index -1, so
				// undo moves only the player.
				player.registerEntityModifier(new PathModifier(0.225f, path,
						null,
						new PathModifier.IPathModifierListener() {

							@Override
							public void onPathWaypointStarted(
									PathModifier pPathModifier,
									IEntity pEntity, int pWaypointIndex) {
							}

							@Override
							public void onPathWaypointFinished(
									PathModifier pPathModifier,
									IEntity pEntity, int pWaypointIndex) {
							}

							@Override
							public void onPathStarted(
									PathModifier pPathModifier,
									IEntity pEntity) {
								mIsMoving = true;
								mMovesStack.push(new Move(curDir, -1));
							}

							@Override
							public void onPathFinished(
									PathModifier pPathModifier,
									IEntity pEntity) {
								mIsMoving = false;
							}

						}));
				Log.v("kuywa", " >>   step - no box, no wall");


			} else {
				Log.v("kuywa", " >>   step - is box");

				// A push needs the far cell free of walls and of other boxes, so a box is never
				// pushed into another box. When the far probe finds nothing it leaves
				// mCurrentBoxIndex at the near box.
				if (!isBlocked(Math.round((farPosX - (int) mTMXLayer.getX()) / TILE_SIZE), Math
						.round((farPosY - (int) mTMXLayer.getY()) / TILE_SIZE), mTMXLayer)
						&& isBoxOnField(farPosX, farPosY) == null) {
					Log.v("kuywa", " >>   step - is box , no far wall , no far box ");

					// Player and box get paths of equal length and duration, so they travel side
					// by side.
					player.registerEntityModifier(new PathModifier(0.225f,
							path, null,
							new PathModifier.IPathModifierListener() {

								@Override
								public void onPathWaypointStarted(
										PathModifier pPathModifier,
										IEntity pEntity, int pWaypointIndex) {
								}

								@Override
								public void onPathWaypointFinished(
										PathModifier pPathModifier,
										IEntity pEntity, int pWaypointIndex) {
								}

								@Override
								public void onPathStarted(
										PathModifier pPathModifier,
										IEntity pEntity) {
									mIsMoving = true;
									// curDir and mCurrentBoxIndex are read when the animation
									// starts, not when move() ran.
									mMovesStack.push(new Move(curDir,
											mCurrentBoxIndex));
									mPushCounter++;
									pushesCounterText.setText(mPushCounter + "");

								}

								@Override
								public void onPathFinished(
										PathModifier pPathModifier,
										IEntity pEntity) {
									mIsMoving = false;
								}

							}));
					currentBox.registerEntityModifier(new PathModifier(0.225f, pathBox, null,
							new PathModifier.IPathModifierListener() {

						@Override
						public void onPathWaypointStarted(
								PathModifier pPathModifier,
								IEntity pEntity, int pWaypointIndex) {
						}

						@Override
						public void onPathWaypointFinished(
								PathModifier pPathModifier,
								IEntity pEntity, int pWaypointIndex) {
						}

						@Override
						public void onPathStarted(
								PathModifier pPathModifier,
								IEntity pEntity) {

						}

						@Override
						public void onPathFinished(
								PathModifier pPathModifier,
								IEntity pEntity) {
						}

					}));
				}
			}
		}
		// Stored even when the step was refused; the next move() overwrites both from the sprite
		// first.
		mPosX = newPosX;
		mPosY = newPosY;
	}

	/**
	 * Must run before the scene is built, because loadGameScenes uses the font and all four
	 * texture regions.
	 */
	public void loadGameResources() {
		// Load pixelade Font
		final ITexture pixeladeFontTexture = new BitmapTextureAtlas(
				getTextureManager(), 256, 256, TextureOptions.BILINEAR);
		FontFactory.setAssetBasePath("font/");
		mFont = FontFactory.createFromAsset(getFontManager(),
				pixeladeFontTexture, getAssets(), "pixelade.ttf", 128f, true,
				Color.WHITE);
		mFont.load();

		// Load player Texture
		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		BitmapTextureAtlas mBitmapTextureAtlas = new BitmapTextureAtlas(
				getTextureManager(), 384, 512, TextureOptions.BILINEAR);
		// Split into 3 columns by 4 rows, giving twelve 128-pixel frames for the walking
		// animations in move and undoMove.
		this.mPlayerTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBitmapTextureAtlas, this, "postac.png",
						0, 0, 3, 4);
		mBitmapTextureAtlas.load();

		BitmapTextureAtlas mBoxTextureAtlas = new BitmapTextureAtlas(
				getTextureManager(), 128, 256, TextureOptions.BILINEAR);
		// One column by two rows: frame 0 is a box off target and frame 1 a box on a target, as
		// chosen by checkBoxPlaces.
		this.mBoxTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBoxTextureAtlas, this, "skrzynie.png",
						0, 0, 1, 2);
		mBoxTextureAtlas.load();

		// Load Undo Texture
		BitmapTextureAtlas mUndoTextureAtlas = new BitmapTextureAtlas(
				getTextureManager(), 512, 128, TextureOptions.BILINEAR);
		this.mUndoTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mUndoTextureAtlas, this, "undo.png", 0, 0);
		mUndoTextureAtlas.load();

		// Load Retry Texture
		BitmapTextureAtlas mRetryTextureAtlas = new BitmapTextureAtlas(
				getTextureManager(), 512, 128, TextureOptions.BILINEAR);
		this.mRetryTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mRetryTextureAtlas, this, "retry.png", 0, 0);
		mRetryTextureAtlas.load();
	}

	private void loadGameScenes() {
		mEngine.registerUpdateHandler(new FPSLogger());

		gameScene = new Scene();

		// Touches on the scene go to the gesture detector; the buttons below get theirs through
		// registered touch areas.
		gameScene.setOnSceneTouchListener(mSGDA);

		try {
			// The tile-properties listener fires for each tile with properties while the map
			// loads, before the layer is centred, so it adds the centring offset itself.
			final TMXLoader tmxLoader = new TMXLoader(this.getAssets(),mEngine.getTextureManager(),TextureOptions.BILINEAR_PREMULTIPLYALPHA, getVertexBufferObjectManager(),new TMXLoader.ITMXTilePropertiesListener() {

				@Override
				public void onTMXTileWithPropertiesCreated(TMXTiledMap pTMXTiledMap, TMXLayer pTMXLayer, TMXTile pTMXTile, TMXProperties<TMXTileProperty> pTMXTileProperties) {

					/* Mark every tile with the property "box_place=true" with a green rectangle. */
					if(pTMXTileProperties.containsTMXProperty("box_place", "true")) {
						// Tile positions are within the layer, which is centred below; the
						// markers are shifted the same way.
						float tileX = pTMXTile.getTileX() + 768 - pTMXLayer.getWidth() / 2;
						float tileY = pTMXTile.getTileY() + 1280 - pTMXLayer.getHeight() / 2;
						Rectangle blockRectangle = new Rectangle(
								tileX + 10, tileY + 10, 108,
								108,
								getVertexBufferObjectManager());
						// Green at 90 percent opacity, 108 pixels square with a 10-pixel margin in
						// its cell; checkBoxPlaces counts a box as placed when it collides with
						// one of these rectangles.
						blockRectangle.setColor(0, 1, 0, 0.9f);
						gameScene.attachChild(blockRectangle);
						boxPlaces.add(blockRectangle);
					}
				}
			});

			this.mTMXTiledMap = tmxLoader.loadFromAsset(this.getLevelName(mLevel));
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		} catch (final TMXLoadException e) {
			Debug.e(e);
		}

		// Only the first tile layer is drawn and used for wall checks.
		this.mTMXLayer = this.mTMXTiledMap.getTMXLayers().get(0);

		// set position on center
		this.mTMXLayer.setPosition((768 - this.mTMXLayer.getWidth() / 2),
				(1280 - this.mTMXLayer.getHeight() / 2));
		// For a layer 1024 by 1280 the position above is 768 - 512 = 256 and 1280 - 640 = 640;
		// isBlocked and initObjects subtract or add this same offset.
		gameScene.attachChild(this.mTMXLayer);
		// Order matters: initObjects needs the layer's position and fills playerCoords and
		// boxCoords, which makeObjects and the player sprite then read. Attaching the player after
		// the boxes draws it above them.
		initObjects();
		
		makeObjects();
		
		float centerX = playerCoords.x;
		float centerY = playerCoords.y;
		Log.d(Globals.LOG_TAG, centerX+"");
		Log.d(Globals.LOG_TAG, centerY+"");
		player = new AnimatedSprite(centerX, centerY, mPlayerTextureRegion,
				getVertexBufferObjectManager());
		
		
		gameScene.attachChild(player);
		
		
		// Runs every frame, so box frames and the win test follow the animations without calls
		// from move or undo.
		gameScene.registerUpdateHandler(new IUpdateHandler() {
			
			@Override
			public void reset() {

			}
			
			public void checkBoxPlaces() {
				int wins = 0;
				// A box counts once, however many targets it touches.
				for (int i = 0; i < boxSprites.size(); i++) {
					boolean hits = false;
					for (int j = 0; j < boxPlaces.size(); j++) {
						if (boxSprites.get(i).collidesWith(
								boxPlaces.get(j))) {
							hits = true;

						}
					}
					if (hits) {
						boxSprites.get(i).setCurrentTileIndex(1);
						wins++;
					} else {
						boxSprites.get(i).setCurrentTileIndex(0);
					}
				}
				// Every box must be on a target. The dialog is opened on the UI thread because
				// this handler runs on the update thread. With no boxes the test holds at once.
				if (wins == boxSprites.size()) {
					runOnUiThread(new Runnable() {
						public void run() {
							showDialog(WIN_DIALOG_ID);
						}
					});


				}
			}
			
			@Override
			public void onUpdate(float pSecondsElapsed) {
				checkBoxPlaces();
			}
		});

		// Both buttons use this activity as their listener; onClick tells them apart by texture
		// region.
		ButtonSprite undoButton = new ButtonSprite(128, 2304,
				mUndoTextureRegion, mEngine.getVertexBufferObjectManager(),
				this);
		ButtonSprite retryButton = new ButtonSprite(896, 2304,
				mRetryTextureRegion, mEngine.getVertexBufferObjectManager(),
				this);

		gameScene.registerTouchArea(undoButton);
		gameScene.registerTouchArea(retryButton);
		gameScene.attachChild(undoButton);
		gameScene.attachChild(retryButton);

		// Binds a touch to the area where it went down, so a finger sliding off a button still
		// sends its later events to that button.
		gameScene.setTouchAreaBindingOnActionDownEnabled(true);

		final VertexBufferObjectManager vertexBufferObjectManager = this
				.getVertexBufferObjectManager();
		// The HUD row sits at y 128: labels at x 128 (Best) and 896 (Pushes), values at x 384 and
		// 1280.
		Text pushesText = new Text(CAMERA_WIDTH - 640, 128, this.mFont,
				"Pushes: ", new TextOptions(HorizontalAlign.LEFT),
				vertexBufferObjectManager);

		Text bestText = new Text(CAMERA_WIDTH - 1408, 128, this.mFont,
				"Best: ", new TextOptions(HorizontalAlign.LEFT),
				vertexBufferObjectManager);
		// Created with "10000" so the text has room for five characters before the real value is
		// set.
		bestScoreText = new Text(CAMERA_WIDTH - 1152, 128, this.mFont,
				"10000", new TextOptions(HorizontalAlign.LEFT), vertexBufferObjectManager);
		bestScoreText.setText(mBestScore+"");
		pushesCounterText = new Text(CAMERA_WIDTH - 256, 128, this.mFont, "10000",
				new TextOptions(HorizontalAlign.LEFT), vertexBufferObjectManager);		
		pushesCounterText.setText(mPushCounter+"");		
		gameScene.attachChild(bestText);
		gameScene.attachChild(pushesText);
		gameScene.attachChild(pushesCounterText);		
		gameScene.attachChild(bestScoreText);

	}

	
/**
 * Fills playerCoords and boxCoords from the first object group; it must run after the layer is
 * positioned because it adds the layer's offset.
 */
private void initObjects() {
		
		ArrayList<TMXObject> objectsTMX = this.mTMXTiledMap.getTMXObjectGroups().get(0).getTMXObjects();

		for (TMXObject object : objectsTMX) {

			if (object.getName().compareTo("spawn") == 0) {
				if (object.getType().compareTo("player") == 0) {
					// Map objects are snapped down to the tile grid; for example, x 300 becomes
					// 300 - 300 % 128 = 256, then moved with the centred layer. Only objects named
					// "spawn" in the first object group count. If several have type "player", the
					// last one wins.
					playerCoords = new Vector2(object.getX()-object.getX()%TILE_SIZE+mTMXLayer.getX(),object.getY()-object.getY()%TILE_SIZE+mTMXLayer.getY());
				}
				// Each "box" spawn adds one entry; their order becomes the index order in
				// boxSprites and in Move entries.
				if (object.getType().compareTo("box") == 0) {
					boxCoords.add(new Vector2(object.getX()-object.getX()%TILE_SIZE+mTMXLayer.getX(),object.getY()-object.getY()%TILE_SIZE+mTMXLayer.getY()));
				}
				
			}

		}
	}
	
	/**
	 * The new sprite's list position is the index that isBoxOnField and undo use for it.
	 */
	private void addBox(final float pX, final float pY) {
		final AnimatedSprite boxSprite = new AnimatedSprite(pX, pY,
				mBoxTextureRegion, getVertexBufferObjectManager());
	
		boxSprites.add(boxSprite);
		gameScene.attachChild(boxSprite);
	}
	private void makeObjects() {
		for (int i = 0; i <boxCoords.size(); i++) {
			addBox(boxCoords.get(i).x, boxCoords.get(i).y);
		}
	}
	private String getLevelName(final int pLevel) {
		// For level 3 this gives tmx/level_3.tmx.
		return "tmx/level_" + pLevel + ".tmx";
	}

	@Override
	protected Dialog onCreateDialog(int pID) {
		Dialog dialog;
		switch (pID) {
		case WIN_DIALOG_ID:
			// The two-argument Builder constructor that takes a theme exists only from API 11, so
			// older systems use the plain builder; both branches build the same non-cancellable
			// dialog.
			if (Build.VERSION.SDK_INT > 10) {
				dialog = new AlertDialog.Builder(this, android.R.style.Theme_Holo_Dialog)
						.setTitle("Congrats Son!") // Hard coded string
						.setCancelable(false)
						.setMessage("What Do You Want to do next?")
						.setPositiveButton("Next",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface pDialog, int pWhich) {
										// Reuses this activity's own intent with a new "level"
										// extra.
										final Intent intent = getIntent();
										// Called before mLevel is incremented, so the record is
										// stored under the level just solved.
										afterWinStuff();
										mLevel++;
										// Past the last level, Level.getLevelAmount(), play wraps
										// back to level 1.
										if (mLevel > Level.getLevelAmount()) {
											mLevel = 1;
										}
										// Marks the restart as the activity's own, so onPause
										// keeps the music service running.
										Globals.isSelfAction = true;
										finish();
										intent.putExtra("level", mLevel);
										startActivity(intent);

									}
								})
						.setNegativeButton("Restart Level",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface pDialog, int pWhich) {
										final Intent intent = getIntent();
										// Restart Level still saves the win, then replays the same
										// level in a new activity with a fresh push counter.
										afterWinStuff();
										Globals.isSelfAction = true;
										finish();
										intent.putExtra("level", mLevel);
										startActivity(intent);

									}
								}).create();
			} else {
				dialog = new AlertDialog.Builder(this)
						.setTitle("Congrats Son!") // Hard coded string
						.setCancelable(false)
						.setMessage("What Do You Want to do next?")
						.setPositiveButton("Next",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface pDialog, int pWhich) {
										final Intent intent = getIntent();
										afterWinStuff();
										mLevel++;
										if (mLevel > Level.getLevelAmount()) {
											mLevel = 1;
										}
										Globals.isSelfAction = true;
										finish();
										intent.putExtra("level", mLevel);
										startActivity(intent);

									}
								})
						.setNegativeButton("Restart Level",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface pDialog, int pWhich) {
										final Intent intent = getIntent();
										afterWinStuff();
										Globals.isSelfAction = true;
										finish();
										intent.putExtra("level", mLevel);
										startActivity(intent);

									}
								}).create();
			}
			break;
		default:
			dialog = super.onCreateDialog(pID);
			break;
		}
		return dialog;
	}

	private void afterWinStuff() {
		// Marks the level as solved under the key "level_N".
		editor.putBoolean("level_" + mLevel, true).commit();
	
		// The current push count becomes the score and is stored only if it beats the saved one or
		// none exists. Example: saved 40, now 35, stores 35; saved 30 keeps 30.
		mBestScore = mPushCounter;
		if ((appPrefs.getInt("level_" + mLevel + "_score", 0) > mBestScore)
				|| (appPrefs.getInt("level_" + mLevel + "_score", 0) == 0)) {
			editor.putInt("level_" + mLevel + "_score", mBestScore).commit();
		}
	}

	@Override
	public void onClick(final ButtonSprite pButtonSprite,
			final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		if (pButtonSprite.getTextureRegion() == mUndoTextureRegion) {
			// handle undo
			if (!mIsMoving) {
				// The pop and the new animations run on the engine's update thread rather than the
				// touch thread.
				runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						try {
							Move curMove = mMovesStack.pop();
							int curDir = curMove.getDirection();
							int curInd = curMove.getBoxIndex();
							PlayerDirection curPlayDir = null;
							// Each ordinal is decoded to its opposite: a stored RIGHT (0) walks
							// LEFT, LEFT (1) walks RIGHT, DOWN (2) walks UP and UP (3) walks DOWN.
							switch (curDir) {
							case 0:
								curPlayDir = PlayerDirection.LEFT;
								break;
							case 1:
								curPlayDir = PlayerDirection.RIGHT;
								break;
							case 2:
								curPlayDir = PlayerDirection.UP;
								break;
							case 3:
								curPlayDir = PlayerDirection.DOWN;
								break;

							}
						
							undoMove(curPlayDir, curInd, player);
						} catch (EmptyStackException est) {
							Log.d(Globals.LOG_TAG, "est");
						}
					}
				});
			}

		} else if (pButtonSprite.getTextureRegion() == mRetryTextureRegion) {
			// retry current level

			final Intent intent = getIntent();
			// Retry restarts the activity on the same level, dropping all moves and pushes.
			Globals.isSelfAction = true;
			finish();
			intent.putExtra("level", mLevel);
			startActivity(intent);

		}
	}

	/**
	 * curPlayDir is already reversed by onClick, so the player walks back one cell; no wall or box
	 * check is needed because the player has just come from there.
	 */
	private void undoMove(final PlayerDirection curPlayDir, final int curInd,
			final AnimatedSprite player) {
		mPosX = Math.round(player.getX());
		mPosY = Math.round(player.getY());
		int newPosX = mPosX;
		int newPosY = mPosY;

		switch (curPlayDir) {
		case UP:
			newPosX = mPosX;
			newPosY = mPosY - TILE_SIZE;
			curDir = PlayerDirection.UP.ordinal();

			player.animate(new long[] { 75, 75, 75 }, 0, 2, false);

			break;
		case RIGHT:
			newPosX = mPosX + TILE_SIZE;
			newPosY = mPosY;
			curDir = PlayerDirection.RIGHT.ordinal();
			player.animate(new long[] { 75, 75, 75 }, 3, 5, false);

			break;
		case DOWN:
			newPosX = mPosX;
			newPosY = mPosY + TILE_SIZE;
			curDir = PlayerDirection.DOWN.ordinal();

			player.animate(new long[] { 75, 75, 75 }, 6, 8, false);

			break;
		case LEFT:
			newPosX = mPosX - TILE_SIZE;
			newPosY = mPosY;
			curDir = PlayerDirection.LEFT.ordinal();

			player.animate(new long[] { 75, 75, 75 }, 9, 11, false);

			break;
		default:
			break;
		}

		PathModifier.Path path = new PathModifier.Path(2).to(mPosX, mPosY)
				.to(newPosX, newPosY);
		Log.d(Globals.LOG_TAG, "mPosX = " + mPosX + " mPosY = " + mPosY + " newPosX = " + newPosX + " newPosY = " + newPosY);
		player.registerEntityModifier(new PathModifier(0.225f, path, null,
				new PathModifier.IPathModifierListener() {

					@Override
					public void onPathWaypointStarted(
							PathModifier pPathModifier, IEntity pEntity,
							int pWaypointIndex) {
					}

					@Override
					public void onPathWaypointFinished(
							PathModifier pPathModifier, IEntity pEntity,
							int pWaypointIndex) {
					}

					@Override
					public void onPathStarted(final PathModifier pPathModifier,
							final IEntity pEntity) {
						mIsMoving = true;
					}

					@Override
					public void onPathFinished(PathModifier pPathModifier,
							IEntity pEntity) {
						mIsMoving = false;
					}

				}));

		// For a push, the box goes from where it stands to the player's cell at the start of undo.
		// Example: after a RIGHT push the player is at x 384 and the box at 512; undo walks the
		// player to 256 and the box to 384.
		if (curInd != -1) {
			final AnimatedSprite currentBox = boxSprites.get(curInd);
			PathModifier.Path pathBox = new PathModifier.Path(2).to(
					currentBox.getX(), currentBox.getY()).to(mPosX, mPosY);

			currentBox.registerEntityModifier(new PathModifier(0.225f,
					pathBox, null,
					new PathModifier.IPathModifierListener() {

						@Override
						public void onPathWaypointStarted(
								PathModifier pPathModifier, IEntity pEntity,
								int pWaypointIndex) {
						}

						@Override
						public void onPathWaypointFinished(
								PathModifier pPathModifier, IEntity pEntity,
								int pWaypointIndex) {
						}

						@Override
						public void onPathStarted(
								PathModifier pPathModifier, IEntity pEntity) {
							// The push count falls only when a box move is undone.
							mPushCounter--;
							pushesCounterText.setText(mPushCounter + "");
							mIsMoving = true;

						}

						@Override
						public void onPathFinished(
								PathModifier pPathModifier, IEntity pEntity) {
							mIsMoving = false;
						}

					}));
		}
		mPosX = newPosX;
		mPosY = newPosY;
	}
	
	/**
	 * Compares the given class's name with the class name of each running service.
	 */
	private boolean isMyServiceRunning(Class<MusicService> serviceClass) {
	    ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
	    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
	        if (serviceClass.getName().equals(service.service.getClassName())) {
	             return true;
	        }
	    }
	    return false;
	}
	@Override
	public synchronized void onWindowFocusChanged(boolean pHasWindowFocus) {
		// Gaining focus starts the music if the "playMusic" preference is true (the default) and
		// the service is not already running.
		if (pHasWindowFocus){
			 if (appPrefs.getBoolean("playMusic", true) && !isMyServiceRunning(MusicService.class)) {
			 	startService(new Intent(this, MusicService.class));
			 }
		}
	
		
		// Reset on every focus change, so only a navigation flagged after this point spares the
		// music in onPause.
		Globals.isSelfAction = false;
		super.onWindowFocusChanged(pHasWindowFocus);
	}
	@Override
	public void onBackPressed() {
		// Leaving by back counts as the app's own navigation, so onPause keeps the music.
		Globals.isSelfAction = true;
		super.onBackPressed();
	}
	@Override
	protected void onPause() {
		 // Any pause not flagged by a restart, retry or back press stops the music service.
		 if (!Globals.isSelfAction) {
			 stopService(new Intent(this, MusicService.class));
		 }
		super.onPause();
	}
}
