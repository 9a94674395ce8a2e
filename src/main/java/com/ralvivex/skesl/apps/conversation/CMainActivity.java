package com.ralvivex.skesl.apps.conversation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.conversation.data.manager.CLessonManager;
import com.ralvivex.skesl.apps.conversation.fragment.CCategoryListFragment;
import com.ralvivex.skesl.apps.conversation.fragment.CIntroFragment;
import com.ralvivex.skesl.apps.conversation.fragment.CLessonListFragment;
import com.ralvivex.skesl.apps.conversation.fragment.COfflineModeFragment;

/**
 * Conversation main screen: a toolbar showing the current fragment's title and subtitle over a
 * fragment container. Starts with the intro, which picks the mode of the category list.
 */
public class CMainActivity extends AppCompatActivity {

    private static final int MENU_OFFLINE = 1;

    /** Mode of the category list last shown; lesson positions are resolved against it. */
    private int mode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cactivity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (savedInstanceState == null) {
            showFragment(CIntroFragment.newInstance(), false);
        } else {
            mode = savedInstanceState.getInt("mode", 1);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mode", mode);
    }

    private void showFragment(Fragment fragment, boolean addToBackStack) {
        android.support.v4.app.FragmentTransaction ft = getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment);
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    public void showSubCategoriesFragment(int mode) {
        this.mode = mode;
        showFragment(CCategoryListFragment.newInstance(mode), true);
    }

    public void showLessonsFragment(int position) {
        String[] categories = CLessonManager.getCategories(this, mode);
        if (position < 0 || position >= categories.length) {
            return;
        }
        showFragment(CLessonListFragment.newInstance(mode, categories[position]), true);
    }

    public void showOfflineModeFragment() {
        showFragment(COfflineModeFragment.newInstance(), true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_OFFLINE, Menu.NONE, R.string.c_offline_mode);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_OFFLINE) {
            showOfflineModeFragment();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
