/*
 * Tests the ringtone editor by opening it on a generated WAV or MP3 file the way the song list
 * does, setting the start and end bars in milliseconds and tapping Save. Each test then checks the
 * bytes written under the AikaMusiq/Ringtones folder and the activity result. The MP3 test also
 * checks the media library row and the default ringtone setting. setUp must register the media
 * provider first, because the editor stores the cut through MediaStore.
 */
package com.syvilin.aikamusiq.controller.ringtonemodule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.SeekBar;

import com.android.providers.media.FolderMediaProvider;
import com.syvilin.aikamusiq.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RingtoneEditActivityTest {

    /**
     * Folder where the editor is expected to write each cut, named after the song with " ringtone"
     * added before the extension.
     */
    File dir;

    @Before
    public void setUp() {
        dir = new File(Environment.getExternalStorageDirectory(), "AikaMusiq/Ringtones");
        // Registers FolderMediaProvider under the MediaStore authority, so the editor's insert and
        // the query in the MP3 test both reach it.
        Robolectric.setupContentProvider(FolderMediaProvider.class, MediaStore.AUTHORITY);
    }

    /** Opens the editor on the file as the song list does, picks start and end, and taps Save. */
    private static Activity cut(File song, int startMs, int endMs) {
        // The data Uri is the bare file path with no scheme, which is how the tests hand a song to
        // the editor.
        Intent intent = new Intent(Intent.ACTION_EDIT, Uri.parse(song.getAbsolutePath()))
                .putExtra("was_get_content_intent", false);
        // setup() runs the activity through create, start and resume, so the seek bars and Save
        // button exist before they are used.
        Activity activity = Robolectric.buildActivity(RingtoneEditActivity.class, intent).setup().get();
        ((SeekBar) activity.findViewById(R.id.startBar)).setProgress(startMs);
        ((SeekBar) activity.findViewById(R.id.endBar)).setProgress(endMs);
        // Save reads both bars when it is clicked, so the progress must be set first.
        activity.findViewById(R.id.save).performClick();
        return activity;
    }

    private static File write(String name, byte[] bytes) throws IOException {
        // Files go in the root of external storage, and the file name gives the output name: "Song
        // #1.wav" becomes "Song #1 ringtone.wav".
        File f = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        return f;
    }

    /** A WAV of 8 kHz 16-bit mono (16000 bytes a second) whose samples count up. */
    private static ByteBuffer wav(int bytes) {
        // A canonical 44-byte header is followed by the data bytes, so sample data starts at
        // offset 44.
        ByteBuffer wav = ByteBuffer.allocate(44 + bytes).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is 36 plus the data length, which is the file length minus 8. The fmt
        // chunk gives PCM format 1, one channel, 8000 Hz, a byte rate of 16000, a block align of 2
        // and 16 bits per sample.
        wav.put("RIFF".getBytes()).putInt(36 + bytes).put("WAVEfmt ".getBytes()).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(bytes);
        // Each byte is its offset divided by 7, truncated to a byte, so values climb with position
        // instead of being constant.
        for (int i = 0; i < bytes; i++) wav.put((byte) (i / 7));
        // The buffer is returned with its position at the end; callers use only array().
        return wav;
    }

    @Test
    public void wavCutCopiesTheSampleRangeUnderFixedSizes() throws IOException {
        // At 16000 bytes a second, 480000 bytes last 30 s.
        ByteBuffer wav = wav(480000); // 30 s
        File song = write("Song #1.wav", wav.array());

        Activity activity = cut(song, 10000, 15000);

        byte[] out = Files.readAllBytes(new File(dir, "Song #1 ringtone.wav").toPath());
        // Five seconds at 16000 bytes a second is 80000 data bytes, plus a fresh 44-byte header.
        assertEquals(44 + 80000, out.length);
        ByteBuffer head = ByteBuffer.wrap(out).order(ByteOrder.LITTLE_ENDIAN);
        // Offset 4 holds the RIFF size and offset 40 the data size. Both must be rewritten for the
        // cut and not copied from the source.
        assertEquals(36 + 80000, head.getInt(4));
        assertEquals(80000, head.getInt(40));
        // A start of 10 s is byte 160000 and an end of 15 s is byte 240000, both counted after the
        // 44-byte header.
        assertArrayEquals(Arrays.copyOfRange(wav.array(), 44 + 160000, 44 + 240000),
                Arrays.copyOfRange(out, 44, out.length));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void mp3CutKeepsWholeFramesAndBecomesTheDefaultRingtone() throws IOException {
        // ID3v2 tag, a Xing header frame, then 1250 MPEG1 layer III frames of 128 kbit/s at
        // 48 kHz: 384 bytes and 24 ms each, 30 s in all; each frame's body holds its number.
        ByteBuffer mp3 = ByteBuffer.allocate(10 + 20 + 1251 * 384);
        // ID3v2 header: "ID3", version 3.0, no flags and a size field ending in 20, followed by a
        // 20-byte empty body. The first frame therefore starts at offset 30.
        mp3.put("ID3".getBytes()).put(new byte[]{3, 0, 0, 0, 0, 0, 20}).put(new byte[20]);
        // Pass i = -1 writes the Xing frame, and passes 0 to 1249 write the audio frames.
        for (int i = -1; i < 1250; i++) {
            int at = mp3.position();
            // The buffer keeps ByteBuffer's default big-endian order, so the frame number sits as
            // a big-endian int right after the 4-byte header.
            mp3.putInt(0xFFFB9444).putInt(i);
            // An absolute put does not move the position. "Xing" lands 36 bytes into the first
            // frame.
            if (i < 0) mp3.put(at + 36, "Xing".getBytes());
            // Jumping to the next 384-byte boundary leaves the rest of each frame zero.
            mp3.position(at + 384);
        }
        File song = write("Song.mp3", mp3.array());

        Activity activity = cut(song, 10000, 15000);

        // frames starting in [10 s, 15 s): 417 (10.008 s) to 624 (14.976 s)
        ByteBuffer out = ByteBuffer.wrap(Files.readAllBytes(new File(dir, "Song ringtone.mp3").toPath()));
        // Frame k starts at k × 24 ms. 416 × 24 = 9984 is before 10 s, so 417 is the first frame
        // kept. 625 × 24 = 15000 is not before 15 s, so 624 is the last. That is 208 frames, and
        // neither the tag nor the Xing frame is kept.
        assertEquals(208 * 384, out.capacity());
        for (int k = 0; k < 208; k++) {
            assertEquals(0xFFFB9444, out.getInt(k * 384));
            assertEquals(417 + k, out.getInt(k * 384 + 4));
        }
        // in the library as a ringtone, and the default ringtone
        Uri saved = shadowOf(activity).getResultIntent().getData();
        // The Uri returned in the result intent must be the one now set as the default ringtone.
        assertEquals(saved, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
        Cursor row = activity.getContentResolver().query(saved, new String[]{MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_MUSIC}, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals(new File(dir, "Song ringtone.mp3").getPath(), row.getString(0));
        // The row must be flagged both as a ringtone and as music.
        assertEquals(1, row.getInt(1));
        assertEquals(1, row.getInt(2));
    }

    @Test
    public void anEndBeforeTheStartIsRefused() throws IOException {
        // 16000 data bytes make a 1 s file.
        File song = write("Short.wav", wav(16000).array());

        // An end of 300 ms comes before a start of 800 ms.
        Activity activity = cut(song, 800, 300);

        assertEquals("The end must come after the start.", ShadowToast.getTextOfLatestToast());
        // A refused save shows the toast and keeps the editor open without writing a file.
        assertFalse(activity.isFinishing());
        assertFalse(new File(dir, "Short ringtone.wav").exists());
    }
}
