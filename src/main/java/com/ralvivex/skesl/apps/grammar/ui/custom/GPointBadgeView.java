/*
 * Extends PointBadgeView so the background can be chosen by medal type.
 */
package com.ralvivex.skesl.apps.grammar.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.listening.ui.custom.PointBadgeView;

/**
 * Point badge whose background shows the medal kind: 0 (>= 90%), 1 (>= 75%), 2 (>= 60%).
 */
public class GPointBadgeView extends PointBadgeView {
    /**
     * Indexed by type, so only 0, 1 and 2 are valid; any other value throws
     * ArrayIndexOutOfBoundsException.
     */
    private static final int[] BADGES = {R.drawable.ic_point_bg, R.drawable.gic_point_bg1, R.drawable.gic_point_bg2};

    public GPointBadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackgroundImg(int type) {
        // For example, type 1 selects gic_point_bg1.
        setBackgroundResource(BADGES[type]);
    }
}
