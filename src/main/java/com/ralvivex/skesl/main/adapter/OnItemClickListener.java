/*
 * Callback that receives the category a user taps in a list.
 */
package com.ralvivex.skesl.main.adapter;

public interface OnItemClickListener {

    public abstract void onItemClick(MainCategory category);
}
