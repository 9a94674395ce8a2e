/*
 * Four-choice picker that places four image tiles in a two-by-two grid and lets the user select
 * one. Positions are defined in a fixed 950 by 666 design space and scaled to the real size in
 * onMeasure and onSizeChanged by turning each tile's box into margins. A click marks the chosen
 * tile, clears the other three, stores its index and notifies the listener; setSelectedIndex does
 * the same marking without notifying. Images, progress and result frames are forwarded to the tile
 * at a given index, and init resets all four tiles.
 */
package com.ralvivex.skesl.apps.beginner.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class SessionValidateMainView extends RelativeLayout implements View.OnClickListener {
    /**
     * Receives the 0-based index of the tile the user clicked.
     */
    public interface OnSelectedListener {
        void onSelected(int index);
    }

    /**
     * Design-space size in which all the positions below are expressed.
     */
    protected float width = 950;
    protected float height = 666;

    /**
     * Size of one tile in design units; left2 = 475 and top3 = 333 leave a 15-unit horizontal gap
     * and a 13-unit vertical gap.
     */
    protected float width0 = 460;
    protected float height0 = 320;

    /**
     * Top-left corners of the four tiles in design units, row by row: tiles 1 and 2 on top, tiles
     * 3 and 4 below.
     */
    protected float left1 = 0;
    protected float top1  = 0;
    protected float left2 = 475;
    protected float top2  = top1;
    protected float left3 = left1;
    protected float top3  = 333;
    protected float left4 = left2;
    protected float top4  = top3;
    protected SessionValidateSubView subView1;
    protected SessionValidateSubView subView2;
    protected SessionValidateSubView subView3;
    protected SessionValidateSubView subView4;

    /**
     * -1 means nothing is selected.
     */
    protected int selected_index = -1;
    /**
     * Gates only the click handling; see setEnabled.
     */
    protected boolean enabled;
    protected OnSelectedListener listener = null;

    public SessionValidateMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        enabled = true;
        this.initViews();

        if (isInEditMode()) return;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while disabled. The cast relies on this listener being registered
        // only on the four tiles. Clicking an already selected tile selects it again and notifies
        // again.
        if (!enabled) return;
        SessionValidateSubView subView = (SessionValidateSubView)v;
        if (subView == subView1) {
            subView1.check(true);
            subView2.check(false);
            subView3.check(false);
            subView4.check(false);

            selected_index = 0;
            if (listener != null) listener.onSelected(selected_index);
        }
        else if (subView == subView2) {
            subView1.check(false);
            subView2.check(true);
            subView3.check(false);
            subView4.check(false);

            selected_index = 1;
            if (listener != null) listener.onSelected(selected_index);
        }
        else if (subView == subView3) {
            subView1.check(false);
            subView2.check(false);
            subView3.check(true);
            subView4.check(false);

            selected_index = 2;
            if (listener != null) listener.onSelected(selected_index);
        }
        else if (subView == subView4) {
            subView1.check(false);
            subView2.check(false);
            subView3.check(false);
            subView4.check(true);

            selected_index = 3;
            if (listener != null) listener.onSelected(selected_index);
        }

    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Each tile starts out filling the whole parent; resizeChildViews later narrows each one with
     * margins. The rule value -1 is RelativeLayout.TRUE.
     */
    void initViews() {
        subView1 = new SessionValidateSubView(getContext()); subView2 = new SessionValidateSubView(getContext());
        subView3 = new SessionValidateSubView(getContext()); subView4 = new SessionValidateSubView(getContext());

        LayoutParams param1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        param1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        param1.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        param1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        param1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        this.addView(subView1, param1);

        LayoutParams param2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        param2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        param2.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        param2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        param2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        this.addView(subView2, param2);

        LayoutParams param3 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        param3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        param3.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        param3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        param3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        this.addView(subView3, param3);

        LayoutParams param4 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        param4.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
        param4.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
        param4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        param4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        this.addView(subView4, param4);


        // This view handles the clicks of all four tiles, and onClick tells them apart by
        // identity.
        subView1.setOnClickListener(this);
        subView2.setOnClickListener(this);
        subView3.setOnClickListener(this);
        subView4.setOnClickListener(this);
    }

    /**
     * Resets every tile's frames and progress; the stored selected index is kept.
     */
    public void init() {
        subView1.init();
        subView2.init();
        subView3.init();
        subView4.init();
    }
    /**
     * Converts each tile's design box into margins scaled to the actual size. The left margin is
     * left*width/950, and the right margin is the design space left over past the tile. For a 475
     * by 333 view, tile 2 gets left 475*475/950 = 237 and right 15*475/950 = 7; tile 3 gets top
     * 333*333/666 = 166 and bottom 13*333/666 = 6. The int casts truncate, so margins can round
     * down by a pixel.
     */
    protected void resizeChildViews(int width, int height) {

        RelativeLayout.LayoutParams param;
        float x, y;

        param = (RelativeLayout.LayoutParams)subView1.getLayoutParams();
        x = left1; param.leftMargin = (int)(x * width / this.width);
        x = this.width - left1 - width0; param.rightMargin = (int)(x * width / this.width);
        y = top1; param.topMargin = (int)(y * height / this.height);
        y = this.height - top1 - height0; param.bottomMargin = (int)(y * height / this.height);
        subView1.setLayoutParams(param);

        param = (RelativeLayout.LayoutParams)subView2.getLayoutParams();
        x = left2; param.leftMargin = (int)(x * width / this.width);
        x = this.width - left2 - width0; param.rightMargin = (int)(x * width / this.width);
        y = top2; param.topMargin = (int)(y * height / this.height);
        y = this.height - top2 - height0; param.bottomMargin = (int)(y * height / this.height);
        subView2.setLayoutParams(param);

        param = (RelativeLayout.LayoutParams)subView3.getLayoutParams();
        x = left3; param.leftMargin = (int)(x * width / this.width);
        x = this.width - left3 - width0; param.rightMargin = (int)(x * width / this.width);
        y = top3; param.topMargin = (int)(y * height / this.height);
        y = this.height - top3 - height0; param.bottomMargin = (int)(y * height / this.height);
        subView3.setLayoutParams(param);

        param = (RelativeLayout.LayoutParams)subView4.getLayoutParams();
        x = left4; param.leftMargin = (int)(x * width / this.width);
        x = this.width - left4 - width0; param.rightMargin = (int)(x * width / this.width);
        y = top4; param.topMargin = (int)(y * height / this.height);
        y = this.height - top4 - height0; param.bottomMargin = (int)(y * height / this.height);
        subView4.setLayoutParams(param);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass settles this view's own measurement. The sizes read from the specs then
        // set the tile margins, and a second pass with EXACTLY specs measures the tiles with those
        // margins.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        resizeChildViews(width, height);
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        ) ;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Recomputes the margins for the new size before passing the change on.
        resizeChildViews(w, h);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Only stores the flag that onClick checks; the tiles stay clickable, but their clicks no
     * longer change the selection.
     */
    @Override
    public void  setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getSelectedIndex() { return selected_index; }

    /**
     * Marks the tile at the given index without calling the listener. Any value outside 0 to 3
     * clears all four marks and is still stored as given.
     */
    public void setSelectedIndex(int index) {
        selected_index = index;
        if (index == 0) {
            subView1.check(true);
            subView2.check(false);
            subView3.check(false);
            subView4.check(false);
        }
        else if (index == 1) {
            subView1.check(false);
            subView2.check(true);
            subView3.check(false);
            subView4.check(false);
        }
        else if (index == 2) {
            subView1.check(false);
            subView2.check(false);
            subView3.check(true);
            subView4.check(false);
        }
        else if (index == 3) {
            subView1.check(false);
            subView2.check(false);
            subView3.check(false);
            subView4.check(true);
        }
        else {
            subView1.check(false);
            subView2.check(false);
            subView3.check(false);
            subView4.check(false);
        }
    }

    /**
     * Takes one URL per tile in grid order; a null or empty URL leaves that tile's image as it
     * was.
     */
    public void setImages(String url1, String url2, String url3, String url4) {
        subView1.setImage(url1);
        subView2.setImage(url2);
        subView3.setImage(url3);
        subView4.setImage(url4);
    }

    public void showProgress(int index, float progress) {
        // An index outside 0 to 3 is ignored; the same holds for showResult.
        if (index == 0) subView1.showProgress(progress);
        else if (index == 1) subView2.showProgress(progress);
        else if (index == 2) subView3.showProgress(progress);
        else if (index == 3) subView4.showProgress(progress);
    }

    public void showResult(int index, boolean result) {
        if (index == 0) subView1.showResult(result);
        else if (index == 1) subView2.showResult(result);
        else if (index == 2) subView3.showResult(result);
        else if (index == 3) subView4.showResult(result);
    }
}
