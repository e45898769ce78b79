/*
 * Checks QueueSongsAdapter against in-memory FavoriteStore lists. A search must yield the very
 * objects it was given, with their ids. Adding an object that is already listed gives a fourth
 * row, and removing it drops one occurrence. AikaSongAdapter also accepts an equal-titled object
 * from another list.
 */
package com.syvilin.aikamusiq.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syvilin.aikamusiq.SampleMusic;
import com.syvilin.aikamusiq.store.FavoriteStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QueueSongsAdapterTest {

    @Test
    public void aSearchHandsOutTheSongsThemselves() throws Exception {
        List<FavoriteStore> songs = new ArrayList<>();
        for (String title : new String[]{"Angel", "Blue Sky", "Crush"}) {
            FavoriteStore song = new FavoriteStore();
            song.setTitle(title);
            song.setAlbum("Alpha");
            song.setPath("/music/" + title + ".mp3");
            // Ids run 7, 8 and 9, so Crush, the third song, should come back with id 9.
            song.setId(songs.size() + 7);
            songs.add(song);
        }
        QueueSongsAdapter adapter = new QueueSongsAdapter(RuntimeEnvironment.getApplication(), songs);
        // The filter works off the main thread and publishes through the main looper. The loop
        // therefore sleeps and idles up to 50 times, about one second.
        adapter.getFilter().filter("crush");
        for (int i = 0; i < 50 && adapter.getCount() != 1; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, adapter.getCount());
        // assertSame requires the filtered list to hold the original object, not a copy.
        assertSame(songs.get(2), adapter.products.get(0));
        assertEquals(9, adapter.products.get(0).getId());
    }

    @Test
    public void anAddedSongIsListedOnceAndRemovedOnce() {
        List<FavoriteStore> songs = SampleMusic.queue();
        QueueSongsAdapter queue = new QueueSongsAdapter(RuntimeEnvironment.getApplication(), songs);
        // songs.get(0) is already in the list, yet the count becomes 4. Removing it leaves "b",
        // "c", "a", so one of the two entries for "a" goes.
        queue.add(songs.get(0));
        assertEquals(4, queue.getCount());
        queue.remove(songs.get(0));
        assertEquals(List.of("b", "c", "a"), SampleMusic.titles(queue.products));
        // A second queue() call holds different objects with the same titles. Adding songs.get(1)
        // from the first list still counts as a new row.
        AikaSongAdapter list = new AikaSongAdapter(RuntimeEnvironment.getApplication(), SampleMusic.queue());
        list.add(songs.get(1));
        assertEquals(4, list.getCount());
    }
}
