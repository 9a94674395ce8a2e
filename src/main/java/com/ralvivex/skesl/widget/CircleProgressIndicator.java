package com.ralvivex.skesl.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress ring drawn as a full grey track with a coloured arc over it, starting at the
 * top and moving clockwise. The view forces itself square using the offered width. setProgress
 * clamps the value to 0..1 and triggers a redraw.
 */
public class CircleProgressIndicator extends View {

    private float progress = 0.7f; // 0..1f
    private int fgColor = Color.parseColor("#ff006ac4");
    private int bgColor = Color.parseColor("#ffaaaaaa");
    private float mDensity;

    public CircleProgressIndicator(Context context) {
        super(context);
        init(context);
    }

    public CircleProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircleProgressIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first call satisfies the superclass; the second remeasures with the offered width as
        // an exact size for both axes, so the height always equals the width, whatever height was
        // offered.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int d = MeasureSpec.getSize(widthMeasureSpec);
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(d, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(d, MeasureSpec.EXACTLY));
    }

    public void init(Context context) {
        mDensity = context.getResources().getDisplayMetrics().density;
        // Overrides the 0.7 field initializer, so a new ring starts empty.
        progress = 0;
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(1, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int smaller = width > height ? height : width;

        if (width == 0 || height == 0) {
            return;
        }

        // The stroke is one twentieth of the width, for example 10px for a 200px view.
        final float strokeWidth = (float) width / 20;

        // The radius is inset by 1px plus half the stroke so the stroke stays inside the view: a
        // 200px view with a 10px stroke gives 100 - 1 - 5 = 94.
        final float radius = (float)smaller/2f - 1 - strokeWidth/2f;
        // Integer division of the size halves rounds odd sizes down by half a pixel.
        RectF rect = new RectF(getWidth() / 2 - radius, getHeight() / 2 - radius,
                getWidth() / 2 + radius, getHeight() / 2 + radius);

        Paint bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(bgColor);
        bgPaint.setStrokeWidth(strokeWidth);
        bgPaint.setStyle(Paint.Style.STROKE);

        Paint fgPaint = new Paint();
        fgPaint.setAntiAlias(true);
        fgPaint.setColor(fgColor);
        fgPaint.setStrokeWidth(strokeWidth);
        fgPaint.setStyle(Paint.Style.STROKE);

        // An angle of 270 points to twelve o'clock and sweeps run clockwise, so a progress of 0.25
        // ends at three o'clock.
        canvas.drawArc(rect, 270, 360, false, bgPaint);
        canvas.drawArc(rect, 270, progress*360, false, fgPaint);
    }
}
