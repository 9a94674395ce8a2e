package com.ralvivex.skesl.apps.beginner.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class QuizEditText extends EditText {

	QuizSentenceView.QuizWordEnteredListener listener;
	
	public QuizEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}
	public QuizEditText(Context context) {
		super(context);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// This is true for every ACTION_DOWN and for BACK on any action. A single back press can
		// therefore notify the listener on both down and up.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				|| event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// The key is dispatched to this field before the listener runs. Only BACK is
			// passed on to super.onKeyPreIme afterwards; other keys are consumed here.
			dispatchKeyEvent(event);
			if(listener != null)
				listener.onTextEntered(this);
			return keyCode == KeyEvent.KEYCODE_BACK ? super.onKeyPreIme(keyCode, event) : true;
		}
		return super.onKeyPreIme(keyCode, event);
	}
	
	public void setListener(QuizSentenceView.QuizWordEnteredListener listener){
		this.listener = listener;
	}

}
