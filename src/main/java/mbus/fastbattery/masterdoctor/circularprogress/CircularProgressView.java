/*
 * Draws a 270-degree arc centred in the largest square that fits inside the padding, and rotates
 * it on each draw by an angle read from the shared animation clock, so every instance on screen
 * turns in step. The colour starts as the theme accent and can be changed with setColor.
 */
package mbus.fastbattery.masterdoctor.circularprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import mbus.fastbattery.masterdoctor.util.ThemeColors;

/**
 * An indeterminate spinner: an open arc that turns while the view is drawn. Each frame asks for
 * the next one, so the turning stops by itself once the view is hidden or detached.
 */
public class CircularProgressView extends View {

    /** Milliseconds for one full turn. */
    private static final long TURN_DURATION = 1200;
    private static final float SWEEP = 270;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final float strokeWidth;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Three density-independent pixels, e.g. 6 px on a density-2 screen.
        strokeWidth = 3 * context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(ThemeColors.accentColor);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Shrinking by the stroke width keeps the outer half of the stroke inside the view.
        float diameter = Math.min(width, height) - strokeWidth;
        if (diameter <= 0) {
            return;
        }
        float left = getPaddingLeft() + (width - diameter) / 2;
        float top = getPaddingTop() + (height - diameter) / 2;
        bounds.set(left, top, left + diameter, top + diameter);
        long time = AnimationUtils.currentAnimationTimeMillis();
        // Position within one turn as degrees, e.g. 1500 ms is 300 ms into a turn, which gives 90
        // degrees.
        float angle = (time % TURN_DURATION) * 360f / TURN_DURATION;
        // Canvas puts 0 degrees at three o'clock, so subtracting 90 starts the arc at twelve
        // o'clock when angle is 0.
        canvas.drawArc(bounds, angle - 90, SWEEP, false, paint);
        postInvalidateOnAnimation();
    }
}
