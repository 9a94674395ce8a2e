package com.ralvivex.skesl.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Overlay shown over a scroll view while a chip is dragged. A dragged rectangle touching its top
 * strip asks the caller to scroll up, one touching its bottom strip to scroll down.
 */
public class ScrollDisplayerLayout extends LinearLayout {

    private static final int STRIP_DP = 48;

    public ScrollDisplayerLayout(Context context) {
        super(context);
    }

    public ScrollDisplayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param screenRect the dragged view's bounds in screen coordinates
     * @return 1 in the top strip, -1 in the bottom strip, 0 elsewhere
     */
    public int checkScroller(Rect screenRect) {
        int[] location = new int[2];
        getLocationOnScreen(location);
        int strip = (int) (STRIP_DP * getResources().getDisplayMetrics().density);
        int top = location[1];
        int bottom = top + getHeight();
        if (screenRect.top < top + strip) {
            return 1;
        }
        if (screenRect.bottom > bottom - strip) {
            return -1;
        }
        return 0;
    }
}
