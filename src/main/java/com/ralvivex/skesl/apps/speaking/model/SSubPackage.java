/*
 * Loads the packages of one package group together with their lesson counts, and builds a package
 * from any cursor row with PackID, PackGroupID and PackName. When asked, the title is shown with a
 * smaller, coloured lesson-count suffix.
 */
package com.ralvivex.skesl.apps.speaking.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import java.util.ArrayList;
import java.util.List;

public class SSubPackage
{
	public int packageGroupId;
	public int subPackageId;
	public CharSequence title;
	public List<SLessonSummary> lessons;

	public static List<SSubPackage> loadList(SQLiteDatabase db, int packageGroupId)
	{
		// Because of the inner join, a package with no lessons has no matching rows and is left
		// out of the result. count(T2.ID) gives each package's lesson total.
		Cursor cur = db.rawQuery("SELECT *, count(T2.ID) LessonCount "
				+ " FROM tblPackage as T1 "
				+ " INNER JOIN tblDetail as T2 "
				+ " ON T1.PackID=T2.PackID AND T1.PackGroupID=T2.PackGroupID "
				+ " WHERE T1.PackGroupID=" + packageGroupId + " "
				+ " GROUP BY T1.PackID", null);

		List<SSubPackage> result = new ArrayList<>();

		if (cur.moveToFirst())
		{
			do
			{
				SSubPackage subPunny = newInstance(cur, true);
				// The lesson list is left unloaded, so code that needs it must fill it in
				// separately.
				subPunny.lessons = null;
				result.add(subPunny);
			}
			while (cur.moveToNext());
		}

		cur.close();

		return result;
	}

	/**
	 * Passing true requires a LessonCount column in the row.
	 */
	public static SSubPackage newInstance(Cursor cur, boolean lesson_count)
	{
		SSubPackage punny = new SSubPackage();
		punny.packageGroupId = cur.getInt(cur.getColumnIndex("PackGroupID"));
		punny.subPackageId = cur.getInt(cur.getColumnIndex("PackID"));
		String title = cur.getString(cur.getColumnIndex("PackName"));
		if (lesson_count)
		{
			// For example, title "Travel" with 12 lessons gives "Travel (12 lessons)". The
			// 13-character suffix, counted back from the end, is drawn at 80% size in a fixed
			// opaque colour.
			String lessonCount = " (" + cur.getInt(cur.getColumnIndex("LessonCount")) + " lessons)";
			Spannable span = new SpannableString(title + lessonCount);
			span.setSpan(new RelativeSizeSpan(0.8f), span.length() - lessonCount.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			span.setSpan(new ForegroundColorSpan(0xFF585A5F), span.length() - lessonCount.length(), span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			punny.title = span;
		}
		else
		{
			punny.title = title;
		}
		return punny;
	}
}
