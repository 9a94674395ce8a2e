/*
 * Base for a listening lesson, holding a bookmark flag, an answer state and an LScore. The prefix
 * and number from subclasses form the SharedPref key for the bookmark and, via loadScore, the
 * score suffix. The repeat count lives in the score, so loadScore must run before canCheck,
 * canSelectAnswers or the repeat methods, which dereference getScore() directly. Raising the
 * repeat count puts the state back to NOTHING, which allows a new check.
 */
package com.ralvivex.skesl.apps.listening.model;

import android.content.Context;

import com.ralvivex.skesl.util.SharedPref;

import java.io.Serializable;

public abstract class Lesson implements Serializable {

	public static int CORRECT = 1;
	public static int INCORRECT = 0;
	public static int NOTHING = -1;

	private boolean bookmark;
	private int state = NOTHING;

	protected LScore score;

	public boolean getBookmark() {
		return bookmark;
	}

	/**
	 * Written at once under "bookmark_" + prefix + "_" + number.
	 */
	public void setBookmark(Context context, boolean bookmark) {
		this.bookmark = bookmark;
		SharedPref.putBoolean(context, "bookmark_" + getPrefix() + "_"
				+ this.getNumber(), this.bookmark);
	}

	public abstract String getPrefix();

	public abstract String getTitle();

	public abstract String getSectionTitle();

	public abstract String getNumber();

	public abstract String getDescription();

	public abstract String getImageUrl();

	public abstract String getAudio();

	public void loadStates(Context context) {
		this.bookmark = SharedPref.getBoolean(context, "bookmark_" + getPrefix() + "_"
				+ this.getNumber(), false);
		// State is not persisted and starts over as NOTHING on each load.
		this.state = NOTHING;
	}

	public boolean isAudioInAssets() {
		return this.getNumber().trim().equals("1")
				|| this.getNumber().trim().equals("2") || this.getNumber().trim().equals("3");
	}

	public void setState(int active_correct) {
		this.state = active_correct;
	}

	public int getState() {
		return this.state;
	}

	public LScore loadScore(String point1Str, String point2Str, String point3Str) {
		// Example: prefix "ld1" and number "5" give suffix "ld1_5", so points are stored under
		// "lpoint_ld1_5".
		this.score = new LScore(getPrefix() + "_" + this.getNumber(), point1Str, point2Str, point3Str);
		return this.score;
	}

	public LScore getScore() {
		return this.score;
	}

	public String getPoint() {
		if (score != null) return score.toString();
		return "0";
	}

	public boolean isCompleted() {
		if (score != null) return score.taken();
		return false;
	}

	public boolean isFirstLesson() {
		return this.getNumber().trim().equals("1");
	}

	public boolean isLastLesson() {
		return this.getNumber().trim().equals("30");
	}

	/**
	 * Needs at least one repeat and no check since the last increase.
	 */
	public boolean canCheck() {
		return this.getScore().getRepeat_count() > 0 && this.getState() == NOTHING;
	}

	public boolean canSelectAnswers() {
		return this.getScore().getRepeat_count() > 0 && this.getState() == NOTHING;
	}

	public void increaseRepeat_count() {
		getScore().increaseRepeat_count();
		this.setState(NOTHING);
	}

	public void decreaseRepeat_count() {
		getScore().decreaseRepeat_count();
	}

	public int getRepeat_count() {
		return getScore().getRepeat_count();
	}
}
