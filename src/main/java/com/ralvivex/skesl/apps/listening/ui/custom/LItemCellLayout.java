/*
 * A clickable list cell that inflates an icon, a title with a prefix, and a score badge into a
 * vertical layout. Each setter stores its value in a field and pushes it to the matching child
 * view. setScore also decides whether the title or the score badge is shown, so a positive score
 * takes the title's place. init resets all views to defaults: an empty title and prefix, the
 * beginner icon, and a score of zero, which shows the title.
 */
package com.ralvivex.skesl.apps.listening.ui.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvivex.skesl.R;

public class LItemCellLayout extends LinearLayout {

    private ImageView ivIcon;
    private TextView tvTitle;
    private TextView tvTitlePrefix;
    private TextView tvScore;
    private RelativeLayout rlScore;


    private int ic_drawable_id = R.drawable.ic_beginner1;
    private int title_color = Color.parseColor("#6d833f");
    private int score = 0;
    private String title = "Fill in the Blanks";
    private String title_prefix = "";


    /**
     * Made focusable and clickable with an overlay background so the whole cell reacts to presses.
     * init runs after these calls because it only touches child views.
     */
    public LItemCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setClickable(true);
        setOrientation(VERTICAL);
        setBackgroundResource(R.drawable.lclickable_overlay_white_bg);

        init();

        if (this.isInEditMode())
            return;
    }

    void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.lmain_item_cell, this, true);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitlePrefix = (TextView) findViewById(R.id.tv_title_prefix);
        tvScore = (TextView) findViewById(R.id.tv_score);
        ivIcon = (ImageView) findViewById(R.id.iv_icon);
        rlScore = (RelativeLayout) findViewById(R.id.rl_score);

        // These calls replace the field defaults with empty text, so the cell starts with a blank
        // title rather than the initial value of the title field.
        setTitle("");
        setIcon(R.drawable.ic_beginner1);
        setTitle_prefix("");
        setScore(0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    /**
     * Text is centered horizontally on x and vertically on y. Ascent is negative, so for an ascent
     * of -20 and a descent of 5 the baseline lands at y + 7.5 - 1, which is y + 6.5.
     */
    private void drawTitleText(Canvas canvas, String text, float x, float y, float size) {
        Paint paint = new Paint();
        paint.setColor(title_color);
        paint.setTextSize(size);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
        paint.setTextAlign(Paint.Align.CENTER);

        paint.setAntiAlias(true);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        Paint t_paint = new Paint();
        t_paint.setColor(Color.BLUE);
        canvas.drawText(text, x, y - 1.0f - (paint.descent() + paint.ascent()) / 2.0f, paint);
    }
    /**
     * Uses the same vertical centering as drawTitleText, but with bold white text and a 2-pixel
     * upward nudge instead of 1.
     */
    private void drawScoreText(Canvas canvas, String text, float x, float y, float size) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setTextSize(size);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        paint.setTextAlign(Paint.Align.CENTER);

        paint.setAntiAlias(true);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        Paint t_paint = new Paint();
        t_paint.setColor(Color.BLUE);
        canvas.drawText(text, x, y - 2.0f - (paint.descent() + paint.ascent()) / 2.0f, paint);
    }

    public void setIcon(int drawable_id) {
        ic_drawable_id = drawable_id;
        ivIcon.setImageResource(drawable_id);
    }

    public void setTitle(String title) {
        this.title = title;
        tvTitle.setText(title);
    }
    public void setTitle_prefix(String title_prefix) {
        this.title_prefix = title_prefix;
        tvTitlePrefix.setText(title_prefix);
    }

    /**
     * A score of zero or less shows the title and hides the badge; setScore(3) hides the title,
     * writes 3 into the badge and shows it. INVISIBLE rather than GONE keeps space for both views,
     * so the cell height does not change between the two states. With zero, the old badge text is
     * left in place but hidden.
     */
    public void setScore(int score) {
        this.score = score;
        if (score > 0) {
            tvTitle.setVisibility(INVISIBLE);
            tvScore.setText(String.valueOf(score));
            rlScore.setVisibility(VISIBLE);
        } else {
            tvTitle.setVisibility(VISIBLE);
            rlScore.setVisibility(INVISIBLE);
        }
    }
}
