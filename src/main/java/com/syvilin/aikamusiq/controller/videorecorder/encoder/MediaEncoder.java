package com.syvilin.aikamusiq.controller.videorecorder.encoder;

import android.media.MediaCodec;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One track of a recording: a MediaCodec encoder fed and drained on its own thread between
 * startRecording() and stopRecording(), writing into the MediaMuxerWrapper it registered with.
 */
public abstract class MediaEncoder implements Runnable {
    public interface MediaEncoderListener {
        void onPrepared(MediaEncoder encoder);

        void onStopped(MediaEncoder encoder);
    }

    private static final String TAG = "MediaEncoder";
    protected static final long TIMEOUT_USEC = 10000;

    protected final MediaMuxerWrapper mMuxer;
    protected final MediaEncoderListener mListener;
    protected MediaCodec mMediaCodec;
    /** True from startRecording() until stopRecording(); the thread then ends the stream. */
    protected volatile boolean mIsCapturing;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private Thread mThread;
    private int mTrackIndex = -1;
    private boolean mMuxerStarted;

    MediaEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener) {
        mMuxer = muxer;
        mListener = listener;
        muxer.addEncoder(this);
    }

    /** Creates and configures mMediaCodec, then tells the listener. */
    abstract void prepare() throws IOException;

    /** Feeds the codec while mIsCapturing, draining as it goes, and ends with signalEndOfStream. */
    abstract void encode();

    void startRecording() {
        mMediaCodec.start();
        mIsCapturing = true;
        mThread = new Thread(this, getClass().getSimpleName());
        mThread.start();
    }

    void stopRecording() {
        mIsCapturing = false;
        if (mThread == null) {
            // never started: there is nothing to drain
            finish();
        }
    }

    @Override
    public void run() {
        try {
            encode();
            while (drain()) {
                // until the end of the stream is written
            }
        } catch (RuntimeException e) {
            Log.e(TAG, "encoding failed:", e);
        } finally {
            finish();
        }
    }

    private void finish() {
        release();
        mMuxer.stop();
        mListener.onStopped(this);
    }

    protected void release() {
        if (mMediaCodec != null) {
            mMediaCodec.release();
            mMediaCodec = null;
        }
    }

    protected void signalEndOfStream(long presentationTimeUs) {
        int index;
        while ((index = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC)) < 0) {
            drain();
        }
        mMediaCodec.queueInputBuffer(index, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }

    /** Writes one output buffer if the codec has one; returns false once the stream has ended. */
    protected boolean drain() {
        int index = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
        if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            mTrackIndex = mMuxer.addTrack(mMediaCodec.getOutputFormat());
            mMuxerStarted = mMuxer.start();
        } else if (index >= 0) {
            ByteBuffer data = mMediaCodec.getOutputBuffer(index);
            // codec config is already in the track's format
            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && mBufferInfo.size > 0 && mMuxerStarted) {
                mMuxer.writeSampleData(mTrackIndex, data, mBufferInfo);
            }
            mMediaCodec.releaseOutputBuffer(index, false);
            return (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == 0;
        }
        return true;
    }
}
