package mbus.fastbattery.masterdoctor.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A determinate progress wheel: a faint rim with a bar that grows one degree per
 * incrementProgress, so 360 calls make a full turn. incrementProgress may be called from any
 * thread.
 */
public class ProgressWheel extends View {

    private static final int FULL_TURN = 360;

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final float barWidth;

    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;

    /**
     * Volatile because incrementProgress may write these off the UI thread while onDraw reads them
     * on it.
     */
    private volatile int progress;
    private volatile boolean running;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressWheel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        barWidth = 6 * context.getResources().getDisplayMetrics().density;
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(barWidth);
        rimPaint.setColor(0x33FFFFFF);
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(barWidth);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(0xFFFFFFFF);
    }

    /**
     * Advances the bar by one degree; safe off the UI thread.
     */
    public synchronized void incrementProgress() {
        // Counting also turns the bar on, so start is not needed before the first increment.
        running = true;
        // The count is not capped here. onDraw limits the sweep to 360, so a 400th call still
        // shows one full circle.
        progress++;
        // postInvalidate rather than invalidate, since the caller may be off the UI thread.
        postInvalidate();
    }

    /**
     * Empties the wheel and stops it.
     */
    public synchronized void resetCount() {
        progress = 0;
        running = false;
        postInvalidate();
    }

    /**
     * Starts showing the bar from the current count.
     */
    public void start() {
        running = true;
        postInvalidate();
    }

    /**
     * Space between the view's edges and the wheel, in pixels.
     */
    public void setPaddings(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        // This uses invalidate, so setPaddings must be called on the UI thread.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - paddingLeft - paddingRight;
        float height = getHeight() - paddingTop - paddingBottom;
        // Half the stroke lies outside the arc on each side, so taking barWidth off keeps it
        // inside the padded area. Example: a 100 px area with a 6 px bar gives a 94 px diameter.
        float diameter = Math.min(width, height) - barWidth;
        // A view too small for the stroke draws nothing, not even the rim.
        if (diameter <= 0) {
            return;
        }
        float left = paddingLeft + (width - diameter) / 2;
        float top = paddingTop + (height - diameter) / 2;
        bounds.set(left, top, left + diameter, top + diameter);
        canvas.drawArc(bounds, 0, 360, false, rimPaint);
        if (running) {
            // The sweep starts at -90 degrees, the top of the circle, and grows clockwise.
            canvas.drawArc(bounds, -90, Math.min(progress, FULL_TURN), false, barPaint);
        }
    }
}
