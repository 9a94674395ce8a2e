/*
 * Draws a quiz score as realPoint / fullPoint on top of a background picked by score band.
 * onMeasure keeps the 600 by 700 design aspect ratio. onDraw scales text positions and size from
 * that grid to the actual view. setPoint stores the scores, swaps the background and triggers a
 * redraw.
 */
package com.ralvivex.skesl.apps.beginner.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.ralvivex.skesl.R;

public class Quiz1ResultView extends View {

	private float width = 600;
	private float height = 700;
	private float imgtop = 175;
	private float imgleft = 200;
	private float imgbottom = 300;

	/**
	 * Horizontal centres of the earned score (267), the slash (299) and the total (328), in design
	 * units.
	 */
	private float textAreaLeft1 = 267;
	private float textAreaLeft2 = 328;
	private float textAreaTop = 536;
	private float textAreaCenter = 299;
	private float textAreaHeight = 40;
	
	private int fullPointColor = Color.parseColor("#FFFFFFFF");
	private int realPointColor = Color.parseColor("#FFFFFFFF");
	
	private Typeface tf = null;
	private double fullPoint = 10;
	private double realPoint = 9;

	public Quiz1ResultView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundResource(R.drawable.quiz_great_bg);
        setClickable(true);
        if(isInEditMode())
            return;
    }
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		int w = MeasureSpec.getSize(widthMeasureSpec);
		// Height follows width at 700/600; a 480 px width gives (int)(480 * 700 / 600) = 560.
		int h = (int)(w*1.0f*height/width);
		setMeasuredDimension(w, h);
		
		
	}

	@Override
	public void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		float viewWidth = getWidth();
		float viewHeight = getHeight();

		// At a 560 px height the font is 40 * 560 / 700 = 32 px.
		float fontSize = textAreaHeight * viewHeight/height;
		float top = textAreaTop*viewHeight/height;
		float leftFull = textAreaLeft2 * viewWidth / width;
		float leftReal = textAreaLeft1 * viewWidth / width;
		float leftCenter = textAreaCenter * viewWidth / width;
		
		
		// Scores are truncated to whole numbers, so 8.7 shows as 8.
		drawText(canvas, String.format("%d", (int)realPoint), leftReal, top, fontSize, realPointColor);
		drawText(canvas, "/", leftCenter, top, fontSize, realPointColor);
		drawText(canvas, String.format("%d", (int)fullPoint), leftFull, top, fontSize, fullPointColor);
	}


	public void setPoint(double fullPoint, double realPoint){
		this.fullPoint = fullPoint;
		this.realPoint = realPoint;
		
		// Bands use realPoint alone: below 5 is keep trying, 5 up to under 9 is good, and 9 and up
		// is great; negatives also get keep trying.
		if(realPoint >=0 && realPoint < 5)
			setBackgroundResource(R.drawable.quiz_keep_trying_bg);
		else if(realPoint >= 5 && realPoint < 9)
			setBackgroundResource(R.drawable.quiz_good_bg);
		else if(realPoint>=9)
			setBackgroundResource(R.drawable.quiz_great_bg);
		else
			setBackgroundResource(R.drawable.quiz_keep_trying_bg);
		invalidate();
	}
	
	private void drawText(Canvas canvas, String text, float x, float y, float fontSize, int textColor) {

		Paint paint = new Paint();
		paint.setColor(textColor);
		paint.setTextSize(fontSize);
		// The typeface is fetched once and cached in tf for later draws.
		if(tf == null)
			tf = FontCache.getTypefaceNotoSans_Bold(getContext());
		if(tf != null)
			paint.setTypeface(tf);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setAntiAlias(true);
		Rect textBound = new Rect();
		paint.getTextBounds(text, 0, text.length(), textBound);
		// Subtracting half of ascent plus descent centres the glyphs vertically on y.
		canvas.drawText(text, x, y-(paint.descent()+paint.ascent())/2, paint);

	}
}
