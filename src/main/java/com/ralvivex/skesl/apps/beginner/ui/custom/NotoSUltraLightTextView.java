/*
 * Sets the Noto Sans ultra-light typeface from FontCache as soon as the TextView is built, through
 * each of its three constructors, so inflated and coded instances match.
 */
package com.ralvivex.skesl.apps.beginner.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class NotoSUltraLightTextView extends TextView {

	public NotoSUltraLightTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
	
	public NotoSUltraLightTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NotoSUltraLightTextView(Context context) {
        super(context);
        init();
    }
    
    private void init() {
    	setTypeface(FontCache.getTypefaceNotoSans_UltraLight(getContext()));
    }
}
