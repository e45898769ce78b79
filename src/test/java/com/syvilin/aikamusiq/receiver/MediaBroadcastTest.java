/*
 * Checks that notification buttons and headset hook presses reach MediaService through the
 * MediaBroadcast receiver and change the shared playback state on GlobalClass. setUp gives every
 * data source a 60 s length, loads the sample queue and makes the activity manager list
 * MediaService as running. It then registers the receiver for the media button and the app's
 * actions and starts the service. click builds the service's big notification view and taps one of
 * its buttons. press sends headset hook broadcasts and then lets 900 ms pass, and the click count
 * chooses the action.
 */
package com.syvilin.aikamusiq.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.SampleMusic;
import com.syvilin.aikamusiq.controller.servicemodule.GlobalClass;
import com.syvilin.aikamusiq.service.MediaService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MediaBroadcastTest {
    GlobalClass g;
    MediaService service;

    @Before
    public void setUp() {
        // MediaInfo takes a duration and a preparation delay: every source lasts 60000 ms and is
        // prepared at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        g = (GlobalClass) RuntimeEnvironment.getApplication();
        g.PLAY_SONGS_LIST = SampleMusic.queue();
        // The activity manager is made to list MediaService among running services.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(g, MediaService.class);
        shadowOf((ActivityManager) g.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
        // Robolectric delivers broadcasts only to registered receivers: register it as the manifest does
        IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_BUTTON);
        // Actions are the app package plus play, pause, next, previous and delete.
        for (String action : new String[]{"play", "pause", "next", "previous", "delete"}) {
            filter.addAction("com.syvilin.aikamusiq." + action);
        }
        g.registerReceiver(new MediaBroadcast(), filter);
        // startCommand passes flags 0 and start id 1; the idle lets the first song start before
        // any button is used.
        service = Robolectric.buildService(MediaService.class).create().startCommand(0, 1).get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        // The first notification's big content view is inflated into real views, whose buttons
        // fire their click intents. Its visibility is asserted first, so a hidden button fails the
        // test instead of being clicked anyway.
        Notification n = shadowOf(g.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        View view = n.bigContentView.apply(g, new FrameLayout(g));
        assertEquals(View.VISIBLE, view.findViewById(id).getVisibility());
        view.findViewById(id).performClick();
        idle();
    }

    @Test
    public void notificationButtonsReachTheService() {
        // Starting at song 0, next moves to 1, pause and play flip SONG_PAUSED, and previous
        // returns to 0.
        click(R.id.status_bar_next);
        assertEquals(1, g.SONG_NUMBER);
        click(R.id.status_bar_pause);
        assertTrue(g.SONG_PAUSED);
        click(R.id.status_bar_play);
        assertFalse(g.SONG_PAUSED);
        click(R.id.status_bar_prev);
        assertEquals(0, g.SONG_NUMBER);
    }

    @Test
    public void headsetClicksPlayPauseAndSkip() {
        // One press pauses, two skip to the next song and three go back. Four leave the position
        // at 10000 ms or more, which is inside a 60 s song.
        press(1);
        assertTrue(g.SONG_PAUSED);
        press(2);
        assertEquals(1, g.SONG_NUMBER);
        press(3);
        assertEquals(0, g.SONG_NUMBER);
        press(4);
        assertTrue(MediaService.mp.getCurrentPosition() >= 10000);
    }

    void press(int clicks) {
        for (int i = 0; i < clicks; i++) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.putExtra(Intent.EXTRA_KEY_EVENT,
                    new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
            // Media button intents go out as ordered broadcasts, and each press is delivered
            // before the next one is sent.
            g.sendOrderedBroadcast(intent, null);
            idle();
        }
        // The 900 ms pass only after the last press of a group, so the presses within one group
        // arrive together.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
    }
}
