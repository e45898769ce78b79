/*
 * Checks GlobalClass's library reads against a single sample WAV, each expected to see that one
 * song. It also checks that MainActivity still gets a bitmap background when the saved theme image
 * file does not exist.
 */
package com.syvilin.aikamusiq.controller.servicemodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;

import com.android.providers.media.FolderMediaProvider;
import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.SampleMusic;
import com.syvilin.aikamusiq.controller.homemodule.MainActivity;
import com.syvilin.aikamusiq.model.BitmapModel;
import com.syvilin.aikamusiq.util.MFavoritePreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GlobalClassTest {

    @Test
    public void everyLibraryReadSeesTheFirstSong() throws Exception {
        // A single song in Music/Rock, so each read has exactly one entry to find.
        File song = SampleMusic.song(new File(Environment.getExternalStorageDirectory(), "Music/Rock"),
                "only.wav", "Only", "Ann", "Alpha", 1);
        // The provider is registered after the file is written, so it sees the song.
        Robolectric.setupContentProvider(FolderMediaProvider.class, MediaStore.AUTHORITY);
        GlobalClass app = (GlobalClass) RuntimeEnvironment.getApplication();

        assertEquals("Only", app.listOfFavSongs(app).get(0).getTitle());
        assertEquals(1000, app.getSelectedSong(app, song.getAbsolutePath()).get(0).getDuration());
        // The folder is reported by its last path part, "Rock".
        assertEquals("Rock", app.myFolders(app).get(0).getFolders());
        assertEquals(1, app.myFoldersArray(app, 3, "").size());
    }

    @Test
    public void aPickedUserImageWhoseFileIsGoneLeavesThePlainBackground() throws Exception {
        SampleMusic.library();
        BitmapModel picked = new BitmapModel();
        picked.theme = 1;
        picked.position = 0;
        // This file is never created.
        picked.path = new File(Environment.getExternalStorageDirectory(), "AikaMusiq/Themes/gone.jpg").getPath();
        // Saves the missing image as the chosen theme before MainActivity reads it at start-up.
        new MFavoritePreference().addTheme(RuntimeEnvironment.getApplication(), picked);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The container must still carry a BitmapDrawable with a bitmap, not fail on the missing
        // file.
        assertNotNull(((BitmapDrawable) activity.findViewById(R.id.container).getBackground()).getBitmap());
    }
}
