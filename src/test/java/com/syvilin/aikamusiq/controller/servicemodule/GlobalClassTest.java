package com.syvilin.aikamusiq.controller.servicemodule;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.provider.MediaStore;

import com.android.providers.media.FolderMediaProvider;
import com.syvilin.aikamusiq.SampleMusic;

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
        File song = SampleMusic.song(new File(Environment.getExternalStorageDirectory(), "Music/Rock"),
                "only.wav", "Only", "Ann", "Alpha", 1);
        Robolectric.setupContentProvider(FolderMediaProvider.class, MediaStore.AUTHORITY);
        GlobalClass app = (GlobalClass) RuntimeEnvironment.getApplication();

        assertEquals("Only", app.listOfFavSongs(app).get(0).getTitle());
        assertEquals(1000, app.getSelectedSong(app, song.getAbsolutePath()).get(0).getDuration());
        assertEquals("Rock", app.myFolders(app).get(0).getFolders());
        assertEquals(1, app.myFoldersArray(app, 3, "").size());
    }
}
