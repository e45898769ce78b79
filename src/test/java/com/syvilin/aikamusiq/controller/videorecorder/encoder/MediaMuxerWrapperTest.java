package com.syvilin.aikamusiq.controller.videorecorder.encoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaMuxerWrapperTest {

    @Test
    public void recordingFillsAFileNamedAfterTheTitle() throws Exception {
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(4608, 4608, (in, out) -> out.put(in)));
        MediaMuxerWrapper muxer = new MediaMuxerWrapper(".mp4", "Dil: Se/Re?");
        File file = new File(muxer.getOutputPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "AikaMusiq/Dubsmash"), file.getParentFile());
        assertTrue(file.getName(), file.getName().matches("Dil_ Se_Re__\\d{8}_\\d{6}\\.mp4"));

        final CountDownLatch stopped = new CountDownLatch(2);
        MediaEncoder.MediaEncoderListener listener = new MediaEncoder.MediaEncoderListener() {
            @Override
            public void onPrepared(MediaEncoder encoder) {
            }

            @Override
            public void onStopped(MediaEncoder encoder) {
                stopped.countDown();
            }
        };
        MediaVideoEncoder video = new MediaVideoEncoder(muxer, listener, 64, 48);
        new MediaAudioEncoder(muxer, listener);
        muxer.prepare();
        muxer.startRecording();
        for (int i = 0; i < 10; i++) {
            video.frameAvailable(new byte[64 * 48 * 3 / 2]);
            Thread.sleep(20);
        }
        muxer.stopRecording();
        assertTrue(stopped.await(5, TimeUnit.SECONDS));
        assertTrue(file.length() > 0);
    }
}
