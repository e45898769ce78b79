package com.syvilin.aikamusiq.controller.videorecorder.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes what the video and audio encoders produce into one .mp4 under AikaMusiq/Dubsmash on
 * external storage. Each encoder registers itself on construction; the muxer starts once every
 * registered encoder has added its track, and the file is finished when the last one has drained.
 */
public class MediaMuxerWrapper {
    private static final String TAG = "MediaMuxerWrapper";
    private static final String DIR_NAME = "AikaMusiq" + File.separator + "Dubsmash";

    private final String mOutputPath;
    private final MediaMuxer mMuxer;
    private MediaEncoder mVideoEncoder, mAudioEncoder;
    private int mEncoderCount, mStartedCount, mStoppedCount;
    private boolean mIsStarted;

    /**
     * The file is named after the title, made safe for a file name, and the time, e.g.
     * "My Song_20240131_154500.mp4".
     */
    public MediaMuxerWrapper(String ext, String title) throws IOException {
        File dir = new File(Environment.getExternalStorageDirectory(), DIR_NAME);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        String time = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        mOutputPath = new File(dir, safeFileName(title) + "_" + time + ext).getPath();
        mMuxer = new MediaMuxer(mOutputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    /** Replaces the characters a file name can't hold; an empty title becomes "Recording". */
    static String safeFileName(String title) {
        String name = title == null ? "" : title.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_").trim();
        return name.isEmpty() ? "Recording" : name;
    }

    public String getOutputPath() {
        return mOutputPath;
    }

    public void prepare() throws IOException {
        if (mVideoEncoder != null) {
            mVideoEncoder.prepare();
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.prepare();
        }
    }

    public void startRecording() {
        if (mVideoEncoder != null) {
            mVideoEncoder.startRecording();
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.startRecording();
        }
    }

    /** Asks the encoders to stop and returns at once; they finish the file as they drain. */
    public void stopRecording() {
        if (mVideoEncoder != null) {
            mVideoEncoder.stopRecording();
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.stopRecording();
        }
    }

    void addEncoder(MediaEncoder encoder) {
        if (encoder instanceof MediaVideoEncoder) {
            mVideoEncoder = encoder;
        } else {
            mAudioEncoder = encoder;
        }
        mEncoderCount = (mVideoEncoder != null ? 1 : 0) + (mAudioEncoder != null ? 1 : 0);
    }

    /** Only before the muxer starts. */
    void setOrientationHint(int degrees) {
        mMuxer.setOrientationHint(degrees);
    }

    synchronized int addTrack(MediaFormat format) {
        return mMuxer.addTrack(format);
    }

    /**
     * Called by each encoder once its track is added. Waits until every encoder has its track and
     * returns true once the muxer runs, or false when another encoder ended without one.
     */
    synchronized boolean start() {
        if (++mStartedCount == mEncoderCount) {
            mMuxer.start();
            mIsStarted = true;
            notifyAll();
        }
        while (!mIsStarted && mStoppedCount == 0) {
            try {
                wait(100);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return mIsStarted;
    }

    synchronized void writeSampleData(int track, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (mIsStarted) {
            mMuxer.writeSampleData(track, data, info);
        }
    }

    /** Called by each encoder when it has drained; the last one finishes the file. */
    synchronized void stop() {
        if (++mStoppedCount == mEncoderCount) {
            try {
                if (mIsStarted) {
                    mMuxer.stop();
                }
            } catch (RuntimeException e) {
                Log.e(TAG, "stop:", e);
            }
            mIsStarted = false;
            mMuxer.release();
        }
        notifyAll();
    }
}
