/*
 * Pill-shaped horizontal bar that fills from the left in proportion to a 0..1 progress value. The
 * fill is drawn as two closed paths, the upper half and the lower half of the filled region, each
 * in its own colour. Both paths start on the horizontal centre line at the left edge and trace the
 * outline of a capsule cut off at the fill width. A 1px margin is kept on the left, right and
 * bottom edges. setProgress clamps the value and invalidates, so onDraw recomputes both paths on
 * every change.
 */
package com.ralvivex.skesl.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class AlphaProgressIndicator extends View {

    private float progress = 0.5f; // 0..1f
    private float mDensity;

    public AlphaProgressIndicator(Context context) {
        super(context);
        init(context);
    }

    public AlphaProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AlphaProgressIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Resets progress to 0.5 after the field initializer has run; the density is stored but not
     * used in drawing.
     */
    public void init(Context context) {
        mDensity = context.getResources().getDisplayMetrics().density;
        progress = 0.5f;
    }

    /**
     * Values outside 0..1 are clamped, so 1.7 becomes 1 and -0.2 becomes 0.
     */
    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(1, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Two pixels are subtracted for the 1px margins on either side; the radius is half the
        // height, which gives fully rounded ends.
        final float width = getWidth() - 2;
        final float height = getHeight();
        final float radius = height / 2f;

        // Returns early before the view has been laid out, since nothing can be drawn yet.
        if (width == 0 || height == 0) {
            return;
        }

        final float arcWidth = width*progress;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x00000000);
        RectF rectf = new RectF(1, 0, width - 1, height - 1);
        canvas.drawRoundRect(rectf, radius, radius, paint);


        // path traces the upper half and path1 the mirrored lower half; both begin at the left end
        // of the centre line and run right to the fill width.
        Path path = new Path();
        Path path1 = new Path();
        path.moveTo(1, radius-1);
        path.lineTo(arcWidth - 1, radius-1);

        path1.moveTo(1, radius-1);
        path1.lineTo(arcWidth - 1, radius-1);

        // cornerRadius is in fact the full height, which is the diameter of each end cap oval.
        float cornerRadius = (float)radius*2.0f;

        // When the fill is at least one cap wide, each half is a quarter arc at the right end, a
        // straight edge, and a quarter arc at the left end.
        if (arcWidth >= cornerRadius) {
            path.arcTo(new RectF(arcWidth - cornerRadius - 1, 0, arcWidth - 1, height - 1), 0, -90);
            path.lineTo(radius + 1, 0);
            path.arcTo(new RectF(1, 0, cornerRadius - 1, height - 1), -90, -90);

            path1.arcTo(new RectF(arcWidth - cornerRadius - 1, 0, arcWidth - 1, height - 1), 0, 90);
            path1.lineTo(radius + 1, height - 1);
            path1.arcTo(new RectF(1, 0, cornerRadius - 1, height - 1), 90, 90);
        } else {

            // For a narrower fill the right and left cap circles overlap, and rad is the
            // half-angle where they cross, found from acos of the centre offset over the radius;
            // for example height 40 (radius 20) and arcWidth 20 give acos(10/20), which is 60
            // degrees.
            float rad = (float)Math.abs(Math.acos(((double)(radius - arcWidth / 2f))/ (double)radius));
            RectF oval_right = new RectF(arcWidth - cornerRadius - 1, 0, arcWidth - 1, height - 1);
            // Sweeping by a negative angle turns counterclockwise from the rightmost point up to
            // the crossing; the left arc then runs from 180 plus the same angle back to 180.
            path.arcTo(oval_right, 0, -rad * 180 / (float)Math.PI);

            RectF oval_left = new RectF(1, 0, cornerRadius - 1, height - 1);
            path.arcTo(oval_left, 180 + rad * 180 / (float)Math.PI, -rad * 180 / (float)Math.PI);

            // The same arcs with positive sweeps give the lower half of the lens.
            path1.arcTo(oval_right, 0, rad * 180 / (float)Math.PI);
            path1.arcTo(oval_left, 180 - rad * 180 / (float)Math.PI, rad * 180 / (float)Math.PI);

        }



        // Closing each path joins the left cap back to the starting point on the centre line.
        path.close();
        path1.close();

        // The upper and lower halves use different colours, drawn in that order.
        Paint filledPaint = new Paint();
        filledPaint.setColor(Color.parseColor("#883364c5"));
        filledPaint.setStyle(Paint.Style.FILL);
        filledPaint.setAntiAlias(true);
        canvas.drawPath(path, filledPaint);

        Paint filledPaint1 = new Paint();
        filledPaint1.setColor(Color.parseColor("#880a44b9"));
        filledPaint1.setStyle(Paint.Style.FILL);
        filledPaint1.setAntiAlias(true);
        canvas.drawPath(path1, filledPaint1);
    }
}
