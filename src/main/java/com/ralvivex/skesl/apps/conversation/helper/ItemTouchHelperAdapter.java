/*
 * Callbacks for moving an item between two positions or dismissing one.
 */
package com.ralvivex.skesl.apps.conversation.helper;

public interface ItemTouchHelperAdapter {

    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);

}
