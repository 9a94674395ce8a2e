/*
 * Loads package groups from tblPackageGroup as id and name pairs. newInstance reads columns by
 * name, so it also works on joined rows that carry those two columns.
 */
package com.ralvivex.skesl.apps.speaking.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SPackageGroup
{
	public int packageGroupId;
	public String name;

	public static List<SPackageGroup> loadList(SQLiteDatabase db)
	{
		Cursor cur = db.rawQuery("SELECT * FROM tblPackageGroup;", null);

		List<SPackageGroup> result = new ArrayList<>();

		if (cur.moveToFirst())
		{
			do
			{
				result.add(newInstance(cur));
			} while (cur.moveToNext());
		}

		cur.close();

		return result;
	}

	public static SPackageGroup newInstance(Cursor cur)
	{
		SPackageGroup punny = new SPackageGroup();
		punny.packageGroupId = cur.getInt(cur.getColumnIndex("PackGroupID"));
		punny.name = cur.getString(cur.getColumnIndex("PackGroupName"));
		return punny;
	}
}
