/*
 * Shows a list of recommended apps and opens the store page of the one the user taps. The list is
 * rebuilt on every resume. buildLayout sets up the toolbar and finds the list view. loadData then
 * wraps the apps from BRecommendedAppInfo.getRecommendedApps in a new adapter. Last, buildLayout
 * installs a click listener that logs an analytics event and opens a market link, falling back to
 * a web link. The adapter reuses row views by keeping a ViewHolder in each row's tag.
 */
package com.ralvivex.skesl.apps.beginner.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.beginner.model.BRecommendedAppInfo;
import com.ralvivex.skesl.env.Analytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BRecommendedAppsActivity extends BActionbarBaseActivity {
    private static final String TAG = "BRecommendedAppsActivity";

    private ListView lvApps;
    private LinearLayout llDescription;
    /**
     * Replaced with a new instance each time loadData runs, so it always matches the list view's
     * current adapter.
     */
    AppsListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Inflate resources.
        setContentView(R.layout.activity_recommended_apps);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only after creation. Each return to the foreground therefore
        // redoes the toolbar, a fresh adapter, the click listener and the analytics screen event.
        buildLayout();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void buildToolbar() {
        setActionBarLeftButtonEnabled(true);
        setActionBarRightButtonEnabled(true);
        setActionBarLeftButtonDrawable(R.drawable.ic_toolbar_goback);
        setActionBarRightButtonDrawable(R.drawable.ic_hamburger);
    }

    @Override
    public void onActionBarRightButtonClicked(View view) {
        Intent menuActivity = new Intent(this, BMenuActivity.class);
        startActivity(menuActivity);
    }

    @Override
    public void onActionBarLeftButtonClicked(View view) {
        super.onActionBarLeftButtonClicked(view);
        // The left toolbar button acts as back: after the base handling it leaves this screen.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void buildLayout() {
        buildToolbar();

        // Must be found before loadData, which calls setAdapter on this view.
        lvApps = (ListView) findViewById(R.id.lv_apps);
        loadData();
        lvApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // getItemAtPosition goes through the adapter's getItem, so this is the
                // BRecommendedAppInfo shown in the tapped row.
                BRecommendedAppInfo data = (BRecommendedAppInfo) adapterView.getItemAtPosition(i);
                Analytics.sendEvent(getApplication(), "Recommended App Selected", data.getAppTitle());
                String package_name = data.getAppPackage();
                try {
                    // A market link needs an installed store app to handle it. When none exists,
                    // startActivity throws ActivityNotFoundException and the same details page is
                    // opened through its web address instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + package_name)));
                }
            }
        });

        setTitle("Recommended Apps");
        Analytics.sendScreenName(getApplication(), "Recommended Apps Screen");
    }

    private void loadData() {
        // Copies the array into an ArrayList so the adapter is given a resizable list rather than
        // a fixed-size array view.
        List<BRecommendedAppInfo> apps = new ArrayList<BRecommendedAppInfo>(Arrays.asList(BRecommendedAppInfo.getRecommendedApps(this)));
        adapter = new AppsListAdapter(this, apps);
        lvApps.setAdapter(adapter);
    }


    /**
     * Returns the custom String representation of the Activity.
     *
     * @return String representation of the Activity.
     */
    @Override
    public String toString() {
        return TAG;
    }

    class AppsListAdapter extends ArrayAdapter<BRecommendedAppInfo> {
        List<BRecommendedAppInfo> apps;

        public AppsListAdapter(Context context, List<BRecommendedAppInfo> values) {
            super(context, R.layout.recommended_app_info_cell, values);
            // Keeps the same list that was handed to the base ArrayAdapter, so getCount and
            // getItem read exactly the data the base class holds.
            apps = values;
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public BRecommendedAppInfo getItem(int position) {
            return apps.get(position);
        }

        class ViewHolder {
            ImageView ivAppIcon;
            TextView tvAppTitle;
            TextView tvAppDescription;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuse views
            ViewHolder viewHolder;
            View rowView = convertView;
            // convertView is null when the list has no recycled row to offer. Only then is a row
            // inflated and its child views looked up; later calls read them back from the tag
            // without any findViewById.
            if (rowView == null) {
                LayoutInflater inflater = LayoutInflater.from(BRecommendedAppsActivity.this);
                // Passing the parent with false takes layout params from the list without
                // attaching the row, since ListView attaches rows itself.
                rowView = inflater.inflate(R.layout.recommended_app_info_cell, parent, false);
                // Configure view holder
                viewHolder = new ViewHolder();
                viewHolder.ivAppIcon = (ImageView) rowView.findViewById(R.id.iv_app_icon);
                viewHolder.tvAppTitle = (TextView) rowView.findViewById(R.id.tv_app_title);
                viewHolder.tvAppDescription = (TextView) rowView.findViewById(R.id.tv_app_description);
                rowView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) rowView.getTag();
            }
            // Every row, new or reused, gets its title, description and icon set again, because a
            // recycled row still shows the previous item.
            BRecommendedAppInfo data = getItem(position);
            viewHolder.tvAppTitle.setText(data.getAppTitle());
            viewHolder.tvAppDescription.setText(data.getAppDescription());
            viewHolder.ivAppIcon.setImageResource(data.getAppIcon());
            return rowView;
        }
    }

}
