/*
 * A compound answer choice that inflates its own label, image and title views and shows one of
 * three looks based on two flags, checked and enabled. setChecked and setEnabled each store their
 * flag and then repaint from both flags, so the two calls can come in any order and the last call
 * leaves a look that matches both. Disabled takes priority over checked. This class handles no
 * clicks itself; the hosting group reads getEnabled and getChecked.
 */
package com.ralvivex.skesl.apps.listening.ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivex.skesl.R;

public class AnswerRadioButton extends LinearLayout {

    /**
     * Kept apart from the View's own state. Together the two flags choose the label color and the
     * background image.
     */
    boolean checked = false;
    boolean enabled = true;
    int title_color = Color.parseColor("#ff74864d");
    int label_selected_color = Color.parseColor("#ffffff");
    int label_disabled_color = Color.parseColor("#dddddd");
    int label_normal_color = Color.parseColor("#ff74864d");

    private TextView tvLabel;
    private ImageView ivImage;
    private TextView tvTitle;

    /**
     * init must run before any setter, because every setter uses the child views that init looks
     * up.
     */
    public AnswerRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
        setFocusable(true);
        setClickable(true);

        if (this.isInEditMode())
            return;
    }

    void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, the inflated views become children of this layout, so the
        // findViewById calls below search inside this button.
        inflater.inflate(R.layout.lanswers_radio_button, this, true);

        tvLabel = (TextView)findViewById(R.id.tv_label);
        ivImage = (ImageView)findViewById(R.id.iv_image);
        tvTitle = (TextView)findViewById(R.id.tv_title);
    }

    public void setImage(int drawable_id) {
        ivImage.setImageResource(drawable_id);
    }

    public void setLabel(String label) {
        tvLabel.setText(label);
    }
    public void setTitle(String title) {
        tvTitle.setText(title);

    }

    /**
     * Checked and enabled gives the selected look. Checked but disabled gives the disabled look,
     * which is the same as unchecked and disabled.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;

        if (this.checked == true) {
            if (enabled) {
                tvLabel.setTextColor(label_selected_color);
                ivImage.setImageResource(R.drawable.answer_option_button_bg_selected1);
            } else {
                tvLabel.setTextColor(label_disabled_color);
                ivImage.setImageResource(R.drawable.answer_option_button_bg_disabled1);
            }
        } else {

            if (enabled) {
                tvLabel.setTextColor(label_normal_color);
                ivImage.setImageResource(R.drawable.answer_option_button_bg_normal1);
            } else {
                tvLabel.setTextColor(label_disabled_color);
                ivImage.setImageResource(R.drawable.answer_option_button_bg_disabled1);
            }
        }
    }
    /**
     * This does not call super, so the View itself stays enabled and still delivers clicks.
     * Callers must check getEnabled to ignore a disabled button.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (enabled == true) {
            if (checked == true) {
                tvLabel.setTextColor(label_selected_color);
                ivImage.setImageResource(R.drawable.answer_option_button_bg_selected1);
            } else {
                tvLabel.setTextColor(label_normal_color);
                ivImage.setImageResource(R.drawable.answer_option_button_bg_normal1);
            }
        } else {
            tvLabel.setTextColor(label_disabled_color);
            ivImage.setImageResource(R.drawable.answer_option_button_bg_disabled1);
        }
    }

    public boolean getEnabled() {
        return enabled;
    }
    public  boolean getChecked() {
        return checked;
    }
}
