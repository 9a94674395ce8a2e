/*
 * Runs a sentence-building exercise in which word tiles are dragged into a sentence container.
 * loadData binds the picture and gives both the word container and the sentence container the
 * entry's solver, along with a width that depends on orientation. startDragging starts a platform
 * drag from the llDragger layout using a custom shadow and installs Lesson3DragListener. On each
 * location event, that listener turns the finger position into the shadow's on-screen rectangle,
 * lets the sentence container test it and scrolls the main ScrollView near the edges. On drop it
 * passes the same rectangle together with the dragged view, then updates the check button.
 */
package com.ralvivex.skesl.apps.listening.ui;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.DragEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.squareup.picasso.Picasso;
import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.listening.model.Lesson3;
import com.ralvivex.skesl.apps.listening.ui.custom.LSentenceContainerLayout;
import com.ralvivex.skesl.apps.listening.ui.custom.WordOptionView;
import com.ralvivex.skesl.apps.listening.ui.custom.WordsContainerLayout;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.env.DBHelper;
import com.ralvivex.skesl.widget.ScrollDisplayerLayout;

public class Lesson3Activity extends LessonBaseActivity{
    private static final String TAG = "Lesson3Activity";
    /**
     * An edge strip that is visible only while a drag is active; its checkScroller result decides
     * whether the ScrollView scrolls.
     */
    private ScrollDisplayerLayout llScrollDisplayer = null;
    private ScrollView svMain = null;
    /**
     * The layout that owns the drag and receives its events; its screen position turns drag
     * coordinates into screen coordinates.
     */
    private LinearLayout llDragger = null;
    private LSentenceContainerLayout sclContainer = null;
    private WordsContainerLayout wclContainer = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lessons = Lesson3.load(this, DBHelper.getInstance(this).getReadableDatabase());
        buildLayout();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Both orientations rebuild the whole layout, so loadData recomputes the container
            // width for the new orientation.
            buildLayout();
        } else if(newConfig.orientation==Configuration.ORIENTATION_PORTRAIT){
            buildLayout();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /******************* Android Build Layout *********************/

    @Override
    public void buildLayout() {
        setContentView(R.layout.lactivity_lesson3);
        Intent intent = getIntent();
        // A missing "Number" extra falls back to position 0.
        loadData(intent.getIntExtra("Number",0));
        Analytics.sendScreenName(getApplication(), "Lesson3 Screen");
    }


    /******************* Android loader *********************/
    @Override
    public void loadData(int position) {
        super.loadData(position);
        prefix_of_next_lesson = "ld4";

        llScrollDisplayer = (ScrollDisplayerLayout) findViewById(R.id.ll_scroll_displayer);
        svMain = (ScrollView) findViewById(R.id.sv_main);
        llDragger=(LinearLayout) findViewById(R.id.ll_dragger);
        sclContainer = (LSentenceContainerLayout) findViewById(R.id.scl_container);
        wclContainer = (WordsContainerLayout) findViewById(R.id.wcl_container);

        ImageView ivPicture=(ImageView) findViewById(R.id.iv_image);
        Picasso.with(this).load(entry.getImageUrl()).placeholder(R.drawable.unknown).into(ivPicture);

        // Get the widget width according to current orientation
        sclContainer.setEntry((getOrientation() == Configuration.ORIENTATION_LANDSCAPE) ? screenWidth * 2 / 3 : screenWidth, ((Lesson3) entry).getSolver());
        wclContainer.setEntry((getOrientation() == Configuration.ORIENTATION_LANDSCAPE)?screenWidth*2/3:screenWidth, ((Lesson3) entry).getSolver());
        // Word tiles accept input only while the entry allows answers.
        wclContainer.setEnabled(entry.canSelectAnswers());
    }

    @Override
    public boolean checkAnswer() {
        // The verdict comes from the Lesson3 model, which receives this activity as its context.
        return ((Lesson3)entry).checkAnswer(this);
    }

    @Override
    public boolean checkAnswer(View view) {
        boolean answer  = super.checkAnswer(view);
        // A false result locks the word container; a true result leaves the views unchanged.
        if(!answer) {
            wclContainer.setEnabled(false);
        }
        return answer;
    }

    @Override
    public void setCanSelectAnswer() {
        // Re-syncs the word container's enabled state with the entry.
        wclContainer.setEnabled(entry.canSelectAnswers());
    }

    @Override
    public void onPlayAudio(View view) {
        super.onPlayAudio(view);
    }

    /******************* Drag Operation Listener on Container *********************/

    @SuppressLint("NewApi")
    class Lesson3DragListener implements View.OnDragListener {
        /**
         * Source of the tile's width and height, used to rebuild the shadow rectangle on every
         * event.
         */
        Lesson3DragShadowBuilder shadowBuilder;
        View draggingView;
        /**
         * The entry captured when the drag started; inside this class it shadows the activity's
         * own entry field, and it is the one asked canCheck after a drop.
         */
        Lesson3 entry;

        public Lesson3DragListener(Lesson3DragShadowBuilder shadowBuilder, View draggingView, Lesson3 entry) {
            this.shadowBuilder = shadowBuilder;
            this.draggingView = draggingView;
            this.entry = entry;
        }

        @Override
        public boolean onDrag(View v, DragEvent event) {

            int action = event.getAction();
            switch (action) {
                case DragEvent.ACTION_DRAG_STARTED:
                    Log.d(TAG, "Action is DragEvent.ACTION_DRAG_STARTED");
                    // The edge scroller appears for the duration of the drag.
                    llScrollDisplayer.setVisibility(View.VISIBLE);
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    Log.d(TAG, "Action is DragEvent.ACTION_DRAG_ENTERED");
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    Log.d(TAG, "Action is DragEvent.ACTION_DRAG_EXITED");
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    Log.e(TAG, "Action is DragEvent.ACTION_DRAG_LOCATION - " + v.getWidth() + ", " + v.getHeight());
                    int draggingLocation[] = new int[2];
                    int draggingViewHeight = shadowBuilder.getView().getHeight();
                    int draggingViewWidth = shadowBuilder.getView().getWidth();
                    llDragger.getLocationOnScreen(draggingLocation);
                    // The rectangle mirrors the shadow's placement. The touch point sits at half
                    // the width and one and a half heights down, so left = x - w/2 and top = y -
                    // 3h/2. With event (200, 300), llDragger at (0, 50) and a 100 by 40 tile, the
                    // rectangle runs from (150, 290) to (250, 330).
                    Rect itemRect = new Rect(
                        (int)event.getX() + draggingLocation[0] -draggingViewWidth/2,    //left
                        (int)event.getY() + draggingLocation[1] - draggingViewHeight*3/2,//top
                        (int)event.getX() + draggingLocation[0] + draggingViewWidth -draggingViewWidth/2,      //right
                        (int)event.getY() + draggingLocation[1] + draggingViewHeight -draggingViewHeight*3/2    //bottom
                    );
                    // A null view means the rectangle is only tested against the sentence while
                    // the drag moves; no view is handed over.
                    sclContainer.checkMatches(itemRect, null);
                    int scrollerState = llScrollDisplayer.checkScroller(itemRect);
                    // 1 scrolls up, -1 scrolls down
                    if (scrollerState == 1) {
                        svMain.scrollBy(0,-10);
                    } else if (scrollerState == -1) {
                        svMain.scrollBy(0,10);
                    }
                    break;
                case DragEvent.ACTION_DROP:
                    // Dropped
                    Log.d(TAG, "ACTION_DROP event");
                    int draggingLocationD[] = new int[2];
                    // The scroller is hidden on drop as well as on drag end.
                    llScrollDisplayer.setVisibility(View.GONE);
                    int draggingViewHeightD = shadowBuilder.getView().getHeight();
                    int draggingViewWidthD = shadowBuilder.getView().getWidth();
                    llDragger.getLocationOnScreen(draggingLocationD);
                    Rect itemRectD = new Rect(
                        (int)event.getX() + draggingLocationD[0] -draggingViewWidthD/2,    //left
                        (int)event.getY() + draggingLocationD[1] - draggingViewHeightD*3/2,//top
                        (int)event.getX() + draggingLocationD[0] + draggingViewWidthD -draggingViewWidthD/2,      //right
                        (int)event.getY() + draggingLocationD[1] + draggingViewHeightD -draggingViewHeightD*3/2    //bottom
                    );
                    // This is the same rectangle as during the drag, but the dragged view is now
                    // passed instead of null.
                    sclContainer.checkMatches(itemRectD, draggingView);
                    // After the drop, the check button follows whether the entry can now be
                    // checked.
                    ivCheckAnswer.setEnabled(entry.canCheck());
                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    Log.d(TAG, "Action is DragEvent.ACTION_DRAG_ENDED");
                    // Drag end also hides the scroller, which covers drags that finish without
                    // reaching ACTION_DROP here.
                    llScrollDisplayer.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
            // Returning true for every action, including ACTION_DRAG_STARTED, keeps this listener
            // receiving the rest of the drag's events.
            return true;
        }
    }

    /******************* Drag Operation *********************/

    @SuppressLint("NewApi")
    public void startDragging(View view, int position) {
        // No drag starts while the entry does not allow answers.
        if(!entry.canSelectAnswers()){
            return;
        }
        // The clip carries the plain-text label "Word " plus the position, for example "Word 3";
        // the drop handling works from the dragged view, not from this data.
        ClipData.Item item = new ClipData.Item("Word " + String.valueOf(position));
        String[] clipDescription = {ClipDescription.MIMETYPE_TEXT_PLAIN};
        ClipData dragData = new ClipData("Word " + String.valueOf(position), clipDescription, item);
        Lesson3DragShadowBuilder dragger = new Lesson3DragShadowBuilder(view,this);
        llDragger.startDrag(dragData, dragger, null, 0);
        // The listener is replaced on every drag, so it always holds the current shadow builder,
        // the current view and the current entry.
        llDragger.setOnDragListener(new Lesson3DragListener(dragger,view, (Lesson3) entry));
    }
    /******************* Drag Shadow Builder *********************/

    @SuppressLint("NewApi")
    class Lesson3DragShadowBuilder extends View.DragShadowBuilder {
        /**
         * The background drawable painted as the base of the shadow; onProvideShadowMetrics sizes
         * it to the view.
         */
        private Drawable shadow;

        public Lesson3DragShadowBuilder(View view, Context context) {
            super(view);
            shadow = context.getResources().getDrawable(R.drawable.word_option_bg);
        }

        @Override
        public void onProvideShadowMetrics(Point size, Point touch) {
            int width;
            int height;

            width = getView().getWidth();
            height = getView().getHeight();

            shadow.setBounds(0, 0, width, height);
            size.set(width, height);
            // The touch point is one and a half view heights down, below the shadow, so the drawn
            // tile floats above the finger; the listener's rectangle uses the same offsets.
            touch.set(width / 2, (height * 3) / 2);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            shadow.draw(canvas);
            int width, height;
            width = getView().getWidth();
            height = getView().getHeight();

            // A view that is not a WordOptionView gets an empty label over the background.
            String word = "";
            if(getView() instanceof WordOptionView) {
                word = ((WordOptionView)getView()).getText().toString();
            }
            // The word is centered at half the width and half the height, with its size derived
            // from half the height.
            drawText(canvas, word, width / 2f, (height / 2f), height / 2f);
        }

        /**
         * Draws the word in white sans-serif, centered horizontally on x. The text size is 0.75 of
         * b, so a 40-pixel-high view gives b = 20 and a size of 15.
         */
        private void drawText(Canvas canvas, String word, float x, float y, float b) {
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setTextSize(0.75f * b);
            paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setAntiAlias(true);
            Rect rect = new Rect();
            paint.getTextBounds(word, 0, word.length(), rect);
            Paint paint2 = new Paint();
            paint2.setColor(Color.BLUE);
            // Subtracting half of descent plus ascent (ascent is negative) shifts the baseline so
            // the glyphs are centered vertically on y, and the extra 1f lifts them one more pixel.
            canvas.drawText(word, x, y - 1f - (paint.descent() + paint.ascent()) / 2f, paint);
        }
    }
}
