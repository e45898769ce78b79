/*
 * Maps each source value to a MediaRecorder audio source. Any value other than CAMCORDER yields
 * the MIC source.
 */
package com.syvilin.aikamusiq.model;

import android.media.MediaRecorder;

public enum AudioSource {
    MIC, CAMCORDER;

    public int getSource() {
        switch (this) {
            case CAMCORDER:
                return MediaRecorder.AudioSource.CAMCORDER;
            default:
                return MediaRecorder.AudioSource.MIC;
        }
    }
}
