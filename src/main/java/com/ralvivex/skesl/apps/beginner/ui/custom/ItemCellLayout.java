package com.ralvivex.skesl.apps.beginner.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.beginner.model.BLevelUI;
import com.ralvivex.skesl.util.SharedPref;

/**
 * Level cell of the home screen: icon, title, status and the stars earned in the level's lessons.
 */
public class ItemCellLayout extends LinearLayout {

    private ImageView ivIcon;
    private TextView tvTitle;
    private TextView tvStatus;
    private TextView tvScore;

    public ItemCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setClickable(true);
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.clickable_overlay_transparent_bg);

        LayoutInflater.from(context).inflate(R.layout.bmain_item_cell, this, true);
        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        tvScore = (TextView) findViewById(R.id.tv_score);
    }

    /**
     * Locked when the level cannot be studied yet, completed when its levelStr flag is set.
     */
    public void setStatus(BLevelUI levelUI) {
        if (!levelUI.canStudy()) {
            tvStatus.setText(R.string.blevel_locked);
            ivIcon.setAlpha(0.4f);
        } else {
            boolean completed = SharedPref.getBoolean(getContext(), levelUI.levelStr, false);
            tvStatus.setText(completed ? R.string.blevel_completed : R.string.blevel_open);
            ivIcon.setAlpha(1f);
        }
    }

    public void setIcon(int drawable_id) {
        ivIcon.setImageResource(drawable_id);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    /**
     * Stars of the level's ten lessons, 0 to 30.
     */
    public void setScore(int score) {
        tvScore.setText(getContext().getString(R.string.blevel_stars, score));
    }
}
