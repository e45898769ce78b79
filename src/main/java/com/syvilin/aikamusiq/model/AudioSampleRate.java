/*
 * Lists the audio sample rates on offer, each holding its rate in hertz.
 */
package com.syvilin.aikamusiq.model;

public enum AudioSampleRate {
    HZ_44100(44100);

    private final int sampleRate;

    AudioSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public int getSampleRate() {
        return sampleRate;
    }
}
