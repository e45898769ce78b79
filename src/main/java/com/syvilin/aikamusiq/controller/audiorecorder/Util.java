package com.syvilin.aikamusiq.controller.audiorecorder;

import com.syvilin.aikamusiq.model.AudioChannel;
import com.syvilin.aikamusiq.model.AudioSampleRate;
import com.syvilin.aikamusiq.model.AudioSource;

import java.util.Locale;

import omrecorder.MicSource;

public class Util {

    /**
     * The microphone settings a recorder pulls its samples with.
     */
    public static MicSource getMic(AudioSource source, AudioChannel channel, AudioSampleRate sampleRate) {
        return new MicSource(source.getSource(), channel.getChannel(), sampleRate.getSampleRate());
    }

    /** Elapsed seconds as minutes and seconds, e.g. 75 gives "01:15". */
    public static String formatSeconds(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
