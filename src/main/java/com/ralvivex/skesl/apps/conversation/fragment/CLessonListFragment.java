/*
 * Lists one category's lessons as "subCategory: title" rows. It reads mode and category from its
 * arguments, queries CLessonManager, and sets mTitle and mSubTitle for CBaseFragment to show.
 */
package com.ralvivex.skesl.apps.conversation.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.conversation.data.manager.CLessonManager;
import com.ralvivex.skesl.apps.conversation.data.model.CLessonDataObject;

/**
 * Lists the lessons of one category of one mode.
 */
public class CLessonListFragment extends CBaseFragment {

    public int mode = 1;
    public String category = null;

    /**
     * Values go both into the fields and into the arguments Bundle. A fragment the system
     * recreates through the empty constructor starts with the defaults and gets its values back
     * from the Bundle in onCreateView.
     */
    public static CLessonListFragment newInstance(int mode, String category) {
        CLessonListFragment fragment = new CLessonListFragment();
        fragment.mode = mode;
        fragment.category = category;
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        args.putString("category", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // If a key is absent, the current field value is kept as the default.
            mode = args.getInt("mode", mode);
            category = args.getString("category", category);
        }
        CLessonDataObject[] lessons = CLessonManager.getDataByCategory(getContext(), category, mode);
        // Must be set here, before onResume, where CBaseFragment copies them to the action bar.
        mTitle = category;
        // For example, 12 lessons give "12 Conversations"; an empty category gives "0
        // Conversations".
        mSubTitle = String.format("%d Conversations", lessons.length);

        String[] rows = new String[lessons.length];
        for (int i = 0; i < lessons.length; i++) {
            // For example, subCategory "Travel" and title "At the airport" give "Travel: At the
            // airport".
            rows[i] = lessons[i].subCategory + ": " + lessons[i].title;
        }

        View view = inflater.inflate(R.layout.cfragment_lessons, container, false);
        ListView list = (ListView) view.findViewById(R.id.lesson_list);
        // Rows follow the order of the array CLessonManager returns.
        list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, rows));
        return view;
    }
}
