/*
 * One tile of the picker: an image with three overlay frames for the selected, correct and
 * incorrect states, and a progress bar on top, all stacked to fill the tile. The frames start
 * hidden. check toggles the selected frame, showResult reveals the correct or incorrect frame, and
 * init hides all three and empties the bar.
 */
package com.ralvivex.skesl.apps.beginner.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.ralvivex.skesl.R;

public class SessionValidateSubView extends RelativeLayout {
    private float progress = 0.5f;

    ImageView                   selectedFrame;
    ImageView                   correctFrame;
    ImageView                   incorrectFrame;
    RectangleProgressIndicator indicator;
    ImageView                   mainImage;

    public SessionValidateSubView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();

        if (isInEditMode()) return;
    }

    public SessionValidateSubView(Context context) {
        super(context);
        initViews();

        if (isInEditMode()) return;
    }

    private void initViews() {
        // Clickable so that the parent's click listener receives taps on the tile.
        this.setClickable(true);

        mainImage = new ImageView(getContext());
        selectedFrame = new ImageView(getContext());
        correctFrame = new ImageView(getContext());
        incorrectFrame = new ImageView(getContext());
        indicator = new RectangleProgressIndicator(getContext());

        mainImage.setImageResource(R.drawable.placeholder_image);
        selectedFrame.setImageResource(R.drawable.frame_selected_bg);
        correctFrame.setImageResource(R.drawable.frame_correct_case);
        incorrectFrame.setImageResource(R.drawable.frame_incorrect_case);

        mainImage.setScaleType(ImageView.ScaleType.FIT_XY);
        selectedFrame.setScaleType(ImageView.ScaleType.FIT_XY);
        correctFrame.setScaleType(ImageView.ScaleType.FIT_XY);
        incorrectFrame.setScaleType(ImageView.ScaleType.FIT_XY);


        // -1 is RelativeLayout.TRUE, which pins each child to all four parent edges.
        LayoutParams param1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        param1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        param1.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        param1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        param1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);

        LayoutParams param2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        param2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        param2.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        param2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        param2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);

        LayoutParams param3 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        param3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        param3.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        param3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        param3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);

        // Children are added back to front, so the bar draws over the frames and the frames draw
        // over the image. The three frames share param2, so a change to it affects all three.
        this.addView(mainImage, param1);
        this.addView(selectedFrame, param2);
        this.addView(correctFrame, param2);
        this.addView(incorrectFrame, param2);
        this.addView(indicator, param3);

        selectedFrame.setVisibility(INVISIBLE);
        correctFrame.setVisibility(INVISIBLE);
        incorrectFrame.setVisibility(INVISIBLE);
    }

    public void check(boolean v) {
        if (v) selectedFrame.setVisibility(VISIBLE);
        else selectedFrame.setVisibility(INVISIBLE);
    }

    public void setImage(String url) {
        if (url == null || url.isEmpty()) return;
        // Picasso loads the image asynchronously and shows the placeholder drawable until it
        // arrives; a null or empty URL is skipped, leaving the current image.
        Picasso.with(getContext())
                .load(url)
                .placeholder(R.drawable.placeholder_image)
                .into(mainImage);
    }

    public void showResult(boolean result) {
        // Only turns a frame on; init is what hides the frames again, so showing both results in
        // turn leaves both frames visible.
        if (result) correctFrame.setVisibility(VISIBLE);
        else incorrectFrame.setVisibility(VISIBLE);
    }

    public void showProgress(float value) {
        indicator.setProgress(value);
    }

    public void init() {
        // Hides all three frames and resets the bar to 0; the image is left as it is.
        selectedFrame.setVisibility(INVISIBLE);
        correctFrame.setVisibility(INVISIBLE);
        incorrectFrame.setVisibility(INVISIBLE);
        indicator.setProgress(0);
    }
}
