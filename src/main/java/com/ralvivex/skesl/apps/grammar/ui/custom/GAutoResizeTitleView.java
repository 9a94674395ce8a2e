/*
 * Fits a one-line title to its width. The size set in XML is taken as the maximum. Each layout
 * pass measures the text on a copy of the paint and steps down 1px at a time until it fits. Each
 * text change resets to the maximum so the next layout fits the new text afresh.
 */
package com.ralvivex.skesl.apps.grammar.ui.custom;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * One-line title whose text size shrinks until the text fits the view's width.
 */
public class GAutoResizeTitleView extends TextView {
    private final float mMaxSize;

    public GAutoResizeTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The size from XML attributes, in pixels, becomes the upper bound for every fit.
        mMaxSize = getTextSize();
        setSingleLine(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Width left after compound padding, which includes space for any drawables.
        int avail = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Skips passes before the view has a real width.
        if (avail <= 0) return;
        // A copy, so trial sizes never touch the paint used for drawing.
        Paint paint = new Paint(getPaint());
        float size = mMaxSize;
        paint.setTextSize(size);
        String text = getText().toString();
        // For example, a 40px maximum with text 300px wide and 240px available shrinks to about
        // 32px. The size never goes below 1px.
        while (size > 1 && paint.measureText(text) > avail) {
            size -= 1;
            paint.setTextSize(size);
        }
        // setTextSize asks for a new layout, so calling it only on change stops the layout passes
        // from repeating.
        if (size != getTextSize()) setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // TextView's constructor sets text before mMaxSize is assigned, so it is still 0 then; the
        // guard skips that call.
        if (mMaxSize > 0) {
            // Resetting the size triggers a layout, where onLayout fits the new text again.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, mMaxSize);
        }
    }
}
