/*
 * Models one lesson of a level. It is built from a database row, and its progress is kept in
 * shared preferences under keys made from the lesson or level number. Study lists, exercises and
 * quizzes are loaded per session on demand. Exercises and quizzes are handed out through static
 * shuffled index arrays, so the same random order holds across instances until a load reshuffles
 * it. A level's lessons are linked into a chain through `next`, and the whole object, chain
 * included, travels as a `Parcelable`.
 */
package com.ralvivex.skesl.apps.beginner.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import com.ralvivex.skesl.apps.beginner.env.FileProvider;
import com.ralvivex.skesl.env.DBHelper;
import com.ralvivex.skesl.expansion.AssetsHelper;
import com.ralvivex.skesl.util.SharedPref;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class BLesson implements Parcelable {
    protected static final String TAG = "BLesson";
    /* CONSTANTS */
    public static final int STUDY_SESSION1 = 0x10;
    /**
     * Session codes step by 0x10. The second part of a session is addressed as the code plus one,
     * so 0x11 and 0x21 select the `_11` and `_21` lists.
     */
    public static final int STUDY_SESSION2 = 0x20;
    public static final int QUIZ = 0x30;
    public static final int FINAL_CHECK = 0x40;
    public static final int LESSON = 0x50;

    /* CONTENTS */
    private int level;
    private int number;
    private String title;
    private String mainImage;
    private String mainAudio;
    private String mainText;
    private BLesson next;

    /* PROGRESS */
    private int section; //current study session
    /**
     * In-memory only; it starts at zero on each new instance and is not saved to preferences.
     */
    private int listened_count = 0;
    private boolean expanded = false;
    private boolean completed = false;

    /**
     * Each `listens_*` list has a matching `compares_*` list built from it by the `setListens_*`
     * setter. The compares list is never set on its own.
     */
    private ArrayList<Study> listens_10 = null;
    private ArrayList<Study> listens_11 = null;
    private ArrayList<Study> listens_20 = null;
    private ArrayList<Study> listens_21 = null;
    private ArrayList<Study> compares_10 = null;
    private ArrayList<Study> compares_11 = null;
    private ArrayList<Study> compares_20 = null;
    private ArrayList<Study> compares_21 = null;
    /**
     * There is no `exercises_21`, so sessions 0x21 and other codes fall back to `exercises_10` in
     * `exerciseAt` and `getExercises`.
     */
    private ArrayList<BExercise> exercises_10 = null;
    private ArrayList<BExercise> exercises_11 = null;
    private ArrayList<BExercise> exercises_20 = null;
    /**
     * These index arrays are static, so one shuffled order is shared by every BLesson instance and
     * survives reloading a lesson. Each one is created while it is null, with the size of the
     * list loaded at that moment (indices_10, indices_11, indices_20 and indices_32 also when a
     * lesson has another number of rows).
     * They are not written to the Parcel.
     */
    private static int[] indices_10, indices_11, indices_20;
    private static int[] indices_30, indices_31, indices_32;

    //quiz
    private ArrayList<BQuiz> quizzes1 = null;
    private ArrayList<BQuiz> quizzes2 = null;
    //score
    private BScore score;

    public BLesson() {
    }

    /**
     * In-place Fisher–Yates shuffle: each position from the end swaps with a random position at or
     * before it. Arrays of length 0 or 1 are left unchanged. The generator is seeded from the
     * current time.
     */
    private void shuffleArray(int[] arr)
    {//shuffle function
        int index, temp;
        Random random = new Random(System.currentTimeMillis());
        for (int i = arr.length - 1; i > 0; i--)
        {
            index = random.nextInt(i + 1);
            temp = arr[index];
            arr[index] = arr[i];
            arr[i] = temp;
        }//shuffle end

    }

    @Override
    public String toString() {
        return String.valueOf(number) + " - " + title + " - " + mainImage + " - " + mainAudio;
    }

    public int numOfQuizzes1() {
        // Returns the constant 5 whatever size `quizzes1` has. `wasQuiz1Taken` and `canCheckQuiz1`
        // use it as their loop count through `getQuiz1`.
        return 5;
    }
    public int getLevel() {
        return level;
    }
    public String getTitle() {
        return title;
    }
    public int getNumber() {
        return number;
    }
    public boolean isAudioInAssets() {
        return this.getNumber() == 1 || this.getNumber() == 2; // we keep lesson 1 and 2 in assets:
    }
    /**
     * For example, lesson 3 yields "3.jpg" even if `mainImage` holds another value. Lessons 10 and
     * up return the stored column value.
     */
    public String getMainImage() {
        // lessons 1 to 9 use a fixed image name
        if (number >= 1 && number < 10) {
            return String.valueOf(number) + ".jpg";
        }
        return mainImage;
    }
    public String getMainAudio() {
        return mainAudio;
    }
    /**
     * Requires `mainText` to be set. "A|B|C" becomes "A", "B" and "C" on three lines. Because
     * `split` drops trailing empty pieces, "A|" gives just "A".
     */
    public String getMainText() {
        // replace | in main text with \n
        String[] parts = mainText.split("\\|");
        String str = "";
        for (int i=0; i<parts.length-1; i++) {
            str += parts[i] + "\n";
        }
        str += parts[parts.length-1];
        return str;
    }

    public void setLevel(int level) {
        this.level = level;
    }
    public void setNumber(int number) {
        this.number = number;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }
    public void setMainAudio(String mainAudio) {
        this.mainAudio = mainAudio;
    }
    public void setMainText(String mainText) {
        this.mainText = mainText;
    }


    public void setNext(BLesson next) {
        this.next = next;
    }
    public BLesson getNext() {
        return next;
    }

    public void increaseListenedCount() {
        listened_count += 1;
    }
    public int getListenedCount() {
        return listened_count;
    }

    /**
     * The key is per level, e.g. "CURRENT_STUDYING_LV02" for level 2. With no stored value, the
     * default (2-1)*10+1 = 11 makes the first lesson of the level the current one.
     */
    public boolean isLessonStudying(Context context) {
        int currentNumber = SharedPref.getInt(context, String.format(Locale.US, "CURRENT_STUDYING_LV%02d", level), (level-1)*10+1);
        if (number == currentNumber)
            return true;
        return false;
    }
    /**
     * Storing the current lesson also marks it expanded, both in preferences and in the field.
     */
    public void setStudying(Context context) {
        SharedPref.putInt(context, String.format(Locale.US, "CURRENT_STUDYING_LV%02d", level), number);
        this.expand(context);
    }
    public void expand(Context context) {
        SharedPref.putBoolean(context, String.format(Locale.US, "EXPANDED_%02d", number), true);
        this.expanded = true;
    }
    public void contract(Context context) {
        SharedPref.putBoolean(context, String.format(Locale.US, "EXPANDED_%02d", number), false);
        this.expanded = false;
    }
    /**
     * Refreshes the cached field from preferences on each call, so the stored value wins over the
     * in-memory one.
     */
    public boolean isExpanded(Context context) {
        expanded = SharedPref.getBoolean(context, String.format(Locale.US, "EXPANDED_%02d", number), false);
        return expanded;
    }

    public void loadCompleted(Context context) {
        completed = SharedPref.getBoolean(context, String.format(Locale.US, "COMPLETED_%02d", number), false);
    }
    public void complete(Context context) {
        completed = true;
        SharedPref.putBoolean(context, String.format(Locale.US, "COMPLETED_%02d", number), true);
    }
    /**
     * Same preference read as `loadCompleted`, but also returns the refreshed value.
     */
    public boolean wasLessonCompleted(Context context) {
        // get shared preferences data and store in completed variable
        completed = SharedPref.getBoolean(context, String.format(Locale.US, "COMPLETED_%02d", number), false);
        return completed;
    }
    /**
     * Unlocking depends only on the previous number's completion flag. Lesson 12 checks
     * "COMPLETED_11", and lesson 11 checks "COMPLETED_10" even though that lesson is in the
     * previous level.
     */
    public boolean canStudy(Context context) {
        if (number == 1)
            return true;
        return SharedPref.getBoolean(context, String.format(Locale.US, "COMPLETED_%02d", number - 1), false);
    }

    public int getSection() {
        return section;
    }
    /**
     * Updates the field and the "SECTION_Lnn" preference together, so `loadSection` later restores
     * the same value.
     */
    public void setSection(Context context, int section) {
        this.section = section;
        SharedPref.putInt(context, String.format(Locale.US, "SECTION_L%02d", number), section);
    }
    public void loadSection(Context context) {
        int defaultSection = 0;
        section = SharedPref.getInt(context, String.format(Locale.US, "SECTION_L%02d", number), defaultSection);
    }

    /**
     * The index must lie in 0..count-1 of the chosen compares list. Out-of-range indices and
     * unloaded lists both give null.
     */
    public Study compareAt(int session, int index) {
        ArrayList<Study> tempCompares = getCompares(session);
        int tempGroupCount = numOfCompares(session);
        if (tempCompares != null && index <= (tempGroupCount-1) && index >= 0) {
            return (tempCompares.get(index));
        }
        return null;
    }
    /**
     * Same bounds rule as `compareAt`, applied to the full listens list, which may hold repeated
     * audio.
     */
    public Study listenAt(int session, int index) {
        ArrayList<Study> tempListens = getListens(session);
        int tempTotalCount = numOfListens(session);
        if (tempListens != null && index <= (tempTotalCount-1) && index >= 0)
            return (tempListens.get(index));
        return null;
    }
    public int numOfCompares(int session) {
        ArrayList<Study> tempCompares = getCompares(session);
        if (tempCompares != null)
            return tempCompares.size();
        else
            return 0;
    }
    public int numOfListens(int session) {
        ArrayList<Study> tempListens = getListens(session);
        if (tempListens != null)
            return tempListens.size();
        else
            return 0;
    }
    /**
     * Maps 0x20, 0x10, 0x21 and 0x11 to their lists. Any other code returns the session-1 list
     * rather than null.
     */
    public ArrayList<Study> getCompares(int session) {
        if (session == STUDY_SESSION2) {
            return compares_20;
        } else if (session == STUDY_SESSION1){
            return compares_10;
        } else if (session == (STUDY_SESSION2 + 1)) {
            return compares_21;
        } else if (session == (STUDY_SESSION1 + 1)) {
            return compares_11;
        } else {
            return compares_10;
        }
    }
    public ArrayList<Study> getListens(int session) {
        if (session == STUDY_SESSION2) {
            return listens_20;
        } else if (session == STUDY_SESSION1){
            return listens_10;
        } else if (session == (STUDY_SESSION2 + 1)) {
            return listens_21;
        } else if (session == (STUDY_SESSION1 + 1)) {
            return listens_11;
        } else {
            return listens_10;
        }
    }

    /**
     * Builds the compare list by keeping only the first Study for each distinct audio value, in
     * list order. Audios a, b, a, c give compares a, b, c. Each item is checked against all
     * earlier ones, so the cost grows with the square of the list size.
     */
    public void setListens_10(ArrayList<Study> listens) {
        listens_10 = listens;
        //remove duplications in compare session
        compares_10 = new ArrayList<Study>();
        for ( int i = 0; i < listens.size(); i++) {
            Study temp = listens.get(i);
            boolean dupFlag = false;
            for (int j = 0; j < i; j++) {
                Study dupCandidate = listens.get(j);
                if (temp.getAudio().equals(dupCandidate.getAudio())) {
                    dupFlag = true;
                    break;
                }
            }
            if (dupFlag == false)
                compares_10.add(temp);
        }
    }

    /**
     * Same deduplication as `setListens_10`, for session code 0x11.
     */
    public void setListens_11(ArrayList<Study> listens) {
        listens_11 = listens;
        //remove duplications in compare session
        compares_11 = new ArrayList<Study>();
        for (int i = 0; i < listens.size(); i++) {
            Study temp = listens.get(i);
            boolean dupFlag = false;
            for (int j = 0; j < i; j++) {
                Study dupCandidate = listens.get(j);
                if (temp.getAudio().equals(dupCandidate.getAudio())) {
                    dupFlag = true;
                    break;
                }
            }
            if (dupFlag == false)
                compares_11.add(temp);
        }
    }

    /**
     * Same deduplication as `setListens_10`, for session code 0x20.
     */
    public void setListens_20(ArrayList<Study> listens) {
        listens_20 = listens;
        //remove duplications in compare session
        compares_20 = new ArrayList<Study>();
        for (int i = 0; i < listens.size(); i++) {
            Study temp = listens.get(i);
            boolean dupFlag = false;
            for (int j = 0; j < i; j++) {
                Study dupCandidate = listens.get(j);
                if (temp.getAudio().equals(dupCandidate.getAudio())) {
                    dupFlag = true;
                    break;
                }
            }
            if (dupFlag == false)
                compares_20.add(temp);
        }
    }

    /**
     * Same deduplication as `setListens_10`, for session code 0x21.
     */
    public void setListens_21(ArrayList<Study> listens) {
        listens_21 = listens;
        //remove duplications in compare session
        compares_21 = new ArrayList<Study>();
        for (int i = 0; i < listens.size(); i++) {
            Study temp = listens.get(i);
            boolean dupFlag = false;
            for (int j = 0; j < i; j++) {
                Study dupCandidate = listens.get(j);
                if (temp.getAudio().equals(dupCandidate.getAudio())) {
                    dupFlag = true;
                    break;
                }
            }
            if (dupFlag == false)
                compares_21.add(temp);
        }
    }

    /**
     * Maps the caller's position through the shared shuffled index array, so index 0 returns a
     * random exercise rather than the first row. The index array is built lazily on first use when
     * `loadExercises` has not already made it. An index past the end returns null.
     */
    public BExercise exerciseAt(int session, int index) {
        if ( session == STUDY_SESSION2) {
            if (index > exercises_20.size() - 1)
                return null;
            if (indices_20 == null) {
                indices_20 = new int[exercises_20.size()];
                for (int i = 0; i < exercises_20.size(); i++) {
                    indices_20[i] = i;
                }
                shuffleArray(indices_20);
            }
            return exercises_20.get(indices_20[index]);
        }else if ( session ==  (STUDY_SESSION1 + 1)) {
            if (index > exercises_11.size() - 1)
                return null;
            if (indices_11 == null) {
                indices_11 = new int[exercises_11.size()];
                for (int i = 0; i < exercises_11.size(); i++) {
                    indices_11[i] = i;
                }
                shuffleArray(indices_11);
            }
            return exercises_11.get(indices_11[index]);
        }
        else {
            if (index > exercises_10.size() - 1)
                return null;
            if (indices_10 == null) {
                indices_10 = new int[exercises_10.size()];
                for (int i = 0; i < exercises_10.size(); i++) {
                    indices_10[i] = i;
                }
                shuffleArray(indices_10);
            }
            return exercises_10.get(indices_10[index]);
        }
    }

    /**
     * Returns the list in loaded order, unlike `exerciseAt`, which applies the shuffled indices.
     */
    public ArrayList<BExercise> getExercises(int session) {
        if (session == STUDY_SESSION2) {
            return this.exercises_20;
        } else if (session == (STUDY_SESSION1 + 1)) {
            return this.exercises_11;
        }
        return this.exercises_10;

    }

    public void setExercises_11 (ArrayList<BExercise> exercises) {
        this.exercises_11 = exercises;
    }
    public void setExercises_10 (ArrayList<BExercise> exercises) {
        this.exercises_10 = exercises;
    }
    public void setExercises_20 (ArrayList<BExercise> exercises) {
        this.exercises_20 = exercises;
    }

    /**
     * Loads from the shared readable database and rebuilds the matching compares list through the
     * setter. Session codes other than the four known ones leave everything unchanged.
     */
    public void loadListens(Context context, int session) {
        SQLiteDatabase db = DBHelper.getInstance(context).getReadableDatabase();
        if (session == STUDY_SESSION1) {
            setListens_10(BListen.load(context, db, getNumber(), STUDY_SESSION1));
        } else if (session == (STUDY_SESSION1 + 1)) {
            setListens_11(BListen.load(context, db, getNumber(), STUDY_SESSION1+1));
        } else if (session == STUDY_SESSION2) {
            setListens_20(BListen.load(context, db, getNumber(), STUDY_SESSION2));
        } else if (session == (STUDY_SESSION2 + 1)) {
            setListens_21(BListen.load(context, db, getNumber(), STUDY_SESSION2+1));
        }
    }
    /**
     * Only 0x10, 0x11 and 0x20 are handled. Other codes load nothing and leave the index arrays as
     * they were.
     */
    public void loadExercises(Context context, int session) {
        if (session == STUDY_SESSION1) {
            setExercises_10(BExercise.load(context, DBHelper.getInstance(context).getReadableDatabase(), getNumber(), STUDY_SESSION1));
            // The index array is built when absent or sized for another list, and it is reshuffled
            // on every load, so each load gives a new order.
            if (indices_10 == null || indices_10.length != exercises_10.size()) {
                indices_10 = new int[exercises_10.size()];
                for (int i = 0; i < exercises_10.size(); i++) {
                    indices_10[i] = i;
                }
            }
            shuffleArray(indices_10);
        } else if (session == (STUDY_SESSION1 + 1)) {
            setExercises_11(BExercise.load(context, DBHelper.getInstance(context).getReadableDatabase(), getNumber(), STUDY_SESSION1+1));
            if (indices_11 == null || indices_11.length != exercises_11.size()) {
                indices_11 = new int[exercises_11.size()];
                for (int i = 0; i < exercises_11.size(); i++) {
                    indices_11[i] = i;
                }
            }
            shuffleArray(indices_11);
        } else if (session == STUDY_SESSION2) {
            setExercises_20(BExercise.load(context, DBHelper.getInstance(context).getReadableDatabase(), getNumber(), STUDY_SESSION2));
            if (indices_20 == null || indices_20.length != exercises_20.size()) {
                indices_20 = new int[exercises_20.size()];
                for (int i = 0; i < exercises_20.size(); i++) {
                    indices_20[i] = i;
                }
            }
            shuffleArray(indices_20);
        }
    }
    public void setQuizzes1(ArrayList<BQuiz> quizzes) {
        this.quizzes1 = quizzes;
    }
    public void setQuizzes2(ArrayList<BQuiz> quizzes) {
        this.quizzes2 = quizzes;
    }

    /**
     * Returns a new list ordered by `indices_30`. `loadQuizzes1` must have run first so that the
     * index array exists and covers every position of `quizzes1`.
     */
    public ArrayList<BQuiz> getQuizzes1() {
        ArrayList<BQuiz> result = new ArrayList<BQuiz>();
        for (int i=0; i<quizzes1.size(); i++) {
            result.add(quizzes1.get(indices_30[i]));
        }
        return result;
    }

    /**
     * Returns a new list in `indices_32` order. `loadQuizzes2` sizes that array to the current
     * list, so every position maps to a quiz.
     */
    public ArrayList<BQuiz> getQuizzes2() {
        ArrayList<BQuiz> result = new ArrayList<BQuiz>();
        for (int i=0; i<quizzes2.size(); i++) {
            result.add(quizzes2.get(indices_32[i]));
        }
        return result;
    }

    /**
     * Uses `indices_31`, so the order here differs from the one `getQuizzes1` returns.
     */
    public BQuiz getQuiz1(int index) {
        return quizzes1.get(indices_31[index]);
    }
    public int numOfQuizzes2() {
        return quizzes2.size();
    }
    public BQuiz getQuiz2(int index) {
        // Returns by raw position with no shuffle, unlike `getQuizzes2`.
        return quizzes2.get(index);
    }

    /**
     * Quiz set 1 is read with part number 1. `indices_30` is created only while null and then
     * reshuffled on every load.
     */
    public void loadQuizzes1(Context context) {
        setQuizzes1(BQuiz.load(context, DBHelper.getInstance(context).getReadableDatabase(), getNumber(), 1));
        if (indices_30 == null) {
            indices_30 = new int[quizzes1.size()];
            for (int i = 0; i < quizzes1.size(); i++) {
                indices_30[i] = i;
            }
        }
        shuffleArray(indices_30);
        // second order is derived from the first shuffled order
        if (indices_31 == null) {
            indices_31 = new int[quizzes1.size()];
            for (int i = 0; i < quizzes1.size(); i++) {
                indices_31[i] = indices_30[i];
            }
        }
        shuffleArray(indices_31);
    }
    public void loadQuizzes2(Context context) {
        // Quiz set 2 is read with part number 2, and its index array is rebuilt whenever the row
        // count changes.
        setQuizzes2(BQuiz.load(context, DBHelper.getInstance(context).getReadableDatabase(), getNumber(), 2));
        if (indices_32 == null || indices_32.length != quizzes2.size()) {
            indices_32 = new int[quizzes2.size()];
            for (int i = 0; i < quizzes2.size(); i++) {
                indices_32[i] = i;
            }
        }
        shuffleArray(indices_32);
    }
    public boolean wasQuiz1Taken() {
        // The result starts true and turns false at the first quiz whose point is -1, after which
        // it stays false. Only the first five shuffled positions given by `numOfQuizzes1` are
        // checked.
        boolean result = true;
        for(int i=0; i<this.numOfQuizzes1(); i++) {
            BQuiz thisQuiz = this.getQuiz1(i);
            if (result == true && thisQuiz.getPoint() != -1)
                result = true;
            else
                result = false;
        }
        return result;
    }
    public boolean wasQuiz2Taken() {
        // Checks every quiz in set 2, in stored order. An empty list yields true.
        boolean result = true;
        for (BQuiz thisQuiz : quizzes2) {
            if (result == true && thisQuiz.getPoint() != -1)
                result = true;
            else
                result = false;
        }
        return result;
    }
    public boolean canCheckQuiz1() {
        // True only when each of the first five quizzes in `getQuiz1` order reports that it can be
        // checked.
        boolean result = true;
        for(int i=0; i<this.numOfQuizzes1(); i++) {
            BQuiz thisQuiz = this.getQuiz1(i);
            if (result == true && thisQuiz.canCheck())
                result = true;
            else
                result = false;
        }
        return result;
    }

    /**
     * The score is keyed by the two-digit lesson number, e.g. "07" for lesson 7, and replaces any
     * previous `BScore` object.
     */
    public void loadScore(Context context) {
        String numStr = String.format(Locale.US, "%02d", this.number);
        score = new BScore(numStr);
        score.load(context);
    }
    /**
     * `loadScore` must have run, as `newInstance` does. Every score update is saved right away.
     */
    public void setPointForSession1(Context context) {
        score.setPointForSession1();
        score.save(context);
    }
    public void setPointForSession2(Context context) {
        score.setPointForSession2();
        score.save(context);
    }
    public void setPointForQuiz1(Context context, int point) {
        score.setPointForQuiz1(point);
        score.save(context);
    }
    public void setPointForQuiz2(Context context, int point) {
        score.setPointForQuiz2(point);
        score.save(context);
    }
    public int getPoint() {
        return score.getPoint();
    }
    public int calculateStars() {
        return score.calculateStars();
    }
    public int getStars(Context context) {
        return score.getStars(context);
    }

    // static loader
    public static BLesson newInstance(Context context, int level, Cursor cursor) {
        BLesson instance = new BLesson();
        instance.setLevel(level);
        instance.setNumber(cursor.getInt(cursor.getColumnIndex("Number")));
        instance.setTitle(cursor.getString(cursor.getColumnIndex("Title")));
        instance.setMainImage(cursor.getString(cursor.getColumnIndex("Main_Image")));
        instance.setMainText(cursor.getString(cursor.getColumnIndex("Main_Text")));
        instance.setMainAudio(cursor.getString(cursor.getColumnIndex("Main_Audio")));
        instance.loadSection(context);
        instance.loadScore(context);
        instance.loadCompleted(context);
        return instance;
    }

    public static ArrayList<BLesson> load(Context context, SQLiteDatabase db, int level) {
        ArrayList<BLesson> result = new ArrayList<BLesson>();
        BLesson thisLesson, prevLesson=null;
        // Selects the ten numbers of a level. Level 2 gives Number > 10 AND Number <= 20, which is
        // lessons 11 to 20.
        String ssc = "SELECT Number, Title, Main_Image, Main_Text, Main_Audio FROM bLESSON WHERE Number>"+String.valueOf((level-1)*10)+" AND Number<="+String.valueOf(level*10);
        Cursor cursor = db.rawQuery(ssc, null);
        if (cursor.moveToFirst()) {
            // Each lesson's `next` is set to the row read after it, in the order the cursor
            // returns rows. The last lesson keeps a null `next`.
            do {
                thisLesson = newInstance(context, level, cursor);
                result.add(thisLesson);
                if (prevLesson != null) {
                    prevLesson.setNext(thisLesson);
                }
                prevLesson = thisLesson;
            }while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * Splits the name at "/". "l03/pic.jpg" gives prefix "l03" and file "pic.jpg", and only the
     * first two pieces are used. A bare "pic.jpg" in lesson 5 gets prefix "l05". Prefixes l01 and
     * l02 resolve to the "lessonimages" asset folder. Any other prefix becomes a file URI for the
     * path `FileProvider` returns for "prefix_file".
     */
    public String getImageUri(Context context, String fileName) {
        String prefix, imageFileName;
        String[] parts;
        parts = fileName.split("/");
        if (parts.length == 1) {
            // fileName is not having path info
            imageFileName = fileName;
            prefix = String.format(Locale.US, "l%02d", number);
        }else {
            imageFileName = parts[1];
            prefix = parts[0];
        }
        if (prefix.equals("l01") || prefix.equals("l02")) {
            return AssetsHelper.getAssetFileUri(context, "lessonimages" + "/" + imageFileName).toString();
        } else {
            return "file:///" + FileProvider.getPath(context, prefix + "_" + imageFileName);
        }
    }//getImageUri

    /**
     * The key holds the lesson number in decimal and the index in two hex digits. Lesson 5 with
     * index 10 reads "bookmark_05_0a". An unset bookmark reads false.
     */
    public boolean getBookmark(Context context, int index) {
        return SharedPref.getBoolean(context, String.format(Locale.US, "bookmark_%02d_%02x", this.number, index), false);
    }
    public void setBookmark(Context context, int index, boolean val) {
        SharedPref.putBoolean(context, String.format(Locale.US, "bookmark_%02d_%02x", this.number, index), val);
    }

    /**
     * Fields must be read in exactly the order `writeToParcel` writes them. A mismatch would shift
     * every later value into the wrong field.
     */
    protected BLesson(Parcel in) {
        level = in.readInt();
        number = in.readInt();
        title = in.readString();
        mainImage = in.readString();
        mainText = in.readString();
        mainAudio = in.readString();
        // `next` is nested as a full parcel, so reading a lesson rebuilds the whole chain of
        // following lessons.
        next = in.readParcelable(BLesson.class.getClassLoader());
        section = in.readInt();
        listened_count = in.readInt();
        expanded = in.readByte() != 0;
        completed = in.readByte() != 0;
        listens_10 = in.createTypedArrayList(Study.CREATOR);
        listens_11 = in.createTypedArrayList(Study.CREATOR);
        listens_20 = in.createTypedArrayList(Study.CREATOR);
        listens_21 = in.createTypedArrayList(Study.CREATOR);
        compares_10 = in.createTypedArrayList(Study.CREATOR);
        compares_11 = in.createTypedArrayList(Study.CREATOR);
        compares_20 = in.createTypedArrayList(Study.CREATOR);
        compares_21 = in.createTypedArrayList(Study.CREATOR);
        exercises_10 = in.createTypedArrayList(BExercise.CREATOR);
        exercises_11 = in.createTypedArrayList(BExercise.CREATOR);
        exercises_20 = in.createTypedArrayList(BExercise.CREATOR);
        quizzes1 = in.createTypedArrayList(BQuiz.CREATOR);
        quizzes2 = in.createTypedArrayList(BQuiz.CREATOR);
        score = in.readParcelable(BScore.class.getClassLoader());
    }

    public static final Creator<BLesson> CREATOR = new Creator<BLesson>() {
        @Override
        public BLesson createFromParcel(Parcel in) {
            return new BLesson(in);
        }

        @Override
        public BLesson[] newArray(int size) {
            return new BLesson[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(level);
        dest.writeInt(number);
        dest.writeString(title);
        dest.writeString(mainImage);
        dest.writeString(mainText);
        dest.writeString(mainAudio);
        dest.writeParcelable(next, flags);
        dest.writeInt(section);
        dest.writeInt(listened_count);
        dest.writeByte((byte) (expanded ? 1 : 0));
        dest.writeByte((byte) (completed ? 1 : 0));
        dest.writeTypedList(listens_10);
        dest.writeTypedList(listens_11);
        dest.writeTypedList(listens_20);
        dest.writeTypedList(listens_21);
        dest.writeTypedList(compares_10);
        dest.writeTypedList(compares_11);
        dest.writeTypedList(compares_20);
        dest.writeTypedList(compares_21);
        dest.writeTypedList(exercises_10);
        dest.writeTypedList(exercises_11);
        dest.writeTypedList(exercises_20);
        dest.writeTypedList(quizzes1);
        dest.writeTypedList(quizzes2);
        dest.writeParcelable(score, flags);
    }
}
