/*
 * Models fill-in-the-blank quiz questions loaded from the bquiz table. load selects one Quiz
 * column group by index for a lesson number and builds a BQuiz for each row. Each question's
 * sentence is split into QuizTokens, with the blank marked by ten underscores. The learner's input
 * is stored with setCandidate, and check compares it with the answer and records the point;
 * resetQuiz clears both. All three types are Parcelable and write and read their fields in the
 * same order.
 */
package com.ralvivex.skesl.apps.beginner.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

// Quiz Table
public class BQuiz implements Parcelable {
    public static final Creator<BQuiz> CREATOR = new Creator<BQuiz>() {
        @Override
        public BQuiz createFromParcel(Parcel in) {
            return new BQuiz(in);
        }

        @Override
        public BQuiz[] newArray(int size) {
            return new BQuiz[size];
        }
    };
    private static final String TAG = "BQuiz";
    protected int order;
    protected Sentence sentence;
    protected String answer;
    protected String candidate = "";
    /**
     * Result of the last check: -1 before checking or when the candidate is empty, 0 when wrong, 1
     * when right.
     */
    protected int point;

    public BQuiz() {
        candidate = "";
        point = -1;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing one side without
     * the other shifts every later field.
     */
    protected BQuiz(Parcel in) {
        order = in.readInt();
        sentence = in.readParcelable(Sentence.class.getClassLoader());
        answer = in.readString();
        candidate = in.readString();
        point = in.readInt();
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public Sentence getSentence() {
        return sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = new Sentence(sentence);
    }

    /**
     * A null or empty candidate comes back as ten spaces, the same length as the ten-underscore
     * blank marker.
     */
    public String getCandidate() {
        if (candidate == null || candidate.equals(""))
            return "          ";
        return candidate;
    }

    /**
     * Whitespace-only input counts as empty, so "   " cannot be checked.
     */
    public boolean canCheck() {
        if (candidate == null)
            return false;
        return !candidate.trim().equals("");
    }

    /**
     * The comparison ignores case and surrounding spaces, so candidate " Apple " against answer
     * "apple" sets point to 1; with a null answer, any checkable candidate scores 0.
     */
    public boolean check() {
        if (canCheck() == false) {
            point = -1;
            return false;
        }
        if (answer != null && candidate.toLowerCase().trim().equals(answer.toLowerCase().trim())) {
            point = 1;
            return true;
        } else {
            point = 0;
            return false;
        }
    }

    public int getPoint() {
        return point;
    }

    public void resetQuiz() {
        point = -1;
        candidate = "";
    }

    public void setCandidate(String candidate) {
        this.candidate = candidate;
    }

    /**
     * True only at the token index of the blank; when the sentence has no blank, posOfBlank stays
     * 0, so index 0 reports true.
     */
    public boolean isBlank(int index) {
        return sentence.getPosOfBlank() == index;
    }

    /**
     * A null sentence makes the call throw, which is caught here and reported as zero items.
     */
    public int numOfItems() {
        try {
            return sentence.getItems().size();
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns null both for a null sentence and for an out-of-range index, since any exception is
     * caught.
     */
    public QuizToken itemAt(int index) {
        try {
            return sentence.getItems().get(index);
        } catch (Exception e) {
            return null;
        }
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    @Override
    public String toString() {
        return String.valueOf(order) + " - " + sentence + " - " + answer;
    }


    /**
     * Expects the cursor to sit on a row from load with the same index; for example, index 2 reads
     * columns Quiz2 and Quiz2_Answers.
     */
    public static BQuiz newInstance(Context context, int index, Cursor c) {
        String idx = String.valueOf(index);

        BQuiz q = new BQuiz();

        q.setOrder(c.getInt(c.getColumnIndex("Order")));
        q.setSentence(c.getString(c.getColumnIndex("Quiz" + idx)));
        q.setAnswer(c.getString(c.getColumnIndex("Quiz" + idx + "_Answers")));

        return q;
    }

    /**
     * The index is plain decimal here, unlike the hex prefix in BListen; rows with a null Quiz
     * column are skipped, so Sentence is never built from a null string on this path.
     */
    public static ArrayList<BQuiz> load(
            Context context, SQLiteDatabase db, int number, int index) {

        ArrayList<BQuiz> list = new ArrayList<>();

        String idx = String.valueOf(index);

        String query = "SELECT `Order`, Quiz" + idx +
                ", Quiz" + idx + "_Answers" +
                " FROM bquiz " +
                "WHERE Number=" + String.valueOf(number) + " AND Quiz" + idx + " not null";

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                list.add(BQuiz.newInstance(context, index, cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return (list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(order);
        dest.writeParcelable(sentence, flags);
        dest.writeString(answer);
        dest.writeString(candidate);
        dest.writeInt(point);
    }

    /**
     * One displayable piece of a sentence; spaceLeft and spaceRight record whether a space
     * separates it from its neighbours, and both start true.
     */
    public static class QuizToken implements Parcelable {
        public static final Creator<QuizToken> CREATOR = new Creator<QuizToken>() {
            @Override
            public QuizToken createFromParcel(Parcel in) {
                return new QuizToken(in);
            }

            @Override
            public QuizToken[] newArray(int size) {
                return new QuizToken[size];
            }
        };
        private String string;
        private boolean spaceLeft;
        private boolean spaceRight;

        public QuizToken(String string) {
            this.string = string;
            spaceLeft = true;
            spaceRight = true;
        }

        public QuizToken() {
            this.string = "";
            spaceLeft = true;
            spaceRight = true;
        }

        protected QuizToken(Parcel in) {
            string = in.readString();
            spaceLeft = in.readByte() != 0;
            spaceRight = in.readByte() != 0;
        }

        public String getString() {
            return string;
        }

        public void setString(String string) {
            this.string = string;
        }

        public boolean isSpaceLeft() {
            return spaceLeft;
        }

        public void setSpaceLeft(boolean spaceLeft) {
            this.spaceLeft = spaceLeft;
        }

        public boolean isSpaceRight() {
            return spaceRight;
        }

        public void setSpaceRight(boolean spaceRight) {
            this.spaceRight = spaceRight;
        }

        @Override
        public String toString() {
            return string;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(string);
            dest.writeByte((byte) (spaceLeft ? 1 : 0));
            dest.writeByte((byte) (spaceRight ? 1 : 0));
        }
    }

    /**
     * Holds the raw text, its token list and the index of the blank token; setItem replaces the
     * token at that index.
     */
    public static class Sentence implements Parcelable {
        public static final Creator<Sentence> CREATOR = new Creator<Sentence>() {
            @Override
            public Sentence createFromParcel(Parcel in) {
                return new Sentence(in);
            }

            @Override
            public Sentence[] newArray(int size) {
                return new Sentence[size];
            }
        };
        private static final String REGULAR_CHARS =
                "_0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ'.";
        private static final String BLANK = "__________";
        private static final String SPACE = "          ";
        String raw;
        int posOfBlank;
        ArrayList<QuizToken> items;
        public Sentence(String rawString) {
            String s = rawString;

            items = new ArrayList<>();

            // split by space string
            String[] orgItem = s.split(" ");

            // extract words and specials
            for (int i = 0; i < orgItem.length; i++) {
                items.addAll(extractWordsAndSpecs(orgItem[i]));
            }

            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).toString().equals(BLANK)) {
                    posOfBlank = i;
                    break;
                }
            }

            raw = rawString;
        }

        /**
         * Reads raw, posOfBlank and items in the same order that writeToParcel writes them.
         */
        protected Sentence(Parcel in) {
            raw = in.readString();
            posOfBlank = in.readInt();
            items = in.createTypedArrayList(QuizToken.CREATOR);
        }

        @Override
        public String toString() {
            return raw;
        }

        public int getPosOfBlank() {
            return posOfBlank;
        }

        public ArrayList<QuizToken> getItems() {
            return items;
        }

        public void setItem(QuizToken want) {
            items.set(posOfBlank, want);
        }

        public String getRaw() {
            return raw;
        }

        private ArrayList<String> extractWordsAndSpecs_old(String text) {
            ArrayList<String> ret = new ArrayList<>();

            int j = 0;
            for (int i = 0; i < text.length(); i++) {
                String t = text.substring(i, i + 1);

                if (REGULAR_CHARS.contains(t)) {
                    continue;
                }

                if (i - 1 >= j) {
                    ret.add(text.substring(j, i).trim());
                }

                ret.add(t.trim());

                j = i + 1;
            }

            String t = text.substring(j, text.length()).trim();

            if (t.length() > 0) {
                ret.add(t);
            }

            return ret;
        }

        /**
         * Handles three cases: the word is exactly the blank; the word has no blank and stays one
         * token; or the blank is joined to other text and is split around its first occurrence
         * into up to three tokens. In the third case the inner spaces are turned off, so
         * "(__________)" gives "(" with spaceRight false, the blank, and ")" with spaceLeft false.
         * A second blank in the same word stays inside the trailing text.
         */
        public static ArrayList<QuizToken> extractWordsAndSpecs(String text) {
            ArrayList<QuizToken> ret = new ArrayList<>();

            // if only a blank string :
            if (text.contains(BLANK) && text.length() == BLANK.length()) {
                ret.add(new QuizToken(BLANK));
                return ret;
            } else if (!text.contains(BLANK)) {
                ret.add(new QuizToken(text));
                return ret;
            } else {
                // the blank is joined to text before and/or after it
                int idx = text.indexOf(BLANK);

                String first = text.substring(0, idx);
                String blank = text.substring(idx, idx + BLANK.length());
                String third = text.substring(idx + BLANK.length(), text.length());

                if (!first.equals("")) {
                    QuizToken token = new QuizToken(first);
                    token.setSpaceRight(false);
                    ret.add(token);
                }

                ret.add(new QuizToken(blank));

                if (!third.equals("")) {
                    QuizToken token = new QuizToken(third);
                    token.setSpaceLeft(false);
                    ret.add(token);
                }
            }

            return ret;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(raw);
            dest.writeInt(posOfBlank);
            dest.writeTypedList(items);
        }
    }
}
