/*
 * Horizontal bar that fills a fraction of the view's width with a translucent blue and redraws
 * whenever the progress value changes.
 */
package com.ralvivex.skesl.apps.beginner.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class RectangleProgressIndicator extends View {

    private float progress = 0;
    private float mDensity;

    public RectangleProgressIndicator(Context context) {
        super(context);
        init(context);
    }

    public RectangleProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RectangleProgressIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    public void setProgress(float r) {
        // Clamps the value to 0..1, e.g. 1.4 becomes 1 and -0.2 becomes 0, then requests a redraw.
        this.progress = Math.max(0.f, Math.min(1.f, r));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Leaves one pixel at each side; e.g. a width of 202 gives w = 200, and progress 0.5 draws
        // the fill from x = 1 to 99.
        float w = getWidth()-2;
        float h = getHeight();
        if (w == 0 || h == 0)
            return;
        float progressWidth = progress * w;

        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setStyle(Paint.Style.FILL);
        // The backdrop is painted fully transparent, so only the fill is visible.
        p.setColor(Color.TRANSPARENT);

        RectF backRect = new RectF(1, 0, w-1, h-1);
        canvas.drawRect(backRect, p);

        p = new Paint();
        p.setColor(Color.parseColor("#883364c5"));
        p.setStyle(Paint.Style.FILL);
        p.setAntiAlias(true);

        canvas.drawRect(1, 0, progressWidth-1, h-1, p);

    }
}
