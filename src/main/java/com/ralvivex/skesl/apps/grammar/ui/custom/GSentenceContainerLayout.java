/*
 * Lays out a sentence from a GSolver as wrapped rows of word views inside this vertical container,
 * and lets dragged options be dropped into its blanks. setEntry or refresh stores the solver and
 * width, waiting for the first global layout pass when the width is still 0. buildLayout then
 * creates one GUnderlineTextView per composed item, tags it with its Compose and collects the
 * blank ones in blanksViews. The checkMatches methods test those blank views against screen
 * coordinates to highlight a target and, on a drop, write the option's text into the blank's
 * Compose and rebuild. Build the layout before calling checkMatches, because only buildLayout
 * fills blanksViews.
 */
package com.ralvivex.skesl.apps.grammar.ui.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.grammar.model.GSolver;

import java.util.ArrayList;

public class GSentenceContainerLayout extends LinearLayout {

	Context context;
	GSolver solver = null;
	/**
	 * Blank word views from the latest buildLayout, in sentence order; null until the first build,
	 * then cleared and refilled by each build.
	 */
	ArrayList<GUnderlineTextView> blanksViews = null;
	/**
	 * Width in pixels used for wrapping; 0 means not yet known, which makes setEntry and
	 * refresh(int, Boolean) wait for a layout pass.
	 */
	int measuredWidth = 0;

	public GSentenceContainerLayout(Context context, AttributeSet attr) {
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
	 * Rebuilds every row from solver.getComposed(). Each item becomes a text view, followed by a
	 * one-space view unless it is the last item. Items are appended to the current horizontal row
	 * until the running width reaches the limit or a "|" item ends the row. Returns without change
	 * when no solver is set.
	 */
	void buildLayout(Boolean bCenter) {

		if(solver==null)
			return;

		// init vertical container layout for the rows
		LinearLayout verticalcontainerLayout = new LinearLayout(context);
		if(bCenter)
			verticalcontainerLayout.setGravity(Gravity.LEFT);
		else
			verticalcontainerLayout.setGravity(Gravity.LEFT);
		verticalcontainerLayout.setOrientation(LinearLayout.VERTICAL);
		verticalcontainerLayout.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		
		// clear and init underline blank views
		if(blanksViews == null)
			blanksViews = new ArrayList<GUnderlineTextView>();
		blanksViews.clear();

		// The wrap limit is the known width minus twice _30dp; for example, 600 px with _30dp at
		// 60 px gives 480 px. With measuredWidth 0 the limit is negative, so the wrap test always
		// holds and each item lands on its own row.
		int containerMaxWidth = measuredWidth - (int) context.getResources().getDimension(R.dimen._30dp) * 2;
		// create each underline text views from split words
		
		// init horizontal arrange row
		LinearLayout row = new LinearLayout(context);
		row.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		if(bCenter)
		{
			row.setGravity(Gravity.LEFT);
		}
		else
		{
			row.setGravity(Gravity.LEFT);	
		}
		
		row.setOrientation(LinearLayout.HORIZONTAL);

		int rowTotalLength = 0;

		// Width of the first item plus its trailing space, captured on the first pass. For a
		// solved sentence it is reserved as extra room, so non-blank words wrap earlier.
		int firstword2width = -1;
		for (int i = 0; i < solver.getComposed().size(); i++) {

			GUnderlineTextView streatchmark5_textview = new GUnderlineTextView(
					context);
			// set text size
			streatchmark5_textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
					.getDimension(R.dimen._16sp));
			// set text color
			streatchmark5_textview
					.setTextColor(Color.parseColor("#ff3d3e40"));
			// set text

			if(solver.getComposed().get(i).toString().equals("|"))
			{
				// A "|" item marks a forced line break and is shown as a single space.
				streatchmark5_textview.setText(" ");
			}else
			{
				streatchmark5_textview.setText(Html.fromHtml(solver
						.getComposed().get(i).toString()));
			}
			
			// Blank items show the Compose's plain toString instead of the HTML form set above.
			// They are underlined only while the puzzle is unsolved and are collected in
			// blanksViews for drop hit-testing.
			if (solver.getComposed().get(i).getIsBlank() == true) {
				// enable underline of unsolved blanks
				if (solver.isSolved == false) {
					streatchmark5_textview.setUnderline(Color.parseColor("#ff3d3e40"));
				}
				streatchmark5_textview.setText(solver.getComposed().get(i).toString());

				streatchmark5_textview.setClickable(true);
				streatchmark5_textview
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Tapping a blank empties it and schedules a rebuild. The Compose
								// comes from the tag assigned further down this loop, which is in
								// place before any tap can arrive.
								GSolver.Compose c = (GSolver.Compose) v.getTag();
								c.setIsBlank(true);
								c.setCompose("");

								((TextView) v).setText("");
								refresh(bCenter);
							}
						});

				blanksViews.add(streatchmark5_textview);
			}

			// measure(0, 0) passes UNSPECIFIED specs, so the result is the text's natural width,
			// which feeds the running row total before the view is attached.
			streatchmark5_textview.measure(0, 0);
			rowTotalLength += streatchmark5_textview.getMeasuredWidth();

			TextView space_textview = new TextView(context);
			space_textview.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
					.getDimension(R.dimen._16sp));

			// The last item gets no trailing space; its space view stays unmeasured and reports
			// width 0.
			if (i != solver.getComposed().size() - 1) {
				space_textview.setText(" ");
				space_textview
						.setTextColor(Color.parseColor("#ff3d3e40"));

				space_textview.measure(0, 0);
				rowTotalLength += space_textview.getMeasuredWidth();
			}

			if (firstword2width == -1) {
				firstword2width = streatchmark5_textview.getMeasuredWidth()
						+ space_textview.getMeasuredWidth();
			}

			// The tag links the view to its Compose for the click listener and for checkMatches.
			streatchmark5_textview.setTag(solver.getComposed().get(i));

			// arrange words horizontal
			if(solver.getComposed().get(i).toString().equals("|"))
			{
				// On "|" the current row is closed and a fresh one with a _10dp top margin is
				// started. The separator view itself is added to no row, and the running width
				// resets to 0.
				verticalcontainerLayout.addView(row);
				// init new horizontal arrange row
				row = new LinearLayout(context);
				LayoutParams params = new LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				params.setMargins(0, (int) context.getResources().getDimension(R.dimen._10dp),
						0, 0);
				row.setLayoutParams(params);
				row.setOrientation(LinearLayout.HORIZONTAL);
				rowTotalLength =0;				
			}
			else if ((rowTotalLength >= containerMaxWidth && solver.isSolved == false)
					|| (rowTotalLength + firstword2width >= containerMaxWidth
							&& solver.isSolved == true
							&& solver.getComposed().get(i)
									.getIsBlank() == false)
					|| (rowTotalLength >= containerMaxWidth
							&& solver.isSolved == true && solver
							.getComposed().get(i).getIsBlank() == true)) {

				// The wrap test runs after this item's width is counted, so the item that crosses
				// the limit moves to the next row. Unsolved sentences and solved blanks wrap at
				// the limit itself; solved non-blank words wrap once the total plus
				// firstword2width reaches it. For example, with limit 480 and firstword2width 50,
				// a solved word bringing the total to 440 wraps, while a blank at 440 stays.
				verticalcontainerLayout.addView(row);
				// init new horizontal arrange row
				row = new LinearLayout(context);
				LayoutParams params = new LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				params.setMargins(0, (int) context.getResources().getDimension(R.dimen._10dp),
						0, 0);
				row.setLayoutParams(params);
				row.setOrientation(LinearLayout.HORIZONTAL);
				if(bCenter)
				{
					row.setGravity(Gravity.LEFT);
				}
				else
				{
					row.setGravity(Gravity.LEFT);	
				}
				row.addView(streatchmark5_textview);
				// The new row's running width restarts from this item and its space alone.
				rowTotalLength = streatchmark5_textview
						.getMeasuredWidth();

				if (i != solver.getComposed().size() - 1) {
					row.addView(space_textview);
					rowTotalLength += space_textview.getMeasuredWidth();
				}

			} else {
				// Below the limit, the item and its space simply join the current row.
				row.addView(streatchmark5_textview);
				if (i != solver.getComposed().size() - 1) {
					row.addView(space_textview);
				}
			}
		}

		// The last open row is always added, even when it is empty.
		verticalcontainerLayout.addView(row);

		// Old children are removed only after the new tree is complete, and are then replaced by
		// the single vertical container.
		removeAllViews();
		addView(verticalcontainerLayout);
	}

	/**
	 * Finds the blank view with the largest on-screen overlap with container, which must be in
	 * screen coordinates, and returns true when any blank overlaps. With v null the winner is only
	 * highlighted. With a GWordOptionView, the option's trimmed text is stored in the blank's
	 * Compose and a rebuild is scheduled.
	 */
	public boolean checkMatches(Rect container, View v, Boolean bCenter) {

		int maxoverlapped = 0;
		for (GUnderlineTextView ubv : blanksViews) {

			Rect hitRect = new Rect();
			int[] loc = new int[2];

			// container settings
			ubv.getDrawingRect(hitRect);
			ubv.getLocationOnScreen(loc);
			// The drawing rect is view-local, so it is shifted by the view's screen position to
			// match container.
			hitRect.offset(loc[0], loc[1]);

			// Rect.intersect shrinks hitRect to the overlap, so the area compared below is the
			// overlap area, not the view's size.
			if (hitRect.intersect(container)) {
				ubv.setBackgroundColor(Color.LTGRAY);

				if (maxoverlapped < hitRect.width() * hitRect.height())
					maxoverlapped = hitRect.width() * hitRect.height();
			} else {
				ubv.setBackgroundColor(Color.TRANSPARENT);
			}
		}

		boolean bOverlapped = false;

		// The first blank with the maximum overlap wins ties; later equal ones are cleared to
		// transparent.
		boolean selected = false;
		for (GUnderlineTextView ubv : blanksViews) {

			Rect hitRect = new Rect();
			int[] loc = new int[2];

			// container settings
			ubv.getDrawingRect(hitRect);
			ubv.getLocationOnScreen(loc);
			hitRect.offset(loc[0], loc[1]);

			if (hitRect.intersect(container)) {
				if (maxoverlapped == hitRect.width() * hitRect.height()
						&& selected == false) {

					if(v!=null)
					{
						Log.e("hihihi", "v is not null");
						
						if ( v instanceof GWordOptionView ) {
							
							GWordOptionView optionView = (GWordOptionView)v;
							
							// change view color to transparent
							ubv.setBackgroundColor(Color.TRANSPARENT);
							// update composed information of solver
							((GSolver.Compose) ubv.getTag()).setCompose(optionView.getText().toString().trim());
							// update view with solver's information
							ubv.setText(" "
									+ ((GSolver.Compose) ubv
											.getTag()).toString() + " ");
							// The padded text set above lasts only until the scheduled rebuild
							// recreates the views.
							refresh(bCenter);
						}
					}
					else
					{
						ubv.setBackgroundColor(Color.LTGRAY);							
						
					}

					selected = true;
					bOverlapped = true;
				} else {
					ubv.setBackgroundColor(Color.TRANSPARENT);
				}
			} else {
				ubv.setBackgroundColor(Color.TRANSPARENT);
			}
		}

		return bOverlapped;
	}

	/**
	 * Hover feedback for a raw touch point: highlights every blank whose screen rectangle contains
	 * the point and clears the rest. The coordinates are truncated to int.
	 */
	public void checkMatches(float rawX, float rawY) {

		Log.e("ultv", "hehehehe ===>:" + rawX + ", " + rawY);
		// find view which contains x, y coordinates and set its state depends
		// on user input
		for (GUnderlineTextView ubv : blanksViews) {

			Rect hitRect = new Rect();
			int[] loc = new int[2];

			// container settings
			ubv.getDrawingRect(hitRect);
			ubv.getLocationOnScreen(loc);
			hitRect.offset(loc[0], loc[1]);

			Log.e("ultv", "hehehehe " + hitRect.left + ", " + hitRect.top
					+ ", " + hitRect.right + ", " + hitRect.bottom + ":" + rawX
					+ ", " + rawY);

			if (hitRect.contains((int) rawX, (int) rawY)) {
				Log.e("ultv", "---------------------------------hehehehe");

				ubv.setBackgroundColor(Color.LTGRAY);
			} else {
				ubv.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}
	
	/**
	 * Stores the solver and width, then builds at once. A width of 0 defers the build to the next
	 * global layout pass, which reads the measured width. A null solver leaves everything
	 * unchanged.
	 */
	public void setEntry(int measuredWidth, GSolver solver, Boolean bCenter) {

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

					// Removing the listener first makes the deferred build run once, not on every
					// layout pass.
					getViewTreeObserver().removeOnGlobalLayoutListener(this);

					GSentenceContainerLayout.this.measuredWidth = getMeasuredWidth();

					// rebuild layout
					buildLayout(bCenter);
				}
			});
		} else {
			buildLayout(bCenter);
		}
	}

	/**
	 * Works like the other setEntry but keeps the previously stored width.
	 */
	public void setEntry(GSolver solver, Boolean bCenter) {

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
					buildLayout(bCenter);
				}
			});
		} else {
			buildLayout(bCenter);
		}
	}

	/**
	 * Always waits for the next global layout pass and re-reads the measured width before
	 * rebuilding. Nothing is rebuilt until such a pass occurs.
	 */
	public void refresh(final Boolean bCenter) {

		ViewTreeObserver vto = getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {

				getViewTreeObserver().removeOnGlobalLayoutListener(this);

				measuredWidth = getMeasuredWidth();

				// rebuild layout
				buildLayout(bCenter);
			}
		});
	}
	
	/**
	 * Rebuilds with the current solver using the given width, or with the measured width after
	 * layout when the given width is 0.
	 */
	public void refresh(int measuredWidth, final Boolean bCenter) {

		this.measuredWidth = measuredWidth;

		if (this.measuredWidth == 0) {

			ViewTreeObserver vto = getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {

					getViewTreeObserver().removeOnGlobalLayoutListener(this);

					GSentenceContainerLayout.this.measuredWidth = getMeasuredWidth();

					// rebuild layout
					buildLayout(bCenter);
				}
			});
		} else {
			buildLayout(bCenter);
		}
	}
}
