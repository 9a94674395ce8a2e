package com.ralvivex.skesl.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ralvivex.skesl.R;

/**
 * Horizontal bar that draws a background colour across its padded area and a foreground colour
 * over the left part in proportion to a 0..1 progress value. A touch is turned into a progress
 * fraction from its x position and handed to the listener on a later pass of the UI thread.
 * Touches do not change mProgress here, so the listener must call setProgress for the bar to move.
 */
public class ProgressScroller extends View {

    /**
     * One Paint object is reused for both rectangles, and each draw resets its colour.
     */
    private Paint mPaint;

    private float mProgress;
    private int mColor;
    private int mBgColor;

    private OnProgressScrollListener mListener;

    public ProgressScroller(Context context) {
        super(context);
        mPaint = new Paint();
        init(context);
    }

    public ProgressScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint();
        init(context);
    }

    public ProgressScroller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mPaint = new Paint();
        init(context);
    }

    /**
     * The foreground colour comes from a resource; the background colour is fixed.
     */
    public void init(Context context) {
        mBgColor = 0xffd7e4bb;
        mColor= context.getResources().getColor(R.color.my_action_bar_dark_bg);
        mProgress = 0;
    }

    public void setOnProgressScrollListener(OnProgressScrollListener listener) {
        mListener = listener;
    }

    public void setProgress(float progress) {
        mProgress = Math.max(0, Math.min(1, progress));
        invalidate();
    }

    public float getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();

        if (width == 0 || height == 0) {
            return;
        }

        int left = getPaddingLeft();
        int right = getPaddingRight();
        int top = getPaddingTop();
        int bottom = getPaddingBottom();

        // The fill length is measured inside the horizontal padding: a 300px view with 10px
        // padding on each side at progress 0.5 fills 140px.
        final int progressLen = (int)((float)(width - left - getPaddingRight()) * mProgress);

        mPaint.setAntiAlias(false);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mBgColor);
        canvas.drawRect(left, top, width - right, height - bottom, mPaint);

        mPaint.setColor(mColor);
        canvas.drawRect(left, top, left + progressLen, height - bottom, mPaint);
    }

    /**
     * The last progress value sent to the listener, used to limit how often move events are
     * dispatched.
     */
    private float mPreviousSent;
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no listener, returning false leaves the touch unhandled, so it can reach other
        // views.
        if (mListener == null) {
            return false;
        }
        int left = getPaddingLeft();
        int right = getPaddingRight();
        int width = getWidth();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The fraction maps the padded area to 0..1; a press outside that area fails the range
            // check and falls through to the superclass.
            float progress = (event.getX() - left) / (float)(width - left - right);
            if (progress >= 0 && progress <= 1) {
                dispatchOnProgressScroll(progress);
                mPreviousSent = progress;
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            float progress = (event.getX() - left) / (float)(width - left - right);
            // A move must differ from the last sent value by more than 0.05 to be sent, for
            // example 0.40 then 0.46, but not 0.40 then 0.44.
            if (progress >= 0 && progress <= 1 && Math.abs(progress - mPreviousSent) > 0.05f) {
                // dispatch only if changed by MORE than 5%
                dispatchOnProgressScroll(progress);
                mPreviousSent = progress;
            }
            // Move events are always consumed, even when they are out of range or filtered out.
            return true;
        }

        return super.onTouchEvent(event);
    }

    private void dispatchOnProgressScroll(final float progress) {
        // Posting defers the callback until after the touch event returns, and the listener is
        // read when the runnable runs.
        post(new Runnable() {
            @Override
            public void run() {
                mListener.onProgressScroll(progress);
            }
        });
    }

    /**
     * Receives the touched fraction in the range 0..1.
     */
    public interface OnProgressScrollListener {
        public void onProgressScroll(float progress);
    }
}
