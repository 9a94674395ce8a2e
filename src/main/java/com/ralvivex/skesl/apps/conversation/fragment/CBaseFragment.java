package com.ralvivex.skesl.apps.conversation.fragment;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the conversation screens. Each screen sets mTitle and mSubTitle in onCreateView; the
 * host's toolbar shows them while the screen is resumed.
 */
public class CBaseFragment extends Fragment implements CFragmentLifeCycle {

    protected String mTitle = null;
    protected String mSubTitle = null;

    public String getTitle() {
        return mTitle;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeFragment();
    }

    @Override
    public void onPause() {
        onPauseFragment();
        super.onPause();
    }

    @Override
    public void onResumeFragment() {
        if (getActivity() instanceof AppCompatActivity) {
            ActionBar bar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (bar != null) {
                bar.setTitle(mTitle);
                bar.setSubtitle(mSubTitle);
            }
        }
    }

    @Override
    public void onPauseFragment() {
    }
}
