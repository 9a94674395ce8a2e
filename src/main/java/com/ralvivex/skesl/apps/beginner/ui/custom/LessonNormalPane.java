package com.ralvivex.skesl.apps.beginner.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.beginner.model.BLesson;
import com.ralvivex.skesl.apps.beginner.util.CircleTransform;
import com.squareup.picasso.Picasso;

/**
 * Collapsed row of the lessons list: thumbnail, title, stars, and a completed or locked mark.
 */
public class LessonNormalPane extends LinearLayout {

    private ImageView ivThumb;
    private TextView tvTitle;
    private TextView tvStatus;
    private ImageView[] ivStars = new ImageView[3];

    public LessonNormalPane(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        LayoutInflater.from(context).inflate(R.layout.blesson_normal_pane, this, true);
        ivThumb = (ImageView) findViewById(R.id.iv_lesson_thumb);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvStatus = (TextView) findViewById(R.id.tv_status);
        ivStars[0] = (ImageView) findViewById(R.id.iv_star1);
        ivStars[1] = (ImageView) findViewById(R.id.iv_star2);
        ivStars[2] = (ImageView) findViewById(R.id.iv_star3);
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setEntry(Context context, BLesson lesson) {
        Picasso.with(context).load(lesson.getImageUri(context, lesson.getMainImage()))
                .placeholder(R.drawable.placeholder_circle_image).transform(new CircleTransform()).into(ivThumb);
        int stars = lesson.getStars(context);
        for (int i = 0; i < 3; i++) {
            ivStars[i].setVisibility(i < stars ? View.VISIBLE : View.GONE);
        }
        if (lesson.wasLessonCompleted(context)) {
            tvStatus.setText(R.string.blesson_completed);
        } else if (!lesson.canStudy(context)) {
            tvStatus.setText(R.string.blesson_locked);
        } else {
            tvStatus.setText("");
        }
    }
}
