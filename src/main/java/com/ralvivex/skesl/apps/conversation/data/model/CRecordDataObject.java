/*
 * Plain holder for one saved recording, tied to a lesson number and carrying a title, file path
 * and long timestamp.
 */
package com.ralvivex.skesl.apps.conversation.data.model;

public class CRecordDataObject {

    public int lesson_no;
    public String record_title;
    public String record_path;
    public long record_date;

    /**
     * Stores all four values as given, without checks.
     */
    public CRecordDataObject(int _lesson_no, String _record_title, String _record_path, long _record_date) {
        lesson_no = _lesson_no;
        record_title = _record_title;
        record_path = _record_path;
        record_date = _record_date;
    }
}
