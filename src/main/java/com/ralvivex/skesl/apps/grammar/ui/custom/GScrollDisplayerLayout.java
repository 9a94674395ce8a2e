/*
 * A grammar-package subclass of ScrollDisplayerLayout that adds nothing but the constructor used
 * when inflating from XML.
 */
package com.ralvivex.skesl.apps.grammar.ui.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.ralvivex.skesl.widget.ScrollDisplayerLayout;

public class GScrollDisplayerLayout extends ScrollDisplayerLayout {
    public GScrollDisplayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
