/*
 * Lays out a solver's word options as centered rows of WordOptionView chips that wrap when a row
 * fills, and hands a touched option to the hosting lesson activity for dragging. A caller passes
 * an LSolver through setEntry, or calls refresh, and both reach buildLayout either at once, when a
 * width is known, or from a one-shot global-layout listener after the view has been measured.
 * buildLayout rebuilds every child from solver.getOptions and tags each chip with its index, which
 * onTouch reads back. Touches do nothing until setEnabled(true) is called.
 */
package com.ralvivex.skesl.apps.listening.ui.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.listening.model.LSolver;
import com.ralvivex.skesl.apps.listening.ui.Lesson1Activity;
import com.ralvivex.skesl.apps.listening.ui.Lesson3Activity;

import java.util.ArrayList;

/**
 * 單字選取視圖.
 */
public class WordsContainerLayout extends LinearLayout implements View.OnTouchListener
{
  /**
   * Kept so buildLayout can read dimension resources and onTouch can check which lesson activity
   * hosts this view.
   */
  Context context;  
  /**
   * Null until setEntry is called; buildLayout returns at once while it is null, so a refresh
   * before setEntry leaves the view empty.
   */
  LSolver solver = null;
  /**
   * Width in pixels used to wrap rows; 0 means not yet known and makes setEntry and refresh(int)
   * wait for layout.
   */
  int measuredWidth = 0;
  /**
   * Starts false, so touches are ignored until setEnabled(true).
   */
  boolean enabled = false;

  public WordsContainerLayout(Context context, AttributeSet attrs) 
  {
    super(context, attrs);
    this.context = context;
    // Padding of 26dp left and right and 12dp top and bottom around the stack of rows.
    setPadding((int)context.getResources().getDimension(R.dimen._26dp), 
        (int)context.getResources().getDimension(R.dimen._12dp),   
        (int)context.getResources().getDimension(R.dimen._26dp), 
        (int)context.getResources().getDimension(R.dimen._12dp));
    setOrientation(LinearLayout.VERTICAL);
    setGravity(Gravity.CENTER);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }   

  @Override
  public void onDraw(Canvas canvas)
  {
    super.onDraw(canvas);
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
  } 

  void buildLayout()
  {
    if(solver == null)
      return;
    // Drops the rows from any earlier build so that repeated calls do not stack duplicate chips.
    this.removeAllViews();
    // Usable row width is the measured width less 30dp on each side; e.g. 1080 px with 30dp = 90
    // px gives 900 px.
    int width = measuredWidth - ((int)context.getResources().getDimension(R.dimen._30dp)) * 2;
    LinearLayout hContext = new LinearLayout(context);
    hContext.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    hContext.setGravity(Gravity.CENTER);
    hContext.setOrientation(LinearLayout.HORIZONTAL);
    
    ArrayList<String> words = solver.getOptions();
    int hCpacity = 0;
    for(int i = 0 ; i < words.size(); i++)
    {
      WordOptionView optionView =  new WordOptionView(context) ; 
      optionView.setTextColor(Color.parseColor("#ff74864d"));
      optionView.setText(" "  + words.get(i).toString() + " ");

      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
      if(i < words.size() - 1)
      {
        params.setMargins(0,  0,  (int)context.getResources().getDimension(R.dimen._10dp), 0);
        optionView.setLayoutParams(params);
      }
      // measure(0, 0) passes UNSPECIFIED specs, so the measured width is the chip's natural text
      // width.
      optionView.measure(0, 0);
      // Index into the options list, read back in onTouch and passed to startDragging.
      optionView.setTag(Integer.valueOf(i));      
      // Adds the chip width plus its 10dp gap, or 20dp instead for the last chip; e.g. chips of
      // 200, 300 and 250 px with 10dp = 30 px give 230, then 560, then 560 + 250 + 60 = 870.
      hCpacity += optionView.getMeasuredWidth() + ((i < words.size() - 1) ? ((int)context.getResources().getDimension(R.dimen._10dp)) : 0) + ((i < words.size() - 1) ? 0 :((int)context.getResources().getDimension(R.dimen._10dp)) * 2);

      optionView.setOnTouchListener(this);

      // start a new row once the current one is full
      if(hCpacity >= width)
      {
        // The chip that crossed the limit moves to the new row and the count restarts from its
        // width alone; if the first chip already reaches width, an empty row is added ahead of it.
        WordsContainerLayout.this.addView(hContext);
        hContext = new LinearLayout(context);
        LinearLayout.LayoutParams hParams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Each later row sits 10dp below the one before.
        hParams.setMargins(0, (int)context.getResources().getDimension(R.dimen._10dp), 0, 0);
        hContext.setLayoutParams(hParams);
        hContext.setOrientation(LinearLayout.HORIZONTAL);
        hContext.setGravity(Gravity.CENTER);
        hContext.addView(optionView);
        hCpacity = optionView.getMeasuredWidth();
      }
      else
      {
        hContext.addView(optionView);
      }   
    }
    // Adds the last row, which the loop itself never adds.
    WordsContainerLayout.this.addView(hContext);
   
  }
   
  /**
   * Stores the solver and width, then builds at once, or, when width is 0, after the next layout
   * pass using this view's own measured width.
   */
  public void setEntry(int width , LSolver solver)
  {
    if(solver == null)
      return;    
    this.solver = solver;
    measuredWidth = width;
    if(measuredWidth == 0)
    {
      this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @SuppressLint("NewApi")
        @Override
        public void onGlobalLayout() {
          // Removed first so the listener runs once; otherwise every later layout pass would
          // rebuild the rows.
          WordsContainerLayout.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);          
          measuredWidth = WordsContainerLayout.this.getMeasuredWidth();

          buildLayout();
        }       
      });
      return;
    }    
    buildLayout();
  }
  
  /**
   * Works like setEntry(int, LSolver) but keeps the width from an earlier call and waits for
   * layout only if no width is known yet.
   */
  public void setEntry(LSolver solver)
  {
    if(solver == null)
      return;    
    this.solver = solver;    
    if(measuredWidth == 0)
    {
      this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @SuppressLint("NewApi")
        @Override
        public void onGlobalLayout() {
          WordsContainerLayout.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);          
          measuredWidth = WordsContainerLayout.this.getMeasuredWidth();

          buildLayout();
        }       
      });
      return;
    }    
    buildLayout();
  }  
  
  /**
   * Always waits for the next global layout pass and rebuilds with the width measured then, even
   * if a width is already stored.
   */
  public void refresh(){
    WordsContainerLayout.this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @SuppressLint("NewApi")
      @Override
      public void onGlobalLayout() {
        WordsContainerLayout.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);          
        measuredWidth = WordsContainerLayout.this.getMeasuredWidth();
        buildLayout();
      }  
      
    });    
  } 
  
  /**
   * Rebuilds with the given width, or waits for layout when it is 0; with no solver set,
   * buildLayout returns without change.
   */
  public void refresh(int width)
  {
    measuredWidth = width;
    if(measuredWidth == 0)
    {
      this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
        @SuppressLint("NewApi")
        @Override
        public void onGlobalLayout() {
          WordsContainerLayout.this.getViewTreeObserver().removeOnGlobalLayoutListener(this);          
          measuredWidth = WordsContainerLayout.this.getMeasuredWidth();
          buildLayout();
        }  
        
      });
      return;
    }      
    buildLayout();
  }
  
  @Override
  public boolean onTouch(View v, MotionEvent event) {
    
    // Only ACTION_DOWN on an enabled view starts a drag, and only when the context is a
    // Lesson1Activity or a Lesson3Activity; any other host gets no action.
    switch(event.getAction()){
    case MotionEvent.ACTION_DOWN:
      if(context instanceof Lesson1Activity && enabled){
        int idx = (Integer)v.getTag();
        ((Lesson1Activity)context).startDragging(v, idx);
      }
      else if(context instanceof Lesson3Activity && enabled){
        int idx = (Integer)v.getTag();
        ((Lesson3Activity)context).startDragging(v, idx);
      }      
      break;
    default:
      
    }   
    
    // Returns true for every event so the chip consumes the whole gesture.
    return true;
  }
  
  /**
   * Stores the flag for onTouch only and does not call super, so the View's own enabled state is
   * left unchanged.
   */
  @Override
  public void setEnabled(boolean enabled){
    this.enabled = enabled;
  }
}
