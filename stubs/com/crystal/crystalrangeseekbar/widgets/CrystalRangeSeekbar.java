// Stand-in for the two-thumb range bar library (library not served): a bar from 0 to a maximum with
// a start and an end thumb; a touch drags the nearer thumb, and every change goes to the
// RangeChangeListener as whole numbers.
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.RangeChangeListener;

public class CrystalRangeSeekbar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float thumbRadius;
    private RangeChangeListener listener;
    private float maxValue = 100;
    // Start positions set by setMinStartValue / setMaxStartValue, applied by apply().
    private float minStartValue;
    private float maxStartValue = 100;
    private float selectedMin;
    private float selectedMax = 100;
    private boolean draggingMin;

    public CrystalRangeSeekbar(Context context) {
        this(context, null);
    }

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbRadius = 10 * context.getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(thumbRadius / 3);
    }

    public void setOnRangeSeekbarChangeListener(RangeChangeListener listener) {
        this.listener = listener;
    }

    /** Sets the maximum value. */
    public void setMaxValue(long max) {
        maxValue = max;
    }

    /** Sets the start thumb's value, applied by apply(). */
    public void setMinStartValue(float value) {
        minStartValue = value;
    }

    /** Sets the end thumb's value, applied by apply(). */
    public void setMaxStartValue(float value) {
        maxStartValue = value;
    }

    /** Moves the thumbs to the values set and tells the listener. */
    public void apply() {
        selectedMin = Math.max(0, Math.min(minStartValue, maxValue));
        selectedMax = Math.max(selectedMin, Math.min(maxStartValue, maxValue));
        invalidate();
        notifyListener();
    }

    private void notifyListener() {
        if (listener != null) {
            listener.onRangeChanged(Math.round(selectedMin), Math.round(selectedMax));
        }
    }

    private float left() {
        return getPaddingLeft() + thumbRadius;
    }

    private float trackWidth() {
        return getWidth() - getPaddingRight() - thumbRadius - left();
    }

    private float valueToX(float value) {
        return left() + (maxValue == 0 ? 0 : value / maxValue * trackWidth());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (3 * thumbRadius) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float minX = valueToX(selectedMin);
        float maxX = valueToX(selectedMax);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(left(), y, left() + trackWidth(), y, paint);
        paint.setColor(Color.rgb(0x21, 0x96, 0xF3));
        canvas.drawLine(minX, y, maxX, y, paint);
        canvas.drawCircle(minX, y, thumbRadius, paint);
        canvas.drawCircle(maxX, y, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (trackWidth() <= 0) {
            return false;
        }
        float value = Math.max(0, Math.min(maxValue, (event.getX() - left()) / trackWidth() * maxValue));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The nearer thumb is taken; when both sit on one spot, the side of the touch decides.
                float toMin = Math.abs(value - selectedMin);
                float toMax = Math.abs(value - selectedMax);
                draggingMin = toMin < toMax || (toMin == toMax && value < selectedMin);
                // fall through: the thumb jumps to the touch
            case MotionEvent.ACTION_MOVE:
                if (draggingMin) {
                    selectedMin = Math.min(value, selectedMax);
                } else {
                    selectedMax = Math.max(value, selectedMin);
                }
                invalidate();
                notifyListener();
                return true;
            default:
                return true;
        }
    }
}
