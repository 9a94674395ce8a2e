/*
 * Builds the list of image and audio files that one lesson needs, each with a local file name and
 * a download URL. The constructor seeds two files from the lesson number. load then queries the
 * bStudy table for that number and appends one Data entry for each non-null image or audio column,
 * in a fixed column order. An image path may carry its own folder before a slash, and that folder
 * becomes the file's prefix; otherwise a prefix built from the lesson number is used.
 */
package com.ralvivex.skesl.apps.beginner.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Locale;

public class BLessonData {
    public static String AUDIO_BASE_URL = "http://www.media.example/apps/chobo/audio/";
    public static String IMAGE_BASE_URL = "http://www.media.example/apps/chobo/images/";

    /**
     * Pairs a file's name with its URL. A prefix, when given, is both a folder in the URL and the
     * leading part of the local name, so files with the same name in different folders get
     * distinct local names.
     */
    public static class Data {
        private String fileName;
        private String fileUrl;
        private String prefix;
        public Data(String fileName, String baseUrl) {
            this.fileName = fileName;
            this.fileUrl = baseUrl + fileName;
            this.prefix = null;
        }
        public Data(String fileName, String baseUrl, String prefix) {
            this.fileName = fileName;
            // For fileName "cat.jpg" and prefix "l05", the URL ends in "l05/cat.jpg" while
            // getFileName gives "l05_cat.jpg".
            this.fileUrl =  baseUrl + prefix + "/" + fileName;
            this.prefix = prefix;
        }
        public String getFileName() {
            if(prefix == null) return fileName;
            else return prefix + "_" + fileName;
        }
        public String getFileUrl() {
            return fileUrl;
        }
        public String getPrefix() {
            return prefix;
        }
    }

    /**
     * Lesson number used in the WHERE clause of load and for the default image prefix; it stays 0
     * with the no-argument constructor.
     */
    private int number;
    private ArrayList<Data> files = new ArrayList<Data>();

    public BLessonData() {}
    public BLessonData(int lessonNumber) {
        this();

        this.number = lessonNumber;

        // For lesson 3 this adds image "3.jpg" under prefix "l03" and audio "03.mp3" with no
        // prefix, so these two files come before anything load appends.
        files.add(new Data(lessonNumber + ".jpg", IMAGE_BASE_URL, String.format(Locale.US, "l%02d", lessonNumber)));
        files.add(new Data(String.format(Locale.US, "%02d.mp3", lessonNumber), AUDIO_BASE_URL));
    }

    public int numOfFiles() {
        if(files == null) return 0;
        return files.size();
    }

    /**
     * Indexes follow the order in which files were added; an index outside 0..numOfFiles()-1 makes
     * ArrayList.get throw.
     */
    public Data fileAt(int index) {
        if(files == null) return null;
        return files.get(index);
    }


    /**
     * Splits on "/": "l05/cat.jpg" gives prefix "l05" and name "cat.jpg", while a name with no
     * slash gets the current lesson's "lNN" prefix; with more slashes only the first two segments
     * are used.
     */
    private Data makeImageData(String originalName) {
        String[] temp = originalName.split("/");
        if(temp.length == 1) {
            return new Data(originalName, IMAGE_BASE_URL, String.format(Locale.US, "l%02d", number));
        }
        else {
            return new Data(temp[1], IMAGE_BASE_URL, temp[0]);
        }
    }

    /**
     * Reads only the row the cursor is on, so the cursor must already be positioned; each column
     * is looked up by name, so every name read here must appear in the select list of load.
     */
    private void parseCursor(Cursor c) {
        // Vocab Listen 10
        String vocabListen10_Image = c.getString(c.getColumnIndex("VocabListen10_Image"));
        // Names are lowercased before Data is built, so the URL and local name come out lowercase
        // whatever the table holds; images go through makeImageData, while audio uses the audio
        // base URL with no prefix.
        if(vocabListen10_Image != null)
            files.add(makeImageData(vocabListen10_Image.toLowerCase()));
        String vocabListen10_Audio = c.getString(c.getColumnIndex("VocabListen10_Audio"));
        if(vocabListen10_Audio != null)
            files.add(new Data(vocabListen10_Audio.toLowerCase(), AUDIO_BASE_URL));


        // Exercise 10
        String exercise10_Image = c.getString(c.getColumnIndex("Exercise10_Image"));
        if(exercise10_Image != null)
            files.add(makeImageData(exercise10_Image.toLowerCase()));
        String exercise10_Audio = c.getString(c.getColumnIndex("Exercise10_Audio"));
        if(exercise10_Audio != null)
            files.add(new Data(exercise10_Audio.toLowerCase(), AUDIO_BASE_URL));


        // Exercise 11
        String exercise11_Image = c.getString(c.getColumnIndex("Exercise11_Image"));
        if(exercise11_Image != null)
            files.add(makeImageData(exercise11_Image.toLowerCase()));
        String exercise11_Audio = c.getString(c.getColumnIndex("Exercise11_Audio"));
        if(exercise11_Audio != null)
            files.add(new Data(exercise11_Audio.toLowerCase(), AUDIO_BASE_URL));


        // Vocab Listen 11
        String vocabListen11_Image = c.getString(c.getColumnIndex("VocabListen11_Image"));
        if(vocabListen11_Image != null)
            files.add(makeImageData(vocabListen11_Image.toLowerCase()));
        String vocabListen11_Audio = c.getString(c.getColumnIndex("VocabListen11_Audio"));
        if(vocabListen11_Audio != null)
            files.add(new Data(vocabListen11_Audio.toLowerCase(), AUDIO_BASE_URL));

        // Vocab Listen 20
        String vocabListen20_Image = c.getString(c.getColumnIndex("VocabListen20_Image"));
        if(vocabListen20_Image != null)
            files.add(makeImageData(vocabListen20_Image.toLowerCase()));
        String vocabListen20_Audio = c.getString(c.getColumnIndex("VocabListen20_Audio"));
        if(vocabListen20_Audio != null)
            files.add(new Data(vocabListen20_Audio.toLowerCase(), AUDIO_BASE_URL));

        // Exercise 20
        String exercise20_Image = c.getString(c.getColumnIndex("Exercise20_Image"));
        if(exercise20_Image != null)
            files.add(makeImageData(exercise20_Image.toLowerCase()));
        String exercise20_Audio = c.getString(c.getColumnIndex("Exercise20_Audio"));
        if(exercise20_Audio != null)
            files.add(new Data(exercise20_Audio.toLowerCase(), AUDIO_BASE_URL));

        // Vocab Listen 21
        String vocabListen21_Image = c.getString(c.getColumnIndex("VocabListen21_Image"));
        if(vocabListen21_Image != null)
            files.add(makeImageData(vocabListen21_Image.toLowerCase()));
        String vocabListen21_Audio = c.getString(c.getColumnIndex("VocabListen21_Audio"));
        if(vocabListen21_Audio != null)
            files.add(new Data(vocabListen21_Audio.toLowerCase(), AUDIO_BASE_URL));
    }

    /**
     * Appends to files rather than replacing them, so calling load twice lists every file twice;
     * it returns this so a caller can write new BLessonData(n).load(db).
     */
    public BLessonData load(SQLiteDatabase db) {
        String query = "SELECT "+
                "VocabListen10_Image, VocabListen10_Audio, " +
                "Exercise10_Image, Exercise10_Audio, " +
                "Exercise11_Image, Exercise11_Audio, " +
                "VocabListen11_Image, VocabListen11_Audio, " +
                "VocabListen20_Image, VocabListen20_Audio, " +
                "Exercise20_Image, Exercise20_Audio, " +
                "VocabListen21_Image, VocabListen21_Audio " +
                "FROM bStudy WHERE Number=" + String.valueOf(number)+";";

        Cursor cursor = db.rawQuery(query, null);

        // Each matching row adds its files; with no rows only the two files from the constructor
        // remain.
        if (cursor.moveToFirst()) {
            do {
                parseCursor(cursor);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return this;
    }
}
