/*
 * Draws the waveform capture passed to updateVisualizer as white connected segments, spread evenly
 * across the width and centred on the vertical middle.
 */
package com.syvilin.aikamusiq.controller.settingsmodule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Draws the latest waveform capture of a Visualizer as a line across the view.
 */
public class VisualizerView extends View {

    private byte[] mBytes;
    private float[] mPoints;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VisualizerView(Context context) {
        super(context);
        mPaint.setStrokeWidth(2f);
        mPaint.setColor(Color.WHITE);
    }

    /**
     * Takes 8-bit unsigned samples, 128 being silence, and redraws.
     */
    public void updateVisualizer(byte[] waveform) {
        mBytes = waveform;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fewer than two samples give no segment to draw.
        if (mBytes == null || mBytes.length < 2) {
            return;
        }
        // The point array is kept between frames and reallocated only when a longer capture needs
        // more room.
        if (mPoints == null || mPoints.length < (mBytes.length - 1) * 4) {
            mPoints = new float[(mBytes.length - 1) * 4];
        }
        float mid = getHeight() / 2f;
        for (int i = 0; i < mBytes.length - 1; i++) {
            mPoints[i * 4] = getWidth() * i / (float) (mBytes.length - 1);
            // Adding 128 and casting back to byte recentres the unsigned sample. Silence 128 is
            // stored as -128 and becomes 0, which lands on mid. Unsigned 255 becomes 127, just
            // above the bottom. Unsigned 0 wraps to -128, which gives y = 0 at the top.
            mPoints[i * 4 + 1] = mid + (byte) (mBytes[i] + 128) * mid / 128;
            mPoints[i * 4 + 2] = getWidth() * (i + 1) / (float) (mBytes.length - 1);
            mPoints[i * 4 + 3] = mid + (byte) (mBytes[i + 1] + 128) * mid / 128;
        }
        canvas.drawLines(mPoints, 0, (mBytes.length - 1) * 4, mPaint);
    }
}
