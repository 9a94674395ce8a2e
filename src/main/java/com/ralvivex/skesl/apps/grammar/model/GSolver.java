/*
 * Turns a sentence into word and punctuation tokens, keeps a parallel list of editable slots, lets
 * a caller drop choices into those slots, and checks the filled sentence against stored answers.
 * The four-argument constructor builds tokens, blank positions, slots and choices; setAnswers must
 * run before checkAnswer; putWord or edits through getComposed fill the slots; canCheck tells
 * whether enough is filled to check. The isSolved flag switches every step between two layouts: in
 * one, blanks appear only where the sentence has them; in the other, a blank is inserted before,
 * between and after every token. The static SPACE is rewritten by every init, so all instances
 * share the last value.
 */
package com.ralvivex.skesl.apps.grammar.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class GSolver {

    /**
     * Holds the displayed text of one slot and whether it is still an empty blank; it is an inner
     * class because setCompose reads the enclosing solver's isSolved and maxlengthAtBlanks.
     */
    public class Compose {
        public Compose(String s) {
            compose = s;
            isBlank = false;
        }

        public Compose(String s, boolean is) {
            this(s);
            isBlank = is;
        }

        public void setIsBlank(boolean isBlank) {
            this.isBlank = isBlank;
        }

        public boolean getIsBlank() {
            return this.isBlank;
        }

        /**
         * Centres the text in a slot as wide as the longest blank-position token; e.g. longest 5,
         * s "go": goodSp 3, 3/2 gives one loop, so " go " is 4 wide and the odd space is dropped;
         * a negative goodSp adds no padding.
         */
        public void setCompose(String s) {
            if (!isSolved) {
                // pad evenly on both sides up to the longest blank word
                int goodSp = maxlengthAtBlanks() - s.length();
                compose = s;
                for (int i = 0; i < goodSp / 2; i++) {
                    compose = " " + compose + " ";
                }
            } else {
                // In the inserted-blank layout width is ignored and two spaces go on each side, so
                // an empty blank shows four spaces.
                compose = s;
                compose = "  " + compose + "  ";
            }
        }

        public String toString() {
            return compose;
        }

        private String compose;
        private boolean isBlank = false;
    }

    public static String TAG = "GSolver";
    /**
     * Overwritten by every init with that solver's blank filler, so it reflects whichever instance
     * was built last.
     */
    public static String SPACE = " ";
    public static String BLANK = "__________";
    /**
     * Chooses the layout used by the constructor, init, canCheck, checkAnswer and setAnswers.
     */
    public boolean isSolved = false;

    String sentence;
    /**
     * Order in which getOptions reads choices when needRandom is true; the shown code only ever
     * sets needRandom to false.
     */
    int[] indices = {};
    boolean needRandom = false;
    /**
     * Token list; in the original-blank layout setAnswers replaces each BLANK entry with its
     * answer, so checkAnswer can compare position by position.
     */
    ArrayList<String> completed;
    /**
     * Indices into completed used by maxlengthAtBlanks; every index must be below completed.size()
     * or get throws.
     */
    ArrayList<Integer> posOfBlanks;
    ArrayList<String> choices;

    /**
     * One Compose per completed entry at the same index; this is what the caller fills in.
     */
    ArrayList<Compose> composed;
    /**
     * Set only by setAnswers; null until then, which makes getScore return 0.
     */
    ArrayList<String> answers;

    public GSolver() {
    }

    /**
     * Builds only completed and posOfBlanks; composed and choices stay null here, and only the
     * four-argument path runs init and fills choices.
     */
    public GSolver(String s, boolean isSolved) {
        this.isSolved = isSolved;
        sentence = s;
        String[] tokens = s.split(" ");
        completed = new ArrayList<String>();
        posOfBlanks = new ArrayList<Integer>();
        // Interleaves BLANK before the first token and after each one, so n tokens give 2n+1
        // entries.
        if (isSolved) {
            completed.add(BLANK);
            for (int i = 0; i < tokens.length; i++) {
                ArrayList<String> markedList = extractWordsAndSpecs(tokens[i]);
                for (String mark : markedList) {
                    completed.add(mark);
                    completed.add(BLANK);
                }
            }
        } else {
            for (int i = 0; i < tokens.length; i++) {
                ArrayList<String> markedList = extractWordsAndSpecs(tokens[i]);
                completed.addAll(markedList);
            }
        }
        // Example, unsolved "Yes, I": completed is ["Yes", ",", "I"], and "Yes" (longer than one)
        // and "I" (regular) give [0, 2] while "," is skipped; solved, BLANK has length 10 so every
        // blank index is also kept.
        for (int i = 0; i < completed.size(); i++) {
            String c = completed.get(i);
            if (c.length() > 1 || regularStr.contains(c)) // single characters count only if they are regular characters
                posOfBlanks.add(i);
        }

    }

    /**
     * Replaces the computed blank positions with an explicit list when one is given, then builds
     * the slots.
     */
    private GSolver(String s, String posOfBlanksStr, boolean isSolved) {
        this(s, isSolved);
        initWithBlanks(posOfBlanksStr, isSolved);

    }

    /**
     * Returns the length of the longest token at a blank position, or 0 when there are none; init
     * uses it as the blank width.
     */
    public int maxlengthAtBlanks() {
        int max = 0;
        for (Integer i : posOfBlanks) {
            String s = completed.get(i);
            if (max < s.length()) {
                max = s.length();
            }
        }
        return max;
    }

    /**
     * A null string keeps the positions from the constructor; entries that are not integers, such
     * as "a" in "1,a,3", are logged and skipped, giving [1, 3].
     */
    private void initWithBlanks(String posOfBlanksStr, boolean need) {
        if (posOfBlanksStr != null) { // may be null
            if (this.posOfBlanks != null)
                this.posOfBlanks.clear();
            else this.posOfBlanks = new ArrayList<Integer>();
            String[] posOfBlanks = posOfBlanksStr.split(",");
            for (int i = 0; i < posOfBlanks.length; i++) {
                String posOfBlank = posOfBlanks[i];
                Integer index = null;
                try {
                    index = Integer.valueOf(posOfBlank);
                } catch (NumberFormatException nfe) {
                    nfe.printStackTrace();
                    continue;
                }
                if (index == null) continue;
                this.posOfBlanks.add(index);
            }
        }
        init(need);
    }

    private final static String regularStr = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ.:'<>/_()[]";

    /**
     * True when no character of c is in regularStr, so "?!" gives true, "a,b" gives false, and an
     * empty string gives true.
     */
    public static boolean isChoiceSymbol(String c) {
        for (int j = 0; j < c.length(); j++) {
            String item = c.substring(j, j + 1);
            if (regularStr.contains(item))
                return false;
        }
        return true;
    }

    public final static String regularSymbol = "()[],-?!;:\"";

    /**
     * Splits on every character outside regularStr, emitting the text before it and the character
     * itself; e.g. "it's," gives ["it's", ","], since the apostrophe is regular and the comma is
     * not.
     */
    public static ArrayList<String> extractWordsAndSpecs(String content) {
        ArrayList<String> result = new ArrayList<String>();
        int start = 0;
        for (int i = 0; i < content.length(); i++) {
            String p = content.substring(i, i + 1);
            if (!regularStr.contains(p)) // any other character is split off as its own token
            {
                if (i > start) {
                    String word = content.substring(start, i);
                    result.add(word.trim());
                }
                result.add(p.trim());
                start = i + 1;
            }
        }

        String word = content.substring(start, content.length()).trim();
        if (word.length() > 0) {
            result.add(word);
        }
        return result;
    }

    /**
     * Same split as extractWordsAndSpecs with an identical local character set, followed by a
     * filtering pass.
     */
    public static ArrayList<String> extractWordsOnly(String content) {
        ArrayList<String> result = new ArrayList<String>();

        int start = 0;
        String regularSymbol = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ.:'<>/_()[]";
        for (int i = 0; i < content.length(); i++) {
            String p = content.substring(i, i + 1);
            if (!regularSymbol.contains(p)) // any other character is split off as its own token
            {
                if (i > start) {
                    String word = content.substring(start, i);
                    result.add(word.trim());
                }
                result.add(p.trim());
                start = i + 1;
            }
        }

        String word = content.substring(start, content.length()).trim();
        if (word.length() > 0) {
            result.add(word);
        }

        ArrayList<String> markedList = new ArrayList<String>();

        // Keeps multi-character tokens and single regular characters, so "Yes, I" yields ["Yes",
        // "I"] without the comma.
        for (String str : result) {
            if (str.length() > 1 || regularSymbol.contains(str)) // drop single special characters
            {
                markedList.add(str);
            }
        }
        return markedList;
    }

    public String toString() {
        return sentence;
    }

    /**
     * Rebuilds composed from scratch on each call, so any filled slots are lost; the flag argument
     * is not read.
     */
    private void init(boolean ignored) {
        if (composed == null) {
            composed = new ArrayList<Compose>();
        }
        composed.clear();
        for (String token : completed) {
            composed.add(new Compose(token, false));
        }

        String blank = "";
        // Original-blank layout: the blank is as many spaces as the longest blank-position token,
        // so setCompose's padding count is zero; inserted-blank layout: the blank stays empty and
        // setCompose turns it into four spaces.
        if (!isSolved) {
            int length = maxlengthAtBlanks();
            int blankLevel = 1;
            for (int i = 0; i < (int) (blankLevel * (float) length); i++) {
                blank += " ";
            }
        }
        GSolver.SPACE = blank;
        for (int i = 0; i < completed.size(); i++) {
            Compose theCompose = composed.get(i);
            // Only entries equal to BLANK become blank slots; every other slot shows its token
            // unpadded.
            if (completed.get(i).equals(BLANK)) {
                theCompose.setIsBlank(true);
                theCompose.setCompose(blank);
            }
            composed.set(i, theCompose);
        }
    }

    /**
     * Original-blank layout: false while any slot still flagged blank is only spaces; slots filled
     * by putWord lose the flag, so filling them all gives true.
     */
    public boolean canCheck() {
        if (!isSolved) {
            for (Compose entry : composed) {
                if (entry.getIsBlank()) {
                    String value = entry.toString().trim();
                    if (value.equals("")) {
                        return false;
                    }
                }
            }
            return true;
        } else {
            // Inserted-blank layout: true as soon as any BLANK position holds non-space text.
            for (int i = 0; i < completed.size(); i++) {
                String value = completed.get(i);
                value = value.trim().toLowerCase();
                String compose = composed.get(i).toString();
                compose = compose.trim().toLowerCase();
                if (value.equals(BLANK) && (!compose.isEmpty())) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Original-blank layout needs setAnswers first, since completed must hold answers in place of
     * BLANK; comparison ignores case and every space.
     */
    public boolean checkAnswer() {
        if (!isSolved) {
            try {
                // Any mismatch at one index fails the whole check, and a composed list shorter
                // than completed is caught below and reported as false.
                for (int i = 0; i < completed.size(); i++) {
                    String completedItem = completed.get(i);
                    completedItem = completedItem.trim().toLowerCase().replace(" ", "");
                    String composedItem = composed.get(i).toString();
                    composedItem = composedItem.trim().toLowerCase().replace(" ", "");
                    if (!completedItem.equals(composedItem)) {
                        return false;
                    }
                }
                return true;
            } catch (IndexOutOfBoundsException ioobe) {
                Log.e(TAG, ioobe.getMessage() == null ? "Strange, composed's index is different from completed's one." : ioobe.getLocalizedMessage());
                return false;
            }
        } else {
            // Joins the non-empty slots that have no inner space after trimming, which leaves out
            // empty blanks, and passes if the joined answers appear in it as a substring; e.g.
            // answers "yes" and "," give "yes," found in "yes,i".
            String inputStr = "";
            for (int i = 0; i < composed.size(); i++) {
                String composedItem = composed.get(i).toString();
                composedItem = composedItem.trim().toLowerCase();
                if (!composedItem.contains(" "))
                    inputStr += composedItem;
            }
            String ansStr = "";
            for (int i = 0; i < answers.size(); i++) {
                String ans = answers.get(i).toString();
                ans = ans.trim().toLowerCase();
                ansStr += ans;
            }
            if (!inputStr.contains(ansStr)) {
                return false;
            }

            return true;
        }

    }

    /**
     * Exact, case-sensitive comparison against the parsed choices.
     */
    public boolean existInChoices(String choice) {
        for (String choiceStr : choices) {
            if (choiceStr.equals(choice)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fisher–Yates shuffle: each position from the end swaps with a random index from 0 to itself
     * inclusive.
     */
    private void shuffleArray(int[] array) {
        Random rnd = new Random();
        for (int i = array.length - 1; i > 0; i--) {
            int index = rnd.nextInt(i + 1);
            // Simple swap
            int a = array[index];
            array[index] = array[i];
            array[i] = a;
        }
    }

    public GSolver(String s, String posOfBlank, String choiceStr, boolean isSolved) {
        this(s, posOfBlank, isSolved);
        choices = new ArrayList<String>();
        // A string with any regular character is split on commas, with empty items dropped ("go, ,
        // went" gives ["go", "went"]); a string made only of symbols gives one choice per
        // character ("?!" gives ["?", "!"]).
        if (!isChoiceSymbol(choiceStr)) {
            String[] tokens = choiceStr.split(",");
            for (int i = 0; i < tokens.length; i++) {
                String item = tokens[i].trim();
                if (item.length() > 0) {
                    choices.add(item);
                }
            }
        } else {
            for (int j = 0; j < choiceStr.length(); j++) {
                String item = choiceStr.substring(j, j + 1); // each character
                choices.add(item);
            }
        }
        needRandom = false;
    }

    /**
     * Replaces the slot with an unflagged, unpadded Compose holding the chosen word; position
     * indexes choices and whichBlank indexes composed.
     */
    public void putWord(int position, int whichBlank) {
        String word = choices.get(position);
        composed.set(whichBlank, new Compose(word, false));
    }

    /**
     * Without randomisation returns a copy, so changes to it leave choices untouched.
     */
    public ArrayList<String> getOptions() {
        if (needRandom) {
            ArrayList<String> options = new ArrayList<String>();
            for (int i = 0; i < indices.length; i++) {
                String option = choices.get(indices[i]);
                option = option.trim().toLowerCase();
                options.add(option);
            }
            return options;
        } else {
            return new ArrayList<String>(choices);
        }
    }

    /**
     * Returns the internal list itself, as getComposed does below, so callers changing a Compose
     * change what canCheck and checkAnswer read.
     */
    public ArrayList<String> getOriginalChoices() {
        return choices;
    }

    public ArrayList<GSolver.Compose> getComposed() {
        return composed;
    }

    /**
     * Original-blank layout: answers are comma-separated with all spaces removed, e.g. "went,
     * home" gives ["went", "home"]; inserted-blank layout: split on single spaces and kept as
     * given.
     */
    public void setAnswers(String answerStr) {
        answers = new ArrayList<String>();
        if (!isSolved) {
            String[] ansArray = answerStr.split(",");
            for (int i = 0; i < ansArray.length; i++) {
                String ans = ansArray[i];
                answers.add(ans.replace(" ", ""));
            }
            int number = 0;
            // Fills the BLANK entries of completed in order with successive answers; there must be
            // at least as many answers as blanks or answers.get throws.
            for (int i = 0; i < completed.size(); i++) {
                if (completed.get(i).equals(GSolver.BLANK)) {
                    String ans = answers.get(number);
                    completed.set(i, ans);
                    number += 1;
                }
            }
        } else {
            String[] ansArray = answerStr.split(" ");
            for (int i = 0; i < ansArray.length; i++) {
                String ans = ansArray[i];
                answers.add(ans);
            }
        }
    }

    /**
     * Counts the parsed answers, e.g. 2 for "went, home", not the number answered correctly.
     */
    public int getScore() {
        if (answers == null) {
            return 0;
        }
        return answers.size();
    }
}
