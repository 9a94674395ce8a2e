package com.ralvivex.skesl.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The download progress bar: the same horizontal fill as AlphaProgressIndicator, starting empty.
 */
public class ProgressIndicator extends AlphaProgressIndicator {

    public ProgressIndicator(Context context) {
        super(context);
        setProgress(0);
    }

    public ProgressIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setProgress(0);
    }
}
