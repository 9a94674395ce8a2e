/*
 * Shows a GSolver's option words as centered, wrapped rows of GWordOptionView and hands a touched
 * word to the hosting quiz activity for dragging. setEntry or refresh supplies the solver and
 * width, waiting for the first global layout pass when the width is 0. buildLayout then replaces
 * all children with the rows. Each option view is tagged with its index in getOptions() and uses
 * this layout as its touch listener. onTouch passes that index to the activity's startDragging
 * only after setEnabled(true).
 */
package com.ralvivex.skesl.apps.grammar.ui.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.grammar.model.GSolver;
import com.ralvivex.skesl.apps.grammar.ui.GQuiz2Activity;
import com.ralvivex.skesl.apps.grammar.ui.GQuiz3Activity;

public class GWordsContainerLayout extends LinearLayout implements View.OnTouchListener {

	/**
	 * Touches start dragging only when this is a GQuiz2Activity or a GQuiz3Activity.
	 */
	Context context;
	GSolver solver = null;
	int measuredWidth = 0;
	/**
	 * Gates the drag start in onTouch; false until setEnabled(true).
	 */
	boolean enabled = false;

	public GWordsContainerLayout(Context context, AttributeSet attr) {
		super(context, attr);

		this.context = context;

		// initialize container layout
		setPadding((int) context.getResources().getDimension(R.dimen._26dp),
				(int) context.getResources().getDimension(R.dimen._12dp),
				(int) context.getResources().getDimension(R.dimen._26dp),
				(int) context.getResources().getDimension(R.dimen._12dp));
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
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
	
	/**
	 * Rebuilds the option rows from scratch and returns without change when no solver is set. The
	 * variable verticalcontainerLayout always holds the current horizontal row.
	 */
	void buildLayout() {

		if(solver==null)
			return;

		// clear container
		removeAllViews();

		// Uses the same limit as the sentence layout: the width minus twice _30dp.
		int containerMaxWidth = measuredWidth - (int) context.getResources().getDimension(R.dimen._30dp) * 2;

		LinearLayout verticalcontainerLayout = new LinearLayout(context);
		verticalcontainerLayout.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		verticalcontainerLayout.setGravity(Gravity.CENTER);
		verticalcontainerLayout.setOrientation(LinearLayout.HORIZONTAL);

		// create an option view for each word
		int rowTotalLength = 0;
		for (int i = 0; i < solver.getOptions().size(); i++) {

			GWordOptionView myWord = new GWordOptionView(context);
			myWord.setTextColor(getResources().getColor(R.color.redorange_color));
			myWord.setText(" " + solver.getOptions().get(i).toString() + " ");

			LayoutParams params2 = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			// Every option except the last gets a _10dp right margin; the last keeps the default
			// params assigned by addView.
			if(i<solver.getOptions().size()-1)
			{
				params2.setMargins(0, 0, (int) context.getResources().getDimension(R.dimen._10dp), 0);
				myWord.setLayoutParams(params2);
			}
						
			// Measuring gives the natural width, so wrapping can be decided before the view is
			// attached.
			myWord.measure(0, 0);
			// This index tag is what onTouch passes to startDragging.
			myWord.setTag(i);
			

			// The two conditionals together add 2 × _10dp for every option, the last included. For
			// example, a 100 px word with _10dp at 20 px adds 140.
			rowTotalLength += (myWord.getMeasuredWidth() + 
					((i < solver.getOptions().size()-1) ? (int)context.getResources().getDimension(R.dimen._10dp)*2: 0)+ 
							((i < solver.getOptions().size()-1) ? 0: (int)context.getResources().getDimension(R.dimen._10dp)*2));

			myWord.setOnTouchListener(this);
			
			// arrange words horizontal
			if (rowTotalLength >= containerMaxWidth) {

					// If the first option alone exceeds the limit, the still-empty first row is
					// skipped rather than added.
					if (verticalcontainerLayout.getChildCount() > 0)
						addView(verticalcontainerLayout);
					// init new horizontal arrange row
					verticalcontainerLayout = new LinearLayout(context);
					LayoutParams params = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					params.setMargins(0, (int) context.getResources().getDimension(R.dimen._10dp),
							0, 0);
					verticalcontainerLayout.setLayoutParams(params);
					verticalcontainerLayout.setOrientation(LinearLayout.HORIZONTAL);
					verticalcontainerLayout.setGravity(Gravity.CENTER);
					
					verticalcontainerLayout.addView(myWord);
					// The new row's total restarts from the word width only, without the 2 × _10dp
					// allowance.
					rowTotalLength = myWord.getMeasuredWidth();
			} else {
				verticalcontainerLayout.addView(myWord);
			}
		}

		// The last row is added unconditionally.
		addView(verticalcontainerLayout);
	}
	
	public void setEntry(int measuredWidth, GSolver solver) {

		if(solver==null)
			return;
		
		this.solver = solver;
		// get layout container's width
		this.measuredWidth = measuredWidth;

		if (this.measuredWidth == 0) {

			ViewTreeObserver vto = getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {

					getViewTreeObserver().removeOnGlobalLayoutListener(this);

					GWordsContainerLayout.this.measuredWidth = getMeasuredWidth();

					// rebuild layout
					buildLayout();
				}
			});
		} else {
			buildLayout();
		}
	}

	public void setEntry(GSolver solver) {

		if(solver==null)
			return;

		this.solver = solver;

		if (measuredWidth == 0) {

			ViewTreeObserver vto = getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {

					getViewTreeObserver().removeOnGlobalLayoutListener(this);

					measuredWidth = getMeasuredWidth();

					// rebuild layout
					buildLayout();
				}
			});
		} else {
			buildLayout();
		}
	}

	public void refresh() {

		ViewTreeObserver vto = getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {

				getViewTreeObserver().removeOnGlobalLayoutListener(this);

				measuredWidth = getMeasuredWidth();

				// rebuild layout
				buildLayout();
			}
		});
	}
	
	public void refresh(int measuredWidth) {

		this.measuredWidth = measuredWidth;

		if (this.measuredWidth == 0) {

			ViewTreeObserver vto = getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {

					getViewTreeObserver().removeOnGlobalLayoutListener(this);

					GWordsContainerLayout.this.measuredWidth = getMeasuredWidth();

					// rebuild layout
					buildLayout();
				}
			});
		} else {
			buildLayout();
		}
	}

	/**
	 * Consumes every touch on an option. On ACTION_DOWN with dragging enabled, it calls the
	 * matching activity's startDragging with the view and its index tag. ACTION_DOWN then falls
	 * through to the ACTION_MOVE break, which does nothing more.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			if(context instanceof GQuiz2Activity && enabled)
				((GQuiz2Activity)context).startDragging(v, (Integer)v.getTag());
			else if(context instanceof GQuiz3Activity && enabled)
				((GQuiz3Activity)context).startDragging(v, (Integer)v.getTag());
			
		case MotionEvent.ACTION_MOVE:

			break;
		}
		return true;
	}
	

	/**
	 * Only records the drag flag; super is not called, so View's own enabled state is left
	 * unchanged.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
}
