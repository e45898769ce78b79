/*
 * Drives AudioRecorderActivity through record, pause, record and stop, with Robolectric's
 * ShadowAudioRecord fed a sine tone by feedTone. It then reads the single file left under
 * AikaMusiq/RecordList and checks the 44-byte WAV header, the data size and one sample. The source
 * is set through a static call, so tearDown clears it after each test.
 */
package com.syvilin.aikamusiq.controller.audiorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.syvilin.aikamusiq.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderActivityTest {

    /** A microphone that hears a loud tone, a few milliseconds at a time. */
    public static void feedTone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < size; i++) {
                    // Sample i of every buffer is 20000·sin(i/8), starting again with each read.
                    // Index 1 is therefore (short)(20000·sin(0.125)) = 2493, which the test later
                    // finds at byte 46.
                    data[offset + i] = (short) (20000 * Math.sin(i / 8.0));
                }
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void recordPauseRecordStopWritesWav() throws Exception {
        feedTone();
        ActivityController<AudioRecorderActivity> c = Robolectric.buildActivity(AudioRecorderActivity.class).setup();
        AudioRecorderActivity a = c.get();
        // The first click starts recording, and the sleep lets the recording thread read for about
        // 100 ms. The second click pauses.
        a.findViewById(R.id.record).performClick();
        Thread.sleep(100);
        a.findViewById(R.id.record).performClick();
        assertEquals("Paused", a.status.getText().toString());
        a.findViewById(R.id.record).performClick();
        Thread.sleep(100);
        // The timer follows the main looper's clock, not real time. Advancing it 2 seconds shows
        // 00:02 even though only about 200 ms really passed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals("00:02", a.timer.getText().toString());
        a.findViewById(R.id.stop).performClick();

        File dir = new File(Environment.getExternalStorageDirectory(), "AikaMusiq/RecordList");
        File[] files = dir.listFiles();
        // Pausing and recording again must continue the same file, so stop leaves exactly one.
        assertEquals(1, files.length);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(files[0].getName()));
        ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(files[0].toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav.array(), 0, 4, "US-ASCII"));
        // The RIFF size is the file length minus its 8-byte header.
        assertEquals(wav.limit() - 8, wav.getInt(4));
        assertEquals("WAVEfmt ", new String(wav.array(), 8, 8, "US-ASCII"));
        assertEquals(1, wav.getShort(20));
        // Stereo, 44100 Hz and 16-bit samples, unlike the 8 kHz mono files SampleMusic writes.
        assertEquals(2, wav.getShort(22));
        assertEquals(44100, wav.getInt(24));
        assertEquals(16, wav.getShort(34));
        // The data size sits at offset 40 and equals the file length minus 44. No other chunk
        // comes between the fmt and data chunks.
        assertEquals(wav.limit() - 44, wav.getInt(40));
        assertTrue(wav.limit() > 44 + 1000);
        // Bytes 46–47 hold the second 16-bit value written, which is index 1 of a source buffer.
        assertEquals((short) (20000 * Math.sin(1 / 8.0)), wav.getShort(46));
        // Stopping resets the timer display.
        assertEquals("00:00", a.timer.getText().toString());
        c.pause().stop().destroy();
    }
}
