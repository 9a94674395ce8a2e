/*
 * Lists recommended apps from PRecommendedAppInfo.getRecommendedApps and opens the store page of
 * the one tapped. loadData copies the returned array into a list held by AppsListAdapter, which
 * inflates cells and reuses them through a ViewHolder stored in each row's tag. A tap logs an
 * analytics event with the app title, then tries a market: URI and falls back to the web store URL
 * when no activity can handle it.
 */
package com.ralvivex.skesl.apps.player.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.player.model.PRecommendedAppInfo;
import com.ralvivex.skesl.env.Analytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PRecommendedAppsActivity extends AppCompatActivity {

    private ListView lvApps;
    AppsListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Let the window draw the system bar backgrounds on Lollipop
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        setContentView(R.layout.precommended_apps_activity);
        ActionBar actionBar = getSupportActionBar();
        // The fullscreen flag hides the status bar while the action bar stays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(true); // 로고도 보이게 하기
            actionBar.setDisplayHomeAsUpEnabled(true); // home버튼 만들기
            actionBar.setHomeButtonEnabled(true); // home버튼 눌러졌을때 반응하도록
            actionBar.setDisplayShowTitleEnabled(true); // 기존의 타이틀 사용
			actionBar.setTitle(R.string.main_recommend_title);
        }

        lvApps = (ListView) findViewById(R.id.lv_apps);
        // lvApps is bound first, because loadData sets the adapter on it.
        loadData();

        Analytics.sendScreenName(getApplication(), "Recommended Apps Screen");

        lvApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The item comes from the adapter's getItem, so it is the PRecommendedAppInfo at
                // that row.
                PRecommendedAppInfo appInfo = (PRecommendedAppInfo) parent.getItemAtPosition(position);
                Analytics.sendEvent(getApplication(), "Recommended App Selected",
                        appInfo.getAppTitle());
                String package_id = appInfo.getAppPackage();

                // The market: scheme opens the store app; if no activity handles it,
                // ActivityNotFoundException is thrown and the same package id is opened as a web
                // URL.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + package_id)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + package_id)));
                }
            }
        });
    }

    private void loadData() {
        // Wrapped in an ArrayList because Arrays.asList returns a fixed-size list.
        List<PRecommendedAppInfo> apps = new ArrayList<>(Arrays.asList(PRecommendedAppInfo.getRecommendedApps(this)));
        adapter = new AppsListAdapter(this, apps);
        lvApps.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) { // home버튼 눌렸을때의 이벤트 처리
            // Home closes this screen and returns true to mark the tap as handled.
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps its own reference to the list, and getCount and getItem read that list directly.
     */
    class AppsListAdapter extends ArrayAdapter<PRecommendedAppInfo> {
        List<PRecommendedAppInfo> apps;

        public AppsListAdapter(Context context, List<PRecommendedAppInfo> apps) {
            super(context, R.layout.precommended_app_info_cell, apps);
            this.apps = apps;
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public PRecommendedAppInfo getItem(int position) {
            return apps.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row inflates the cell with attachToRoot false, so it takes the parent's layout
            // params without being added; the holder saved as the tag lets recycled rows skip
            // findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(PRecommendedAppsActivity.this)
                        .inflate(R.layout.precommended_app_info_cell, parent, false);
                holder.ivAppIcon = (ImageView) convertView.findViewById(R.id.iv_app_icon);
                holder.tvAppTitle = (TextView) convertView.findViewById(R.id.tv_app_title);
                holder.tvAppDescription = (TextView) convertView.findViewById(R.id.tv_app_description);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // All three fields are set on every call, so a recycled row shows nothing from its
            // previous app.
            PRecommendedAppInfo app = getItem(position);
            holder.tvAppTitle.setText(app.getAppTitle());
            holder.tvAppDescription.setText(app.getAppDescription());
            holder.ivAppIcon.setImageResource(app.getAppIcon());
            return convertView;
        }

        /**
         * Caches one cell's child views.
         */
        class ViewHolder {
            ImageView ivAppIcon;
            TextView tvAppTitle;
            TextView tvAppDescription;
        }
    }

}
