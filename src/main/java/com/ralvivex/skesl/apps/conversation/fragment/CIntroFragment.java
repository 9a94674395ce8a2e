/*
 * Shows the intro screen with three text buttons, each asking the host CMainActivity to open the
 * sub-category list with a fixed mode number: 1, 2 or 3. The title and subtitle come from string
 * resources and are set before the layout is inflated. Every click casts getActivity() to
 * CMainActivity, so the fragment only works inside that activity.
 */
package com.ralvivex.skesl.apps.conversation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.conversation.CMainActivity;

public class CIntroFragment extends CBaseFragment {

    final String TAG = this.getClass().getSimpleName();

    public static CIntroFragment newInstance() {
        CIntroFragment fragment = new CIntroFragment();
        return fragment;
    }

    /**
     * A public no-argument constructor lets the framework re-create the fragment after it is
     * destroyed; newInstance only wraps it.
     */
    public CIntroFragment () {}

    protected TextView btn_beginner = null;
    protected TextView btn_buss = null;
    protected TextView btn_menu = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mTitle = getContext().getString(R.string.recommend_app_title_07);
        mSubTitle = getContext().getString(R.string.title_categories);

        View view = inflater.inflate(R.layout.cfragment_intro, container, false);

        btn_beginner = (TextView)view.findViewById(R.id.btn_beginner);
        btn_beginner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CMainActivity)getActivity()).showSubCategoriesFragment(1);
            }
        });
        btn_buss = (TextView)view.findViewById(R.id.btn_buss);
        btn_buss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CMainActivity)getActivity()).showSubCategoriesFragment(2);
            }
        });
        btn_menu = (TextView)view.findViewById(R.id.btn_menu);
        btn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CMainActivity)getActivity()).showSubCategoriesFragment(3);
            }
        });

        return view;
    }

    boolean clicked = false;

}
