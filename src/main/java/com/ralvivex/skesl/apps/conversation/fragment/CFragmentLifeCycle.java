/*
 * Declares resume and pause hooks for fragments that implement it.
 */
package com.ralvivex.skesl.apps.conversation.fragment;

public interface CFragmentLifeCycle {
	public void onResumeFragment();
	public void onPauseFragment();
}
