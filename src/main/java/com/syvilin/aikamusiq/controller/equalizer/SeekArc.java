/*
 * Draws a dial and turns touches on it into a progress value between 0 and max. onDraw paints a
 * grey 270 degree track with a white arc over it, whose sweep grows with progress/max.
 * onTouchEvent turns each touch into an angle around the view's centre and then into a progress
 * value. setProgress and touches both go through updateProgress, which clamps the value, tells the
 * listener and asks for a redraw. A touch starts with down, which reports start of tracking and
 * also sets progress, then moves, then up or cancel, which report the end.
 */
package com.syvilin.aikamusiq.controller.equalizer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A circular seek bar: a 270 degree dial open at the bottom, turned by touch. The max comes from
 * android:max in the layout. Every change, from setProgress (fromUser false) or from a touch
 * (fromUser true), is passed to the listener.
 */
public class SeekArc extends View {

    public interface OnSeekArcChangeListener {
        void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekArc seekArc);

        void onStopTrackingTouch(SeekArc seekArc);
    }

    /**
     * Canvas angles run clockwise from the positive x axis. 135 is lower left, and 135 + 270 = 405
     * ends at 45, lower right, so the 90 degree gap is centred on the bottom.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private int max;
    private int progress = 0;
    private OnSeekArcChangeListener listener;
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    public SeekArc(Context context) {
        this(context, null);
    }

    public SeekArc(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Index 0 is the one attribute asked for. It gives 100 when the layout sets no
        // android:max, and also for the one-argument constructor, which passes null attrs.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.max});
        max = a.getInt(0, 100);
        a.recycle();
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(8f);
        arcPaint.setColor(Color.GRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(8f);
        progressPaint.setColor(Color.WHITE);
    }

    public void setOnSeekArcChangeListener(OnSeekArcChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(int progress) {
        updateProgress(progress, false);
    }

    private void updateProgress(int value, boolean fromUser) {
        // With max 100, a value of 130 becomes 100 and -5 becomes 0. The listener is called even
        // when the value does not change.
        progress = Math.max(0, Math.min(max, value));
        if (listener != null) {
            listener.onProgressChanged(this, progress, fromUser);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The square is inset by the stroke width so the stroke, which is centred on the path,
        // stays inside the view. For a 200x150 view: size = 150 - 16 = 134, left = 33, top = 8.
        float pad = progressPaint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight()) - 2 * pad;
        float left = (getWidth() - size) / 2, top = (getHeight() - size) / 2;
        arcRect.set(left, top, left + size, top + size);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
        // A progress of 50 out of 100 gives a 135 degree sweep. The max == 0 check avoids a
        // division by zero.
        canvas.drawArc(arcRect, START_ANGLE, max == 0 ? 0 : SWEEP_ANGLE * progress / max, false, progressPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a surrounding ViewPager from taking the drag as a swipe.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // falls through: a tap also moves the dial
            case MotionEvent.ACTION_MOVE:
                // Screen y grows downward, so atan2 gives -180..180 degrees clockwise from 3
                // o'clock, the same convention drawArc uses.
                double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
                // Adding 720 keeps the left side of % positive. Straight up: (-90 - 135 + 720) %
                // 360 = 135, which gives progress round(135 / 270 * 100) = 50 with max 100.
                // Straight down gives 315, which lies in the gap.
                double fromStart = (angle - START_ANGLE + 720) % 360;
                // Touches in the open gap at the bottom leave the dial where it is.
                if (fromStart <= SWEEP_ANGLE) {
                    updateProgress((int) Math.round(fromStart / SWEEP_ANGLE * max), true);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Gives the parent back its right to take the drag.
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
