/*
 * Records 16-bit mono PCM from the microphone at 44.1 kHz and encodes it as AAC-LC. prepare opens
 * the AudioRecord, configures the codec and notifies the listener. encode then loops while
 * mIsCapturing, reading a chunk into each free input buffer and draining output. Timestamps come
 * from the sample count.
 */
package com.syvilin.aikamusiq.controller.videorecorder.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * AAC from the microphone: 16-bit mono PCM at 44.1 kHz, read and encoded on the encoder's thread.
 */
public class MediaAudioEncoder extends MediaEncoder {
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;
    private static final int CHUNK_BYTES = 2048;

    private AudioRecord mAudioRecord;

    public MediaAudioEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
        super(muxer, listener);
    }

    @Override
    void prepare() throws IOException {
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, CHUNK_BYTES) * 4);
        if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            // Frees anything already acquired before reporting that the microphone is unavailable.
            release();
            throw new IOException("The microphone is not available");
        }
        MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mListener.onPrepared(this);
    }

    /** Time stamps count the samples read, from the time recording began. */
    @Override
    void encode() {
        byte[] chunk = new byte[CHUNK_BYTES];
        long startUs = System.nanoTime() / 1000, samples = 0;
        mAudioRecord.startRecording();
        try {
            while (mIsCapturing) {
                int index = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
                if (index >= 0) {
                    ByteBuffer buffer = mMediaCodec.getInputBuffer(index);
                    buffer.clear();
                    // A negative read (an error code) is clamped to 0, so an empty buffer is
                    // queued. The read is also limited to the space left in the codec buffer.
                    int read = Math.max(0, mAudioRecord.read(chunk, 0, Math.min(chunk.length, buffer.remaining())));
                    buffer.put(chunk, 0, read);
                    // Example: after 44,100 samples the timestamp is startUs + 1,000,000 µs.
                    mMediaCodec.queueInputBuffer(index, 0, read, startUs + samples * 1000000L / SAMPLE_RATE, 0);
                    // Two bytes per mono 16-bit sample, so a full 2048-byte chunk adds 1024
                    // samples, about 23,219 µs.
                    samples += read / 2;
                }
                drain();
            }
            // The end-of-stream timestamp follows the last sample queued.
            signalEndOfStream(startUs + samples * 1000000L / SAMPLE_RATE);
        } finally {
            // Stops the microphone even when the codec throws.
            mAudioRecord.stop();
        }
    }

    @Override
    protected void release() {
        if (mAudioRecord != null) {
            mAudioRecord.release();
            mAudioRecord = null;
        }
        // The recorder is released before the base class releases its resources.
        super.release();
    }
}
