package com.syvilin.aikamusiq.controller.servicemodule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Three bars shown on the playing song's row: they rise and fall while animateBars() runs and
 * stand still after stopBars().
 */
public class EqualizerAnimateView extends View {
    private static final int BARS = 3;
    private static final long FRAME_MS = 120;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean animating = false;
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            invalidate();
            if (animating) {
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public EqualizerAnimateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#2196F3"));
    }

    public void animateBars() {
        if (!animating) {
            animating = true;
            removeCallbacks(frame);
            post(frame);
        }
    }

    public void stopBars() {
        animating = false;
        removeCallbacks(frame);
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The row is off screen: the next bind starts the bars again.
        stopBars();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() / (float) (BARS * 2 - 1);
        float height = getHeight();
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < BARS; i++) {
            // Still bars stand at different heights; moving ones follow a wave, each out of step.
            double level = animating ? 0.55 + 0.45 * Math.sin(now / 150.0 + i * 2.1) : 0.3 + 0.2 * i;
            float left = i * 2 * width;
            canvas.drawRect(left, (float) (height * (1 - level)), left + width, height, paint);
        }
    }
}
