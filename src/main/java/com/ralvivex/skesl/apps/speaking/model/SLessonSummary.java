/*
 * Reads the short, list-ready view of lessons from tblDetail, either for one package or one row at
 * a time from a cursor positioned by another loader. SDetailedLessonSummary also uses it on joined
 * rows.
 */
package com.ralvivex.skesl.apps.speaking.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SLessonSummary
{
	public int lessonId;
	public int packageGroupId;
	public int subPackageId;

	public CharSequence title;
	public CharSequence summary;
	public boolean favorite;

	public static List<SLessonSummary> loadList(SQLiteDatabase db, int packageGroupId, int subPackageId)
	{
		// No ORDER BY is given, so lessons come back in whatever order the database returns them.
		Cursor cur = db.rawQuery("SELECT ID, PackGroupID, PackID, Title, ContentHead, FavTimeStamp FROM tblDetail "
				+ " WHERE PackGroupID=" + packageGroupId + " AND PackID=" + subPackageId, null);

		List<SLessonSummary> result = new ArrayList<>();

		if (cur.moveToFirst())
		{
			do
			{
				result.add(newInstance(cur));
			}
			while (cur.moveToNext());
		}

		cur.close();

		return result;
	}

	public static SLessonSummary newInstance(Cursor cur)
	{
		SLessonSummary las = new SLessonSummary();
		las.packageGroupId = cur.getInt(cur.getColumnIndex("PackGroupID"));
		las.subPackageId = cur.getInt(cur.getColumnIndex("PackID"));
		las.lessonId = cur.getInt(cur.getColumnIndex("ID"));
		las.title = cur.getString(cur.getColumnIndex("Title"));
		// The word replacement runs before the length check, so the limit counts the expanded
		// text.
		String summary = cur.getString(cur.getColumnIndex("ContentHead")).replace("Dialog", "Dialogue");
		// Long heads are cut to 250 characters plus "...". A 300-character head becomes 253
		// characters. Text of 250 or fewer characters is left unchanged.
		if (summary.length() > 250) summary = summary.substring(0, 250)+"...";
		las.summary = summary;
		las.favorite = cur.getLong(cur.getColumnIndex("FavTimeStamp")) > 0;

		return las;
	}
}
