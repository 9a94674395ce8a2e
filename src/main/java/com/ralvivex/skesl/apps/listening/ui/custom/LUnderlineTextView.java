/*
 * A TextView that can draw a full-width horizontal line near its bottom edge, after the text, in a
 * chosen color.
 */
package com.ralvivex.skesl.apps.listening.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralvivex.skesl.R;

public class LUnderlineTextView extends TextView {
    boolean willUnderline = false;
    int underlineColor = Color.parseColor("#ff74864d");

    public LUnderlineTextView(Context context) {
        super(context);
    }

    public LUnderlineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The line spans the whole view width, padding included. Its center sits one thickness above
     * the bottom, and the stroke extends half a thickness each way: a height of 40 and a thickness
     * of 4 draw from y 34 to y 38.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);    // Calls the Views onDraw() method
        if (willUnderline) {
            float textWidth = this.getWidth();
            float textHeight = this.getHeight();

            float underlineThickness = getContext().getResources().getDimension(R.dimen._2dp);

            Paint paint = new Paint();
            paint.setColor(underlineColor);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(underlineThickness);

            float startX = 0;
            float startY = textHeight - underlineThickness;
            float stopX = textWidth;
            float stopY = textHeight - underlineThickness;

            canvas.drawLine(startX, startY, stopX, stopY, paint);
        }
    }

    /**
     * Turns the underline on and redraws at once.
     */
    public void setUnderline(int color) {
        willUnderline = true;
        underlineColor = color;

        invalidate();
    }
    /**
     * Redraws only when turning the underline on. Turning it off takes effect at the next redraw
     * triggered elsewhere.
     */
    public void enableUnderline(boolean flag) {
        willUnderline = flag;
        if (willUnderline) {
            invalidate();
        }
    }
}
