/*
 * Stacks a lesson image, a play button and a circular progress ring in one RelativeLayout and
 * keeps them in proportional positions. Each child fills the parent. resizeChildViews turns
 * margins from a 992 by 900 design grid into pixels whenever the view's size changes. Tapping the
 * play button shows the ring at zero progress and then forwards the tap to the registered
 * listener. Callers drive the ring with setProgress and hide it again. setImage loads the main
 * picture through Picasso.
 */
package com.ralvivex.skesl.apps.beginner.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.picasso.Picasso;
import com.ralvivex.skesl.R;
import com.ralvivex.skesl.widget.CircleProgressIndicator;

public class LessonStartMainView extends RelativeLayout implements View.OnClickListener{

	protected ImageView ivMain		= null;
	protected ImageView ivPlay		= null;
	protected CircleProgressIndicator indicator = null;
	
	/**
	 * Design-grid size; every margin below is in these units and is scaled against the view's real
	 * width and height.
	 */
	protected float width		= 992f;
	protected float height		= 900f;
	
	protected float imageLeft	= 147.5f;
	protected float imageRight	= imageLeft;
	protected float imageTop	= 80.5f;
	protected float imageBottom	= imageTop;
	protected float imageWidth	= 698f;
	protected float imageHeight	= imageWidth;
	
	protected float playWidth	= 175f;
	protected float playHeight	= 175f;
	/**
	 * 408.5 + 175 + 408.5 = 992, so equal side margins centre the 175-unit button horizontally.
	 */
	protected float playLeft	= 408.5f;
	protected float playRight	= playLeft;
	protected float playTop		= 320f;
	protected float playBottom	= 320f;
	
	/**
	 * The ring is 2 units larger than the button and starts 1 unit earlier, so it sits just around
	 * it: 407.5 + 177 + 407.5 = 992.
	 */
	protected float indicatorW	= playWidth +2;
	protected float indicatorH	= indicatorW;
	protected float indicatorT	= playTop-1;
	protected float indicatorL	= playLeft - 1;
	protected float indicatorR	= indicatorL;
	protected float indicatorB	= playBottom-1;
	
	/* Whether the play button is enabled or not */
	protected boolean enable	= true;
	
	/* Event:OnPlayClickListener */
	protected OnPlayClickListener listener=null;
	
	/* Constructor */
	public LessonStartMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// init runs after super so getContext() is ready for creating the child views.
		init();
		if(isInEditMode()) return;
	}
	
	void init(){
		ivMain	= new ImageView(getContext());
		ivMain.setScaleType(ImageView.ScaleType.FIT_XY);
		// MATCH_PARENT plus all four parent alignments lets the margins alone decide each child's
		// box.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		addView(ivMain, params);
		
		ivPlay	= new ImageView(getContext());
		ivPlay.setImageResource(R.drawable.ic_play_button);
		ivPlay.setClickable(true);
		params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		addView(ivPlay, params);
		
		indicator = new CircleProgressIndicator(getContext());
		// Non-clickable, so taps on the ring overlay pass through to the play button under it.
		indicator.setClickable(false);
		params	= new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, -1);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		addView(indicator, params);
		// The ring stays hidden until the play button is tapped or showProgressIndicator is
		// called.
		indicator.setVisibility(View.INVISIBLE);;
		
		ivPlay.setOnClickListener(this);
	}
	
	/**
	 * Converts design units to pixels. For example, at a view height of 450 the image top margin
	 * is (int)(80.5 * 450 / 900) = 40. At a width of 496 the play button's side margins are
	 * (int)(408.5 * 496 / 992) = 204. The image's side margins scale the same way from
	 * imageLeft and imageRight.
	 */
	protected void resizeChildViews(int viewW, int viewH){
		LayoutParams params	= (LayoutParams)ivMain.getLayoutParams();
		params.leftMargin	= (int)(imageLeft * viewW / width);
		params.rightMargin	= (int)(imageRight * viewW / width);
		params.topMargin	= (int)(imageTop * viewH / height);
		params.bottomMargin= (int)(imageBottom * viewH / height);
		ivMain.setLayoutParams(params);
		
		params	= (LayoutParams)ivPlay.getLayoutParams();
		params.leftMargin	= (int)(playLeft * viewW / width);
		params.rightMargin	= (int)(playLeft * viewW / width);
		params.topMargin	= (int)(playTop * viewH / height);
		params.bottomMargin= (int)(playBottom * viewH / height);
		ivPlay.setLayoutParams(params);
		
		params	= (LayoutParams)indicator.getLayoutParams();
		params.leftMargin	= (int)(indicatorL * viewW / width);
		params.rightMargin	= (int)(indicatorL * viewW / width);
		params.topMargin	= (int)(indicatorT * viewH / height);
		params.bottomMargin= (int)(indicatorB * viewH / height);
		indicator.setLayoutParams(params);
		
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Margins are recomputed on each size change; before the first call they are zero and each
		// child fills the whole view.
		resizeChildViews(w, h);
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
	}
	
	@Override
	public void onClick(View v) {
		// The ring is shown and reset to zero before the listener runs, so the listener's own
		// progress updates are not overwritten.
		showProgressIndicator();
		setProgress(0.0f);
		if(listener!=null)
			listener.onClick(v);
	}
	
	public void setImage(String filePath){
		// A null or empty path leaves the current picture in place.
		if(filePath!=null&&!filePath.isEmpty())
			Picasso.with(getContext()).load(filePath).into(ivMain);
	}
	
	public void showProgressIndicator(){
		indicator.setVisibility(View.VISIBLE);
	}
	
	public void hideProgressIndicator(){
		indicator.setVisibility(View.INVISIBLE);
	}
	
	public void setProgress(float progress){
		indicator.setProgress(progress);
	}
	
	public void enablePlayButton(boolean enable){
		this.enable	= enable;
		// An INVISIBLE button keeps its place in the layout but stops receiving taps, so onClick
		// can't fire while disabled.
		if(this.enable)
			ivPlay.setVisibility(View.VISIBLE);
		else
			ivPlay.setVisibility(View.INVISIBLE);
	}
	
	public void setOnPlayClickListener(OnPlayClickListener listener){
		// Null is ignored, so an existing listener can't be cleared through this method.
		if(listener==null) return;
		
		this.listener	= listener;
	}
	
	public interface OnPlayClickListener{
		public void onClick(View v);
	}
}
