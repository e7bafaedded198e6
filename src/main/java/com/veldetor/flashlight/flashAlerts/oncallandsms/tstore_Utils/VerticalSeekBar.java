/*
 * Swaps width and height in sizing and measuring and rotates the canvas for drawing, so the stock
 * horizontal SeekBar draws along the vertical axis, while touches are mapped to progress here.
 */
package com.veldetor.flashlight.flashAlerts.oncallandsms.tstore_Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar laid out, drawn and dragged vertically, with 0 at the bottom.
 */
public class VerticalSeekBar extends SeekBar {

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The parent gets height as its width, so it lays its track out along the view's vertical
        // side.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Measures with the specs swapped, then swaps the result back, so the view reports its
        // real on-screen size.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.rotate(-90);
        // After the -90 degree rotation, shifting by minus the height brings the rotated drawing
        // back inside the view's bounds.
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled or zero-height bar ignores touches, which also keeps the height out of the
        // divisor below.
        if (!isEnabled() || getHeight() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Distance from the bottom, clamped to 0..height; for example height 200, max 100
                // and touch y 50 give 150 and progress 75.
                float fromBottom = Math.max(0, Math.min(getHeight(), getHeight() - event.getY()));
                setProgress(Math.round(getMax() * fromBottom / getHeight()));
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                return true;
            default:
                return true;
        }
    }
}
