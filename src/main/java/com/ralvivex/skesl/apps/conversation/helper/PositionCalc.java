/*
 * Sums a view's left or top offsets up its parent chain to give its position inside a chosen
 * ancestor view.
 */
package com.ralvivex.skesl.apps.conversation.helper;

import android.view.View;

public class PositionCalc {
    public static int getRelativeLeft(View myView, View ancestorView) {
        if (myView.getParent() == ancestorView) {
            return myView.getLeft();
        } else {
            // The walk stops only at ancestorView, so it must lie on myView's parent chain; a
            // child at left 10 in a parent at left 30 gives 40.
            return myView.getLeft() + getRelativeLeft((View)myView.getParent(), ancestorView);
        }
    }

    public static int getRelativeTop(View myView, View ancestorView) {
        if (myView.getParent() == ancestorView) {
            return myView.getTop();
        } else {
            return myView.getTop() + getRelativeTop((View)myView.getParent(), ancestorView);
        }
    }
}
