/*
 * Robolectric tests for the karaoke recorder screen and its list of saved takes in
 * AikaMusiq/RecordList on external storage. A test either records through the screen's buttons
 * with a fed tone, or writes take files with take() before or after open(), then opens the list
 * and works its rows through taps and long-click dialogs. The helpers read the shared activity and
 * controller fields, so open() must run before any of them. Playback is checked through the shadow
 * of the fragment's MediaPlayer. The last test also follows the Timer thread that opening the list
 * starts.
 */
package com.syvilin.aikamusiq.controller.settingsmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.syvilin.aikamusiq.R;
import com.syvilin.aikamusiq.controller.audiorecorder.AudioRecorderActivityTest;
import com.syvilin.aikamusiq.controller.servicemodule.GlobalClass;
import com.syvilin.aikamusiq.model.RecordList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class KaraokeRecorderActivityTest {
    File dir;
    KaraokeRecorderActivity activity;
    ActivityController<KaraokeRecorderActivity> controller;

    @Before
    public void setUp() {
        // Every data source the shadow player opens reports a 1000 ms duration and prepares with
        // no delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        dir = new File(Environment.getExternalStorageDirectory(), "AikaMusiq/RecordList");
    }

    @After
    public void tearDown() {
        // Clears the audio source set on ShadowAudioRecord so a later test does not record it.
        ShadowAudioRecord.clearSource();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void open() {
        controller = Robolectric.buildActivity(KaraokeRecorderActivity.class).setup();
        activity = controller.get();
    }

    /**
     * Writes a 100-byte take of zeros into the recordings folder, creating the folder first when
     * needed.
     */
    File take(String name) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        Files.write(f.toPath(), new byte[100]);
        return f;
    }

    ListView openList() {
        // The list is loaded when this button is pressed, so takes written after open() but before
        // this call are listed too.
        activity.findViewById(R.id.reocodedList).performClick();
        idle();
        return activity.findViewById(R.id.Allsongs);
    }

    static String row(ListView list, int i) {
        // Reads the file name from the adapter item rather than from the row view.
        return ((RecordList) list.getAdapter().getItem(i)).name;
    }

    static void longClick(ListView list, int i, int button) {
        // Calls the long-click listener directly with a null view, then presses the given button
        // in the menu dialog it opens.
        list.getOnItemLongClickListener().onItemLongClick(list, null, i, 0);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    static void saveAs(String name, int button) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.fileName)).setText(name);
        // The button is looked up on the latest dialog, which must be the name dialog opened just
        // before.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    String playing() {
        return shadowOf(activity.fragmentRecordingList.mPlayer).getDataSource().toString();
    }

    @Test
    public void recordPauseRecordStopSaveIsListed() throws Exception {
        AudioRecorderActivityTest.feedTone();
        open();
        // no idle while recording: the timer reposts itself at once
        activity.findViewById(R.id.record).performClick();
        // The sleep gives the recorder real time to capture audio between presses; the second
        // press pauses and the third resumes.
        Thread.sleep(100);
        activity.findViewById(R.id.record).performClick();
        assertEquals("Paused", activity.voice.getText().toString());
        activity.findViewById(R.id.record).performClick();
        Thread.sleep(100);
        activity.findViewById(R.id.recordStop).performClick();
        saveAs("Duet", R.id.save);
        assertEquals("Audio Saved succesfully", ShadowToast.getTextOfLatestToast());
        // Saving a new take raises the karaoke count to 1.
        assertEquals(1, ((GlobalClass) RuntimeEnvironment.getApplication()).proStore.getKaraoke_count());
        // The take is saved as Duet.mp3 yet starts with a RIFF header; its length must exceed the
        // 44-byte WAV header plus 1000 bytes of samples.
        byte[] wav = Files.readAllBytes(new File(dir, "Duet.mp3").toPath());
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        assertTrue(wav.length > 44 + 1000);
        ListView list = openList();
        assertEquals(1, list.getCount());
        assertEquals("Duet.mp3", row(list, 0));
    }

    @Test
    public void resetWhileRecordingShowsTheMicAgain() {
        AudioRecorderActivityTest.feedTone();
        open();
        activity.mRecordButton.performClick();
        // Reset during a recording must bring back the red mic icon and the Voice label.
        activity.recordReset.performClick();
        assertEquals(R.drawable.mic_96x96_red, shadowOf(activity.mRecordButton.getDrawable()).getCreatedFromResId());
        assertEquals("Voice", activity.voice.getText().toString());
    }

    @Test
    public void renameCancelledKeepsTheTakeAndRenameRelists() throws Exception {
        File a = take("a.mp3");
        open();
        ListView list = openList();
        // The addplaylist button opens the rename dialog, prefilled with the name without .mp3,
        // and shows no toast yet.
        longClick(list, 0, R.id.addplaylist);
        assertNull(ShadowToast.getLatestToast());
        assertEquals("a", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.fileName)).getText().toString());
        saveAs("b", R.id.cancel);
        // Cancel leaves a.mp3 on disk.
        assertTrue(a.exists());
        longClick(list, 0, R.id.addplaylist);
        saveAs("b", R.id.save);
        assertEquals("Audio Renamed succesfully", ShadowToast.getTextOfLatestToast());
        assertFalse(a.exists());
        // A rename leaves the karaoke count at 0, unlike a new take.
        assertEquals(0, ((GlobalClass) RuntimeEnvironment.getApplication()).proStore.getKaraoke_count());
        // The same ListView now lists b.mp3, and a tap plays from the renamed path.
        assertEquals("b.mp3", row(list, 0));
        list.performItemClick(null, 0, 0);
        assertEquals(DataSource.toDataSource(new File(dir, "b.mp3").getAbsolutePath()).toString(), playing());
    }

    @Test
    public void deleteRemovesTheTakeAndItsRow() throws Exception {
        File a = take("a.mp3");
        open();
        File b = take("b.mp3");
        ListView list = openList();
        // Row order is not fixed, so a's index is found by checking row 0.
        int ofA = row(list, 0).equals("a.mp3") ? 0 : 1;
        longClick(list, ofA, R.id.deleteList);
        assertFalse(a.exists());
        assertEquals(1, list.getCount());
        // Once a's row is gone, index 0 is b, and tapping it plays b.
        list.performItemClick(null, 0, 0);
        assertEquals(DataSource.toDataSource(b.getAbsolutePath()).toString(), playing());
    }

    void assertIdle() {
        // Idle means no player, the playing flag off and the play icon shown.
        FragmentRecordingList fragment = activity.fragmentRecordingList;
        assertNull(fragment.mPlayer);
        assertFalse(fragment.playing);
        assertEquals(R.drawable.playmm, shadowOf(fragment.playBtn.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void unplayableTakeAndEmptiedListLeaveThePlayerIdle() throws Exception {
        File bad = take("bad.mp3");
        // Opening bad.mp3 now makes the shadow player throw IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad.getAbsolutePath()), new IOException("unreadable"));
        open();
        ListView list = openList();
        // Tapping the unreadable take must leave the player idle and show a toast.
        list.performItemClick(null, 0, 0);
        assertIdle();
        assertEquals("Audio could not be played", ShadowToast.getTextOfLatestToast());
        // After the only take is deleted, the play button must leave the player idle.
        longClick(list, 0, R.id.deleteList);
        activity.fragmentRecordingList.playBtn.performClick();
        assertIdle();
    }

    @Test
    public void completionAndLeavingReleaseThePlayerAndTheTimer() throws Exception {
        take("a.mp3");
        take("b.mp3");
        open();
        // Live threads are taken before and after openList, so the one thread it starts can be
        // told apart; java.util.Timer names its threads Timer-N.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        ListView list = openList();
        Set<Thread> timers = new HashSet<>(Thread.getAllStackTraces().keySet());
        timers.removeIf(t -> before.contains(t) || !t.getName().startsWith("Timer-"));
        assertEquals(1, timers.size());
        list.performItemClick(null, 0, 0);
        MediaPlayer first = activity.fragmentRecordingList.mPlayer;
        // Completion must release the first player, leaving its shadow in END.
        shadowOf(first).invokeCompletionListener();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        list.performItemClick(null, 1, 0);
        MediaPlayer second = activity.fragmentRecordingList.mPlayer;
        // Leaving through pause, stop and destroy must release the second player and let the timer
        // thread end within 2 s.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
        for (Thread t : timers) {
            t.join(2000);
            assertFalse(t.isAlive());
        }
    }
}
