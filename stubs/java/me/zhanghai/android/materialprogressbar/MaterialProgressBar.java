/*
 * Stand-in for the MaterialProgressBar UI library, which no registry here serves: a plain
 * ProgressBar, horizontal and determinate unless app:mpb_progressStyle="circular" is given.
 */
package me.zhanghai.android.materialprogressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.ralvivex.skesl.R;

/**
 * A platform ProgressBar without the library's own material drawables; here the style alone sets
 * indeterminate, overriding any android:indeterminate given.
 */
public class MaterialProgressBar extends ProgressBar {

    public MaterialProgressBar(Context context) {
        this(context, null);
    }

    public MaterialProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, isCircular(context, attrs));
    }

    private MaterialProgressBar(Context context, AttributeSet attrs, boolean circular) {
        super(context, attrs, circular ? android.R.attr.progressBarStyle : android.R.attr.progressBarStyleHorizontal);
        setIndeterminate(circular);
    }

    private static boolean isCircular(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaterialProgressBar);
        int style = a.getInt(R.styleable.MaterialProgressBar_mpb_progressStyle, 1);
        a.recycle();
        return style == 0;
    }
}
