/*
 * Base activity that drives a custom action bar found by view id. It shows or hides the left and
 * right buttons, swaps their images, sets the title text and logs a back-press event. Each helper
 * looks up its views by id and skips any view not found in the current layout instead of failing.
 * onCreate applies a default setup: both buttons visible, a hamburger image on the left and a
 * bookmark image on the right.
 */
package com.ralvivex.skesl.apps.beginner.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.env.Analytics;

abstract public class BActionbarBaseActivity extends AppCompatActivity {

    /**
     * Instance name taken from the runtime class, so each subclass reports its own name through
     * toString unless it overrides it.
     */
    protected final String TAG = getClass().getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        buildToolbar();
    }

    private void buildToolbar() {
        setActionBarLeftButtonEnabled(true);
        setActionBarRightButtonEnabled(true);
        setActionBarLeftButtonDrawable(R.drawable.ic_hamburger);
        setActionBarRightButtonDrawable(R.drawable.ic_menu_bookmark_off);
    }

    @Override
    public String toString() {
        return TAG;
    }

    /**
     * Only logs the event, using toString as its label; subclasses add the actual navigation.
     */
    public void onActionBarLeftButtonClicked(View view) {
        Analytics.sendEvent(getApplication(), "Back Pressed", toString());
    }

    public void onActionBarRightButtonClicked(View view) {
    }

    /**
     * Overloads Activity.setTitle with a String parameter, so a String argument resolves here and
     * sets only the custom title view and its color.
     */
    public void setTitle(String title) {
        TextView tv_actionbar_title = (TextView) findViewById(R.id.tv_actionbar_title);
        if (tv_actionbar_title != null) {
            tv_actionbar_title.setText(title);
            tv_actionbar_title.setTextColor(Color.parseColor("#2c2d32"));
        }
    }

    /**
     * Uses INVISIBLE rather than GONE when disabled, so the hidden button keeps its space in the
     * layout.
     */
    protected void setActionBarLeftButtonEnabled(boolean enabled) {
        LinearLayout ll_actionbar_left_button = (LinearLayout) findViewById(R.id.ll_actionbar_left_button);
        ImageView iv_actionbar_left_button = (ImageView) findViewById(R.id.iv_actionbar_left_button);
        if (enabled) {
            if (ll_actionbar_left_button != null) {
                ll_actionbar_left_button.setVisibility(View.VISIBLE);
            }

            if (iv_actionbar_left_button != null) {
                iv_actionbar_left_button.setVisibility(View.VISIBLE);
            }
        } else {
            if (ll_actionbar_left_button != null) {
                ll_actionbar_left_button.setVisibility(View.INVISIBLE);
            }

            if (iv_actionbar_left_button != null) {
                iv_actionbar_left_button.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Thin wrapper over startActivityForResult; results come back through the calling subclass's
     * onActivityResult.
     */
    protected void gotoActivityForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }

    protected void setActionBarRightButtonEnabled(boolean enabled) {
        LinearLayout ll_actionbar_right_button = (LinearLayout) findViewById(R.id.ll_actionbar_right_button);
        ImageView iv_actionbar_right_button = (ImageView) findViewById(R.id.iv_actionbar_right_button);
        if (enabled) {
            if (ll_actionbar_right_button != null) {
                ll_actionbar_right_button.setVisibility(View.VISIBLE);
            }

            if (iv_actionbar_right_button != null) {
                iv_actionbar_right_button.setVisibility(View.VISIBLE);
            }
        } else {
            if (ll_actionbar_right_button != null) {
                ll_actionbar_right_button.setVisibility(View.INVISIBLE);
            }

            if (iv_actionbar_right_button != null) {
                iv_actionbar_right_button.setVisibility(View.INVISIBLE);
            }
        }
    }

    protected void setActionBarLeftButtonDrawable(int drawable) {
        ImageView iv_actionbar_left_button = (ImageView) findViewById(R.id.iv_actionbar_left_button);
        if (iv_actionbar_left_button != null) {
            iv_actionbar_left_button.setImageResource(drawable);
        }
    }

    protected void setActionBarRightButtonDrawable(int drawable) {
        ImageView iv_actionbar_left_button = (ImageView) findViewById(R.id.iv_actionbar_right_button);
        if (iv_actionbar_left_button != null) {
            iv_actionbar_left_button.setImageResource(drawable);
        }
    }
}
