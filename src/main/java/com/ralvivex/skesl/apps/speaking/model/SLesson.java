/*
 * Maps one tblDetail row to a full lesson, including its HTML content, and writes the favourite
 * flag back to the table. The flag is stored as a timestamp.
 */
package com.ralvivex.skesl.apps.speaking.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SLesson
{
	public boolean favorite;
	public int lessonId;
	public int packageGroupId;
	public int packageId;
	public CharSequence title;
	public String contentHtml;

	public static SLesson load(SQLiteDatabase db, int lessonId)
	{
		// Returns null when no row has this id.
		Cursor cur = db.rawQuery("SELECT * FROM tblDetail " + " WHERE ID=" + lessonId, null);

		SLesson lesson = null;

		if (cur.moveToFirst()) lesson = newInstance(cur);

		cur.close();

		return lesson;
	}

	public static SLesson newInstance(Cursor cur)
	{
		SLesson las = new SLesson();
		las.packageGroupId = cur.getInt(cur.getColumnIndex("PackGroupID"));
		las.packageId = cur.getInt(cur.getColumnIndex("PackID"));
		las.lessonId = cur.getInt(cur.getColumnIndex("ID"));
		las.title = cur.getString(cur.getColumnIndex("Title"));
		// The content is rewritten for display: "Dialog" becomes "Dialogue", one fixed address
		// string is swapped for another, and HTML comment markers are put on lines of their own. A
		// null Content column fails here.
		las.contentHtml = cur.getString(cur.getColumnIndex("Content")).replace("Dialog", "Dialogue").replace("contact@lessons.example", "helpdesk@app.example").replace("<!--", "\n<!--\n").replace("//-->", "\n//-->\n");
		las.favorite = cur.getLong(cur.getColumnIndex("FavTimeStamp")) > 0;
		return las;
	}

	public void setFavorite(SQLiteDatabase db, boolean favorite)
	{
		this.favorite = favorite;
		ContentValues cv = new ContentValues();
		// Marking a favourite stores the current time in milliseconds, and the favourites lists
		// sort by that value. Clearing stores 0, which the loaders read as not a favourite.
		cv.put("FavTimeStamp", favorite ? System.currentTimeMillis() : 0);
		db.update("tblDetail", cv, "ID=?", new String[] { "" + lessonId });
	}
}
