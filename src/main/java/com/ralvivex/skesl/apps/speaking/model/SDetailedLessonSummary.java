/*
 * Loads lesson rows joined with their package group and package from SQLite, and wraps each row as
 * one object holding three model parts. Every public loader builds an SQL string and hands it to
 * loadListFromQuery. That method walks the cursor and calls newInstance for each row. newInstance
 * lets the SPackageGroup, SSubPackage and SLessonSummary factories each read their own columns
 * from the same row.
 */
package com.ralvivex.skesl.apps.speaking.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SDetailedLessonSummary
{
	public SPackageGroup packageGroup;
	public SSubPackage subPackage;
	public SLessonSummary lessonSummary;

	public static List<SDetailedLessonSummary> loadList(SQLiteDatabase db)
	{
		// The three tables are joined on both PackID and PackGroupID, so a lesson only appears
		// when its package and group rows exist. Results are sorted by title.
		String query = "SELECT G.PackGroupID, G.PackGroupName, S.PackID, S.PackName, L.ID, L.Title, L.ContentHead, L.FavTimeStamp "
				+ " FROM tblPackageGroup G, tblPackage S, tblDetail L "
				+ " WHERE L.PackID=S.PackID AND L.PackGroupID=S.PackGroupID AND L.PackGroupID=G.PackGroupID "
				+ " ORDER BY L.Title ASC";

		return loadListFromQuery(db, query);
	}

	public static List<SDetailedLessonSummary> loadList(SQLiteDatabase db, String keyword)
	{
		// Doubling single quotes keeps the keyword inside the SQL string literal, for example
		// "it's" becomes "it''s". A null keyword fails here.
		keyword = keyword.replace("'", "''");

		// LIKE with % on both sides matches the keyword anywhere in the title or the full content.
		// An empty keyword matches every row where either column is not null.
		String query = "SELECT G.PackGroupID, G.PackGroupName, S.PackID, S.PackName, L.ID, L.Title, L.ContentHead, L.FavTimeStamp "
				+ " FROM tblPackageGroup G, tblPackage S, tblDetail L "
				+ " WHERE L.PackID=S.PackID AND L.PackGroupID=S.PackGroupID AND L.PackGroupID=G.PackGroupID "
				+ " AND (L.Title LIKE '%" + keyword + "%' OR L.Content LIKE '%" + keyword + "%') "
				+ " ORDER BY L.Title ASC";

		return loadListFromQuery(db, query);
	}

	public static List<SDetailedLessonSummary> loadList(SQLiteDatabase db, String keyword, int packageGroupID)
	{
		keyword = keyword.replace("'", "''");

		String query = "SELECT G.PackGroupID, G.PackGroupName, S.PackID, S.PackName, L.ID, L.Title, L.ContentHead, L.FavTimeStamp "
				+ " FROM tblPackageGroup G, tblPackage S, tblDetail L "
				+ " WHERE L.PackGroupID="+packageGroupID+" AND L.PackGroupID=S.PackGroupID AND L.PackID=S.PackID AND L.PackGroupID=G.PackGroupID "
				+ " AND (L.Title LIKE '%" + keyword + "%' OR L.Content LIKE '%" + keyword + "%') "
				+ " ORDER BY L.Title ASC";

		return loadListFromQuery(db, query);
	}

	public static List<SDetailedLessonSummary> loadFavoriteList(SQLiteDatabase db)
	{
		String query = "SELECT G.PackGroupID, G.PackGroupName, S.PackID, S.PackName, L.ID, L.Title, L.ContentHead, L.FavTimeStamp "
				+ " FROM tblPackageGroup G, tblPackage S, tblDetail L "
				+ " WHERE L.FavTimeStamp>0 AND L.PackID=S.PackID AND L.PackGroupID=S.PackGroupID AND L.PackGroupID=G.PackGroupID "
				+ " ORDER BY L.FavTimeStamp DESC";

		return loadListFromQuery(db, query);
	}

	public static List<SDetailedLessonSummary> loadFavoriteList(SQLiteDatabase db, String keyword)
	{
		keyword = keyword.replace("'", "''");

		String query = "SELECT G.PackGroupID, G.PackGroupName, S.PackID, S.PackName, L.ID, L.Title, L.ContentHead, L.FavTimeStamp "
				+ " FROM tblPackageGroup G, tblPackage S, tblDetail L "
				+ " WHERE L.FavTimeStamp>0 AND L.PackID=S.PackID AND L.PackGroupID=S.PackGroupID AND L.PackGroupID=G.PackGroupID "
				+ " AND (L.Title LIKE '%" + keyword + "%' OR L.Content LIKE '%" + keyword + "%') "
				+ " ORDER BY L.FavTimeStamp DESC";

		return loadListFromQuery(db, query);
	}

	/**
	 * An empty result gives an empty list, never null. The cursor is closed after the rows are
	 * read, but an exception while building a row would skip the close.
	 */
	private static List<SDetailedLessonSummary> loadListFromQuery(SQLiteDatabase db, String query)
	{
		Cursor cur = db.rawQuery(query, null);

		List<SDetailedLessonSummary> result = new ArrayList<>();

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

	public static SDetailedLessonSummary newInstance(Cursor cur)
	{
		SDetailedLessonSummary punny = new SDetailedLessonSummary();
		punny.packageGroup = SPackageGroup.newInstance(cur);
		// false is passed because these queries select no LessonCount column, so the package title
		// stays plain text.
		punny.subPackage = SSubPackage.newInstance(cur, false);
		punny.lessonSummary = SLessonSummary.newInstance(cur);
		return punny;
	}
}
