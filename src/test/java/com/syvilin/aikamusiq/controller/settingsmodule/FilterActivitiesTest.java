/*
 * Robolectric tests for the folder and song filter screens. Each test checks what the shared
 * GlobalClass library holds after a screen saves. Setup rebuilds ALL_SONGS from the sample library
 * and makes AsyncTask work run inline. folderRow steps down the folder adapter by tapping its
 * first row until the named folder appears. The tests then tick rows and press Done, back or
 * Clear, idle the main looper, and compare song titles or counts.
 */
package com.syvilin.aikamusiq.controller.settingsmodule;

import static com.syvilin.aikamusiq.SampleMusic.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.SampleMusic;
import com.syvilin.aikamusiq.controller.servicemodule.GlobalClass;
import com.syvilin.aikamusiq.util.MFavoritePreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilterActivitiesTest {
    private GlobalClass app;

    @Before
    public void library() throws Exception {
        SampleMusic.library();
        // Every AsyncTask now runs at once on the calling thread, so background work started by a
        // click finishes inside that click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = (GlobalClass) RuntimeEnvironment.getApplication();
        // Each test starts from the full library as listOfFavSongs builds it; the first test shows
        // it holds three songs, with Crush the only one outside Rock.
        app.ALL_SONGS = app.listOfFavSongs(app);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }


    /**
     * Searches up to 10 folder levels. If the current level lacks the name, tapping row 0 moves
     * the adapter on and the search repeats; after 10 misses the test fails. Rows are built with a
     * null convertView, so each call inflates a fresh view.
     */
    private static View folderRow(FolderFilterActivity f, String name) {
        for (int level = 0; level < 10; level++) {
            for (int i = 0; i < f.FoldersAdap.getCount(); i++) {
                if (f.FoldersAdap.filenames.get(i).foldersName.equals(name)) {
                    return f.FoldersAdap.getView(i, null, f.FolderNameList);
                }
            }
            f.FoldersAdap.getView(0, null, f.FolderNameList).performClick();
        }
        throw new AssertionError("no folder " + name);
    }

    @Test
    public void hiddenFolderLeavesTheLibraryAfterDoneAndClearBringsItBack() {
        FolderFilterActivity f = Robolectric.buildActivity(FolderFilterActivity.class).setup().get();
        ((CheckBox) folderRow(f, "Rock").findViewById(R.id.checkBox1)).performClick();
        // Done saves Rock as hidden; after idling, only Crush is left in ALL_SONGS and Pop is the
        // one folder listed.
        f.findViewById(R.id.doneBtn).performClick();
        idle();

        assertEquals(List.of("Crush"), titles(app.ALL_SONGS));
        assertTrue(app.MY_FOLDER_NAMES.isEmpty());
        assertEquals(1, app.filenames(app).size());
        assertEquals("Pop", app.filenames(app).get(0).getFolders());

        // Clear asks for confirmation first; only after its positive button and an idle do all
        // three songs return.
        f.findViewById(R.id.clearBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(3, app.ALL_SONGS.size());
    }

    @Test
    public void songFilterPlaysTheTappedSongAndHidesUntickedOnes() {
        // Pop is stored as removed before the screen opens, and ALL_SONGS is rebuilt so the screen
        // starts from that reduced library.
        new MFavoritePreference().addRemovedFolder(app, new ArrayList<>(List.of("Pop")));
        app.ALL_SONGS = app.listOfFavSongs(app);
        SongFilterActivity s = Robolectric.buildActivity(SongFilterActivity.class).setup().get();
        // A non-empty list keeps the empty message hidden.
        assertEquals(View.GONE, s.findViewById(R.id.message).getVisibility());

        s.findViewById(R.id.sort).performClick();
        // The sort dialog's name option reorders the adapter's songs before the tap below.
        ShadowAlertDialog.getLatestDialog().findViewById(R.id.name).performClick();
        // The tapped position is looked up after sorting, so the test holds whatever order the
        // name sort gives.
        s.SongList.performItemClick(null, titles(s.SongAdapt.songs).indexOf("Angel"), 0);
        assertEquals("Angel", app.PLAY_SONGS_LIST.get(app.SONG_NUMBER).getTitle());

        s.findViewById(R.id.search).performClick();
        ((EditText) s.findViewById(R.id.inputSearch)).setText("blue");
        // Idling lets the typed search text filter the adapter before row 0 is read.
        idle();
        ((CheckBox) s.SongAdapt.getView(0, null, s.SongList).findViewById(R.id.checkBox1)).performClick();
        // Unticking the first match for blue and pressing Done leaves Angel as the only song, and
        // the screen closes.
        s.findViewById(R.id.doneBtn).performClick();
        idle();
        assertEquals(List.of("Angel"), titles(app.ALL_SONGS));
        assertTrue(s.isFinishing());
    }

    @Test
    public void backSavesAndRebuildsTheLibrary() {
        app.ARTIST_LIST = new ArrayList<>(app.ALL_SONGS);
        SongFilterActivity s = Robolectric.buildActivity(SongFilterActivity.class).setup().get();
        ((CheckBox) s.SongAdapt.getView(0, null, s.SongList).findViewById(R.id.checkBox1)).performClick();
        // Back saves as Done does: with the first row unticked, two of the three songs remain.
        s.onBackPressed();
        idle();
        assertEquals(2, app.ALL_SONGS.size());
        assertTrue(s.isFinishing());
    }

    @Test
    public void emptyLibraryShowsTheMessage() {
        // An empty filtered list makes the screen show the song_filter_empty text in the message
        // view.
        app.SONG_FILTERED_SONGS = new ArrayList<>();
        SongFilterActivity s = Robolectric.buildActivity(SongFilterActivity.class).setup().get();
        assertEquals(View.VISIBLE, s.findViewById(R.id.message).getVisibility());
        assertEquals(s.getString(R.string.song_filter_empty), ((TextView) s.findViewById(R.id.message)).getText());
    }
}
