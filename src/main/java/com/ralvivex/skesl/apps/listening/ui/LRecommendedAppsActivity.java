/*
 * Lists recommended apps and opens the store page of the one tapped. On every resume, buildLayout
 * sets the content view again and fills the list from LRecommendedAppInfo.getRecommendedApps
 * through AppsListAdapter. It then reports the screen to Analytics and attaches the click handler.
 * A tap logs the app title and launches a view intent for that app's package.
 */
package com.ralvivex.skesl.apps.listening.ui;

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
import com.ralvivex.skesl.apps.grammar.ui.GShareBaseActivity;
import com.ralvivex.skesl.apps.listening.model.LRecommendedAppInfo;
import com.ralvivex.skesl.env.Analytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Activity that shows apps we recommend.
 */

public class LRecommendedAppsActivity extends GShareBaseActivity {
    private static final String LOG_TAG =
            LRecommendedAppsActivity.class.getSimpleName();

    private LinearLayout llDescription;
    private ListView lvApps;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
    	super.onResume();

    	// The layout is built here rather than in onCreate, so the list and its adapter are
    	// recreated and the screen view is reported each time the activity returns to the
    	// foreground.
    	buildLayout();
    }

    public void onStart() {
		super.onStart();
    }

	private void buildLayout()
	{
        setContentView(R.layout.lactivity_recommended_apps);
        lvApps = (ListView) findViewById(R.id.lv_apps);

        loadData();

        Analytics.sendScreenName(getApplication(), "Recommended Apps Screen");

        lvApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                LRecommendedAppInfo appInfo = (LRecommendedAppInfo) parent.getItemAtPosition(position);
                Analytics.sendEvent(getApplication(), "Recommended App Selected", appInfo.getAppTitle());

                String appPackageName = appInfo.getAppPackage();
                try {
                    // The market scheme opens an installed store app; if no activity handles it,
                    // startActivity throws ActivityNotFoundException and the same package is
                    // opened as a web page instead.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
        });

	}

    private void loadData() {
        // Copies the returned array into an ArrayList, so the adapter holds a resizable list
        // rather than the fixed-size view that Arrays.asList returns.
        List<LRecommendedAppInfo> appInfos = (new ArrayList<LRecommendedAppInfo>(Arrays.asList(LRecommendedAppInfo.getRecommendedApps(this))));
        adapter = new AppsListAdapter(this, appInfos);
        lvApps.setAdapter(adapter);
    }

    AppsListAdapter adapter;
    class AppsListAdapter extends ArrayAdapter<LRecommendedAppInfo> {
        /**
         * This is the same list handed to the superclass, and getCount and getItem read from this
         * field.
         */
        List<LRecommendedAppInfo> apps;

        public AppsListAdapter(Context context, List<LRecommendedAppInfo> apps) {
            super(context, R.layout.lrecommended_app_info_cell, apps);

            this.apps = apps;
        }

        @Override
        public int getCount() {
            return this.apps.size();
        }

        @Override
        public LRecommendedAppInfo getItem(int position) {
            return this.apps.get(position);
        }

        /**
         * Caches the cell's child views in the row tag, so a recycled row skips the findViewById
         * lookups.
         */
        class ViewHolder {
            ImageView ivAppIcon;
            TextView tvAppTitle;
            TextView tvAppDescription;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            ViewHolder viewHolder;
            // A null convertView means there is no row to recycle, so the cell is inflated and a
            // new holder is stored; otherwise the holder in its tag is reused. Every call then
            // rebinds the title, description and icon, because a recycled row still shows its
            // previous app.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                final LayoutInflater layoutInflater = LayoutInflater.from(LRecommendedAppsActivity.this);
                convertView = layoutInflater.inflate(R.layout.lrecommended_app_info_cell, parent, false);
                viewHolder.ivAppIcon = (ImageView) convertView.findViewById(R.id.iv_app_icon);
                viewHolder.tvAppTitle = (TextView) convertView.findViewById(R.id.tv_app_title);
                viewHolder.tvAppDescription = (TextView) convertView.findViewById(R.id.tv_app_description);
                convertView.setTag(viewHolder);
            }
            else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            LRecommendedAppInfo app = getItem(position);
            viewHolder.tvAppTitle.setText(app.getAppTitle());
            viewHolder.tvAppDescription.setText(app.getAppDescription());
            viewHolder.ivAppIcon.setImageResource(app.getAppIcon());
            return convertView;
        }

    }

}
