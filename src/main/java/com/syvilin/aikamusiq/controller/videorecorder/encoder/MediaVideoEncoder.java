package com.syvilin.aikamusiq.controller.videorecorder.encoder;

import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * H.264 from the camera's NV21 preview frames, which CameraGLView hands over while this encoder
 * is set on it.
 */
public class MediaVideoEncoder extends MediaEncoder {
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
    private static final int FRAME_RATE = 25;
    private static final float BITS_PER_PIXEL = 0.2f;

    private final int mWidth, mHeight;
    private final Object mInputLock = new Object();

    public MediaVideoEncoder(MediaMuxerWrapper muxer, MediaEncoderListener listener, int width, int height) {
        super(muxer, listener);
        mWidth = width;
        mHeight = height;
    }

    @Override
    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
        format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (BITS_PER_PIXEL * FRAME_RATE * mWidth * mHeight));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        mMediaCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mListener.onPrepared(this);
    }

    /** How players must turn the frames to show them upright; only before recording starts. */
    public void setOrientationHint(int degrees) {
        mMuxer.setOrientationHint(degrees);
    }

    /**
     * Encodes one NV21 frame of this encoder's size, stamped with the time it arrived. A frame
     * of another size, or one that finds the encoder busy, is skipped.
     */
    public void frameAvailable(byte[] nv21) {
        int frameSize = mWidth * mHeight * 3 / 2;
        synchronized (mInputLock) {
            if (!mIsCapturing || nv21.length != frameSize) {
                return;
            }
            int index = mMediaCodec.dequeueInputBuffer(0);
            if (index < 0) {
                return;
            }
            Image image = mMediaCodec.getInputImage(index);
            if (image != null) {
                copyNv21(nv21, image);
            } else {
                // a codec that gives no Image takes the bytes as they are
                ByteBuffer buffer = mMediaCodec.getInputBuffer(index);
                buffer.clear();
                buffer.put(nv21, 0, frameSize);
            }
            mMediaCodec.queueInputBuffer(index, 0, frameSize, System.nanoTime() / 1000, 0);
        }
    }

    /** Copies the luma rows, then the interleaved V/U samples into the image's U and V planes. */
    private void copyNv21(byte[] nv21, Image image) {
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer y = planes[0].getBuffer();
        for (int row = 0; row < mHeight; row++) {
            y.position(row * planes[0].getRowStride());
            y.put(nv21, row * mWidth, mWidth);
        }
        ByteBuffer u = planes[1].getBuffer(), v = planes[2].getBuffer();
        for (int row = 0; row < mHeight / 2; row++) {
            for (int col = 0; col < mWidth / 2; col++) {
                int src = mWidth * mHeight + row * mWidth + col * 2;
                v.put(row * planes[2].getRowStride() + col * planes[2].getPixelStride(), nv21[src]);
                u.put(row * planes[1].getRowStride() + col * planes[1].getPixelStride(), nv21[src + 1]);
            }
        }
    }

    @Override
    void encode() {
        while (mIsCapturing) {
            drain();
        }
        synchronized (mInputLock) {
            signalEndOfStream(System.nanoTime() / 1000);
        }
    }
}
