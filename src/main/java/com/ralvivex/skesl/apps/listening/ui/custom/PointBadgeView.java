/*
 * A badge that keeps the aspect ratio of a 236 by 341 reference artwork and draws a centered white
 * point value inside a text band defined in those reference units. onMeasure derives the width
 * from the height, and onDraw scales the band to the actual height on every draw.
 */
package com.ralvivex.skesl.apps.listening.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.ralvivex.skesl.R;

public class PointBadgeView extends View {
    private float width = 236;
    private float height = 341;

    private float textAreaTop = 20;
    private float textAreaHeight = 152;

    private String point = "5";

    public PointBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundResource(R.drawable.ic_point_bg);
        if (this.isInEditMode())
            return;
    }

    /**
     * Only the size of the height spec is used, and the width spec is ignored; a height of 682
     * gives a width of 472.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int sizeWidth = (int)(sizeHeight * 1.0f * width/height);
        setMeasuredDimension(sizeWidth, sizeHeight);

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float baseWidth = getWidth();
        float baseHeight = getHeight();

        // Scales the reference band to the real height. At a height of 682px the band is 304px
        // tall and starts at y 40, so the text centers at y 192.
        float areaHeight = textAreaHeight*baseHeight/height;
        float areaTop = textAreaTop*baseHeight/height;

        float text_size = areaHeight;
        drawText(canvas, point, baseWidth/2, areaTop + areaHeight /2.0f, text_size);
    }


    /**
     * Redraws with the new value; the text is drawn exactly as given.
     */
    public  void setPoint(String point) {
        this.point = point;
        invalidate();
    }

    private void drawText(Canvas canvas, String text, float x, float y, float size) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        // Text size is 55 percent of the band height, which is 167.2px in the example above.
        paint.setTextSize(size * 0.55f);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        paint.setTextAlign(Paint.Align.CENTER);

        paint.setAntiAlias(true);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        Paint t_paint = new Paint();
        t_paint.setColor(Color.BLUE);
        canvas.drawText(text, x, y - 1.0f - (paint.descent() + paint.ascent()) / 2.0f, paint);
    }
}
