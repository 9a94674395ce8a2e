package com.ralvivex.skesl.apps.listening.ui.custom;

import android.content.Context;

import com.ralvivex.skesl.apps.grammar.ui.custom.GWordOptionView;

/**
 * Draggable word chip of the listening lessons; the same chip as grammar's.
 */
public class WordOptionView extends GWordOptionView {

    public WordOptionView(Context context) {
        super(context);
    }
}
