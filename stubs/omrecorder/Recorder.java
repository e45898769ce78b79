/*
 * Stand-in for the omrecorder library (see OmRecorder): records the microphone into a WAV file.
 * Each resume captures on a new AudioRecord and appends to the file; stop writes the header and
 * closes the file before it returns.
 */
package omrecorder;

import android.media.AudioRecord;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;

/**
 * Records the microphone into a WAV file: resumeRecording reserves an empty 44-byte header, opens
 * a new AudioRecord and runs the transport's pull loop on its own thread, which calls write while
 * running stays true; pauseRecording clears that flag, stops the record, joins the thread and
 * releases the record; stopRecording pauses, fills in the header from the data byte count and
 * closes the file.
 */
public class Recorder implements PullTransport.Sink {

    private static final int HEADER_SIZE = 44;

    private final PullTransport transport;
    private final File file;
    private RandomAccessFile out;
    private long dataBytes;
    private AudioRecord record;
    private Thread thread;
    private volatile boolean capturing;

    Recorder(PullTransport transport, File file) {
        this.transport = transport;
        this.file = file;
    }

    /** Starts capturing, or goes on after a pause, appending to the same file. */
    public void resumeRecording() {
        if (thread != null) {
            return;
        }
        try {
            if (out == null) {
                out = new RandomAccessFile(file, "rw");
                out.setLength(0);
                out.write(new byte[HEADER_SIZE]);
                dataBytes = 0;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        record = transport.source.open();
        record.startRecording();
        capturing = true;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                transport.pull(record, Recorder.this);
            }
        }, "omrecorder");
        thread.start();
    }

    public void pauseRecording() {
        if (thread == null) {
            return;
        }
        capturing = false;
        record.stop();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        record.release();
        record = null;
        thread = null;
    }

    /** Stops capturing, writes the WAV header and closes the file. */
    public void stopRecording() {
        pauseRecording();
        if (out == null) {
            return;
        }
        try {
            out.seek(0);
            out.write(header());
            out.close();
        } catch (IOException e) {
            Log.e("omrecorder", "cannot finish " + file, e);
        }
        out = null;
    }

    @Override
    public boolean running() {
        return capturing;
    }

    @Override
    public void write(short[] samples, int count) {
        byte[] bytes = new byte[count * 2];
        for (int i = 0; i < count; i++) {
            bytes[2 * i] = (byte) samples[i];
            bytes[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        try {
            out.write(bytes);
            dataBytes += bytes.length;
        } catch (IOException e) {
            Log.e("omrecorder", "cannot write " + file, e);
            capturing = false;
        }
    }

    private byte[] header() {
        MicSource s = transport.source;
        int blockAlign = s.channels * 2;
        byte[] h = new byte[HEADER_SIZE];
        ascii(h, 0, "RIFF");
        int32(h, 4, 36 + dataBytes);
        ascii(h, 8, "WAVE");
        ascii(h, 12, "fmt ");
        int32(h, 16, 16);
        int16(h, 20, 1);
        int16(h, 22, s.channels);
        int32(h, 24, s.sampleRate);
        int32(h, 28, (long) s.sampleRate * blockAlign);
        int16(h, 32, blockAlign);
        int16(h, 34, 16);
        ascii(h, 36, "data");
        int32(h, 40, dataBytes);
        return h;
    }

    private static void ascii(byte[] h, int at, String s) {
        for (int i = 0; i < 4; i++) {
            h[at + i] = (byte) s.charAt(i);
        }
    }

    private static void int16(byte[] h, int at, int v) {
        h[at] = (byte) v;
        h[at + 1] = (byte) (v >> 8);
    }

    private static void int32(byte[] h, int at, long v) {
        int16(h, at, (int) v);
        int16(h, at + 2, (int) (v >> 16));
    }
}
