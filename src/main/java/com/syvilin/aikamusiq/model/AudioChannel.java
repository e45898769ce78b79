/*
 * Maps each channel value to an AudioFormat input channel mask. Any value other than MONO yields
 * CHANNEL_IN_STEREO.
 */
package com.syvilin.aikamusiq.model;

import android.media.AudioFormat;

public enum AudioChannel {
    STEREO, MONO;

    public int getChannel() {
        switch (this) {
            case MONO:
                return AudioFormat.CHANNEL_IN_MONO;
            default:
                return AudioFormat.CHANNEL_IN_STEREO;
        }
    }
}
