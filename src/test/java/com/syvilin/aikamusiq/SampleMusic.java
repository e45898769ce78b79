/*
 * Builds test data. song writes a silent 8-bit mono WAV with a LIST/INFO chunk holding the title,
 * artist and album. It assembles the INFO body first so that its size is known for both the RIFF
 * and LIST headers, and le16 and le32 write the little-endian integers. library writes three songs
 * and registers FolderMediaProvider. queue and titles build and read FavoriteStore lists that need
 * no files.
 */
package com.syvilin.aikamusiq;

import android.os.Environment;
import android.provider.MediaStore;

import com.android.providers.media.FolderMediaProvider;
import com.syvilin.aikamusiq.store.FavoriteStore;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes small WAV songs (8 kHz mono silence) tagged with a RIFF INFO list, for the tests and the
 * start of the app.
 */
public final class SampleMusic {
    private SampleMusic() {
    }

    /**
     * Three songs in Music/Rock and Music/Pop on external storage, served by the stand-in media
     * provider.
     */
    public static void library() throws IOException {
        // The files are written in the order b, a, c, and their names are unrelated to their
        // titles. A list in write order therefore differs from one in title order.
        File music = new File(Environment.getExternalStorageDirectory(), "Music");
        song(new File(music, "Rock"), "b.wav", "Blue Sky", "Ann", "Alpha", 2);
        song(new File(music, "Rock"), "a.wav", "Angel", "Bob", "Beta", 1);
        song(new File(music, "Pop"), "c.wav", "Crush", "Ann", "Alpha", 3);
        Robolectric.setupContentProvider(FolderMediaProvider.class, MediaStore.AUTHORITY);
    }

    /**
     * Songs "a", "b" and "c" at /music/<title>.mp3, files that need not exist, for a play list.
     */
    public static List<FavoriteStore> queue() {
        // Each call builds new objects. Two calls give different FavoriteStore instances with the
        // same titles and paths.
        List<FavoriteStore> songs = new ArrayList<>();
        for (String t : new String[]{"a", "b", "c"}) {
            FavoriteStore s = new FavoriteStore();
            s.setTitle(t);
            s.setPath("/music/" + t + ".mp3");
            songs.add(s);
        }
        return songs;
    }

    public static List<String> titles(List<FavoriteStore> songs) {
        List<String> titles = new ArrayList<>();
        for (FavoriteStore song : songs) {
            titles.add(song.getTitle());
        }
        return titles;
    }

    public static File song(File dir, String fileName, String title, String artist, String album, int seconds)
            throws IOException {
        // The INFO body is built on its own first, because its size is needed in the RIFF size and
        // in the LIST header.
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        info.write("INFO".getBytes(StandardCharsets.US_ASCII));
        infoItem(info, "INAM", title);
        infoItem(info, "IART", artist);
        infoItem(info, "IPRD", album);
        // One byte per sample at 8000 samples a second, so a 3-second song has 24000 data bytes.
        int data = 8000 * seconds;
        ByteArrayOutputStream wav = new ByteArrayOutputStream();
        wav.write("RIFF".getBytes(StandardCharsets.US_ASCII));
        // The RIFF size counts everything after its own 8 bytes: "WAVE" (4), the fmt chunk (8 +
        // 16), the LIST header (8) and body, and the data header (8) and samples. For
        // "Angel"/"Bob"/"Beta" at 1 second the INFO body is 4 + 14 + 12 + 14 = 44, so the size is
        // 8088.
        le32(wav, 4 + 24 + 8 + info.size() + 8 + data);
        wav.write("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        le32(wav, 16);
        le16(wav, 1);       // PCM
        le16(wav, 1);       // mono
        le32(wav, 8000);    // samples a second
        // The byte rate is the sample rate times the 1-byte block.
        le32(wav, 8000);    // bytes a second
        // Block align of 1 byte and 8 bits per sample.
        le16(wav, 1);
        le16(wav, 8);
        wav.write("LIST".getBytes(StandardCharsets.US_ASCII));
        le32(wav, info.size());
        info.writeTo(wav);
        wav.write("data".getBytes(StandardCharsets.US_ASCII));
        le32(wav, data);
        for (int i = 0; i < data; i++) {
            // 8-bit WAV samples are unsigned and 128 is their midpoint, so every sample is
            // silence.
            wav.write(128);
        }
        // Any existing file with this name is replaced.
        dir.mkdirs();
        File file = new File(dir, fileName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            wav.writeTo(out);
        }
        return file;
    }

    private static void infoItem(ByteArrayOutputStream out, String id, String value) throws IOException {
        // The text is UTF-8 with a terminating NUL, and the size counts that NUL. RIFF chunks must
        // have even length, so an odd size gets one pad byte that the size does not count: "Beta"
        // gives 5 bytes plus the pad.
        byte[] text = (value + "\0").getBytes(StandardCharsets.UTF_8);
        out.write(id.getBytes(StandardCharsets.US_ASCII));
        le32(out, text.length);
        out.write(text);
        if (text.length % 2 == 1) {
            out.write(0);
        }
    }

    /**
     * Writes the low 16 bits, then the high 16 bits.
     */
    private static void le32(ByteArrayOutputStream out, int v) {
        le16(out, v & 0xffff);
        le16(out, v >>> 16);
    }

    /**
     * Low byte first. Only the low 16 bits of v are written.
     */
    private static void le16(ByteArrayOutputStream out, int v) {
        out.write(v & 0xff);
        out.write((v >> 8) & 0xff);
    }
}
