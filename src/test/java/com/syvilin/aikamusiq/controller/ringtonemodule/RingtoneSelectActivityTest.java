/*
 * Drives the ringtone song picker against three songs placed in the application's shared song
 * list, sorted by name. It searches the way a user does and waits for the filter thread's rows. It
 * taps and long-presses rows and follows the intents, services and file changes that result. Each
 * test checks that a row acts on the song shown in that row, even after filtering or when titles
 * repeat. The last test covers the alert shown when storage is missing.
 */
package com.syvilin.aikamusiq.controller.ringtonemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.syvilin.aikamusiq.R;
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RingtoneSelectActivityTest {
    GlobalClass g;
    RingtoneSelectActivity activity;
    ListView list;

    @Before
    public void setUp() throws IOException {
        // The test application is the app's GlobalClass, whose static-style song lists the
        // activity reads.
        g = (GlobalClass) RuntimeEnvironment.getApplication();
        for (String title : new String[]{"Angel", "Blue Sky", "Crush"}) {
            FavoriteStore s = new FavoriteStore();
            s.setTitle(title);
            s.setAlbum("Album");
            // Ids follow the list size, so they run 1, 2 and 3 when the list starts empty.
            s.setId(g.ALL_SONGS.size() + 1);
            File file = new File(Environment.getExternalStorageDirectory(), title + ".mp3");
            // An empty real file lets the delete test check that the file is removed from disk.
            file.createNewFile();
            s.setPath(file.getPath());
            g.ALL_SONGS.add(s);
        }
        // Sorting by name puts the rows in the order Angel, Blue Sky, Crush.
        g.setSort("name");
        // Storage must read as mounted, or the picker opens the no-sdcard alert instead of the
        // list.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private void open() {
        activity = Robolectric.buildActivity(RingtoneSelectActivity.class).setup().get();
        list = activity.getListView();
    }

    private static void idle() {
        // Runs work queued on the main looper, such as dialog display and posted filter results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Searches as the user does, waiting for the filter thread to hand its rows over. */
    private void search(String text, int rows) throws InterruptedException {
        activity.findViewById(R.id.search).performClick();
        ((EditText) activity.findViewById(R.id.inputSearch)).setText(text);
        // Polls for up to about one second (50 × 20 ms), idling the main looper each time so the
        // filter's posted result reaches the adapter.
        for (int i = 0; i < 50 && list.getAdapter().getCount() != rows; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(rows, list.getAdapter().getCount());
    }

    private void longPressThenTap(int row, int button) {
        // Calls the long-click listener directly with a null view; only the row position matters.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, 0);
        idle();
        // The latest dialog is the row menu that the long press opened.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    private String title(int row) {
        // Reads through the adapter, so the title is that of the row currently shown, filtered or
        // not.
        return ((FavoriteStore) list.getAdapter().getItem(row)).getTitle();
    }

    @Test
    public void tapOnASearchedRowOpensThatSongInTheEditor() throws InterruptedException {
        open();
        // Only "Blue Sky" contains "sky" when case is ignored.
        search("sky", 1);
        list.performItemClick(null, 0, 0);

        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(RingtoneEditActivity.class.getName(), edit.getComponent().getClassName());
        // Filtered row 0 must map back to ALL_SONGS index 1, and the plain path is passed as the
        // intent data.
        assertEquals(g.ALL_SONGS.get(1).getPath(), edit.getData().toString());
        // Passing the editor's OK back must make the picker finish with OK too.
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void deleteAfterASearchRemovesTheSongOfThatRow() throws InterruptedException {
        g.FOLDER_FILTERED_SONGS = new ArrayList<>(g.ALL_SONGS); // another list, which delete used
        open();
        search("crush", 1);
        File crush = new File(g.ALL_SONGS.get(2).getPath());

        longPressThenTap(0, R.id.delete);
        // Confirms the delete in the follow-up alert.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(crush.exists());
        assertEquals(0, list.getAdapter().getCount());
        // Clearing the search must show the two songs that remain, without the deleted one.
        search("", 2);
        assertEquals(Arrays.asList("Angel", "Blue Sky"), Arrays.asList(title(0), title(1)));
    }

    @Test
    public void playFromTheLongPressMenuPlaysThatSong() {
        // A play queue in a different order from the sorted rows, so the song played cannot be
        // picked by row index alone.
        g.SONGS_LIST = new ArrayList<>(Arrays.asList(g.ALL_SONGS.get(2), g.ALL_SONGS.get(0)));
        FavoriteStore live = new FavoriteStore(); // a second song of the same title, sorted after
        live.setTitle("Blue Sky");
        live.setAlbum("Live");
        live.setId(4);
        live.setPath("/Live/Blue Sky.mp3");
        g.ALL_SONGS.add(live);
        open();

        // Under name sort the rows are Angel, Blue Sky (Album), Blue Sky (Live) and Crush, so row
        // 1 is the "Album" copy.
        longPressThenTap(1, R.id.play);

        assertEquals("Blue Sky", g.PLAY_SONGS_LIST.get(g.SONG_NUMBER).getTitle());
        // The album check tells the two "Blue Sky" songs apart.
        assertEquals("Album", g.PLAY_SONGS_LIST.get(g.SONG_NUMBER).getAlbum());
        assertFalse(g.SONG_PAUSED);
        // Play must start MediaService by its component, not just update the queue.
        assertEquals(MediaService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void withoutStorageTheAlertShowsAndItsOkFinishes() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        open();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // With storage removed, opening the picker shows the no_sdcard text instead of the list.
        assertEquals(activity.getString(R.string.no_sdcard), shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Pressing OK on the alert must finish the picker.
        assertTrue(activity.isFinishing());
    }
}
