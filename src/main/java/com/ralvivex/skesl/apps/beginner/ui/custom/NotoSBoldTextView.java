/*
 * Applies the Noto Sans bold typeface from FontCache in every constructor, so the font is set
 * whether the view is inflated from XML or created in code.
 */
package com.ralvivex.skesl.apps.beginner.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class NotoSBoldTextView extends TextView {

	public NotoSBoldTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
	
	public NotoSBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NotoSBoldTextView(Context context) {
        super(context);
        init();
    }
    
    private void init() {
    	setTypeface(FontCache.getTypefaceNotoSans_Bold(getContext()));
    }
}
