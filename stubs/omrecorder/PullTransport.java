/*
 * Stand-in for the omrecorder library (see OmRecorder): pulls blocks of samples from an
 * AudioRecord, hands each block to the listener and to the recorder's output.
 */
package omrecorder;

import android.media.AudioRecord;

public abstract class PullTransport {

    public interface OnAudioChunkPulledListener {
        void onAudioChunkPulled(AudioChunk audioChunk);
    }

    final MicSource source;
    private final OnAudioChunkPulledListener listener;

    PullTransport(MicSource source, OnAudioChunkPulledListener listener) {
        this.source = source;
        this.listener = listener;
    }

    interface Sink {
        boolean running();

        void write(short[] samples, int count);
    }

    /** Reads from the started record until the sink stops running or the record fails. */
    void pull(AudioRecord record, Sink sink) {
        short[] buffer = new short[source.bufferSize() / 2];
        while (sink.running()) {
            int read = record.read(buffer, 0, buffer.length);
            if (read < 0) {
                break;
            }
            if (read > 0) {
                sink.write(buffer, read);
                if (listener != null) {
                    listener.onAudioChunkPulled(new AudioChunk(buffer, read));
                }
            }
        }
    }

    public static class Default extends PullTransport {
        public Default(MicSource source, OnAudioChunkPulledListener listener) {
            super(source, listener);
        }
    }
}
