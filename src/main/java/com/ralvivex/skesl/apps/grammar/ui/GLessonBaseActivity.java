/*
 * Base for lesson screens: it keeps the current lesson id and bookmark flag, adds a bookmark
 * button to the toolbar whose icon follows the flag, and writes each toggle to the database.
 * Overriding setContentView styles the toolbar and records the screen size, so subclasses get both
 * by setting their layout. Subclasses must call loadData with the lesson id before the toggle can
 * update the right row.
 */
package com.ralvivex.skesl.apps.grammar.ui;

import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.grammar.env.GDBManager;
import com.ralvivex.skesl.apps.grammar.helper.GSizeHelper;
import com.ralvivex.skesl.env.DBHelper;

public abstract class GLessonBaseActivity extends AppCompatActivity {
    protected int mLessonId;
    /**
     * 1 means bookmarked; any other value shows the off icon.
     */
    protected int mBookMark;

    protected int screenWidth; // pixel
    protected int screenHeight; // pixel

    /**
     * Returns 2 when wider than tall, 1 when taller than wide, and 0 when equal, which includes
     * both sizes being 0 before setContentView runs.
     */
    protected int getOrientation() {
        if(screenWidth > screenHeight) {
            return 2;
        }else if(screenHeight > screenWidth) {
            return 1;
        }

        return 0;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // add bookmark menu item, always shown as action
        MenuItem menuBookmark = menu.add(Menu.NONE, R.id.bookmark, Menu.NONE, R.string.bookmark_button)
                .setIcon(R.drawable.ic_toolbar_bookmark_on);
        // The item starts with the on icon; onPrepareOptionsMenu swaps in the icon matching
        // mBookMark before the menu is shown.
        MenuItemCompat.setShowAsAction(menuBookmark, MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuBookmark = menu.findItem(R.id.bookmark);
        boolean isBookmark = mBookMark == 1;
        menuBookmark.setIcon(isBookmark ? R.drawable.ic_toolbar_bookmark_on : R.drawable.ic_toolbar_bookmark_off);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.bookmark:
                // XOR flips 0 to 1 and 1 to 0, then the new value is written for mLessonId and the
                // menu is invalidated so onPrepareOptionsMenu redraws the icon.
                mBookMark ^= 1;
                setmBookMark(mLessonId, mBookMark);
                invalidateOptionsMenu();

                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void buildToolbar() {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            Resources res = getResources();
            Bitmap bitmap = BitmapFactory.decodeResource(res, R.mipmap.back_title);
            actionBar.setBackgroundDrawable(new BitmapDrawable(res, bitmap));
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // Rebuilds the menu so the bookmark icon matches mBookMark.
        invalidateOptionsMenu();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        buildToolbar();

        // Recorded after each layout change so getOrientation works from current sizes.
        screenWidth = GSizeHelper.screenWidth(this);
        screenHeight = GSizeHelper.screenHeight(this);
    }

    public boolean checkAnswer() {
        return false;
    }

    public void loadData(int nLessonId, int bookmark){
        mLessonId = nLessonId;
        mBookMark = bookmark;

        // Refreshes the toolbar so the icon shows the bookmark value just set.
        invalidateOptionsMenu();
    }

    public void setmBookMark(int lessonId, int bookmark) {
        SQLiteDatabase db = DBHelper.getInstance(this).getWritableDatabase();
        GDBManager.updateBookmarkl(db, lessonId, bookmark);
    }
}
