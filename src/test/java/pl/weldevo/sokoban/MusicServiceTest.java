/*
 * Registers media info for the raw music resource so the shadow player can load it, and captures
 * the created player through a create listener. It then runs the service through create, one start
 * command and destroy, checking that the player is started and looping and finally released.
 */
package pl.weldevo.sokoban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

	private MediaPlayer player;
	private ShadowMediaPlayer music;

	@Test
	public void playsTheMusicLoopedUntilDestroyed() {
		Uri uri = Uri.parse("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.music);
		// The shadow player loads only sources registered here, keyed by this exact resource URI;
		// 1000 is the duration in milliseconds and 0 the preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
				new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				MusicServiceTest.this.player = player;
				music = shadow;
			}
		});

		ServiceController<MusicService> service = Robolectric.buildService(MusicService.class).create().startCommand(0, 1);
		assertEquals(State.STARTED, music.getState());
		assertTrue(player.isLooping());

		service.destroy();
		assertEquals(State.END, music.getState());
	}
}
