/*
 * A four-choice single-selection group. It inflates four AnswerRadioButton children, labels them a
 * to d, and routes every click to itself. A click on an enabled button checks that button,
 * unchecks the previous one, and then notifies the optional listener; clicks on buttons that
 * report themselves disabled are ignored. The checked button is tracked by reference, and its
 * position in the list gives the answer index, 0 to 3, or -1 when nothing is checked. Index-based
 * methods silently ignore indexes outside 0 to 3.
 */
package com.ralvivex.skesl.apps.listening.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvivex.skesl.R;

import java.util.ArrayList;

public class AnswersRadioGroup extends LinearLayout implements View.OnClickListener {

    int checked_index = -1;
    boolean enabled = true;

    AnswerRadioButton button0;
    AnswerRadioButton button1;
    AnswerRadioButton button2;
    AnswerRadioButton button3;

    /**
     * Holds the four buttons in the order a, b, c, d. A button's list position is the answer index
     * used by every index-based method.
     */
    ArrayList<AnswerRadioButton> buttons;
    /**
     * The single checked button, or null. setChecked and clearCheck keep it in step with the
     * buttons' own checked flags.
     */
    AnswerRadioButton checked_button = null;

    public interface OnAnswerSelectedListener {
        void onSelected();
    }

    /**
     * Called after a user click changes the selection. A programmatic call to setChecked does not
     * notify it.
     */
    OnAnswerSelectedListener listener = null;

    public AnswersRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();

        if (this.isInEditMode())
            return;
    }

    void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.lanswers_radio_group2, this, true);

        button0 = (AnswerRadioButton)findViewById(R.id.rb_answer_a);
        button1 = (AnswerRadioButton)findViewById(R.id.rb_answer_b);
        button2 = (AnswerRadioButton)findViewById(R.id.rb_answer_c);
        button3 = (AnswerRadioButton)findViewById(R.id.rb_answer_d);

        buttons = new ArrayList<AnswerRadioButton>();

        button0.setLabel("a");
        button1.setLabel("b");
        button2.setLabel("c");
        button3.setLabel("d");

        buttons.add(button0);
        buttons.add(button1);
        buttons.add(button2);
        buttons.add(button3);

        button0.setClickable(true);
        button1.setClickable(true);
        button2.setClickable(true);
        button3.setClickable(true);

        button0.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
    }

    /**
     * Dispatches on view id. The enabled test uses the button's own flag, because
     * AnswerRadioButton.setEnabled leaves View clicks active. The selection is updated before the
     * listener fires, so the listener can already read the new getChecked_index.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rb_answer_a) {
            if (button0.getEnabled()) {
                setChecked(0);
                if (listener != null) {
                    listener.onSelected();
                }
            }
        } else if (v.getId() == R.id.rb_answer_b) {
            if (button1.getEnabled()) {
                setChecked(1);
                if (listener != null) {
                    listener.onSelected();
                }
            }
        } else if (v.getId() == R.id.rb_answer_c) {
            if (button2.getEnabled()) {
                setChecked(2);
                if (listener != null) {
                    listener.onSelected();
                }
            }
        } else if (v.getId() == R.id.rb_answer_d) {
            if (button3.getEnabled()) {
                setChecked(3);
                if (listener != null) {
                    listener.onSelected();
                }
            }
        }
    }

    /**
     * Affects only the one button; the group-wide enabled field is left unchanged.
     */
    public void setEnabled(int index, boolean enabled) {
        if (index < 0 || index >= buttons.size()) {
            return;
        }

        buttons.get(index).setEnabled(enabled);
    }
    /**
     * Applies to all four buttons. A disabled button shows the disabled look whether or not it is
     * checked, and it keeps its checked state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;

        for (AnswerRadioButton btn: buttons) {
            btn.setEnabled(enabled);
        }
    }

    public void setTitle(int index, String title) {
        if (index < 0 || index >= buttons.size()) {
            return;
        }

        buttons.get(index).setTitle(title);
    }

    public void clearCheck() {
        for (AnswerRadioButton btn: buttons) {
            btn.setChecked(false);
        }
        checked_button = null;
    }
    /**
     * Unchecks the previous button first, so at most one button is ever checked. Checking the
     * index that is already checked just checks it again.
     */
    public void setChecked(int index) {
        if (index < 0 || index >= buttons.size()) {
            return;
        }
        if (checked_button != null) {
            checked_button.setChecked(false);
        }

        checked_button = buttons.get(index);
        checked_button.setChecked(true);
    }

    /**
     * Derived from the list position of checked_button; for example, checking button c gives 2.
     */
    public int getChecked_index() {
        if (checked_button == null) {
            return -1;
        } else {
            return buttons.indexOf(checked_button);
        }
    }

    public void setOnAnswerSelectedListener(OnAnswerSelectedListener listener) {
        this.listener = listener;
    }
}
