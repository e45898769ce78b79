/*
 * Robolectric tests for the player screen and its dialogs, which drive the MediaService behind it.
 * Setup puts four empty song files, a to d of albums X, Y, X, X, in the shared GlobalClass library
 * and queue. It also reports MediaService as running and adds an accelerometer. Each test calls
 * open() with a queue index, which starts the service and then the screen. It then clicks buttons
 * or dialog rows and checks PLAY_SONGS_LIST, SONG_NUMBER and, through playing(), which song
 * MediaService.mp has loaded. The traced orders below show how up, down, next and play-next move
 * items and the playing index.
 */
package com.syvilin.aikamusiq.controller.settingsmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.media.FolderMediaProvider;
import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.SampleMusic;
import com.syvilin.aikamusiq.controller.servicemodule.GlobalClass;
import com.syvilin.aikamusiq.service.MediaService;
import com.syvilin.aikamusiq.store.FavoriteStore;
import com.syvilin.aikamusiq.util.MFavoritePreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    GlobalClass g;
    PlayerActivity activity;

    @Before
    public void setUp() throws IOException {
        // Every shadow data source reports a 60000 ms duration and prepares with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        g = (GlobalClass) RuntimeEnvironment.getApplication();
        // songs a, b, c, d of albums X, Y, X, X
        String[] albums = {"X", "Y", "X", "X"};
        for (int i = 0; i < 4; i++) {
            FavoriteStore s = new FavoriteStore();
            // Titles are a, b, c and d, with ids 10 to 13 in that order.
            s.setTitle("" + (char) ('a' + i));
            s.setAlbum(albums[i]);
            s.setArtist("Artist");
            s.setId(10 + i);
            // One empty file per song gives each a real path that playing() can map back from the
            // service's data source.
            File file = new File(g.getCacheDir(), s.getTitle() + ".mp3");
            file.createNewFile();
            s.setPath(file.getPath());
            g.ALL_SONGS.add(s);
        }
        g.SONGS_LIST = new ArrayList<>(g.ALL_SONGS);
        // From here the tests treat PLAY_SONGS_LIST as the queue, holding a, b, c, d.
        g.setPlaySong();
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        // Lists MediaService among the running services the ActivityManager shadow reports.
        info.service = new ComponentName(g, MediaService.class);
        shadowOf((ActivityManager) g.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
        SensorManager sensors = (SensorManager) g.getSystemService(Context.SENSOR_SERVICE);
        // Registers an accelerometer so the screen's sensor listener has a sensor to receive the
        // tilt event sent in the first test.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
    }

    void open(int songNumber) {
        // SONG_NUMBER is set first, so both the service started here and the screen built after it
        // see the chosen queue index.
        g.SONG_NUMBER = songNumber;
        Robolectric.buildService(MediaService.class).create().startCommand(0, 1);
        activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    static void clickInDialog(int id) {
        dialogView(id).performClick();
        idle();
    }

    String playing() {
        for (FavoriteStore s : g.ALL_SONGS) {
            // Matches the service player's data source against each library path; returns null
            // when nothing matches.
            if (DataSource.toDataSource(s.getPath()).equals(shadowOf(MediaService.mp).getDataSource())) {
                return s.getTitle();
            }
        }
        return null;
    }

    List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (FavoriteStore s : g.PLAY_SONGS_LIST) {
            titles.add(s.getTitle());
        }
        return titles;
    }

    @Test
    public void playerShowsTheSongAndItsButtonsReachTheService() {
        open(1);
        // Index 1 shows as 2/4, counting from one.
        assertEquals("2/4", ((TextView) activity.findViewById(R.id.currentSongCount)).getText().toString());
        assertEquals(1, activity.viewPager.getCurrentItem());
        click(R.id.btnPause);
        assertFalse(MediaService.mp.isPlaying());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnPlay).getVisibility());
        click(R.id.btnPlay);
        assertTrue(MediaService.mp.isPlaying());
        // Next moves from b to c, and the counter becomes 3/4.
        click(R.id.btnNext);
        assertEquals("c", playing());
        assertEquals("3/4", ((TextView) activity.findViewById(R.id.currentSongCount)).getText().toString());
        click(R.id.repeat);
        // Repeat sets the flag in both the app and the service.
        assertTrue(g.repeatAll && MediaService.repeatAll);
        // a sideways tilt to the left plays the next song
        SensorManager sensors = (SensorManager) g.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER),
                        new float[]{-6f, 0f, 9.8f}).build());
        idle();
        assertEquals("d", playing());
    }

    @Test
    public void albumListTapPlaysTheTappedSong() {
        open(0);
        click(R.id.more);
        clickInDialog(R.id.albumBtn);
        // Album X lists a, c, d, so row 2 is d; afterwards index 2 of the queue holds d where it
        // held c, so the tap has replaced the queue with the album list.
        shadowOf((ListView) dialogView(R.id.Allsongs)).performItemClick(2);
        idle();
        assertEquals(2, g.SONG_NUMBER);
        assertEquals("d", g.PLAY_SONGS_LIST.get(2).getTitle());
        assertEquals("d", playing());
    }

    @Test
    public void queueTapAndReorderKeepThePlayingSong() {
        // The queue becomes d, c, b, a; open(2) plays b, and Next moves to a at index 3.
        Collections.reverse(g.PLAY_SONGS_LIST);
        open(2);
        click(R.id.btnNext);
        click(R.id.queue);
        ListView queue = (ListView) dialogView(R.id.Allsongs);
        queue.setItemChecked(1, true);
        // Moving c from index 1 up gives c, d, b, a; a keeps playing and stays at index 3.
        clickInDialog(R.id.up);
        assertEquals(List.of("c", "d", "b", "a"), titles());
        assertEquals(3, g.SONG_NUMBER);
        click(R.id.queue);
        queue = (ListView) dialogView(R.id.Allsongs);
        // Row 1 of c, d, b, a is d, which the tap plays.
        shadowOf(queue).performItemClick(1);
        idle();
        assertEquals("d", playing());
        queue.setItemChecked(0, true);
        // Moving c from row 0 down gives d, c, b, a, and SONG_NUMBER follows d to 0.
        clickInDialog(R.id.down);
        assertEquals(List.of("d", "c", "b", "a"), titles());
        assertEquals(0, g.SONG_NUMBER);
        // "next" of a song before the playing one, when the playing song is last
        g.PLAY_SONGS_LIST = new ArrayList<>(g.ALL_SONGS);
        g.SONG_NUMBER = 3;
        click(R.id.queue);
        queue = (ListView) dialogView(R.id.Allsongs);
        queue.setItemChecked(0, true);
        // Next on a takes it from index 0 and puts it behind the playing d: b, c, d, a, so d's
        // index drops from 3 to 2.
        clickInDialog(R.id.next);
        assertEquals(List.of("b", "c", "d", "a"), titles());
        assertEquals(2, g.SONG_NUMBER);
    }

    @Test
    public void songMenuOfAnAlbumListActsOnThatSong() {
        // open(2) plays c. The album dialog lists a, c, d, and the queue stays a, b, c, d because
        // no album row is tapped.
        open(2);
        click(R.id.more);
        clickInDialog(R.id.albumBtn);
        Dialog albumDialog = ShadowDialog.getLatestDialog();
        ListView album = albumDialog.findViewById(R.id.Allsongs);
        // details of c, the album list's second song
        album.getOnItemLongClickListener().onItemLongClick(album, null, 1, 0);
        clickInDialog(R.id.details);
        assertEquals("Song: c", ((TextView) dialogView(R.id.song)).getText().toString());
        // add c to a new playlist
        album.getOnItemLongClickListener().onItemLongClick(album, null, 1, 0);
        clickInDialog(R.id.addplay);
        ((TextView) dialogView(R.id.playlistName)).setText("Mine");
        clickInDialog(R.id.createPlay);
        // Choosing row 0 of the playlist list adds c to the playlist Mine.
        shadowOf((ListView) dialogView(R.id.Allsongs)).performItemClick(0);
        assertEquals("c", g.getPlayList("Mine").get(0).getTitle());
        // play next of a, which sits before the playing c
        album.getOnItemLongClickListener().onItemLongClick(album, null, 0, 0);
        clickInDialog(R.id.playNext);
        // a leaves index 0 and goes in right behind c, so c's index drops from 2 to 1.
        assertEquals(List.of("b", "c", "a", "d"), titles());
        assertEquals(1, g.SONG_NUMBER);
        // play next of the playing c leaves the queue as it is
        album.getOnItemLongClickListener().onItemLongClick(album, null, 1, 0);
        clickInDialog(R.id.playNext);
        assertEquals(List.of("b", "c", "a", "d"), titles());
        assertEquals(1, g.SONG_NUMBER);
        // share hands on a file Uri
        album.getOnItemLongClickListener().onItemLongClick(album, null, 0, 0);
        clickInDialog(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The share intent sits inside the chooser as EXTRA_INTENT; its stream must be a's file
        // Uri, since album row 0 is a.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(new File(g.ALL_SONGS.get(0).getPath())),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void playFromAnArtistListsMenuStaysOnThatSongAfterAReorder() {
        open(0);
        // a tap in album X (a, c, d) numbers that list anew; b keeps its old number
        click(R.id.more);
        clickInDialog(R.id.albumBtn);
        // Tapping a in album X makes the queue that album's list, a, c, d.
        shadowOf((ListView) dialogView(R.id.Allsongs)).performItemClick(0);
        idle();
        click(R.id.more);
        clickInDialog(R.id.artistBtn);
        ListView artist = (ListView) dialogView(R.id.Allsongs);
        // Row 1 of the artist list is b, the only song outside album X.
        artist.getOnItemLongClickListener().onItemLongClick(artist, null, 1, 0);
        clickInDialog(R.id.play);
        assertEquals("b", playing());
        click(R.id.queue);
        ((ListView) dialogView(R.id.Allsongs)).setItemChecked(3, true);
        // With a, b, c, d queued and b playing at index 1, moving item 3 up gives a, b, d, c, and
        // b keeps index 1.
        clickInDialog(R.id.up);
        assertEquals(List.of("a", "b", "d", "c"), titles());
        assertEquals(1, g.SONG_NUMBER);
    }

    @Test
    public void shuffleWithAnEmptyPlayList() {
        // An empty queue with shuffle saved as on checks that toggling works with nothing to
        // shuffle.
        g.PLAY_SONGS_LIST = new ArrayList<>();
        new MFavoritePreference().addShuffle(g, "true");
        activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        // The first click turns the saved shuffle off and the second turns it on again.
        click(R.id.shuffle);
        assertFalse(g.shuffle);
        click(R.id.shuffle);
        assertTrue(g.shuffle);
    }

    @Test
    public void audioFileFromAnotherAppPlaysAndBecomesTheRingtone() throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        dir.mkdirs();
        // Two WAV files titled X and Y in the Music folder.
        File x = SampleMusic.song(dir, "x.wav", "X", "Artist", "Album", 3);
        File y = SampleMusic.song(dir, "y.wav", "Y", "Artist", "Album", 3);
        // offered file paths, which checkSongandPlay reads, and no content:// audio
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(x), "audio/wav");
        assertEquals(1, g.getPackageManager().queryIntentActivities(view, 0).size());
        view.setDataAndType(Uri.parse("content://media/external/audio/media/1"), "audio/wav");
        assertTrue(g.getPackageManager().queryIntentActivities(view, 0).isEmpty());
        // MediaStore queries are now answered by FolderMediaProvider from the files in dir.
        Robolectric.setupContentProvider(FolderMediaProvider.class, MediaStore.AUTHORITY).setFolder(dir);
        // The service is created but not started before the view intent reaches the screen.
        Robolectric.buildService(MediaService.class).create();
        ActivityController<PlayerActivity> controller = Robolectric.buildActivity(PlayerActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(x))).setup();
        idle();
        assertEquals(DataSource.toDataSource(x.getPath()), shadowOf(MediaService.mp).getDataSource());
        // a second file while the player shows
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(y)));
        idle();
        assertEquals(DataSource.toDataSource(y.getPath()), shadowOf(MediaService.mp).getDataSource());
        activity = controller.get();
        click(R.id.more);
        // The ringtone action must leave y's MediaStore row with AikaMusiq as its artist.
        clickInDialog(R.id.ringtone);
        Cursor row = g.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.ARTIST}, MediaStore.Audio.Media.DATA + " = ?",
                new String[]{y.getPath()}, null);
        row.moveToFirst();
        assertEquals("AikaMusiq", row.getString(0));
    }
}
