package com.syvilin.aikamusiq.controller.audiorecorder;

import com.cleveroad.audiovisualization.DbmHandler;

public class VisualizerHandler extends DbmHandler<Float> {

    @Override
    protected void onDataReceivedImpl(Float dbmValue, int samplingRate, float[] bytes, float[] fft) {
        // Scales dBm by 100, then snaps to four levels. For example, 65 becomes 0.65 and maps to
        // 0.6; 50 or less maps to 0.
        Float i=dbmValue/100;

            if (i <= 0.5)
                i = 0f;
            else if (i > 0.5 && i <= .6)
                i = 0.2f;
            else if (i > 0.6 && i <= 0.7)
                i = 0.6f;
            else if (i > 0.7)
                i = 1f;
        // Only the first element of each array is written, and an empty array's error is
        // swallowed.
        try {
            bytes[0] = i;
            fft[0] = i;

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
