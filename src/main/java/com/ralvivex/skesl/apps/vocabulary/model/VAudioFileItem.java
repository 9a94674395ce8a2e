/*
 * Maps rows of tblFileName to audio file records and works out where each file is fetched from and
 * stored. The remote URL is the fixed prefix plus the row's audio path and file name. The local
 * path is the MD5 hex of the same trimmed path and name, under an external-files cache directory
 * that getAudioDownloadDir creates on first use. Static helpers list or count one book's rows
 * through the shared DBHelper database.
 */
package com.ralvivex.skesl.apps.vocabulary.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralvivex.skesl.env.DBHelper;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

public class VAudioFileItem {

	private static final String URL_PREFIX = "http://www.audio-host.example/apps/vocab";
	
	public int No;
	public String strBookNumber;
	public String strAudioPath;
	public String strFileName;
	
	public static VAudioFileItem newInstance(Cursor cursor) {
		VAudioFileItem word = new VAudioFileItem();
		// Columns are read by position, so they must follow the table's column order as returned
		// by SELECT *.
		word.No 				= cursor.getInt(	0);
		word.strBookNumber 		= cursor.getString(	1);
		word.strAudioPath 		= cursor.getString(	2);
		word.strFileName 		= cursor.getString(	3);
		return word;
	}

    public static String getAudioDownloadDir(Context context) {
        String dirPath = context.getExternalFilesDir(null) + "/cache";

        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dirPath;
    }

    private static String getHashedString(String key) {

        String hashedString;

        try {
            MessageDigest m = MessageDigest.getInstance("MD5");
            m.update(key.getBytes());
            byte[] hash = m.digest();

            StringBuffer sb = new StringBuffer();
            for (int i=0; i<hash.length; i++) {
                // Adding 0x100 forces three hex digits and substring(1) drops the leading 1,
                // giving two zero-padded digits per byte; 0x0a becomes 266, then "10a", then "0a".
                sb.append(Integer.toString((hash[i] & 0xff) + 0x100, 16).substring(1));
            }
            hashedString = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Without MD5 the raw key becomes the file name.
            hashedString = key;
        }

        return hashedString;
    }

    public String getUrl() {
		return URL_PREFIX + strAudioPath + strFileName;
	}
	
	public String getDownloadPath(Context context) {
        String key = (strAudioPath + strFileName).trim();
        return getAudioDownloadDir(context) + "/" + getHashedString(key);
	}

    public static String getDownloadPath(Context context, String name) {
        String key = name.trim();
        return getAudioDownloadDir(context) + "/" + getHashedString(key);
    }

    public static ArrayList<VAudioFileItem> getBookAudioFiles(Context context, int bookNumber) {
		
		SQLiteDatabase db = DBHelper.getInstance(context).getReadableDatabase();
		
		ArrayList<VAudioFileItem> itemList = new ArrayList<VAudioFileItem>();

		// Book values are stored as text such as "Book 3", so the number is spliced into that
		// form.
		String query = "SELECT * FROM tblFileName WHERE Book = 'Book " + bookNumber + "'";
		Cursor cursor = db.rawQuery(query, null);

		if (cursor.moveToFirst()) {
			do {
				VAudioFileItem item = VAudioFileItem.newInstance(cursor);
                itemList.add(item);
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		return itemList;
	}
	
	public static int getBookAudioFilesCount(Context context, int bookNumber) {
		
		SQLiteDatabase db = DBHelper.getInstance(context).getReadableDatabase();
		
		ArrayList<VAudioFileItem> fileList = new ArrayList<VAudioFileItem>();

		String query = "SELECT COUNT(*) FROM tblFileName WHERE Book = 'Book " + bookNumber + "'";
		Cursor cursor = db.rawQuery(query, null);
		
		int count = 0;
		// COUNT(*) yields a single row, so the loop reads it once.
		if (cursor.moveToFirst()) {
			do {
				count = cursor.getInt(0);
			} while (cursor.moveToNext());
		}
		cursor.close();
		
		return count;
	}
}
