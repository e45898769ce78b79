/*
 * Turns each dBm reading into one of four fixed levels for the audio visualization.
 */
package com.syvilin.aikamusiq.controller.audiorecorder;

import com.cleveroad.audiovisualization.DbmHandler;

public class VisualizerHandler extends DbmHandler<Float> {

    @Override
    protected void onDataReceivedImpl(Float dbmValue, int layersCount, float[] dbmValues, float[] ampValues) {
        Float level=dbmValue/100;

            // Reading 65 gives 0.65, which falls in (0.6, 0.7] and becomes 0.6; anything at or
            // below 0.5 becomes 0.
            if (level <= 0.5)
                level = 0f;
            else if (level > 0.5 && level <= .6)
                level = 0.2f;
            else if (level > 0.6 && level <= 0.7)
                level = 0.6f;
            else if (level > 0.7)
                level = 1f;
        try {
            // Only index 0 of each array is written; an exception such as an empty array's is
            // caught and ignored.
            dbmValues[0] = level;
            ampValues[0] = level;

        } catch (Exception e) {

        }


    }

    public void stop() {
        try {
            calmDownAndStopRendering();

        } catch (Exception e) {

        }
    }
}
