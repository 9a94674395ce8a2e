/*
 * A vertically centered container that lays out a sentence as word views wrapped into centered
 * lines, and treats the blank pieces as drop targets. setEntry or refresh supply an LSolver and a
 * width; when the width is zero, the build waits for the next global layout pass and uses this
 * view's measured width instead. buildLayout turns the solver's composed pieces into lines,
 * replaces all children, and records the blank views in blanksViews. checkMatches then tests
 * dragged rectangles or points against those blanks in screen coordinates and highlights them. On
 * a drop, it writes the dropped word into the blank's piece and rebuilds the layout.
 */
package com.ralvivex.skesl.apps.listening.ui.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.listening.model.LSolver;

import java.util.ArrayList;

public class LSentenceContainerLayout extends LinearLayout {

    Context context;

    /**
     * Source of the composed pieces. It is null until setEntry is called, and buildLayout does
     * nothing while it is null.
     */
    LSolver solver = null;
    /**
     * Holds only the underlined blank views from the most recent build, in sentence order.
     * checkMatches walks this list, so it always reflects the last buildLayout.
     */
    ArrayList<LUnderlineTextView> blanksViews = null;
    /**
     * Width used to wrap lines. Zero means the width is not yet known, and building is deferred to
     * the next layout pass.
     */
    int measuredWidth = 0;

    public LSentenceContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        this.setPadding((int)context.getResources().getDimension(R.dimen._26dp), (int)context.getResources().getDimension(R.dimen._12dp), (int)context.getResources().getDimension(R.dimen._26dp), (int)context.getResources().getDimension(R.dimen._12dp));
        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
    @Override
    protected void onLayout(boolean changed, int left,
                            int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Rebuilds everything from scratch on each call, so it can run again after a blank's text
     * changes.
     */
    void buildLayout() {
        if (solver == null)
            return;

        LinearLayout new_container = new LinearLayout(context);
        new_container.setGravity(Gravity.CENTER);
        new_container.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams params_container = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        new_container.setLayoutParams(params_container);

        if (blanksViews == null) {
            blanksViews = new ArrayList<LUnderlineTextView>();
        }
        // Cleared before rebuilding so that no view from an earlier build remains a drop target.
        blanksViews.clear();

        // The usable line width is the stored width minus two _30dp margins. For a 600px width and
        // a _30dp of 45px, lines wrap at 510px.
        int content_width = measuredWidth - (int)context.getResources().getDimension(R.dimen._30dp) * 2;
        int line_left_width = 0;

        LinearLayout line = new LinearLayout(context);
        ViewGroup.LayoutParams params_line = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        line.setLayoutParams(params_line);
        line.setGravity(Gravity.CENTER);
        line.setOrientation(LinearLayout.HORIZONTAL);
        // Only the first line gets this left padding; later lines get a top margin instead.
        line.setPadding((int)context.getResources().getDimension(R.dimen._6dp), 0, 0, 0);

        ArrayList<LSolver.Compose> composed = solver.getComposed();

        for (int i = 0; i < composed.size(); i++) {

            LUnderlineTextView text = new LUnderlineTextView(context);
            // Uses the pixel unit because getDimension already returns pixels.
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen._16sp));
            text.setTypeface(Typeface.DEFAULT_BOLD);
            text.setTextColor(Color.parseColor("#ff74864d"));
            text.setText(composed.get(i).toString());

            // Blanks are padded with a space on each side and underlined, which widens both the
            // drop target and the line.
            if (composed.get(i).getIsBlank()) {
                text.setUnderline(Color.parseColor("#ff74864d"));
                text.setText(" " + composed.get(i).toString() + " ");
                blanksViews.add(text);
            }

            // Measuring with 0, 0 (unspecified mode) gives each view its natural width without
            // needing a parent.
            text.measure(0,0);
            line_left_width += text.getMeasuredWidth();

            TextView space = new TextView(context);
            space.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen._16sp));
            space.setTypeface(Typeface.DEFAULT_BOLD);
            // No trailing space is added after the last piece, so no space width is counted for it
            // either.
            if (i != composed.size() - 1) {
                space.setText(" ");
                space.setTextColor(Color.parseColor("#ff74864d"));
                space.measure(0,0);
                line_left_width += space.getMeasuredWidth();
            }

            // The piece is attached to its view so that a drop can find and update it.
            text.setTag(composed.get(i));

            // start a new line once the content width is reached
            if (line_left_width >= content_width) {
                // The piece that crossed the limit goes onto the new line, not the old one. With a
                // 510px limit and pieces of 200, 200 and 150px, each followed by a 10px space, the
                // total reaches 580 at the third piece; the first two stay, and the third starts
                // line two with a width of 160.
                new_container.addView(line);
                line = new LinearLayout(context);
                params_line = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((LayoutParams) params_line).setMargins(0, (int)context.getResources().getDimension(R.dimen._10dp), 0, 0);
                line.setLayoutParams(params_line);
                line.setOrientation(LinearLayout.HORIZONTAL);
                line.setGravity(Gravity.CENTER);
                line.addView(text);
                // The new line's running width restarts from this piece alone.
                line_left_width = text.getMeasuredWidth();
                if (i != composed.size() - 1) {
                    line.addView(space);
                    line_left_width += space.getMeasuredWidth();
                }
            } else {
                line.addView(text);
                if (i != composed.size() - 1) {
                    line.addView(space);
                }
            }
        }
        new_container.addView(line);

        // The old content is removed only after the new view tree is complete.
        this.removeAllViews();
        this.addView(new_container);
    }

    /**
     * Returns true when any blank overlaps rect. A null v is a hover pass that only highlights the
     * best blank; a WordOptionView v is a drop that fills that blank.
     */
    public boolean checkMatches(Rect rect, View v) {
        // find the largest overlap between the rect and the blanks
        int maxArea = 0;
        for (LUnderlineTextView text: blanksViews) {
            Rect r = new Rect();
            int[] xy = new int[2];
            // The drawing rect is in local coordinates. Offsetting it by the on-screen location
            // puts it in screen space, so the caller must also pass rect in screen coordinates.
            text.getDrawingRect(r);
            text.getLocationOnScreen(xy);
            r.offset(xy[0], xy[1]);
            // intersect shrinks r to the overlap, so width times height below is the overlap area,
            // not the size of the blank.
            if (r.intersect(rect)) {
                text.setBackgroundColor(Color.LTGRAY);

                if (maxArea < r.width() * r.height()) {
                    maxArea = r.width() * r.height();
                }
            } else {
                text.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        int matched_count = 0;
        boolean stat = false;

        // only the first blank with the largest overlap is matched
        for (LUnderlineTextView text: blanksViews) {
            Rect r = new Rect();
            int[] xy = new int[2];
            text.getDrawingRect(r);
            text.getLocationOnScreen(xy);
            r.offset(xy[0], xy[1]);
            if (r.intersect(rect)) {
                if (maxArea == r.width() * r.height() && matched_count == 0) {
                    // matched !
                    stat = true;
                    if (v != null ) {
                        Log.e("hihihi", "v is not null");

                        if (v instanceof WordOptionView) {
                            WordOptionView view = (WordOptionView)v;
                            text.setBackgroundColor(Color.TRANSPARENT);
                            LSolver.Compose p = (LSolver.Compose) text.getTag();
                            // The dropped word is stored in the piece trimmed and lower-cased. The
                            // view text is padded with spaces again to match buildLayout.
                            p.setCompose(view.getText().toString().trim().toLowerCase());
                            text.setText(" " + p.toString() + " ");
                            // refresh waits for the next layout pass and then rebuilds, so line
                            // wrapping accounts for the new word's width. blanksViews is replaced
                            // at that point.
                            refresh();
                        }
                    } else {
                        text.setBackgroundColor(Color.LTGRAY);
                    }
                    matched_count++;
                } else {
                    // Clears the highlight that the first pass gave to each overlapping blank that
                    // did not win, so at most one blank stays grey.
                    text.setBackgroundColor(Color.TRANSPARENT);
                }
            } else {
                text.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        return stat;
    }

    /**
     * Point version used for drag feedback. x and y are screen coordinates truncated to int; every
     * blank containing the point is highlighted and all the others are cleared.
     */
    public void checkMatches(float x, float y) {
        Log.e("ultv", "hehehehe ===>:" + x + ", " + y);
        for (LUnderlineTextView text: blanksViews) {
            Rect r = new Rect();
            int[] xy = new int[2];
            text.getDrawingRect(r);
            text.getLocationOnScreen(xy);
            r.offset(xy[0], xy[1]);
            Log.e("ultv", "hehehehe " + r.left+ ", " + r.top+ ", " + r.right+ ", " + r.bottom + ":" + x + ", " + y );
            // Is the view at coords x,y?
            if (r.contains((int)x, (int)y)) {
                Log.e("ultv", "---------------------------------hehehehe");
                text.setBackgroundColor(Color.LTGRAY);
            } else{
                text.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * A null solver is ignored, leaving the previous entry in place.
     */
    public void setEntry(int measuredWidth, LSolver solver) {
        if (solver == null)
            return;

        this.solver = solver;
        this.measuredWidth = measuredWidth;

        if (this.measuredWidth == 0) {
            ViewTreeObserver vto = getViewTreeObserver();
            // The listener removes itself on its first call, so the deferred build runs only once.
            vto.addOnGlobalLayoutListener(new
                                                  ViewTreeObserver.OnGlobalLayoutListener() {
                                                      @SuppressLint("NewApi")
                                                      @Override
                                                      public void onGlobalLayout() {
                                                          LSentenceContainerLayout.this.getViewTreeObserver()
                                                                  .removeOnGlobalLayoutListener(this);
                                                          LSentenceContainerLayout.this.measuredWidth = LSentenceContainerLayout.this.getMeasuredWidth();
                                                          buildLayout();
                                                      }
                                                  });
        } else {
            buildLayout();
        }
    }

    /**
     * Keeps the previously stored width; if no width has been set yet, it waits for layout.
     */
    public void setEntry(LSolver solver) {
        if (solver == null)
            return;

        this.solver = solver;

        if (measuredWidth == 0) {
            ViewTreeObserver vto = getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new
                                                  ViewTreeObserver.OnGlobalLayoutListener() {
                                                      @SuppressLint("NewApi")
                                                      @Override
                                                      public void onGlobalLayout() {
                                                          LSentenceContainerLayout.this.getViewTreeObserver()
                                                                  .removeOnGlobalLayoutListener(this);
                                                          measuredWidth = LSentenceContainerLayout.this.getMeasuredWidth();
                                                          buildLayout();
                                                      }
                                                  });
        } else {
            buildLayout();
        }
    }

    /**
     * Always defers and re-measures, even when a width is known, so it suits content changes after
     * the view is laid out. It builds nothing until setEntry has supplied a solver.
     */
    public void refresh() {
        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new
                                              ViewTreeObserver.OnGlobalLayoutListener() {
                                                  @SuppressLint("NewApi")
                                                  @Override
                                                  public void onGlobalLayout() {
                                                      LSentenceContainerLayout.this.getViewTreeObserver()
                                                              .removeOnGlobalLayoutListener(this);
                                                      measuredWidth = LSentenceContainerLayout.this.getMeasuredWidth();
                                                      buildLayout();
                                                  }
                                              });
    }
    /**
     * Works like setEntry(int, LSolver) but reuses the current solver. Passing 0 defers the build
     * until the view's measured width is known.
     */
    public void refresh(int measuredWidth) {
        this.measuredWidth = measuredWidth;

        if (this.measuredWidth == 0) {
            ViewTreeObserver vto = getViewTreeObserver();
            vto.addOnGlobalLayoutListener(new
                                                  ViewTreeObserver.OnGlobalLayoutListener() {
                                                      @SuppressLint("NewApi")
                                                      @Override
                                                      public void onGlobalLayout() {
                                                          LSentenceContainerLayout.this.getViewTreeObserver()
                                                                  .removeOnGlobalLayoutListener(this);
                                                          LSentenceContainerLayout.this.measuredWidth = LSentenceContainerLayout.this.getMeasuredWidth();
                                                          buildLayout();
                                                      }
                                                  });
        } else {
            buildLayout();
        }
    }

}
