/*
 * Text view that draws the normal text and, when enabled, one straight underline of a chosen color
 * along its bottom edge; setUnderline turns it on with a color, and enableUnderline toggles it.
 */
package com.ralvivex.skesl.apps.grammar.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralvivex.skesl.R;

public class GUnderlineTextView extends TextView {
	boolean willUnderline = false;
	int underlineColor = Color.parseColor("#ff74864d");
	
	public GUnderlineTextView(Context context, AttributeSet attr)
	{
		super(context, attr);
	}
	
	public GUnderlineTextView(Context context)
	{
		super(context);
	}
	
	
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(willUnderline)
		{
			float w = getWidth();
			float h = getHeight();
			float thickness = getContext().getResources().getDimension(R.dimen._1dp);
						
			Paint paint = new Paint();
			paint.setColor(underlineColor);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(thickness);
			
			// The line is drawn one thickness (_1dp) above the bottom so the stroke stays within
			// the view.
			canvas.drawLine(0, h - thickness, w, h - thickness, paint);
		}		
	}
	
	public void setUnderline(int color)
	{
		// enable underline
		willUnderline = true;
		underlineColor = color;
		// draw underline
		invalidate();
	}
	
	/**
	 * Turning the underline off skips invalidate, so the line disappears only at the next redraw.
	 */
	public void enableUnderline(boolean willUnderline)
	{
		this.willUnderline = willUnderline;
		
		if(this.willUnderline)
			invalidate();
	}
}
