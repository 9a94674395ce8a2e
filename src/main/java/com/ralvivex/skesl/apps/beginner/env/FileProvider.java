/*
 * Maps a caller-supplied file name to a path inside a fixed subdirectory of the app's external
 * files directory. It creates that subdirectory when it is missing and replaces the trimmed name
 * with its lowercase MD5 hex digest.
 */
package com.ralvivex.skesl.apps.beginner.env;

import android.content.Context;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileProvider {

	private final String TAG = "FileProvider";

	private static final String DIRECTORY = "bigenner_cache";

	private FileProvider(){

	}

	public static String getDirPath(Context context){
		String result = context.getExternalFilesDir(null).getPath();
		result +=("/"+DIRECTORY);

		File addressCsvFile = new File(result);
		if(!addressCsvFile.exists()) {
			addressCsvFile.mkdir();
		}
		return result;
	}

	public static String getPath(Context context, String fileName){

		String path = getDirPath(context)+"/"+ getHashedString(fileName.trim());

		return path;
	}

	private static String getHashedString(String str) {
		MessageDigest mDigest;
		try {
			mDigest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e1) {
			// If MD5 is unavailable, the trimmed name is used unchanged as the file name.
			return str;
		}
		mDigest.update(str.getBytes());
		byte[] md5Bytes = mDigest.digest();

		StringBuffer hexValue = new StringBuffer();
		for (int i = 0; i < md5Bytes.length; i++) {
			int val = ((int) md5Bytes[i]) & 0xff;
			// Pads bytes below 16, so 0x0a becomes "0a" and a digest is always 32 hex characters.
			if (val < 16) hexValue.append("0");
			hexValue.append(Integer.toHexString(val));
		}
		return hexValue.toString();
	}
}
