/*
 * Stand-in for the omrecorder library (see OmRecorder): the microphone settings a recording is
 * made with; each capture opens its own AudioRecord with them.
 */
package omrecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;

public class MicSource {

    final int source;
    final int channelConfig;
    final int sampleRate;
    final int channels;

    public MicSource(int source, int channelConfig, int sampleRate) {
        this.source = source;
        this.channelConfig = channelConfig;
        this.sampleRate = sampleRate;
        this.channels = Integer.bitCount(channelConfig);
    }

    /** At least the smallest buffer the device takes, in whole frames. */
    int bufferSize() {
        int size = Math.max(AudioRecord.getMinBufferSize(sampleRate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT), 2048);
        return size - size % (channels * 2);
    }

    AudioRecord open() {
        return new AudioRecord(source, sampleRate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize());
    }
}
