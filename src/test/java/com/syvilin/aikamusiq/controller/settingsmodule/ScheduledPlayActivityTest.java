/*
 * Robolectric tests for the scheduled-play screen, its alarms, and the AlarmReceiver that plays
 * them, with AsyncTask work run inline. Each test opens the screen, confirms a time in the latest
 * TimePickerDialog through pick(), and reads AlarmManager's scheduled alarms or the saved
 * schedules. clockAt and saved are helpers from AlarmReceiverTest. saved runs before open() so the
 * screen lists that schedule as its first row. AlarmReceiver is called directly afterwards to
 * check whether MediaService starts.
 */
package com.syvilin.aikamusiq.controller.settingsmodule;

import static com.syvilin.aikamusiq.receiver.AlarmReceiverTest.clockAt;
import static com.syvilin.aikamusiq.receiver.AlarmReceiverTest.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListView;

import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.controller.servicemodule.GlobalClass;
import com.syvilin.aikamusiq.receiver.AlarmReceiver;
import com.syvilin.aikamusiq.service.MediaService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class ScheduledPlayActivityTest {
    /**
     * The default zone at class load, put back after every test in case one changed it.
     */
    static final TimeZone ZONE = TimeZone.getDefault();
    GlobalClass g;
    ScheduledPlayActivity a;

    @Before
    public void setUp() {
        g = (GlobalClass) RuntimeEnvironment.getApplication();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void restoreClock() {
        TimeZone.setDefault(ZONE);
    }

    void open() {
        a = Robolectric.buildActivity(ScheduledPlayActivity.class).setup().get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void pick(int hour, int minute) {
        TimePickerDialog d = (TimePickerDialog) ShadowDialog.getLatestDialog();
        d.updateTime(hour, minute);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) g.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    long minutesToAlarm() {
        assertEquals(1, alarms().size());
        // Whole minutes from now to the single alarm; the division drops any part minute, so 29
        // min 59 s reads as 29.
        return (alarms().get(0).triggerAtTime - System.currentTimeMillis()) / 60000;
    }

    void clickInRow(int id) {
        ExpandableListView list = a.findViewById(R.id.Allsongs);
        // Acts on the first visible row only, which the tests that use this reach through a saved
        // schedule.
        list.getChildAt(0).findViewById(id).performClick();
        idle();
    }

    @Test
    public void newScheduleGetsItsAlarm() {
        open();
        a.findViewById(R.id.add).performClick();
        idle();
        clockAt(9, 0, 0);
        pick(9, 30);
        // 9:30 confirmed at 9:00:00 must give one alarm 29 whole minutes ahead and one saved
        // schedule.
        assertEquals(29, minutesToAlarm());
        assertEquals(1, g.getSheduleFolders(a).size());
    }

    @Test
    public void timeAfterMidnightFiresTheSameNight() {
        open();
        a.findViewById(R.id.add).performClick();
        idle();
        clockAt(0, 10, 0);
        pick(5, 0);
        // 5:00 confirmed at 00:10 must fire 289 minutes later, the same night, rather than about a
        // day later.
        assertEquals(4 * 60 + 49, minutesToAlarm());
    }

    @Test
    public void noonSetInTheListPlaysAtNoon() throws Exception {
        saved("09:00", "AM", true);
        open();
        clickInRow(R.id.time1);
        // 12:30 set in the saved 09:00 AM row, with a firing at 12:30:05, must start MediaService
        // with a one-song queue, so 12 is read as noon.
        pick(12, 30);
        clockAt(12, 30, 5);
        new AlarmReceiver().onReceive(g, new Intent(g, AlarmReceiver.class));
        assertEquals(MediaService.class.getName(), shadowOf(g).getNextStartedService().getComponent().getClassName());
        assertEquals(1, g.PLAY_SONGS_LIST.size());
    }

    @Test
    public void switchedOffScheduleDoesNotPlay() throws Exception {
        saved("09:00", "AM", false);
        open();
        // The first toggle turns the saved off schedule on and sets an alarm; the second removes
        // it.
        clickInRow(R.id.toggle1);
        assertEquals(1, alarms().size());
        clickInRow(R.id.toggle1);
        assertTrue(alarms().isEmpty());
        clockAt(9, 0, 5);
        new AlarmReceiver().onReceive(g, new Intent(g, AlarmReceiver.class));
        // Firing at 9:00:05 with the schedule off must start no service.
        assertNull(shadowOf(g).getNextStartedService());
    }

    @Test
    public void addWorksAfterARepeatingSchedule() {
        open();
        a.findViewById(R.id.add).performClick();
        idle();
        pick(8, 0);
        // After an 8:00 schedule is set to repeat, toggled, and the screen left with back, adding
        // 8:30 must give two saved schedules.
        a.findViewById(R.id.repeat).performClick();
        a.findViewById(R.id.toggle).performClick();
        a.onBackPressed();
        idle();
        a.findViewById(R.id.add).performClick();
        idle();
        pick(8, 30);
        assertEquals(2, g.getSheduleFolders(a).size());
    }
}
