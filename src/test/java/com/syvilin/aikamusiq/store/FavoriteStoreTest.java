/*
 * Checks that FavoriteStore equality, as List.remove applies it, matches a song read back from
 * Gson JSON with a freshly built song of the same path and title even when their like flags
 * differ, and that songs with different paths stay unequal.
 */
package com.syvilin.aikamusiq.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoriteStoreTest {

    /**
     * Every song built here gets the same duration, 1000, so only path, title and the like flag
     * vary between them.
     */
    private static FavoriteStore song(String path, String title) {
        FavoriteStore s = new FavoriteStore();
        s.setPath(path);
        s.setTitle(title);
        s.setDuration(1000);
        return s;
    }

    @Test
    public void songReadBackFromJsonIsRemovedByTheLiveSong() {
        List<FavoriteStore> saved = new ArrayList<>();
        saved.add(song("/music/a.mp3", "A"));
        saved.add(song("/music/b.mp3", "B"));
        Gson gson = new Gson();
        List<FavoriteStore> read = gson.fromJson(gson.toJson(saved),
                new TypeToken<ArrayList<FavoriteStore>>() { }.getType());

        FavoriteStore live = song("/music/a.mp3", "A");
        live.setLike(true);
        // remove goes through equals; the assertions below expect the read-back copy of A to go,
        // although live has like set and the copy does not.
        read.remove(live);

        assertEquals(1, read.size());
        assertEquals("/music/b.mp3", read.get(0).getPath());
        assertEquals(1000, read.get(0).getDuration());
        assertNotEquals(song("/music/a.mp3", "A"), song("/other/a.mp3", "A"));
    }
}
