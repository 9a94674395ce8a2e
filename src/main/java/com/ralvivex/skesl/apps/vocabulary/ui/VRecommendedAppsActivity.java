/*
 * Lists the apps returned by VRecommendedAppInfo.getRecommendedApps and opens the store page of
 * the tapped one. onCreate binds the list once through loadData. The click handler reads the
 * tapped entry back from the adapter, logs its title and starts a view intent for its package. The
 * market: link is tried first; when no activity can handle it, the same package is opened as a web
 * page.
 */
package com.ralvivex.skesl.apps.vocabulary.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.vocabulary.model.VRecommendedAppInfo;
import com.ralvivex.skesl.env.Analytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VRecommendedAppsActivity extends VCommonActivity {
	private static final String LOG_TAG = VRecommendedAppsActivity.class.getSimpleName();

	private ListView lvApps;
	AppsListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vactivity_recommended_apps);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setTitle(R.string.main_page_13);
			ab.setDisplayHomeAsUpEnabled(true);
		}

		lvApps = (ListView) findViewById(R.id.lv_apps);

		loadData();

		Analytics.sendScreenName(
				getApplication(),
				"Recommended Apps Screen"
		);

		lvApps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition goes to the adapter's getItem, so the cast matches the list
				// built in loadData.
				VRecommendedAppInfo appInfo = (VRecommendedAppInfo) parent.getItemAtPosition(position);

				Analytics.sendEvent(
						getApplication(),
						"Recommended App Selected",
						appInfo.getAppTitle()
				);

				final String appName = appInfo.getAppPackage();
				// If no app handles the market scheme, startActivity throws
				// ActivityNotFoundException and the web store address for the same package is
				// opened instead.
				try {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + appName)));
				} catch (ActivityNotFoundException anfe) {
					startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
				}
			}
		});
	}

	private void loadData() {
		// Copies the returned array into an ArrayList, so the adapter holds a growable list rather
		// than the fixed-size Arrays.asList view.
		ArrayList<VRecommendedAppInfo> appInfos = new ArrayList<>(Arrays.asList(VRecommendedAppInfo.getRecommendedApps(this)));
		adapter = new AppsListAdapter(this, appInfos);
		lvApps.setAdapter(adapter);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	class AppsListAdapter extends ArrayAdapter<VRecommendedAppInfo> {
		List<VRecommendedAppInfo> apps;

		public AppsListAdapter(Context context, List<VRecommendedAppInfo> objects) {
			super(context, R.layout.vrecommended_app_info_cell, objects);
			// The same list goes to ArrayAdapter and is kept here; getCount and getItem read this
			// field.
			apps = objects;
		}

		@Override
		public int getCount() {
			return apps.size();
		}

		@Override
		public VRecommendedAppInfo getItem(int position) {
			return apps.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView;
			ViewHolder viewHolder;

			// A new row is inflated against the parent for layout params but not attached. Its
			// holder goes in the tag, so recycled rows skip the view lookups.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				rowView = LayoutInflater.from(VRecommendedAppsActivity.this).inflate(R.layout.vrecommended_app_info_cell, parent, false);

				viewHolder.ivAppIcon = (ImageView) rowView.findViewById(R.id.iv_app_icon);
				viewHolder.tvAppTitle = (TextView) rowView.findViewById(R.id.tv_app_title);
				viewHolder.tvAppDescription = (TextView) rowView.findViewById(R.id.tv_app_description);

				rowView.setTag(viewHolder);
			} else {
				rowView = convertView;
				viewHolder = (ViewHolder) rowView.getTag();
			}

			// Title, description and icon are set on every bind, overwriting whatever a recycled
			// row showed.
			VRecommendedAppInfo appInfo = getItem(position);
			viewHolder.tvAppTitle.setText(appInfo.getAppTitle());
			viewHolder.tvAppDescription.setText(appInfo.getAppDescription());
			viewHolder.ivAppIcon.setImageResource(appInfo.getAppIcon());

			return rowView;
		}

		class ViewHolder {
			ImageView ivAppIcon;
			TextView tvAppTitle;
			TextView tvAppDescription;
		}
	}
}
