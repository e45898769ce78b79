/*
 * Tests the song picker for dubbing: search narrows the list, tapping a found row opens the
 * recorder at that song's place in the full list, a long press offers play and delete, and missing
 * storage shows only an alert. setUp writes three sample songs into Music on mounted external
 * storage and registers a media provider under MediaStore's authority, so that listOfFavSongs
 * finds them. It then puts them into ALL_SONGS and grants the camera permission. openAndSearchLast
 * opens the screen and searches for the third song's lower-cased title until one row remains, so
 * row 0 of the filtered list must be mapped back to index 2.
 */
package com.syvilin.aikamusiq.controller.videorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.android.providers.media.FolderMediaProvider;
import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.SampleMusic;
import com.syvilin.aikamusiq.controller.servicemodule.GlobalClass;
import com.syvilin.aikamusiq.service.MediaService;
import com.syvilin.aikamusiq.store.FavoriteStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DubsmashSelectActivityTest {
    GlobalClass g;
    DubsmashSelectActivity activity;
    FavoriteStore last;

    @Before
    public void setUp() throws Exception {
        // Storage is reported as mounted, so the screen loads normally; the last test switches it
        // off again before opening the screen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        SampleMusic.song(music, "a.wav", "Angel", "Bob", "Beta", 1);
        SampleMusic.song(music, "b.wav", "Blue Sky", "Ann", "Alpha", 1);
        SampleMusic.song(music, "c.wav", "Crush", "Ann", "Alpha", 1);
        // The provider is set up after the files exist, so a query returns the three songs.
        Robolectric.setupContentProvider(FolderMediaProvider.class, MediaStore.AUTHORITY);
        g = (GlobalClass) RuntimeEnvironment.getApplication();
        // ALL_SONGS is rebuilt from the provider, and index 2 is the song the tests search for;
        // its full-list position is what the recorder and player must receive.
        g.ALL_SONGS = g.listOfFavSongs(g);
        last = g.ALL_SONGS.get(2);
        shadowOf(g).grantPermissions(Manifest.permission.CAMERA);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen and searches, so the list shows the last song alone, in its first row. */
    ListView openAndSearchLast() throws InterruptedException {
        // setup() brings the screen to resumed and visible before the search button is tapped.
        activity = Robolectric.buildActivity(DubsmashSelectActivity.class).setup().get();
        activity.findViewById(R.id.search).performClick();
        ((EditText) activity.findViewById(R.id.inputSearch)).setText(last.getTitle().toLowerCase());
        ListView list = activity.getListView();
        // The filter may not have finished when the text is set, so this sleeps 20 ms and idles,
        // up to 50 times or about one second, until a single row remains.
        for (int i = 0; i < 50 && list.getAdapter().getCount() != 1; i++) {
            Thread.sleep(20);
            idle();
        }
        // assertSame demands the very object from ALL_SONGS, not an equal copy.
        assertSame(last, list.getAdapter().getItem(0));
        return list;
    }

    void longPressFirstRowAndChoose(ListView list, int id) {
        // The long-click listener is called directly for row 0 with a null view, and then the
        // chosen button in the newest dialog is tapped.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    @Test
    public void pickingAFoundSongRecordsOverThatSong() throws Exception {
        ListView list = openAndSearchLast();
        // Row 0 of the filtered list must open DubsmashRecordActivity with songPosition 2, its
        // index in ALL_SONGS.
        shadowOf(list).performItemClick(0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DubsmashRecordActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("songPosition", -1));
    }

    @Test
    public void longPressPlaysAndDeletesTheFoundSong() throws Exception {
        ListView list = openAndSearchLast();
        // Play must make the shared queue ALL_SONGS itself, point the song number at 2 and start
        // MediaService.
        longPressFirstRowAndChoose(list, R.id.play);
        assertSame(g.ALL_SONGS, g.PLAY_SONGS_LIST);
        assertEquals(2, g.SONG_NUMBER);
        assertEquals(MediaService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        // Delete asks for confirmation, and the positive button is pressed. The song's file, its
        // ALL_SONGS entry (three left to two), its filtered row and its MediaStore row must then
        // all be gone.
        longPressFirstRowAndChoose(list, R.id.delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(last.getPath()).exists());
        assertFalse(g.ALL_SONGS.contains(last));
        assertEquals(2, g.ALL_SONGS.size());
        assertEquals(0, list.getAdapter().getCount());
        // A query on the DATA column for the deleted path must return no rows.
        Cursor c = g.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Audio.Media.DATA + " = ?", new String[]{last.getPath()}, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void withoutStorageOnlyTheAlertShows() {
        // With storage unmounted the screen must show the no_sdcard alert, and confirming it must
        // finish the activity.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        activity = Robolectric.buildActivity(DubsmashSelectActivity.class).setup().get();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(g.getString(R.string.no_sdcard), shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
