/*
 * Base activity whose setContentView(int) override styles the support action bar with the
 * back_title bitmap and enables the up arrow each time a layout is set. Selecting the home item
 * finishes the activity instead of going through onBackPressed.
 */
package com.ralvivex.skesl.apps.grammar.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.ralvivex.skesl.R;

abstract public class GShareBaseActivity extends AppCompatActivity {

    private static final String TAG = "GShareBaseActivity";

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return (super.onOptionsItemSelected(item));
    }

    /**
     * Skips the action bar styling when there is no support action bar, but still invalidates the
     * options menu.
     */
    private void buildToolbar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            Resources res = getResources();
            Bitmap bitmap_background = BitmapFactory.decodeResource(res, R.mipmap.back_title);
            actionBar.setBackgroundDrawable(new BitmapDrawable(res, bitmap_background));

            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        invalidateOptionsMenu();
    }


    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        buildToolbar();
    }
}
