// Stand-in for Android's media provider (authority "media"), which Robolectric does not have. It
// answers MediaStore.Audio.Media queries, inserts and deletes over the MP3 and WAV files
// under one folder (external storage unless setFolder names another), reading title, artist,
// album, composer and duration from the files themselves: ID3v2/ID3v1 tags and MPEG frame headers
// of MP3 files, the RIFF INFO list and format header of WAV files. Rows live in a SQLite table in
// the app's cache folder that is brought up to date with the folder on every call; deleting a row
// deletes its file, as the real provider does. Album art is not served.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FolderMediaProvider extends ContentProvider {
    private static final String TABLE = "audio";
    private static final String INSERTED = "inserted";
    private static final String[] COLUMNS = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.COMPOSER, MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.DATE_ADDED,
            MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.MIME_TYPE,
            MediaStore.Audio.Media.IS_MUSIC, MediaStore.Audio.Media.IS_RINGTONE,
            MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM};
    private static final int AUDIO = 1, AUDIO_ID = 2;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/media", AUDIO);
        MATCHER.addURI(MediaStore.AUTHORITY, "*/audio/media/#", AUDIO_ID);
    }

    private SQLiteDatabase db;
    private File folder;

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * Opens the table and brings it up to date; each call closes it again with close().
     */
    private void open() {
        db = SQLiteDatabase.openOrCreateDatabase(new File(getContext().getCacheDir(), "media.db"), null);
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + TABLE + " (" + MediaStore.Audio.Media._ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + MediaStore.Audio.Media.DATA + " TEXT UNIQUE");
        for (int i = 2; i < COLUMNS.length; i++) {
            sql.append(", ").append(COLUMNS[i]);
        }
        db.execSQL(sql.append(", " + INSERTED + " INTEGER DEFAULT 0)").toString());
        sync();
    }

    private void close() {
        db.close();
        db = null;
    }

    /**
     * The folder whose audio files make the library.
     */
    public synchronized void setFolder(File folder) {
        this.folder = folder;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                                     String sortOrder) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            return null;
        }
        open();
        try {
            Cursor rows = db.query(TABLE, projection == null ? COLUMNS : projection, withId(uri, match, selection),
                    withId(uri, match, selectionArgs), null, null, sortOrder);
            // A copy, so the table can close while the caller reads.
            MatrixCursor cursor = new MatrixCursor(rows.getColumnNames(), rows.getCount());
            while (rows.moveToNext()) {
                Object[] row = new Object[rows.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    int type = rows.getType(i);
                    row[i] = type == Cursor.FIELD_TYPE_INTEGER ? (Object) rows.getLong(i)
                            : type == Cursor.FIELD_TYPE_FLOAT ? (Object) rows.getDouble(i)
                            : type == Cursor.FIELD_TYPE_BLOB ? rows.getBlob(i) : rows.getString(i);
                }
                cursor.addRow(row);
            }
            rows.close();
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;
        } finally {
            close();
        }
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        String path = values == null ? null : values.getAsString(MediaStore.Audio.Media.DATA);
        if (MATCHER.match(uri) != AUDIO || path == null) {
            return null;
        }
        open();
        long id;
        try {
            File file = new File(path);
            ContentValues row = file.isFile() ? readFile(file) : new ContentValues();
            row.putAll(values);
            row.put(INSERTED, 1);
            id = findId(path);
            if (id >= 0) {
                db.update(TABLE, row, MediaStore.Audio.Media._ID + " = ?", new String[]{String.valueOf(id)});
            } else {
                id = db.insert(TABLE, null, row);
            }
        } finally {
            close();
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    /**
     * The app updates no media rows.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Unlike Android's media provider, which writes the given values into the matching rows,
        // this stub changes nothing and reports 0 rows.
        return 0;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            return 0;
        }
        open();
        int count;
        try {
            String where = withId(uri, match, selection);
            String[] args = withId(uri, match, selectionArgs);
            Cursor rows = db.query(TABLE, new String[]{MediaStore.Audio.Media.DATA}, where, args, null, null, null);
            while (rows.moveToNext()) {
                new File(rows.getString(0)).delete();
            }
            rows.close();
            count = db.delete(TABLE, where, args);
        } finally {
            close();
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        int match = MATCHER.match(uri);
        return match == AUDIO ? "vnd.android.cursor.dir/audio" : match == AUDIO_ID ? "vnd.android.cursor.item/audio" : null;
    }

    private static String withId(Uri uri, int match, String selection) {
        if (match != AUDIO_ID) {
            return selection;
        }
        String byId = MediaStore.Audio.Media._ID + " = ?";
        return selection == null || selection.isEmpty() ? byId : "(" + selection + ") AND " + byId;
    }

    private static String[] withId(Uri uri, int match, String[] args) {
        if (match != AUDIO_ID) {
            return args;
        }
        int n = args == null ? 0 : args.length;
        String[] all = new String[n + 1];
        for (int i = 0; i < n; i++) {
            all[i] = args[i];
        }
        all[n] = uri.getLastPathSegment();
        return all;
    }

    private long findId(String path) {
        Cursor c = db.query(TABLE, new String[]{MediaStore.Audio.Media._ID}, MediaStore.Audio.Media.DATA + " = ?",
                new String[]{path}, null, null, null);
        long id = c.moveToFirst() ? c.getLong(0) : -1;
        c.close();
        return id;
    }

    /**
     * Brings the table up to date with the folder: new or changed files are read, rows whose file
     * is gone are dropped. Inserted rows stay while their file exists.
     */
    private void sync() {
        Map<String, long[]> known = new HashMap<>();
        Cursor c = db.query(TABLE, new String[]{MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DATE_MODIFIED,
                MediaStore.Audio.Media.SIZE, INSERTED}, null, null, null, null, null);
        while (c.moveToNext()) {
            known.put(c.getString(0), new long[]{c.getLong(1), c.getLong(2), c.getLong(3)});
        }
        c.close();
        List<File> files = new ArrayList<>();
        collect(folder != null ? folder : Environment.getExternalStorageDirectory(), files);
        Set<String> present = new HashSet<>();
        for (File file : files) {
            String path = file.getAbsolutePath();
            present.add(path);
            long[] row = known.get(path);
            if (row == null) {
                db.insert(TABLE, null, readFile(file));
            } else if (row[2] == 0 && (row[0] != file.lastModified() / 1000 || row[1] != file.length())) {
                // readFile stamps DATE_ADDED with the current time, so a changed file that is read
                // again gets a new DATE_ADDED here, whereas Android's media provider keeps a row's
                // date_added.
                db.update(TABLE, readFile(file), MediaStore.Audio.Media.DATA + " = ?", new String[]{path});
            }
        }
        for (Map.Entry<String, long[]> row : known.entrySet()) {
            boolean kept = present.contains(row.getKey()) || (row.getValue()[2] == 1 && new File(row.getKey()).isFile());
            if (!kept) {
                db.delete(TABLE, MediaStore.Audio.Media.DATA + " = ?", new String[]{row.getKey()});
            }
        }
    }

    private static void collect(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = child.getName().toLowerCase();
            if (child.isDirectory()) {
                collect(child, files);
            } else if (name.endsWith(".mp3") || name.endsWith(".wav")) {
                files.add(child);
            }
        }
    }

    private ContentValues readFile(File file) {
        Tags tags = new Tags();
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            if (file.getName().toLowerCase().endsWith(".wav")) {
                readWav(in, tags);
            } else {
                readMp3(in, tags);
            }
        } catch (IOException | RuntimeException e) {
            // An unreadable or truncated file keeps what was read; its duration may stay 0.
        }
        String name = file.getName();
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DATA, file.getAbsolutePath());
        row.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
        row.put(MediaStore.Audio.Media.TITLE, tags.title != null ? tags.title : name.substring(0, name.lastIndexOf('.')));
        row.put(MediaStore.Audio.Media.ARTIST, tags.artist);
        row.put(MediaStore.Audio.Media.ALBUM, tags.album);
        row.put(MediaStore.Audio.Media.COMPOSER, tags.composer);
        row.put(MediaStore.Audio.Media.DURATION, tags.durationMs);
        // ALBUM_ID and ARTIST_ID are hashes of the names (see idOf), not row ids of the albums and
        // artists tables that Android's media provider keeps. No albums or artists URI matches in
        // this stub, so these ids lead nowhere.
        row.put(MediaStore.Audio.Media.ALBUM_ID, idOf(tags.album));
        row.put(MediaStore.Audio.Media.ARTIST_ID, idOf(tags.artist));
        row.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        row.put(MediaStore.Audio.Media.DATE_MODIFIED, file.lastModified() / 1000);
        row.put(MediaStore.Audio.Media.SIZE, file.length());
        row.put(MediaStore.Audio.Media.MIME_TYPE, name.toLowerCase().endsWith(".wav") ? "audio/x-wav" : "audio/mpeg");
        // Every file counts as music and as nothing else; Android's media provider sets is_music,
        // is_ringtone, is_notification and is_alarm from the folder a file sits in, such as
        // Ringtones or Alarms.
        row.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        row.put(MediaStore.Audio.Media.IS_RINGTONE, 0);
        row.put(MediaStore.Audio.Media.IS_NOTIFICATION, 0);
        row.put(MediaStore.Audio.Media.IS_ALARM, 0);
        return row;
    }

    /**
     * The same name always gets the same id.
     */
    private static long idOf(String name) {
        return (name == null ? "" : name).hashCode() & 0x7fffffffL;
    }

    private static class Tags {
        String title, artist, album, composer;
        long durationMs;
    }

    // ---- WAV: RIFF chunks "fmt " (byte rate), "data" (length) and LIST/INFO (INAM, IART, IPRD, IMUS)

    private static void readWav(RandomAccessFile in, Tags tags) throws IOException {
        byte[] head = new byte[12];
        in.readFully(head);
        if (!ascii(head, 0, 4).equals("RIFF") || !ascii(head, 8, 4).equals("WAVE")) {
            return;
        }
        long byteRate = 0, dataSize = 0;
        long pos = 12;
        while (pos + 8 <= in.length()) {
            in.seek(pos);
            byte[] chunk = new byte[8];
            in.readFully(chunk);
            String id = ascii(chunk, 0, 4);
            long size = le32(chunk, 4);
            if (id.equals("fmt ")) {
                byte[] fmt = new byte[16];
                in.readFully(fmt);
                byteRate = le32(fmt, 8);
            } else if (id.equals("data")) {
                dataSize = Math.min(size, in.length() - pos - 8);
            } else if (id.equals("LIST") && size >= 4) {
                byte[] list = new byte[(int) Math.min(size, in.length() - pos - 8)];
                in.readFully(list);
                if (ascii(list, 0, 4).equals("INFO")) {
                    readInfo(list, tags);
                }
            }
            pos += 8 + size + (size & 1);
        }
        if (byteRate > 0) {
            tags.durationMs = dataSize * 1000 / byteRate;
        }
    }

    private static void readInfo(byte[] list, Tags tags) {
        int p = 4;
        while (p + 8 <= list.length) {
            String id = ascii(list, p, 4);
            int size = (int) le32(list, p + 4);
            if (size < 0 || p + 8 + size > list.length) {
                return;
            }
            String value = text(list, p + 8, size, StandardCharsets.UTF_8);
            if (id.equals("INAM")) {
                tags.title = value;
            } else if (id.equals("IART")) {
                tags.artist = value;
            } else if (id.equals("IPRD")) {
                tags.album = value;
            } else if (id.equals("IMUS")) {
                tags.composer = value;
            }
            p += 8 + size + (size & 1);
        }
    }

    // ---- MP3: ID3v2 (2.2 to 2.4) text frames, else ID3v1; length from TLEN, a Xing/Info frame count
    // or the first frame's bit rate

    private static final int[] BITRATES_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    private static final int[] RATES = {44100, 48000, 32000};

    private static void readMp3(RandomAccessFile in, Tags tags) throws IOException {
        long audioStart = 0;
        byte[] head = new byte[10];
        in.readFully(head);
        if (ascii(head, 0, 3).equals("ID3")) {
            int version = head[3];
            int size = synchsafe(head, 6);
            byte[] body = new byte[(int) Math.min(size, in.length() - 10)];
            in.readFully(body);
            readId3v2(body, version, (head[5] & 0x40) != 0, tags);
            audioStart = 10 + size + ((head[5] & 0x10) != 0 ? 10 : 0);
        }
        long audioEnd = in.length();
        if (in.length() >= 128) {
            byte[] v1 = new byte[128];
            in.seek(in.length() - 128);
            in.readFully(v1);
            if (ascii(v1, 0, 3).equals("TAG")) {
                audioEnd -= 128;
                if (tags.title == null) tags.title = text(v1, 3, 30, StandardCharsets.ISO_8859_1);
                if (tags.artist == null) tags.artist = text(v1, 33, 30, StandardCharsets.ISO_8859_1);
                if (tags.album == null) tags.album = text(v1, 63, 30, StandardCharsets.ISO_8859_1);
            }
        }
        if (tags.durationMs <= 0) {
            tags.durationMs = mpegDuration(in, audioStart, audioEnd);
        }
    }

    private static void readId3v2(byte[] body, int version, boolean extended, Tags tags) {
        int idLength = version == 2 ? 3 : 4;
        int headerLength = version == 2 ? 6 : 10;
        int p = 0;
        if (extended && version >= 3 && body.length >= 4) {
            p = version == 4 ? synchsafe(body, 0) : (int) be32(body, 0) + 4;
        }
        while (p + headerLength <= body.length && body[p] != 0) {
            String id = ascii(body, p, idLength);
            int size = version == 2 ? ((body[p + 3] & 0xff) << 16) | ((body[p + 4] & 0xff) << 8) | (body[p + 5] & 0xff)
                    : version == 4 ? synchsafe(body, p + 4) : (int) be32(body, p + 4);
            int start = p + headerLength;
            if (size <= 0 || start + size > body.length) {
                return;
            }
            String value = id.startsWith("T") ? frameText(body, start, size) : null;
            if (id.equals("TIT2") || id.equals("TT2")) {
                tags.title = value;
            } else if (id.equals("TPE1") || id.equals("TP1")) {
                tags.artist = value;
            } else if (id.equals("TALB") || id.equals("TAL")) {
                tags.album = value;
            } else if (id.equals("TCOM") || id.equals("TCM")) {
                tags.composer = value;
            } else if ((id.equals("TLEN") || id.equals("TLE")) && value != null && value.matches("\\d{1,12}")) {
                tags.durationMs = Long.parseLong(value);
            }
            p = start + size;
        }
    }

    private static String frameText(byte[] body, int start, int size) {
        int encoding = body[start];
        if (encoding == 1 || encoding == 2) {
            // UTF-16 with a byte order mark, or UTF-16BE
            return text(body, start + 1, size - 1, encoding == 1 ? StandardCharsets.UTF_16 : StandardCharsets.UTF_16BE);
        }
        return text(body, start + 1, size - 1, encoding == 3 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
    }

    private static long mpegDuration(RandomAccessFile in, long start, long end) throws IOException {
        byte[] buf = new byte[(int) Math.max(0, Math.min(64 * 1024, end - start))];
        in.seek(start);
        in.readFully(buf);
        for (int i = 0; i + 4 <= buf.length; i++) {
            if ((buf[i] & 0xff) != 0xff || (buf[i + 1] & 0xe0) != 0xe0) {
                continue;
            }
            int versionBits = (buf[i + 1] >> 3) & 3;   // 3 MPEG-1, 2 MPEG-2, 0 MPEG-2.5
            int layerBits = (buf[i + 1] >> 1) & 3;     // 1 Layer III
            int bitrateIndex = (buf[i + 2] >> 4) & 15;
            int rateIndex = (buf[i + 2] >> 2) & 3;
            if (versionBits == 1 || layerBits != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
                continue;
            }
            boolean mpeg1 = versionBits == 3;
            int sampleRate = RATES[rateIndex] / (mpeg1 ? 1 : versionBits == 2 ? 2 : 4);
            int samplesPerFrame = mpeg1 ? 1152 : 576;
            boolean mono = ((buf[i + 3] >> 6) & 3) == 3;
            int xing = i + 4 + (mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17));
            if (xing + 12 <= buf.length) {
                String tag = ascii(buf, xing, 4);
                if ((tag.equals("Xing") || tag.equals("Info")) && (buf[xing + 7] & 1) != 0) {
                    return be32(buf, xing + 8) * samplesPerFrame * 1000L / sampleRate;
                }
            }
            int kbps = (mpeg1 ? BITRATES_V1 : BITRATES_V2)[bitrateIndex];
            return (end - start - i) * 8 / kbps;
        }
        return 0;
    }

    // ---- bytes

    private static String ascii(byte[] b, int off, int len) {
        return off + len <= b.length ? new String(b, off, len, StandardCharsets.ISO_8859_1) : "";
    }

    private static String text(byte[] b, int off, int len, java.nio.charset.Charset charset) {
        String s = new String(b, off, Math.max(0, len), charset);
        int end = s.indexOf('\0');
        s = (end >= 0 ? s.substring(0, end) : s).trim();
        return s.isEmpty() ? null : s;
    }

    private static long le32(byte[] b, int off) {
        return (b[off] & 0xffL) | (b[off + 1] & 0xffL) << 8 | (b[off + 2] & 0xffL) << 16 | (b[off + 3] & 0xffL) << 24;
    }

    private static long be32(byte[] b, int off) {
        return (b[off] & 0xffL) << 24 | (b[off + 1] & 0xffL) << 16 | (b[off + 2] & 0xffL) << 8 | (b[off + 3] & 0xffL);
    }

    private static int synchsafe(byte[] b, int off) {
        return (b[off] & 0x7f) << 21 | (b[off + 1] & 0x7f) << 14 | (b[off + 2] & 0x7f) << 7 | (b[off + 3] & 0x7f);
    }
}
