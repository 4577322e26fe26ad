/*
 * Runs one Sokoban level as an AndEngine activity. It loads textures and a font, builds the scene
 * from a TMX map whose first layer is centred in a 1536 by 2560 camera, and places the player and
 * boxes from spawn objects. Swipes call move, which checks walls and boxes at pixel positions and
 * animates the player, and any pushed box, with path modifiers. Each step is recorded on a stack
 * that the undo button pops and replays backwards through undoMove. A per-frame handler recolours
 * boxes on targets; once the placed count equals the box count, a dialog stores progress, posts
 * scores and relaunches the activity.
 */
package pl.weldevo.sokoban;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.badlogic.gdx.math.Vector2;
import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.appstate.AppStateStatusCodes;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.IUpdateHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.PathModifier;
import org.andengine.entity.modifier.PathModifier.Path;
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
import org.andengine.extension.tmx.TMXObjectGroup;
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
import org.andengine.util.HorizontalAlign;
import org.andengine.util.debug.Debug;

import pl.weldevo.sokoban.google.service.GBaseGameActivity;

/**
 * Also the click listener for all three on-screen buttons; onClick tells them apart by their
 * texture region.
 */
public class Sokoban_Game extends GBaseGameActivity implements
		ButtonSprite.OnClickListener {
	/**
	 * Camera size in world pixels. With 128-pixel tiles it spans 12 columns and 20 rows, and the
	 * map layer is centred inside it.
	 */
	protected static final int CAMERA_WIDTH = 1536;
	protected static final int CAMERA_HEIGHT = 2560;
	/**
	 * Tile edge in pixels. One step shifts the player by exactly this much, so positions stay on a
	 * grid that is offset only by the layer's centring.
	 */
	protected static final int TILE_SIZE = 128;

	/**
	 * The "levelPrefs" store: "level_N" marks level N solved, "level_N_score" holds its fewest
	 * pushes, and "playMusic" switches sound.
	 */
	SharedPreferences appPrefs;
	SharedPreferences.Editor editor;

	/**
	 * Keys into soundsMap, not SoundPool ids; playSound looks up the pool id by them.
	 */
	int MOVE = 1;
	int HIT = 2;
	private SoundPool soundPool;
	private HashMap<Integer, Integer> soundsMap;

	/**
	 * Player pixel position, read from the sprite at the start of move and undoMove.
	 */
	private int mPosY;
	private int mPosX;
	/**
	 * Index in boxSprites of the last box found by isBoxOnField. The push listener in move reads
	 * it when the step starts, so it must still name the pushed box at that moment.
	 */
	private int mCurrentBoxIndex;

	private Font mFont;

	/**
	 * Turns scene touches into swipe callbacks; it is installed as the scene's touch listener in
	 * loadGameScenes.
	 */
	private SurfaceGestureDetector mSGDA;
	protected TiledTextureRegion mPlayerTextureRegion;
	private TextureRegion mUndoTextureRegion;
	private TextureRegion mRetryTextureRegion;
	private TextureRegion mGoogleTextureRegion;
	protected TiledTextureRegion mBoxTextureRegion;
	private TMXTiledMap mTMXTiledMap;
	/**
	 * First tile layer of the map, positioned so the map is centred; wall checks and all spawn
	 * positions depend on its offset.
	 */
	private TMXLayer mTMXLayer;
	private AnimatedSprite player;
	private Text levelIndicatorText;
	private Text bestScoreText;
	private Text pushesCounterText;
	/**
	 * Pushes in the current level. It is reset in checkAchievements, raised per push, lowered per
	 * undone push, and saved as the best score after a win.
	 */
	private int mPushCounter;

	private int mLevel;

	/**
	 * Undo history with one Move per step that actually started animating: the direction ordinal
	 * and the pushed box index, or -1 for a plain walk.
	 */
	Stack<Move> mMovesStack;

	/**
	 * The ordinals matter. Move stores them, and the undo switch maps 0 RIGHT, 1 LEFT, 2 DOWN and
	 * 3 UP to the opposite direction.
	 */
	private enum PlayerDirection {
		RIGHT, LEFT, DOWN, UP, NONE
	};

	/**
	 * Static, so each activity's loadGameScenes replaces it. The touch listener, the box probe and
	 * the win check all work on it.
	 */
	private static Scene gameScene;
	private static final int WIN_DIALOG_ID = 0x00;
	/**
	 * Set by processStateLoaded once the cloud slot has loaded or was found empty.
	 */
	boolean mAlreadyLoadedState = false;

	/**
	 * Cloud save slot used by both loadFromCloud and saveToCloud.
	 */
	private static final int OUR_STATE_KEY = 0;

	/**
	 * Local save, merged with cloud data through unionWith when a load succeeds.
	 */
	SaveSokobanGame mSaveSokobanGame = new SaveSokobanGame();

	/**
	 * Player spawn pixel position from initObjects, used once to place the player sprite.
	 */
	public Vector2 playerCoords;

	/**
	 * True while a step or undo animation runs. The swipe handlers and the undo button do nothing
	 * while it is set.
	 */
	private boolean mIsMoving = false;

	public List<Vector2> solutionCoords = new ArrayList<Vector2>();

	private int mBestScore = 0;

	ProgressDialog mLoadingDialog = null;

	/**
	 * Ordinal of the latest step's direction. It is set before the modifier is registered, so
	 * onPathStarted records the right direction.
	 */
	int curDir = PlayerDirection.NONE.ordinal();
	/**
	 * Green target markers made while the map loads; checkBoxPlaces tests each box against all of
	 * them.
	 */
	public List<Rectangle> boxPlaces = new ArrayList<Rectangle>();
	/**
	 * Box spawn positions from initObjects, turned into sprites by makeObjects in the same order.
	 */
	public List<Vector2> boxCoords = new ArrayList<Vector2>();

	/**
	 * Box sprites. A box's index here is what Move stores, so the list order must stay fixed
	 * during a level.
	 */
	public final List<AnimatedSprite> boxSprites = new ArrayList<AnimatedSprite>();


	@Override
	protected void onCreate(Bundle pSavedInstanceState) {
		setRequestedClients(5);

		super.onCreate(pSavedInstanceState);
		appPrefs = getSharedPreferences("levelPrefs", MODE_PRIVATE);
		editor = appPrefs.edit();
		// Level number from the launching intent, or 1 if absent. Restart and next level reuse the
		// same intent with an updated extra.
		mLevel = getIntent().getIntExtra("level", 1);
		// Best push count shown at the top; 0 means no score is stored yet.
		mBestScore = appPrefs.getInt("level_" + mLevel + "_score", 0);


		mMovesStack = new Stack<Move>();
		Log.d(Globals.LOG_TAG, "Game_onCreate");
		// Each swipe becomes one move in that direction unless an animation is running. Swipes
		// made during a step are dropped, not queued.
		mSGDA = new SurfaceGestureDetector(this, 25) {

			@Override
			protected boolean onSwipeDown() {
				if (!mIsMoving) {
					move(PlayerDirection.DOWN, player);
				}
				return false;
			}

			@Override
			protected boolean onSwipeRight() {
				if (!mIsMoving) {
					move(PlayerDirection.RIGHT, player);
				}

				return false;
			}

			@Override
			protected boolean onSwipeUp() {
				if (!mIsMoving) {
					move(PlayerDirection.UP, player);
				}
				return false;
			}

			@Override
			protected boolean onSwipeLeft() {
				if (!mIsMoving) {
					move(PlayerDirection.LEFT, player);
				}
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
		getGameHelper().setMaxAutoSignInAttempts(1);
		// Runs before any win in this activity, so the level-count achievements reflect progress
		// saved by earlier wins.
		checkAchievements();

		loadSoundPool();

	}

	private void loadSoundPool() {
		// Up to four sounds can play at once on the music stream.
		soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
		soundsMap = new HashMap<Integer, Integer>();
		// The ids returned by load are stored under MOVE and HIT for playSound.
		soundsMap.put(MOVE, soundPool.load(this, R.raw.move, 1));
		soundsMap.put(HIT, soundPool.load(this, R.raw.hit, 1));
	}

	private void playSound(int pSound) {
		AudioManager mgr = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		float streamVolumeCurrent = mgr
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		float streamVolumeMax = mgr
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// Plays at the stream's current volume ratio on both channels, e.g. a volume of 6 out of
		// 15 gives 0.4.
		float volume = streamVolumeCurrent / streamVolumeMax;

		soundPool.play(soundsMap.get(pSound), volume, volume, 1, 0, 1f);
	}

	@Override
	public EngineOptions onCreateEngineOptions() {
		Log.d(Globals.LOG_TAG, "Game_onCreateEngineOptions");
		Camera mCamera = new Camera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		// RatioResolutionPolicy keeps the 1536:2560 aspect on any screen, and the orientation is
		// fixed to portrait.
		return new EngineOptions(true,
				ScreenOrientation.PORTRAIT_FIXED, new RatioResolutionPolicy(
						CAMERA_WIDTH, CAMERA_HEIGHT), mCamera);
	}

	@Override
	public void onCreateResources(
			OnCreateResourcesCallback pOnCreateResourcesCallback)
			throws Exception {
		loadGameResources();
		pOnCreateResourcesCallback.onCreateResourcesFinished();
	}

	@Override
	public void onCreateScene(OnCreateSceneCallback pOnCreateSceneCallback)
			throws Exception {
		// loadGameScenes builds the whole scene, including map, sprites, buttons and labels,
		// before it is handed to the engine, so onPopulateScene has nothing left to add.
		loadGameScenes();
		pOnCreateSceneCallback.onCreateSceneFinished(gameScene);

	}

	@Override
	public void onPopulateScene(Scene pScene,
			org.andengine.ui.IGameInterface.OnPopulateSceneCallback pOnPopulateSceneCallback)
			throws Exception {
		pOnPopulateSceneCallback.onPopulateSceneFinished();
	}

	/**
	 * Takes a tile column and row in the given layer. A tile counts as a wall only when it has
	 * properties and one of them is wall=true, so plain tiles return false.
	 */
	public boolean isBlocked(int pX, int pY, TMXLayer pTMXLayer) {
		boolean mCollide = false;
		if (pTMXLayer.getTMXTile(pX, pY).getTMXTileProperties(mTMXTiledMap) != null) {
			if (pTMXLayer.getTMXTile(pX, pY)
					.getTMXTileProperties(mTMXTiledMap)
					.containsTMXProperty("wall", "true")) {
				mCollide = true;
			}
		}
		return mCollide;
	}

	/**
	 * Takes the pixel position of a tile's top-left corner. It probes with a 50 by 50 rectangle
	 * inset 20 pixels, well inside the 128-pixel tile, so only a box standing in that tile
	 * overlaps it. The probe is attached just for the test and detached before returning. If
	 * several boxes match, the last one wins and mCurrentBoxIndex is set to it; with no match it
	 * returns null and leaves the index unchanged.
	 */
	public AnimatedSprite isBoxOnField(int pX, int pY) {
		Rectangle block = new Rectangle(pX + 20, pY + 20, 50, 50,
				getVertexBufferObjectManager());
		gameScene.attachChild(block);
		AnimatedSprite ret = null;
		for (int i = 0; i < boxSprites.size(); i++) {
			if (block.collidesWith(boxSprites.get(i))) {
				ret = boxSprites.get(i);
				mCurrentBoxIndex = i;
			}
		}
		gameScene.detachChild(block);
		return ret;
	}

	/**
	 * Works out the next tile and the tile beyond it from the player's rounded pixel position,
	 * e.g. player at (384, 640) moving RIGHT gives next (512, 640) and far (640, 640). A wall on
	 * the next tile cancels the step after the turn animation. An empty tile is walked onto. A box
	 * is pushed only if the far tile has neither a wall nor a box; otherwise nothing moves.
	 */
	private void move(PlayerDirection dir, final AnimatedSprite player) {
		mPosX = Math.round(player.getX());
		mPosY = Math.round(player.getY());
		int newPosX = mPosX, newPosY = mPosY, farPosX = mPosX, farPosY = mPosY;

		// Frames 0-2 face up, 3-5 right, 6-8 down and 9-11 left in the 3 by 4 sheet. The animation
		// plays once even when the step is then blocked.
		switch (dir) {
		case UP:
			newPosX = mPosX;
			newPosY = mPosY - TILE_SIZE;
			farPosX = mPosX;
			farPosY = mPosY - (2 * TILE_SIZE);
			curDir = PlayerDirection.UP.ordinal();
			player.animate(new long[] { 75L, 75L, 75L }, 0, 2, false);
			break;
		case RIGHT:
			newPosX = mPosX + TILE_SIZE;
			newPosY = mPosY;
			farPosX = mPosX + (2 * TILE_SIZE);
			farPosY = mPosY;
			curDir = PlayerDirection.RIGHT.ordinal();
			player.animate(new long[] { 75L, 75L, 75L }, 3, 5, false);
			break;
		case DOWN:
			newPosX = mPosX;
			newPosY = mPosY + TILE_SIZE;
			farPosX = mPosX;
			farPosY = mPosY + (2 * TILE_SIZE);
			curDir = PlayerDirection.DOWN.ordinal();
			player.animate(new long[] { 75L, 75L, 75L }, 6, 8, false);
			break;
		case LEFT:
			newPosX = mPosX - TILE_SIZE;
			newPosY = mPosY;
			farPosX = mPosX - (2 * TILE_SIZE);
			farPosY = mPosY;
			curDir = PlayerDirection.LEFT.ordinal();
			player.animate(new long[] { 75L, 75L, 75L }, 9, 11, false);
			break;
		default:
			break;
		}

		// The player path runs from the current tile to the next one; pathBox moves a pushed box
		// from the next tile to the far one in the same 0.225 seconds.
		final Path path = new Path(2).to(mPosX, mPosY).to(newPosX, newPosY);
		Log.d(Globals.LOG_TAG, "mPosX = " + mPosX + " mPosY = " + mPosY
				+ " newPosX = " + newPosX + " newPosY = " + newPosY);
		Path pathBox = new Path(2).to(newPosX, newPosY).to(farPosX, farPosY);
		Log.v("kuywa", " >>   step 1");
		// Pixel positions, taken from the centred layer's corner, become tile indices by integer
		// division, e.g. 384 / 128 = 3. The Math.round has no effect because the division is
		// already integer.
		if (!isBlocked(Math.round((newPosX - (int) mTMXLayer.getX()) / TILE_SIZE),
				Math.round((newPosY - (int) mTMXLayer.getY()) / TILE_SIZE), mTMXLayer)) {
			// This probe also sets mCurrentBoxIndex for the box found here.
			final AnimatedSprite currentBox = isBoxOnField(newPosX, newPosY);
			if (currentBox == null) {
				player.registerEntityModifier(new PathModifier(0.225f, path,
						null, new PathModifier.IPathModifierListener() {
							@Override
							public void onPathStarted(
									final PathModifier pPathModifier,
									final IEntity pEntity) {
								mIsMoving = true;
								// -1 marks a walk without a push, so undo moves only the player.
								mMovesStack.push(new Move(curDir, -1));
							}

							@Override
							public void onPathWaypointStarted(
									final PathModifier pPathModifier,
									final IEntity pEntity,
									final int pWaypointIndex) {

							}

							@Override
							public void onPathWaypointFinished(
									final PathModifier pPathModifier,
									final IEntity pEntity,
									final int pWaypointIndex) {
							}

							@Override
							public void onPathFinished(
									final PathModifier pPathModifier,
									final IEntity pEntity) {
								mIsMoving = false;
							}
						}));
				Log.v("kuywa", " >>   step - no box, no wall");
			} else {
				Log.v("kuywa", " >>   step - is box");
				// The far-tile probe runs after the near one and only lets the push go ahead when
				// it returns null, so mCurrentBoxIndex still names the near box when onPathStarted
				// records the push.
				if (!isBlocked(Math.round((farPosX - (int) mTMXLayer.getX()) / TILE_SIZE),
						Math.round((farPosY - (int) mTMXLayer.getY()) / TILE_SIZE), mTMXLayer)
						&& isBoxOnField(farPosX, farPosY) == null) {
					Log.v("kuywa",
							" >>   step - is box , no far wall , no far box ");
					player.registerEntityModifier(new PathModifier(0.225f,
							path, null, new PathModifier.IPathModifierListener() {
								@Override
								public void onPathStarted(
										final PathModifier pPathModifier,
										final IEntity pEntity) {
									mIsMoving = true;
									mMovesStack.push(new Move(curDir,
											mCurrentBoxIndex));
									// Only pushes are counted, which makes the counter the level's
									// push score.
									mPushCounter++;
									pushesCounterText
											.setText(""
													+ mPushCounter);
									// Here "playMusic" defaults to false when the preference is
									// unset.
									if (appPrefs.getBoolean("playMusic", false)) {
										playSound(MOVE);
									}
								}

								@Override
								public void onPathWaypointStarted(
										final PathModifier pPathModifier,
										final IEntity pEntity,
										final int pWaypointIndex) {

								}

								@Override
								public void onPathWaypointFinished(
										final PathModifier pPathModifier,
										final IEntity pEntity,
										final int pWaypointIndex) {
								}

								@Override
								public void onPathFinished(
										final PathModifier pPathModifier,
										final IEntity pEntity) {
									mIsMoving = false;
								}
							}));

					// The box modifier's listener does nothing; the player's listener alone
					// handles mIsMoving and the undo record.
					currentBox.registerEntityModifier(new PathModifier(0.225f,
							pathBox, null, new PathModifier.IPathModifierListener() {
								@Override
								public void onPathStarted(
										final PathModifier pPathModifier,
										final IEntity pEntity) {
								}

								@Override
								public void onPathWaypointStarted(
										final PathModifier pPathModifier,
										final IEntity pEntity,
										final int pWaypointIndex) {

								}

								@Override
								public void onPathWaypointFinished(
										final PathModifier pPathModifier,
										final IEntity pEntity,
										final int pWaypointIndex) {
								}

								@Override
								public void onPathFinished(
										final PathModifier pPathModifier,
										final IEntity pEntity) {
								}
							}));
				}
			}
		}

		mPosX = newPosX;
		mPosY = newPosY;
	}

	/**
	 * Must run before loadGameScenes, which builds sprites and text from these regions and this
	 * font.
	 */
	public void loadGameResources() {

		final ITexture pixeladeFontTexture = new BitmapTextureAtlas(
				this.getTextureManager(), 512, 512, TextureOptions.BILINEAR);
		FontFactory.setAssetBasePath("font/");
		// The font is rendered at size 128 into a 512 by 512 atlas.
		mFont = FontFactory.createFromAsset(this.getFontManager(),
				pixeladeFontTexture, this.getAssets(), "pixelade.ttf", 128,
				true, -1);
		mFont.load();

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");

		// A 384 by 512 atlas cut into 3 columns and 4 rows, giving twelve 128-pixel player frames.
		BitmapTextureAtlas mBitmapTextureAtlas = new BitmapTextureAtlas(
				this.getTextureManager(), 256 + 128, 512, TextureOptions.BILINEAR);
		this.mPlayerTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBitmapTextureAtlas, this,
						"postac.png", 0, 0, 3, 4);
		mBitmapTextureAtlas.load();
		BitmapTextureAtlas mBoxTextureAtlas = new BitmapTextureAtlas(
				this.getTextureManager(), 128, 256, TextureOptions.BILINEAR);
		// Two stacked 128-pixel box frames: 0 off target and 1 on target, chosen each frame by
		// checkBoxPlaces.
		this.mBoxTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(mBoxTextureAtlas, this, "skrzynie.png", 0,
						0, 1, 2);
		mBoxTextureAtlas.load();

		BitmapTextureAtlas mUndoTextureAtlas = new BitmapTextureAtlas(
				this.getTextureManager(), 128 * 4, 128, TextureOptions.BILINEAR);
		this.mUndoTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mUndoTextureAtlas, this, "undo.png", 0, 0);
		mUndoTextureAtlas.load();
		BitmapTextureAtlas mRetryTextureAtlas = new BitmapTextureAtlas(
				this.getTextureManager(), 128 * 4, 128, TextureOptions.BILINEAR);
		this.mRetryTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mRetryTextureAtlas, this, "retry.png", 0, 0);
		mRetryTextureAtlas.load();
		BitmapTextureAtlas mGoogleTextureAtlas = new BitmapTextureAtlas(
				this.getTextureManager(), 128 * 2, 128, TextureOptions.BILINEAR);
		this.mGoogleTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(mGoogleTextureAtlas, this, "ranking.png", 0, 0);
		mGoogleTextureAtlas.load();

	}

	/**
	 * Order matters here. Target markers are made by the loader listener while the map loads. The
	 * layer is then centred, and only after that do initObjects and makeObjects read the layer
	 * position to place the player and boxes.
	 */
	private void loadGameScenes() {
		mEngine.registerUpdateHandler(new FPSLogger());
		gameScene = new Scene();
		gameScene.setOnSceneTouchListener(mSGDA);

		try {
			final TMXLoader tmxLoader = new TMXLoader(getAssets(),
					mEngine.getTextureManager(),
					TextureOptions.BILINEAR_PREMULTIPLYALPHA,
					getVertexBufferObjectManager(),
					new TMXLoader.ITMXTilePropertiesListener() {

						public void onTMXTileWithPropertiesCreated(
								TMXTiledMap pTMXTiledMap, TMXLayer pTMXLayer,
								TMXTile pTMXTile,
								TMXProperties<TMXTileProperty> pTMXTileProperties) {

							// The listener fires only for tiles that have properties. Those with
							// box_place=true become 108-pixel green markers inset 10 pixels within
							// the tile.
							if (pTMXTileProperties.containsTMXProperty(
									"box_place", "true")) {
								// Tile positions are within the layer, which is centred in the camera
								// below, so the targets are shifted the same way.
								final float tileX = pTMXTile.getTileX() + (CAMERA_WIDTH - pTMXLayer.getWidth()) / 2;
								final float tileY = pTMXTile.getTileY() + (CAMERA_HEIGHT - pTMXLayer.getHeight()) / 2;
								Rectangle blockRectangle = new Rectangle(tileX + 10, tileY + 10, TILE_SIZE - 20, TILE_SIZE - 20, getVertexBufferObjectManager());
								blockRectangle.setColor(0f, 1f, 0f, 0.9f);

								gameScene.attachChild(blockRectangle);

								boxPlaces.add(blockRectangle);

							}
						}
					});

			mTMXTiledMap =
			tmxLoader.loadFromAsset(getLevelName(mLevel));

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
				}
			});
		} catch (TMXLoadException e) {
			Debug.e(e);
		}

		mTMXLayer = mTMXTiledMap.getTMXLayers().get(0);
		// Centres the layer, e.g. a 1280-pixel-wide layer gets x = (1536 - 1280) / 2 = 128. Wall
		// lookups subtract this offset again.
		mTMXLayer.setPosition((CAMERA_WIDTH - mTMXLayer.getWidth()) / 2,
				(CAMERA_HEIGHT - mTMXLayer.getHeight()) / 2);
		gameScene.attachChild(mTMXLayer);

		initObjects();
		makeObjects();

		float centerX = playerCoords.x;
		float centerY = playerCoords.y;
		Log.d(Globals.LOG_TAG, "" + centerX);
		Log.d(Globals.LOG_TAG, "" + centerY);
		player = new AnimatedSprite(centerX, centerY, mPlayerTextureRegion,
				getVertexBufferObjectManager());
		gameScene.attachChild(player);
		// Runs every frame, so box colours and the win test follow each animation step.
		gameScene.registerUpdateHandler(new IUpdateHandler() {
			@Override
			public void reset() {}

			// A box counts as placed when it overlaps any target marker. The win dialog is
			// requested when the placed count equals the number of boxes.
			public void checkBoxPlaces() {
				int wins = 0;
				for (int i = 0; i < boxSprites.size(); i++) {
					boolean hits = false;
					for (int j = 0; j < boxPlaces.size(); j++) {
						if (boxSprites.get(i).collidesWith(boxPlaces.get(j))) {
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
				if(wins == boxSprites.size()){
					runOnUiThread(new Runnable() {
						@Override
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

		// Ranking button at top-left, undo at bottom-left (y = 2304) and retry at bottom-right (x
		// = 896); all three report to this activity.
		ButtonSprite googleButton = new ButtonSprite(128, 128,
				mGoogleTextureRegion, mEngine.getVertexBufferObjectManager(),
				this);
		ButtonSprite undoButton = new ButtonSprite(128, 2 * 1152,
				mUndoTextureRegion, mEngine.getVertexBufferObjectManager(),
				this);
		ButtonSprite retryButton = new ButtonSprite(128 * 7, 2 * 1152,
				mRetryTextureRegion, mEngine.getVertexBufferObjectManager(),
				this);

		gameScene.registerTouchArea(googleButton);
		gameScene.registerTouchArea(undoButton);
		gameScene.registerTouchArea(retryButton);
		gameScene.attachChild(googleButton);
		gameScene.attachChild(undoButton);
		gameScene.attachChild(retryButton);
		gameScene.setTouchAreaBindingOnActionDownEnabled(true);

		VertexBufferObjectManager vertexBufferObjectManager = this
				.getVertexBufferObjectManager();
		// Fixed labels; each value text sits to the right of its label.
		Text levelText = new Text(462, TILE_SIZE,
				this.mFont, "Level ", new TextOptions(HorizontalAlign.LEFT),
				vertexBufferObjectManager);
		Text bestText = new Text(TILE_SIZE * 7, TILE_SIZE, this.mFont,
				"Best: ", new TextOptions(HorizontalAlign.LEFT),
				vertexBufferObjectManager);
		Text pushesText = new Text(TILE_SIZE * 7, TILE_SIZE * 2, this.mFont,
				"Pushes: ", new TextOptions(HorizontalAlign.LEFT),
				vertexBufferObjectManager);

		// The value texts start as "10000" because an AndEngine Text is sized from its initial
		// string, so up to five characters fit; the real value is set right after.
		levelIndicatorText = new Text(730, TILE_SIZE,
				this.mFont, "10000", new TextOptions(HorizontalAlign.LEFT),
				vertexBufferObjectManager);
		levelIndicatorText.setText("" + mLevel);
		bestScoreText = new Text(TILE_SIZE * 10, TILE_SIZE, this.mFont, "10000",
				new TextOptions(HorizontalAlign.LEFT), vertexBufferObjectManager);
		bestScoreText.setText("" + mBestScore);
		pushesCounterText = new Text(TILE_SIZE * 10, TILE_SIZE * 2, this.mFont,
				"10000", new TextOptions(HorizontalAlign.LEFT),
				vertexBufferObjectManager);
		pushesCounterText.setText("" + mPushCounter);

		gameScene.attachChild(bestText);
		gameScene.attachChild(levelText);
		gameScene.attachChild(pushesText);
		gameScene.attachChild(pushesCounterText);
		gameScene.attachChild(levelIndicatorText);
		gameScene.attachChild(bestScoreText);

	}

	/**
	 * Reads only the first object group. Objects named spawn with type player set the player
	 * position, and a later one overwrites an earlier one. Each spawn of type box adds one box
	 * position.
	 */
	private void initObjects() {
		ArrayList<TMXObject> objectsTMX = mTMXTiledMap.getTMXObjectGroups()
				.get(0).getTMXObjects();

		for (final TMXObject object : objectsTMX) {
			if (object.getName().compareTo("spawn") == 0) {
				if (object.getType().compareTo("player") == 0) {
					// Spawn points snap down to the tile grid, e.g. x = 300 gives 300 - 300 % 128
					// = 256, and move with the centred layer.
					playerCoords = new Vector2(
							object.getX() - object.getX() % TILE_SIZE + mTMXLayer.getX(),
							object.getY() - object.getY() % TILE_SIZE + mTMXLayer.getY());
				}
				if (object.getType().compareTo("box") == 0) {
					boxCoords.add(new Vector2(object.getX() - object.getX()
							% TILE_SIZE + mTMXLayer.getX(), object.getY() - object.getY()
							% TILE_SIZE + mTMXLayer.getY()));
				}
			}
		}
	}

	/**
	 * A box's index in boxSprites is fixed by the order in which boxes are added here.
	 */
	private void addBox(float pX, float pY) {
		final AnimatedSprite boxSprite = new AnimatedSprite(pX, pY,
				mBoxTextureRegion, getVertexBufferObjectManager());
		boxSprites.add(boxSprite);
		gameScene.attachChild(boxSprite);
	}

	private void makeObjects() {
		for (int i = 0; i < boxCoords.size(); i++) {
			addBox(boxCoords.get(i).x, boxCoords.get(i).y);
		}
	}

	/**
	 * Maps a level number to its asset path, e.g. level 3 loads "tmx/level_3.tmx".
	 */
	private String getLevelName(int level) {
		return "tmx/level_" + level + ".tmx";
	}

	@Override
	protected Dialog onCreateDialog(final int pID) {
		Dialog d = null;

		switch (pID) {
		case WIN_DIALOG_ID:
			// API levels above 10 use the themed builder constructor with the Holo dialog theme.
			// Both branches offer the same two buttons and actions.
			if (Build.VERSION.SDK_INT > 10) {
				d = new AlertDialog.Builder(this,
						android.R.style.Theme_Holo_Dialog).setTitle("Congrats Son!")
						.setCancelable(false).setMessage("What Do You Want to do next?")
						.setPositiveButton("Next", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface pDialog, int pWhich) {
								final Intent intent = Sokoban_Game.this.getIntent();
								// afterWinStuff runs before mLevel++, so progress and score are
								// stored for the solved level. After the last level the number
								// wraps to 1; e.g. if Level.getLevelAmount() is 30, 30 + 1 gives
								// 1.
								afterWinStuff();
								mLevel++;
								if (mLevel > Level.getLevelAmount()) {
									mLevel = 1;
								}
								// Marks the finish as the game's own so onPause keeps the music
								// service running. The same intent is then relaunched with the new
								// level extra.
								Globals.isSelfAction = true;
								Sokoban_Game.this.finish();
								intent.putExtra("level", mLevel);
								Sokoban_Game.this.startActivity(intent);
							}
						}).setNegativeButton("Restart Level", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface pDialog, int pWhich) {
								final Intent intent = Sokoban_Game.this.getIntent();
								afterWinStuff();
								Globals.isSelfAction = true;
								Sokoban_Game.this.finish();
								intent.putExtra("level", mLevel);
								Sokoban_Game.this.startActivity(intent);
							}
						}).create();

			} else {
				d = new AlertDialog.Builder(this).setTitle("Congrats Son!")
						.setCancelable(false).setMessage("What Do You Want to do next?")
						.setPositiveButton("Next", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface pDialog, int pWhich) {
								final Intent intent = Sokoban_Game.this.getIntent();
								afterWinStuff();
								mLevel++;
								if (mLevel > Level.getLevelAmount()) {
									mLevel = 1;
								}
								Globals.isSelfAction = true;
								Sokoban_Game.this.finish();
								intent.putExtra("level", mLevel);
								Sokoban_Game.this.startActivity(intent);
							}
						}).setNegativeButton("Restart Level", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface pDialog, int pWhich) {
								final Intent intent = Sokoban_Game.this.getIntent();
								afterWinStuff();
								Globals.isSelfAction = true;
								Sokoban_Game.this.finish();
								intent.putExtra("level", mLevel);
								Sokoban_Game.this.startActivity(intent);
							}
						}).create();
			}
			break;
		}
		return d != null ? d : super.onCreateDialog(pID);
	}

	/**
	 * Marks the level solved, then keeps this push count as the best when none is stored (0) or
	 * when it beats the stored one; e.g. stored 12 and now 9 stores 9, while now 15 keeps 12. It
	 * then submits the solved-level count and the summed score to the two leaderboards and checks
	 * the Smartass achievement.
	 */
	private void afterWinStuff() {
		editor.putBoolean("level_" + mLevel, true).commit();
		mBestScore = mPushCounter;
		if ((appPrefs.getInt("level_" + mLevel + "_score", 0) > mBestScore
				|| appPrefs.getInt("level_" + mLevel + "_score", 0) == 0)) {
			editor.putInt("level_" + mLevel + "_score", mBestScore).commit();
		}
		int score = 0;
		appPrefs = getSharedPreferences("levelPrefs", MODE_PRIVATE);
		score = getAmountOfUnlockedLevels(score);
		Log.d("score", "score =" + score);
		postingScoreToMapsUnlockedLeaderboard(score);
		postingScoreToScoreLeaderboard(countScore());
		checkSmartass();
	}

	/**
	 * Adds the number of levels flagged as solved to the starting value; every caller shown passes
	 * 0.
	 */
	private int getAmountOfUnlockedLevels(int score) {
		for (int i = 1; i <= Level.getLevelAmount(); i++) {
			if (appPrefs.getBoolean("level_" + i, false)) {
				score++;
			}
		}
		return score;
	}

	/**
	 * Each solved level adds its number times 100 divided by its best pushes, using integer
	 * division. For example, level 4 solved in 30 pushes adds (100 / 30) * 4 = 12, and a best
	 * above 100 adds 0. Solved levels without a stored best add nothing.
	 */
	private float countScore() {
		float score = 0;
		appPrefs = getSharedPreferences("levelPrefs", MODE_PRIVATE);
		for (int i = 1; i <= Level.getLevelAmount(); i++) {
			if (appPrefs.getBoolean("level_" + i, false)) {
				int best = appPrefs.getInt("level_" + i + "_score", 0);
				if (best > 0) {
					score += (100 / best) * i;
				}
				Log.d("score", "best = " + best);
				Log.d("score", "i = " + i);
				Log.d("score", "score = " + score);

			}
		}
		return score;
	}

	@Override
	public void onClick(ButtonSprite pButtonSprite, float pTouchAreaLocalX,
			float pTouchAreaLocalY) {
		// The three buttons are told apart by the identity of their texture region.
		if (pButtonSprite.getTextureRegion() == mUndoTextureRegion) {
			if (!mIsMoving) {
				// The popped move is replayed on the engine's update thread. With an empty stack,
				// pop throws and the click only logs.
				runOnUpdateThread(new Runnable() {
					public void run() {
						try {
							Move curMove = mMovesStack.pop();
																		
							int curDir = curMove.getDirection();
							int curInd = curMove.getBoxIndex();
							// Undo walks in the opposite direction of the recorded move
							PlayerDirection curPlayDir = null;
							// For example, a recorded RIGHT step (0) is undone by walking LEFT.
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
							default:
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
			// Restarts the level by relaunching this activity with the same level, which starts a
			// fresh undo stack and push count.
			Globals.isSelfAction = true;
			final Intent intent = Sokoban_Game.this.getIntent();
			Sokoban_Game.this.finish();
			intent.putExtra("level", mLevel);
			Sokoban_Game.this.startActivity(intent);
		} else if (pButtonSprite.getTextureRegion() == mGoogleTextureRegion) {
			// Sign-in and the leaderboard screen are posted to the UI thread in that order. The
			// leaderboard runnable checks sign-in itself and shows the not-logged-in dialog when
			// needed.
			if (getGameHelper().isSignedIn()) {
				displayingLeaderboard();
			} else {
				signIn();
				displayingLeaderboard();
			}
		}

	}

	/**
	 * Moves the player one tile in the given direction without wall or box checks, because it only
	 * retraces a recorded step. For a push (curInd not -1), the box slides from where it stands to
	 * the tile the player is leaving. For example, after a RIGHT push that left the player at 512
	 * and the box at 640, undo walks the player to 384 and the box to 512. Undo steps are not
	 * recorded, and each undone push lowers the counter.
	 */
	private void undoMove(PlayerDirection curPlayDir, int curInd,
			final AnimatedSprite player) {
		mPosX = Math.round(player.getX());
		mPosY = Math.round(player.getY());
		int newPosX = mPosX, newPosY = mPosY;

		switch (curPlayDir) {
		case UP:
			newPosX = mPosX;
			newPosY = mPosY - TILE_SIZE;
			curDir = PlayerDirection.UP.ordinal();
			player.animate(new long[] { 75L, 75L, 75L }, 0, 2, false);
			break;
		case RIGHT:
			newPosX = mPosX + TILE_SIZE;
			newPosY = mPosY;
			curDir = PlayerDirection.RIGHT.ordinal();
			player.animate(new long[] { 75L, 75L, 75L }, 3, 5, false);
			break;
		case DOWN:
			newPosX = mPosX;
			newPosY = mPosY + TILE_SIZE;
			curDir = PlayerDirection.DOWN.ordinal();
			player.animate(new long[] { 75L, 75L, 75L }, 6, 8, false);
			break;
		case LEFT:
			newPosX = mPosX - TILE_SIZE;
			newPosY = mPosY;
			curDir = PlayerDirection.LEFT.ordinal();
			player.animate(new long[] { 75L, 75L, 75L }, 9, 11, false);
			break;
		default:
			break;
		}

		final Path path = new Path(2).to(mPosX, mPosY).to(newPosX, newPosY);
		Log.d(Globals.LOG_TAG, "mPosX = " + mPosX + " mPosY = " + mPosY
				+ " newPosX = " + newPosX + " newPosY = " + newPosY);
		player.registerEntityModifier(new PathModifier(0.225f, path, null,
				new PathModifier.IPathModifierListener() {
					@Override
					public void onPathStarted(
							final PathModifier pPathModifier,
							final IEntity pEntity) {
						mIsMoving = true;
					}

					@Override
					public void onPathWaypointStarted(
							final PathModifier pPathModifier,
							final IEntity pEntity, final int pWaypointIndex) {

					}

					@Override
					public void onPathWaypointFinished(
							final PathModifier pPathModifier,
							final IEntity pEntity, final int pWaypointIndex) {
					}

					@Override
					public void onPathFinished(
							final PathModifier pPathModifier,
							final IEntity pEntity) {
						mIsMoving = false;
					}
				}));
		if (curInd != -1) {
			final AnimatedSprite currentBox = boxSprites.get(curInd);
			Path pathBox = new Path(2).to(currentBox.getX(), currentBox.getY())
					.to(mPosX, mPosY);
			currentBox.registerEntityModifier(new PathModifier(0.225f, pathBox,
					null, new PathModifier.IPathModifierListener() {
						@Override
						public void onPathStarted(
								final PathModifier pPathModifier,
								final IEntity pEntity) {
							mPushCounter--;
							pushesCounterText.setText("" + mPushCounter);
							mIsMoving = true;
						}

						@Override
						public void onPathWaypointStarted(
								final PathModifier pPathModifier,
								final IEntity pEntity, final int pWaypointIndex) {

						}

						@Override
						public void onPathWaypointFinished(
								final PathModifier pPathModifier,
								final IEntity pEntity, final int pWaypointIndex) {
						}

						@Override
						public void onPathFinished(
								final PathModifier pPathModifier,
								final IEntity pEntity) {
							mIsMoving = false;
						}
					}));
		}

		mPosX = newPosX;
		mPosY = newPosY;

	}

	/**
	 * Searches the services reported by ActivityManager for one whose class name matches.
	 */
	private boolean isMyServiceRunning(Class<MusicService> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * On regaining focus, starts the music service if "playMusic" is on (default true here) and
	 * the service is not already running. It also clears isSelfAction, so a later pause not caused
	 * by the game stops the music.
	 */
	@Override
	public synchronized void onWindowFocusChanged(boolean pHasWindowFocus) {
		if (pHasWindowFocus) {
			if (appPrefs.getBoolean("playMusic", true)
					&& !isMyServiceRunning(MusicService.class)) {
				startService(new Intent(this, MusicService.class));
			}
		}
		Globals.isSelfAction = false;
		super.onWindowFocusChanged(pHasWindowFocus);
	}

	@Override
	public void onBackPressed() {
		Globals.isSelfAction = true;
		super.onBackPressed();
	}

	/**
	 * Stops the music unless the game itself caused the pause through restart, next level, back or
	 * menu.
	 */
	@Override
	protected void onPause() {
		if (!Globals.isSelfAction) {
			stopService(new Intent(this, MusicService.class));
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Every restart or next level is a new activity with its own pool.
		soundPool.release();
		super.onDestroy();
	}

	/**
	 * Posted to the UI thread; begins a user-initiated sign-in only when not already signed in.
	 */
	private void signIn() {
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					if (!Sokoban_Game.this.getGameHelper().isSignedIn()) {
						Sokoban_Game.this.getGameHelper()
								.beginUserInitiatedSignIn();
					}
				}
			});
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * When signed in, opens the achievements screen with request code 5001; otherwise shows the
	 * not-logged-in dialog.
	 */
	private void displayingAchievements() {
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					if (Sokoban_Game.this.getGameHelper().isSignedIn()) {
						Sokoban_Game.this
								.startActivityForResult(
										Games.Achievements
												.getAchievementsIntent(Sokoban_Game.this
														.getGameHelper()
														.getApiClient()), 5001);
					} else {
						Sokoban_Game.this.getGameHelper().makeSimpleDialog(
								getString(R.string.gamehelper_not_loged_in));
					}
				}
			});
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	private void displayingLeaderboard() {
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					if (Sokoban_Game.this.getGameHelper().isSignedIn()) {
						Sokoban_Game.this
								.startActivityForResult(
										Games.Leaderboards
												.getAllLeaderboardsIntent(Sokoban_Game.this
														.getGameHelper()
														.getApiClient()), 0);
					} else {
						Sokoban_Game.this.getGameHelper().makeSimpleDialog(
								getString(R.string.gamehelper_not_loged_in));
					}
				}
			});
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * The float score is truncated to a long for submission; nothing is posted when not signed in.
	 */
	private void postingScoreToScoreLeaderboard(final float pScore) {
		Log.d("score", "lscore = " + pScore);
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					if (Sokoban_Game.this.getGameHelper().isSignedIn()) {
						Games.Leaderboards.submitScore(Sokoban_Game.this
								.getGameHelper().getApiClient(), getString(
								R.string.leaderboard_score_its_complicated),
								(long) pScore);
					}
				}
			});
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	private void postingScoreToMapsUnlockedLeaderboard(final int pScore) {
		Log.d("score", "lscore = " + pScore);
		try {
			runOnUiThread(new Runnable() {
				public void run() {
					if (Sokoban_Game.this.getGameHelper().isSignedIn()) {
						Games.Leaderboards.submitScore(Sokoban_Game.this
								.getGameHelper().getApiClient(), getString(
								R.string.leaderboard_maps_unlocked), pScore);
					}
				}
			});
		} catch (final Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Each achievement is unlocked only when the saved solved-level count is exactly 1, 10, 20 or
	 * the level total at the moment the activity is created.
	 */
	private void checkAchievements() {
		checkRookie();
		checkDecima();
		checkLogician();
		checkGenius();
		// The push counter starts each level at zero. Smartass is checked after a win instead,
		// when the counter holds that level's pushes.
		mPushCounter = 0;
	}

	private void checkRookie() {
		if (getAmountOfUnlockedLevels(0) == 1) {
			try {
				runOnUiThread(new Runnable() {
					public void run() {
						if (Sokoban_Game.this.getGameHelper().isSignedIn()) {
							Games.Achievements.unlock(Sokoban_Game.this
									.getGameHelper().getApiClient(), getString(R.string.achievement_rookie));
						}
					}
				});
			} catch (final Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void checkDecima() {
		if (getAmountOfUnlockedLevels(0) == 10) {
			try {
				runOnUiThread(new Runnable() {
					public void run() {
						if (Sokoban_Game.this.getGameHelper().isSignedIn()) {
							Games.Achievements.unlock(Sokoban_Game.this
									.getGameHelper().getApiClient(), getString(R.string.achievement_decima));
						}
					}
				});
			} catch (final Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void checkLogician() {
		if (getAmountOfUnlockedLevels(0) == 20) {
			try {
				runOnUiThread(new Runnable() {
					public void run() {
						if (Sokoban_Game.this.getGameHelper().isSignedIn()) {
							Games.Achievements.unlock(Sokoban_Game.this
									.getGameHelper().getApiClient(), getString(R.string.achievement_logician));
						}
					}
				});
			} catch (final Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private void checkGenius() {
		if (getAmountOfUnlockedLevels(0) == Level.getLevelAmount()) {
			try {
				runOnUiThread(new Runnable() {
					public void run() {
						if (Sokoban_Game.this.getGameHelper().isSignedIn()) {
							Games.Achievements.unlock(Sokoban_Game.this
									.getGameHelper().getApiClient(), getString(R.string.achievement_genius));
						}
					}
				});
			} catch (final Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Called after a win while the counter still holds that level's pushes; it unlocks when there
	 * were 5 or fewer.
	 */
	private void checkSmartass() {
		if (mPushCounter <= 5) {
			try {
				runOnUiThread(new Runnable() {
					public void run() {
						if (Sokoban_Game.this.getGameHelper().isSignedIn()) {
							Games.Achievements.unlock(Sokoban_Game.this
									.getGameHelper().getApiClient(), getString(R.string.achievement_smartass));
						}
					}
				});
			} catch (final Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Opens the menu activity without keeping it in history; returns false for every item.
		switch (item.getItemId()) {
		case R.id.menu_menu:
			Globals.isSelfAction = true;
			Intent intent = new Intent(this, MenuActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			startActivity(intent);

		}
		return false;
	}

	@Override
	public void onSignInFailed() {
	}

	@Override
	public void onSignInSucceeded() {
	}

	/**
	 * Loads the cloud slot; the outcome arrives in mResultCallback.
	 */
	void loadFromCloud() {
		AppStateManager.load(getGameHelper().getApiClient(), OUR_STATE_KEY)
				.setResultCallback(mResultCallback);
	}

	/**
	 * Writes the current local save bytes to the same slot.
	 */
	void saveToCloud() {
		AppStateManager.update(getGameHelper().getApiClient(), OUR_STATE_KEY,
				mSaveSokobanGame.toBytes());
	}

	/**
	 * A loaded result is handled first; otherwise a conflict is resolved. Resolving reuses this
	 * callback, so its outcome comes back through here.
	 */
	ResultCallback<AppStateManager.StateResult> mResultCallback = new ResultCallback<AppStateManager.StateResult>() {
		@Override
		public void onResult(AppStateManager.StateResult result) {
			AppStateManager.StateConflictResult conflictResult = result
					.getConflictResult();
			AppStateManager.StateLoadedResult loadedResult = result
					.getLoadedResult();
			if (loadedResult != null) {
				processStateLoaded(loadedResult);
			} else if (conflictResult != null) {
				processStateConflict(conflictResult);
			}
		}
	};

	/**
	 * Merges the local and server saves with unionWith and sends the merge as the resolution for
	 * the server's version.
	 */
	private void processStateConflict(
			AppStateManager.StateConflictResult result) {
		byte[] serverData = result.getServerData();
		byte[] localData = result.getLocalData();

		SaveSokobanGame localGame = new SaveSokobanGame(localData);
		SaveSokobanGame serverGame = new SaveSokobanGame(serverData);

		SaveSokobanGame resolvedGame;

		resolvedGame = localGame.unionWith(serverGame);

		AppStateManager.resolve(getGameHelper().getApiClient(),
				result.getStateKey(), result.getResolvedVersion(),
				resolvedGame.toBytes()).setResultCallback(mResultCallback);
	}

	/**
	 * STATUS_OK merges the cloud data into mSaveSokobanGame. A missing key counts as loaded with
	 * nothing to merge. Network errors show a short toast, reconnect-required calls
	 * reconnectClient, and any other code shows a general load error.
	 */
	private void processStateLoaded(AppStateManager.StateLoadedResult result) {
		switch (result.getStatus().getStatusCode()) {
		case AppStateStatusCodes.STATUS_OK:
			mSaveSokobanGame = mSaveSokobanGame.unionWith(new SaveSokobanGame(result
					.getLocalData()));
			mAlreadyLoadedState = true;
			hideAlertBar();
			break;
		case AppStateStatusCodes.STATUS_STATE_KEY_NOT_FOUND:
			mAlreadyLoadedState = true;
			hideAlertBar();
			break;
		case AppStateStatusCodes.STATUS_NETWORK_ERROR_STALE_DATA:
			showAlertBar(R.string.stale_data_warning);
			break;
		case AppStateStatusCodes.STATUS_NETWORK_ERROR_NO_DATA:
			showAlertBar(R.string.no_data_warning);
			break;
		case AppStateStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED:
			reconnectClient();
			break;
		default:
			showAlertBar(R.string.load_error_warning);
			break;
		}

		updateUi();
	}

	private void updateUi() {
		Log.d(Globals.LOG_TAG, "updateUi");
	}

	/**
	 * Shows the message as a short toast.
	 */
	private void showAlertBar(int resId) {
		Toast.makeText(this, getString(resId), Toast.LENGTH_SHORT).show();
	}

	private void hideAlertBar() {
	}
}
