/*
 * Tests MediaService playback against Robolectric's media player shadow: start, pause and play,
 * moving on at a song's end, wrap-around for next and previous, repeat one, and seeking by percent
 * with progress reports. Every data source lasts LENGTH, 10 s, so moving the main looper clock by
 * LENGTH ends the current song. The queue, song number and pause flag live on GlobalClass, the
 * player is the static MediaService.mp, and screenMessages collects the integers that the service
 * posts to NOTIFYHANDLER_HANDLER.
 */
package com.syvilin.aikamusiq.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.syvilin.aikamusiq.SampleMusic;
import com.syvilin.aikamusiq.controller.servicemodule.GlobalClass;
import com.syvilin.aikamusiq.util.MFavoritePreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaServiceTest {
    /**
     * Every song lasts 10000 ms; the seek test's half position, 5000, is derived from it.
     */
    static final int LENGTH = 10000;
    GlobalClass g;
    /**
     * Each entry is the obj of one message, an ordinal of GlobalClass.handlerActions.
     */
    List<Integer> screenMessages = new ArrayList<>();

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(LENGTH, 0));
        g = (GlobalClass) RuntimeEnvironment.getApplication();
        g.PLAY_SONGS_LIST = SampleMusic.queue();
        // Messages land here only when the main looper idles, which is why every control call
        // below is followed by idle().
        g.NOTIFYHANDLER_HANDLER = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                screenMessages.add((Integer) msg.obj);
            }
        };
        // The activity manager is made to list MediaService among running services.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(g, MediaService.class);
        shadowOf((ActivityManager) g.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
    }

    /**
     * SONG_NUMBER is set before the service is created, and that song is the one it starts; the
     * idle lets the start finish before returning.
     */
    ServiceController<MediaService> start(int songNumber) {
        g.SONG_NUMBER = songNumber;
        ServiceController<MediaService> controller =
                Robolectric.buildService(MediaService.class).create().startCommand(0, 1);
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String playing() {
        // The player's current path, compared with DataSource.toDataSource of the expected path.
        return shadowOf(MediaService.mp).getDataSource().toString();
    }

    @Test
    public void startPlaysTheCurrentSongAndAnswersPlayPause() {
        ServiceController<MediaService> controller = start(1);
        // Song 1 of the sample queue is /music/b.mp3. Starting it must also post changeUI, show a
        // big notification and store "b" as both a frequent song and the last played.
        assertEquals(DataSource.toDataSource("/music/b.mp3").toString(), playing());
        assertTrue(MediaService.mp.isPlaying());
        assertFalse(g.SONG_PAUSED);
        assertTrue(screenMessages.contains(GlobalClass.handlerActions.changeUI.ordinal()));
        Notification n = shadowOf(controller.get()).getLastForegroundNotification();
        assertNotNull(n.bigContentView);
        MFavoritePreference pref = new MFavoritePreference();
        assertEquals("b", pref.getfrequentList(g).get(0).getDatas().getTitle());
        assertEquals(1, pref.getLastplay(g).Songnumber);

        // Pausing must stop the player, set SONG_PAUSED and post changeButton as the latest
        // message.
        g.pauseControl(g);
        idle();
        assertFalse(MediaService.mp.isPlaying());
        assertTrue(g.SONG_PAUSED);
        assertEquals(GlobalClass.handlerActions.changeButton.ordinal(),
                (int) screenMessages.get(screenMessages.size() - 1));
        g.playControl(g);
        idle();
        assertTrue(MediaService.mp.isPlaying());

        // Destroying the service must clear both handlers and remove its notifications.
        controller.destroy();
        assertNull(g.PLAY_PAUSE_HANDLER);
        assertNull(g.SONG_CHANGE_HANDLER);
        assertTrue(shadowOf((NotificationManager) g.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
    }

    @Test
    public void songsEndOneAfterAnotherAndTheListEndPauses() {
        // From song 1, one LENGTH of time moves to song 2, c.mp3. The second LENGTH ends the last
        // song, which pauses instead of wrapping, and the next play starts a.mp3, song 0.
        start(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LENGTH));
        assertEquals(2, g.SONG_NUMBER);
        assertEquals(DataSource.toDataSource("/music/c.mp3").toString(), playing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LENGTH));
        assertTrue(g.SONG_PAUSED);
        assertFalse(MediaService.mp.isPlaying());
        g.playControl(g);
        idle();
        assertEquals(DataSource.toDataSource("/music/a.mp3").toString(), playing());
        assertTrue(MediaService.mp.isPlaying());
    }

    @Test
    public void nextAndPreviousWrapAtTheListEnds() {
        // Previous from song 0 wraps to song 2, c.mp3, and next from song 2 wraps back to 0.
        start(0);
        g.previousControl(g);
        idle();
        assertEquals(DataSource.toDataSource("/music/c.mp3").toString(), playing());
        g.nextControl(g);
        idle();
        assertEquals(0, g.SONG_NUMBER);
        // repeat one: a song's end replays it, a manual next from the last song goes to the first
        g.repeatOne = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LENGTH));
        assertEquals(0, g.SONG_NUMBER);
        assertTrue(MediaService.mp.isPlaying());
        // With repeat one on, the song number is set straight to 2, and a manual next must still
        // wrap to song 0, a.mp3.
        g.SONG_NUMBER = 2;
        g.nextControl(g);
        idle();
        assertEquals(0, g.SONG_NUMBER);
        assertEquals(DataSource.toDataSource("/music/a.mp3").toString(), playing());
    }

    @Test
    public void dragSeeksAndProgressIsReported() {
        start(0);
        List<Integer[]> progress = new ArrayList<>();
        g.PROGRESSBAR_HANDLER = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                progress.add((Integer[]) msg.obj);
            }
        };
        // Playback is paused first, so the position stays where the seek puts it while time
        // passes.
        g.pauseControl(g);
        idle();
        // setDrag takes a percent: 50 of 10000 ms seeks to 5000.
        MediaService.setDrag(50);
        idle();
        assertEquals(LENGTH / 2, MediaService.mp.getCurrentPosition());
        // After one second the last progress message must be {position 5000, length 10000, percent
        // 50}, and lastDuration holds the percent, 50.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertArrayEquals(new Integer[]{LENGTH / 2, LENGTH, 50}, progress.get(progress.size() - 1));
        assertEquals(50, g.lastDuration);
    }
}
