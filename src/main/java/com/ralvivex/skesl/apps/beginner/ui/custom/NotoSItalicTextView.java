/*
 * A TextView whose three constructors all end in init, which sets the Noto Sans italic typeface
 * taken from FontCache, so XML and code creation look the same.
 */
package com.ralvivex.skesl.apps.beginner.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class NotoSItalicTextView extends TextView {

	public NotoSItalicTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
	
	public NotoSItalicTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NotoSItalicTextView(Context context) {
        super(context);
        init();
    }
    
    private void init() {
    	setTypeface(FontCache.getTypefaceNotoSans_Italic(getContext()));
    }
}
