/*
 * Checks that the alarm receiver finds the saved schedule due at the current local time and starts
 * MediaService with only that schedule's songs as the queue. clockAt does not touch the system
 * clock: it swaps the default time zone for one whose offset makes local time read the wanted
 * moment. restoreClock puts back the zone captured at class load after every test. saved stores a
 * named schedule holding one empty song file through GlobalClass.
 */
package com.syvilin.aikamusiq.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.syvilin.aikamusiq.controller.servicemodule.GlobalClass;
import com.syvilin.aikamusiq.model.SheduleModel;
import com.syvilin.aikamusiq.service.MediaService;
import com.syvilin.aikamusiq.store.FavoriteStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    /**
     * Captured once when the class loads, before any test shifts the zone.
     */
    static final TimeZone ZONE = TimeZone.getDefault();

    /** Moves the local clock (the default time zone) so that it reads h:m:s now. */
    public static void clockAt(int h, int m, int s) {
        // The offset is the target ms-of-day minus the current UTC ms-of-day, folded into (-12h,
        // 12h]; e.g. at 23:00 UTC a target of 01:00 gives -79200000, plus one day = 7200000, so
        // local time reads 01:00.
        long day = 86400000L;
        long off = ((h * 3600 + m * 60 + s) * 1000L - System.currentTimeMillis() % day) % day;
        off = off > day / 2 ? off - day : off <= -day / 2 ? off + day : off;
        TimeZone.setDefault(new SimpleTimeZone((int) off, "test"));
    }

    /** A schedule saved the way the schedule screen saves it, with one song file on storage. */
    public static SheduleModel saved(String time, String ampm, boolean enabled) throws IOException {
        GlobalClass g = (GlobalClass) RuntimeEnvironment.getApplication();
        // The file name comes from the time with ':' replaced by '_', so "09:15" gives 09_15.mp3,
        // the title the test then expects.
        File song = new File(Environment.getExternalStorageDirectory(), time.replace(':', '_') + ".mp3");
        song.createNewFile();
        FavoriteStore s = new FavoriteStore();
        s.setTitle(song.getName());
        s.setPath(song.getPath());
        SheduleModel model = new SheduleModel();
        model.name = "Morning";
        model.time = time;
        model.formate = ampm;
        model.enabled = enabled;
        // created_at is taken from the time string's hash, not from the clock that the tests
        // shift.
        model.created_at = time.hashCode();
        // The schedule is stored first, the song is added to its favorites, and renameShedule
        // stores it again with that song.
        g.addSheduleFolders(model);
        model.favorites.add(s);
        g.renameShedule(model);
        return model;
    }

    @After
    public void restoreClock() {
        TimeZone.setDefault(ZONE);
    }

    @Test
    public void firedAlarmPlaysTheSongsOfTheScheduleDueNow() throws IOException {
        GlobalClass g = (GlobalClass) RuntimeEnvironment.getApplication();
        // Two enabled schedules exist, and the clock reads 09:15:05. Only the 09:15 schedule's one
        // song may reach the queue, and the playlist name becomes the schedule name plus "
        // (Schedule)".
        saved("07:45", "AM", true);
        saved("09:15", "AM", true);
        clockAt(9, 15, 5);
        new AlarmReceiver().onReceive(g, new Intent(g, AlarmReceiver.class));
        Intent started = shadowOf(g).getNextStartedService();
        assertEquals(MediaService.class.getName(), started.getComponent().getClassName());
        assertEquals("09_15.mp3", g.PLAY_SONGS_LIST.get(0).getTitle());
        assertEquals(1, g.PLAY_SONGS_LIST.size());
        assertEquals("Morning (Schedule)", g.CURRENT_PLAYLIST);
    }
}
