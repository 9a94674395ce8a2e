/*
 * Runs the lesson 1 exercise, in which the user drags word options into a sentence beside an
 * image. onCreate loads the Lesson1 entries from the database, and loadData then binds the views
 * for the entry chosen by the Number extra and gives the width and solver to the sentence and word
 * containers. startDragging begins a platform drag from llDragger with a custom shadow and a
 * listener. On each move, the listener rebuilds the shadow's screen rectangle to test matches and
 * auto-scroll; on drop it passes the dragged word and refreshes the check button. Whether words
 * can be dragged follows entry.canSelectAnswers and is reapplied by setCanSelectAnswer and
 * checkAnswer.
 */
package com.ralvivex.skesl.apps.listening.ui;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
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
import com.ralvivex.skesl.apps.listening.model.Lesson1;
import com.ralvivex.skesl.apps.listening.ui.custom.LSentenceContainerLayout;
import com.ralvivex.skesl.apps.listening.ui.custom.WordOptionView;
import com.ralvivex.skesl.apps.listening.ui.custom.WordsContainerLayout;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.env.DBHelper;
import com.ralvivex.skesl.widget.ScrollDisplayerLayout;

/**
 * Activity that shows lesson 1 test.
 */
public class Lesson1Activity extends LessonBaseActivity {
    private static final String TAG = "Lesson1Activity";
    ScrollDisplayerLayout llScrollDisplayer = null;
    ScrollView svMain = null;
    LinearLayout llDragger = null;
    LSentenceContainerLayout sclContainer;
    WordsContainerLayout wclContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lessons = Lesson1.load(this, DBHelper.getInstance(this).getReadableDatabase());
        buildLayout();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void buildLayout() {
        setContentView(R.layout.lactivity_lesson1);
        // If the Number extra is missing, 0 is used.
        loadData(getIntent().getIntExtra("Number", 0));

        Analytics.sendScreenName(getApplication(), "Lesson1 Screen");
    }

    @Override
    public void loadData(int number) {
        super.loadData(number);
        prefix_of_next_lesson = "ld2";

        llScrollDisplayer = (ScrollDisplayerLayout) this.findViewById(R.id.ll_scroll_displayer);
        svMain = (ScrollView) this.findViewById(R.id.sv_main);
        llDragger = (LinearLayout) this.findViewById(R.id.ll_dragger);

        sclContainer = (LSentenceContainerLayout) this.findViewById(R.id.scl_container);
        wclContainer = (WordsContainerLayout) this.findViewById(R.id.wcl_container);
        ImageView ivImage = (ImageView) this.findViewById(R.id.iv_image);

        String imageUrl = entry.getImageUrl();
        Picasso.with(this).load(imageUrl).placeholder(R.drawable.unknown).into(ivImage);

        // In landscape both containers get two thirds of the screen width (1200 px gives 800), and
        // in portrait they get the full width.
        sclContainer.setEntry((getOrientation() == Configuration.ORIENTATION_LANDSCAPE ? screenWidth * 2 / 3 : screenWidth), ((Lesson1) entry).getSolver());
        wclContainer.setEntry((getOrientation() == Configuration.ORIENTATION_LANDSCAPE ? screenWidth * 2 / 3 : screenWidth), ((Lesson1) entry).getSolver());
        wclContainer.setEnabled(entry.canSelectAnswers());
    }

    @Override
    public boolean checkAnswer() {
        return ((Lesson1)entry).checkAnswer(this);
    }

    @Override
    public boolean checkAnswer(View audioButton) {
        boolean completed = super.checkAnswer(audioButton);
        // When the base check returns false, dragging of word options is switched off so no
        // further answers can be chosen.
        if (!completed)
            wclContainer.setEnabled(false);
        return completed;
    }

    @Override
    public void onPlayAudio(View audioButton) {
        super.onPlayAudio(audioButton);
    }

    @Override
    public void setCanSelectAnswer() {
        wclContainer.setEnabled(entry.canSelectAnswers());
    }

    @SuppressLint("NewApi")
    public void startDragging(View view, int tagId) {
        // Ignores the gesture while answers cannot be selected, so no drag or listener is set up.
        if (!entry.canSelectAnswers()) return;
        int shadowFlags = 0;
        ClipData.Item item = new ClipData.Item("Word " + String.valueOf(tagId));
        String[] clipDescription = new String[1];
        clipDescription[0] = ClipDescription.MIMETYPE_TEXT_PLAIN;
        ClipData dragData = new ClipData(("Word " + String.valueOf(tagId)), clipDescription, item);
        Lesson1DragShadowBuilder lesson1DragShadowBuilder = new Lesson1DragShadowBuilder(view, this);
        // Both the drag and its listener belong to llDragger, not to the word view, so event
        // coordinates are relative to llDragger; each new drag replaces the previous listener.
        llDragger.startDrag(dragData, lesson1DragShadowBuilder, null, shadowFlags);
        llDragger.setOnDragListener(new Lesson1DragListener(lesson1DragShadowBuilder, view,
                (Lesson1) entry));
    }

    @SuppressLint("NewApi")
    class Lesson1DragShadowBuilder extends View.DragShadowBuilder {
        private Drawable shadow;

        public Lesson1DragShadowBuilder(View v, Context context) {
            // Stores the View parameter.
            super(v);

            // The shadow reuses the word option background drawable instead of a snapshot of the
            // view, and onDrawShadow paints the word text on top of it.
            shadow = context.getResources().getDrawable(R.drawable.word_option_bg);
        }

        /**
         * With the touch point below the shadow, the word floats half a shadow height above the
         * finger. Lesson1DragListener undoes this offset with the same width / 2 and height * 3 /
         * 2 terms.
         */
        @Override
        public void onProvideShadowMetrics(Point size, Point touch) {

            // Defines local variables
            int width, height;

            // Sets the width of the shadow to the width of the original View
            width = getView().getWidth();

            // Sets the height of the shadow to the height of the original View
            height = getView().getHeight();

            // The drag shadow is a drawable. This sets its dimensions to be the same as the
            // Canvas that the system will provide. As a result, the drag shadow will fill the
            // Canvas.
            shadow.setBounds(0, 0, width, height);

            // Sets the size parameter's width and height values. These get back to the system
            // through the size parameter.
            size.set(width, height);

            // Places the touch point horizontally centred, one and a half shadow heights down
            touch.set(width / 2, height * 3 / 2);
        }

        @Override
        public void onDrawShadow(Canvas canvas) {
            shadow.draw(canvas);
            String text = "";
            int width = getView().getWidth();
            int height = getView().getHeight();

            // Only a WordOptionView supplies text; any other view gets the plain background.
            if (getView() instanceof WordOptionView)
                text = ((WordOptionView)getView()).getText().toString();

            // Draws at the centre of the shadow, with half the view height as the size basis: a 60
            // px tall view gives 30, so the text size is 22.5.
            drawText(canvas, text, width / 2.0F, height / 2.0F, height / 2.0F);

        }

        private void drawText(Canvas canvas, String data, float x, float y,  float height)
        {
            Paint _textPaint = new Paint();

            _textPaint.setColor(Color.WHITE);
            float textSize = height * 0.75F;
            _textPaint.setTextSize(textSize);
            Typeface tf = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
            _textPaint.setTypeface(tf);
            _textPaint.setTextAlign(Paint.Align.CENTER);
            _textPaint.setAntiAlias(true);

            Rect textBounds = new Rect();
            _textPaint.getTextBounds(data, 0, data.length(), textBounds);

            Paint backPaint = new Paint();
            backPaint.setColor(Color.BLUE);

            // Subtracting half of descent plus ascent (ascent is negative) shifts the baseline so
            // the glyphs are centred on y, then lifts them one more pixel.
            canvas.drawText(data, x, y - 1 - (_textPaint.descent() + _textPaint.ascent()) / 2, _textPaint);
        }
    }

    @SuppressLint("NewApi")
    class Lesson1DragListener implements View.OnDragListener {
        Lesson1DragShadowBuilder shadowBuilder;
        View draggingView;
        Lesson1 entry;

        public Lesson1DragListener(Lesson1DragShadowBuilder shadowBuilder, View draggingView, Lesson1 entry) {
            super();
            this.shadowBuilder = shadowBuilder;
            this.draggingView = draggingView;
            this.entry = entry;
        }

        @Override
        public boolean onDrag(View v, DragEvent event) {
            // The listener returns true for every action, which the platform requires on
            // ACTION_DRAG_STARTED for the view to keep receiving later drag events.
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    Log.d(TAG, "Action is DragEvent.ACTION_DRAG_STARTED");
                    llScrollDisplayer.setVisibility(View.VISIBLE);
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    Log.d(TAG, "Action is DragEvent.ACTION_DRAG_ENTERED");
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    Log.d(TAG, "Action is DragEvent.ACTION_DRAG_EXITED");
                    break;
                case DragEvent.ACTION_DRAG_LOCATION:
                    Log.e(TAG, "Action is DragEvent.ACTION_DRAG_LOCATION" +
                            " - " + v.getWidth() + ", " + v.getHeight());
                    // Rebuilds the shadow rectangle in screen coordinates from the touch point.
                    // With width 200, height 60, llDragger at screen (0,100) and an event at
                    // (300,500), this gives left 200, top 510, right 400 and bottom 570. Using
                    // width - width / 2 keeps odd widths exact: 201 gives x - 100 on the left and
                    // x + 101 on the right.
                    int location[] = new int[2];
                    int height = shadowBuilder.getView().getHeight();
                    int width = shadowBuilder.getView().getWidth();
                    llDragger.getLocationOnScreen(location);
                    Rect draggingViewBounds = new Rect((int)event.getX() + location[0] - width / 2,
                            (int)event.getY() + location[1] - height * 3 / 2,
                            (int)event.getX() + location[0] + width - width / 2,
                            (int)event.getY() + location[1] + height - height * 3 / 2);
                    // Passing null tests the rectangle against the sentence without handing over
                    // any dragged view.
                    sclContainer.checkMatches(draggingViewBounds, null);

                    // A result of 1 scrolls up and -1 scrolls down, by 10 px each time; because
                    // this runs on every location event, holding the shadow over a scroll area
                    // keeps scrolling.
                    int scrollFlag = llScrollDisplayer.checkScroller(draggingViewBounds);
                    if (scrollFlag == 1) {
                        svMain.scrollBy(0, -10);
                    } else if (scrollFlag == -1) {
                        svMain.scrollBy(0, 10);
                    }

                    break;
                case DragEvent.ACTION_DRAG_ENDED:
                    Log.d(TAG, "Action is DragEvent.ACTION_DRAG_ENDED");
                    llScrollDisplayer.setVisibility(View.GONE);
                    break;
                case DragEvent.ACTION_DROP:
                    Log.d(TAG, "ACTION_DROP event");
                    int scrollLoc[] = new int[2];
                    // The scroll area is hidden at once on drop instead of waiting for
                    // ACTION_DRAG_ENDED.
                    llScrollDisplayer.setVisibility(View.GONE);


                    int h = shadowBuilder.getView().getHeight();
                    int w = shadowBuilder.getView().getWidth();
                    llDragger.getLocationOnScreen(scrollLoc);
                    Rect bounds = new Rect((int)event.getX() + scrollLoc[0] - w / 2,
                            (int)event.getY() + scrollLoc[1] - h * 3 / 2,
                            (int)event.getX() + scrollLoc[0] + w - w / 2,
                            (int)event.getY() + scrollLoc[1] + h - h * 3 / 2);

                    // Uses the same rectangle as the location case but now passes the dragged
                    // view; the check button is then enabled according to entry.canCheck.
                    sclContainer.checkMatches(bounds, draggingView);
                    ivCheckAnswer.setEnabled(entry.canCheck());
                    break;
                default:
                    break;
            }
            return true;
        }
    }
}
