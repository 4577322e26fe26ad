/*
 * Level selection screen whose buttons sit on ViewFlipper pages that are turned by swipes or arrow
 * taps. On each resume it re-reads preferences and looks up the buttons by generated resource
 * names. It marks flagged levels with a different background and attaches one touch listener to
 * every button. A released tap launches Sokoban_Game with the chosen level number. The music
 * service follows the same rule as the About screen: Globals.isSelfAction is set before in-app
 * navigation so that onPause does not stop the music.
 */
package pl.weldevo.sokoban;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

public class LevelsActivity extends Activity {
    /**
     * Index i - 1 holds the view for level i, for levels 1 to 60.
     */
    TextView[] btnTexts = new TextView[Level.getLevelAmount()];
    Typeface typeface;
    LinearLayout[] btns = new LinearLayout[Level.getLevelAmount()];

    Level mLevel;
    SharedPreferences appPrefs;
    SharedPreferences.Editor editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Logs (maxMemory - totalMemory) and maxMemory, both divided by 100000, e.g. 64000000 and
        // 20000000 bytes give "440 / 640".
        Log.d(Globals.LOG_TAG, "LevelsActivity.onCreate() - " + (Runtime.getRuntime().maxMemory() - (Runtime.getRuntime().totalMemory())) / 100000 + " / " + Runtime.getRuntime().maxMemory() / 100000);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_level);
        appPrefs = getSharedPreferences("levelPrefs", MODE_PRIVATE);

        editor = appPrefs.edit();

        // przesuwanie screenów na warstwie levelActivity
        final ViewFlipper VF = (ViewFlipper) findViewById(R.id.ViewFlipper01);
        // Always opens on the page holding firstLayout, whatever page was shown before.
        VF.setDisplayedChild(VF
                .indexOfChild(findViewById(R.id.firstLayout)));
        RelativeLayout mRel = (RelativeLayout) findViewById(R.id.layout_level);
        mRel.setOnTouchListener(new OnSwipeTouchListener(LevelsActivity.this) {
            public boolean onTouch(View v, MotionEvent event) {
                // Every touch on the layout is passed to the inherited gestureDetector, and its
                // result decides whether the event is consumed.
                return gestureDetector.onTouchEvent(event);
            }

            // A right swipe goes back a page, the same as the left arrow.
            public void onSwipeRight() {
                VF.showPrevious();
            }

            public void onSwipeLeft() {
                VF.showNext();
            }
        });

        ImageView rightArrow = (ImageView) findViewById(R.id.rightArrow);
        rightArrow.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                VF.showNext();

            }
        });
        ImageView leftArrow = (ImageView) findViewById(R.id.leftArrow);
        leftArrow.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                VF.showPrevious();

            }
        });

    }

    @Override
    protected void onResume() {
        // Views, backgrounds and listeners are rebuilt on every resume, so the preference values
        // are read fresh each time the screen comes back.
        appPrefs = getSharedPreferences("levelPrefs", MODE_PRIVATE);
        Globals.isSelfAction = false;
        mLevel = new Level();
        // Falls back to 0 when nothing has been stored yet.
        mLevel.setLevelsUnlocked(appPrefs.getInt("levelsUnlocked", 0));
        initObjects();
        initListeners();
        super.onResume();
    }
    
    
    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(hasFocus) {
			Log.d(Globals.LOG_TAG, "LevelsActivity_onWindosFocusChanged");
			// Defaults to true, so music starts when the preference has never been stored.
			if (appPrefs.getBoolean("playMusic", true)) {
				if (!isMyServiceRunning(MusicService.class)) {
					startService(new Intent(this, MusicService.class));
				}
			}
		}
		Globals.isSelfAction = false;
		super.onWindowFocusChanged(hasFocus);
	}
	
	

    private void initObjects() {
        // Tworzymy obiekt, czyli wczytujemy czcionkę
        typeface = Typeface
                .createFromAsset(getAssets(),
                        "font/pixelade.ttf");

        TextView firstTitle = (TextView) findViewById(R.id.first);
        TextView secondTitle = (TextView) findViewById(R.id.second);
        TextView thirdTitle = (TextView) findViewById(R.id.third);
        TextView fourthTitle = (TextView) findViewById(R.id.fourth);
        TextView fifthTitle = (TextView) findViewById(R.id.fifth);
        firstTitle.setTypeface(typeface);
        secondTitle.setTypeface(typeface);
        thirdTitle.setTypeface(typeface);
        fourthTitle.setTypeface(typeface);
        fifthTitle.setTypeface(typeface);

        // For each level i the names are built and resolved in the pl.weldevo.sokoban package,
        // e.g. i = 7 gives btnText7 and btn7, stored at index 6. The layout must define all 60 of
        // each, because a missing id resolves to 0, findViewById returns null, and setTypeface
        // would throw.
        for (int i = 1; i <= Level.getLevelAmount(); i++) {
            String idBtnText = "btnText" + i;
            int resIdBtnText = getResources().getIdentifier(idBtnText, "id",
                    "pl.weldevo.sokoban");
            btnTexts[i - 1] = (TextView) findViewById(resIdBtnText);

            String idLin = "btn" + i;
            int resIdLin = getResources().getIdentifier(idLin, "id",
                    "pl.weldevo.sokoban");
            btns[i - 1] = (LinearLayout) findViewById(resIdLin);
            btnTexts[i - 1].setTypeface(typeface);
            // A true level_i flag switches that button to the skrzynia2 background, while false
            // leaves the background set by the layout.
            boolean isGreen = appPrefs.getBoolean("level_" + i, false);
            if (isGreen) {
                btns[i - 1]
                        .setBackgroundResource(R.drawable.skrzynia2);
            }
        }
    }

    private void initListeners() {

        // Tworzene nowej intencj, przez klikniecie button'a przechodzi się do
        // nowego okna
        final Intent game = new Intent(LevelsActivity.this, Sokoban_Game.class);

        OnTouchListener onTouchListner = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Press shrinks the button and release restores it and launches the game; other
                // actions, such as move or cancel, return false and are not consumed.
                if ((event.getActionMasked()) == MotionEvent.ACTION_DOWN) {
                    clickAnimation(v);
                } else if ((event.getActionMasked()) == MotionEvent.ACTION_UP) {
                    unClickAnimation(v);
                    // The level number is found by matching the touched view's id against btn1 to
                    // btn60 in turn. If nothing matches, the extra from an earlier tap, if any,
                    // stays in the shared Intent.
                    for (int i = 1; i <= Level.getLevelAmount(); i++) {
                        String idLin = "btn" + i;
                        if (v.getId() == LevelsActivity.this.getResources()
                                .getIdentifier(idLin, "id",
                                        "pl.weldevo.sokoban")) {
                            game.putExtra("level", i);
                            break;
                        }
                    }
                    // Set before starting the game so the onPause that follows keeps the music
                    // running.
                    Globals.isSelfAction = true;
                    LevelsActivity.this.startActivity(game);
                    return true;
                }
                return false;
            }
        };

        for (int i = 0; i < Level.getLevelAmount(); i++) {
            try {
                btns[i].setOnTouchListener(onTouchListner);
            } catch (ArrayIndexOutOfBoundsException e) {

            }
        }
    }

    private void clickAnimation(View v) {
        // Scales from 100% to 90% about the view's centre over 30 ms. Fill-after holds the shrunk
        // size until unClickAnimation scales it back on release.
        ScaleAnimation anim = new ScaleAnimation(1, 0.9f, 1, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        anim.setDuration(30);
        anim.setFillAfter(true);
        v.startAnimation(anim);
    }

    private void unClickAnimation(View v) {
        ScaleAnimation anim = new ScaleAnimation(0.9f, 1, 0.9f, 1,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        anim.setDuration(30);
        anim.setFillAfter(true);
        v.startAnimation(anim);
    }

    private boolean isMyServiceRunning(Class<MusicService> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Asking for Integer.MAX_VALUE entries lists every running service, and a match is made on
        // the fully qualified class name.
        for (RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed() {

        // Marks the back navigation as the app's own so onPause leaves the music running.
        Globals.isSelfAction = true;
        super.onBackPressed();

    }

    @Override
    protected void onPause() {
        Log.d(Globals.LOG_TAG, "LevelsActivity_onPause");
        // Stops the music only when the pause was not caused by in-app navigation, such as the
        // back button or a level launch.
        if (!Globals.isSelfAction) {
            stopService(new Intent(this, MusicService.class));
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.d(Globals.LOG_TAG, "LevelsActivity_onStop");
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
