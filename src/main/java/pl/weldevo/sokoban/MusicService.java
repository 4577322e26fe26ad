/*
 * Plays the raw music track in a loop as a started service: onCreate builds the looping player
 * once, each start command starts it only when idle, and onDestroy stops and releases it.
 */
package pl.weldevo.sokoban;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Plays the background music (raw/music) in a loop while the service runs.
 */
public class MusicService extends Service {

	private MediaPlayer player;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		player = MediaPlayer.create(this, R.raw.music);
		player.setLooping(true);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A repeated start command reaches this while the music is already playing, so it is not
		// started a second time.
		if (!player.isPlaying()) {
			player.start();
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		player.stop();
		player.release();
		super.onDestroy();
	}
}
