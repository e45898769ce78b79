package com.syvilin.aikamusiq.controller.audiorecorder;

import com.syvilin.aikamusiq.model.AudioChannel;
import com.syvilin.aikamusiq.model.AudioSampleRate;
import com.syvilin.aikamusiq.model.AudioSource;

import omrecorder.MicSource;

public class Util {

    /**
     * The microphone settings a recorder pulls its samples with.
     */
    public static MicSource getMic(AudioSource source, AudioChannel channel, AudioSampleRate sampleRate) {
        return new MicSource(source.getSource(), channel.getChannel(), sampleRate.getSampleRate());
    }

    /**
     * Elapsed time as hours, minutes and seconds; for example, 3723 gives "01:02:03".
     */
    public static String formatSeconds(int seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }
}
