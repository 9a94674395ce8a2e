package com.ralvivex.skesl.apps.listening.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.Random;

/**
 * Fill-in-the-blank model. completed holds the sentence tokens, composed holds what the user has
 * built, and posOfBlanks indexes the blank tokens in both lists.
 */
public class LSolver {

    public static String TAG = "LSolver";

    /**
     * Characters that make up a word, with the apostrophe included so contractions stay one token.
     * Any other character becomes a token of its own.
     */
    private final static String regularStr = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ'";
    ArrayList<String> completed;
    ArrayList<Integer> posOfBlanks;
    ArrayList<String> choices;
    ArrayList<LSolver.Compose> composed;

    String sentence;

    public static String SPACE = " ";

    boolean needRandom;
    int[] indices;

    public LSolver() {
        needRandom = false;
        indices = new int[0];
    }

    /**
     * Only get the full sentence. Other corresponding data is partly initialising at init();
     * @param sentence the full sentence (that's similar to completed)
     */
    private LSolver(String sentence) {
        needRandom = false;
        indices = new int[0];

        this.sentence = sentence;

        // Splitting on single spaces leaves empty pieces between consecutive spaces, and these
        // produce no tokens.
        String[] sp = sentence.split(" ");

        completed = new ArrayList<>();
        posOfBlanks = new ArrayList<>();

        // split into words & special characters, then mark words as blanks
        for (int i = 0; i < sp.length; i++) {
            ArrayList<String> coms = LSolver.extractWordsAndSpecs(sp[i]);
            completed.addAll(coms);
        }
        for (int i = 0; i < completed.size(); i++) {
            String str = completed.get(i);
            // A token is a default blank if it is longer than one character or is a single word
            // character, so lone punctuation stays visible.
            if (str.length() > 1 || regularStr.contains(str)) {
                posOfBlanks.add(i);
            }
        }
    }

    /**
     * @param sentence the full sentence (that's similar to completed)
     * @param blanks the positions which start at 0th and also comma separators
     * @param noPad compose (answer) is filled with empty spaces or not
     */
    private LSolver(String sentence, String blanks, boolean noPad) {
        this(sentence);
        initWithBlanks(blanks, noPad);
    }

    public int maxlengthAtBlanks() {
        int max = 0;
        for (int pos : posOfBlanks) {
            String str = completed.get(pos);
            if (max < str.length()) max = str.length();
        }
        return max;
    }

    private void initWithBlanks(String blanks, boolean noPad) {
        // init spaces for blanks
        if (blanks != null) {
            if (posOfBlanks != null) {
                // Explicit blanks replace the default positions.
                posOfBlanks.clear();
            } else {
                posOfBlanks = new ArrayList<>();
            }

            // Entries must be bare integers: in "1, 3" the piece " 3" fails, is logged and is
            // dropped. Positions are not range-checked here, and one past completed's size throws
            // in init.
            String[] pars = blanks.split(",");
            for (int i = 0; i < pars.length; i++) {
                String s = pars[i];
                try {
                    Integer inte = Integer.valueOf(s);
                    if (inte == null) continue;
                    posOfBlanks.add(inte);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } // else posOfBlanks is kept at the latest initialisation

        init(noPad);
    }

    /**
     * @param sentence the sentence you want to extract words and the specical characters
     * @return a list that contains words and specical characters (.,?!;:...'`" ...) But space only.
     */
    public static ArrayList<String> extractWordsAndSpecs(String sentence) {
        ArrayList<String> arr = new ArrayList<>();
        int pos = 0; // the beginning of word
        int i = 0;
        while (i < sentence.length()) {
            String a = sentence.substring(i, ++i);
            if (!regularStr.contains(a)) {
                if (i - 1 > pos) arr.add(sentence.substring(pos, i - 1).trim());
                arr.add(a.trim());
                pos = i;
            }
        }
        String last = sentence.substring(pos, sentence.length()).trim();
        if (last.length() > 0) arr.add(last);
        return arr;
    }

    /**
     * Same tokenizing as extractWordsAndSpecs, then single non-word tokens are dropped; "Hello!"
     * gives ["Hello"].
     */
    public static ArrayList<String> extractWordsOnly(String sentence) {
        ArrayList<String> arr = new ArrayList<>();
        int pos = 0; // the beginning of word
        int i = 0;
        while (i < sentence.length()) {
            String a = sentence.substring(i, ++i);
            if (!regularStr.contains(a)) {
                if (i - 1 > pos) arr.add(sentence.substring(pos, i - 1).trim());
                arr.add(a.trim());
                pos = i;
            }
        }
        String last = sentence.substring(pos, sentence.length()).trim();
        if (last.length() > 0) arr.add(last);

        ArrayList<String> darr = new ArrayList<>();
        for (String s : arr) {
            if (s.length() <= 1 && !regularStr.contains(s)) continue;
            darr.add(s);
        }

        return darr;
    }

    @Override
    public String toString() {
        return this.sentence;
    }

    private void init(boolean noPad) {
        // Rebuilt from completed on every init, so any words placed earlier are discarded.
        if (composed == null) composed = new ArrayList<>();
        composed.clear();

        for (String str : completed) {
            composed.add(new Compose(str, false));
        }

        // compose the string all spaces
        String spaces = "";
        // The padding is as long as the longest blank word; "morning" gives 7 spaces.
        int maxlen = maxlengthAtBlanks();
        for (int i = 0; i < (int) (maxlen * 1.0f); i++) {
            spaces += " ";
        }
        // SPACE is static, so every solver's init overwrites it and the last one built is what all
        // instances see.
        SPACE = spaces;

        for (int pos : posOfBlanks) {
            Compose c = composed.get(pos);
                c.setIsBlank(true);
            // With noPad the slot still holds the original word text, so canCheck passes before
            // any word is placed.
            if (!noPad) c.setCompose(spaces);
            composed.set(pos, c);
        }
    }

    public boolean canCheck() {
        for (Compose c : composed) {
            // A blank holding only whitespace counts as unfilled.
            if (c.getIsBlank() && c.toString().trim().equals("")) return false;
        }
        return true;
    }

    public boolean checkAnswer() {
        try {
            for (int i = 0; i < completed.size(); i++) {
                // Compares every token, punctuation included, trimmed and lower-cased, so centring
                // padding does not matter.
                if (!completed.get(i).trim().toLowerCase().equals(composed.get(i).toString().trim().toLowerCase()))
                    return false;
            }
        } catch (IndexOutOfBoundsException e) {
            // A size mismatch between composed and completed counts as a wrong answer.
            Log.e(TAG, e.getMessage() == null ? "Strange, composed's index is different from completed's one." : e.getLocalizedMessage());
            return false;
        }
        return true;
    }

    /**
     *
     * @param sentence the full sentence (that's similar to completed)
     * @param noPad compose (answer) is filled with empty spaces or not
     */
    public LSolver(String sentence, boolean noPad) {
        this(sentence);
        initWithBlanks(null, noPad);

        choices = new ArrayList<>();

        try {
            for (int pos : posOfBlanks) {
                String str = completed.get(pos);
                if (!this.existInChoices(str.toLowerCase().trim())) this.choices.add(str.toLowerCase().trim());
            }
        } catch (Exception e) {Log.e(TAG, e.getMessage() == null ? "posOfBlanks contains null value" : e.getMessage());}

        needRandom = true;
        indices = new int[choices.size()];
        for (int i = 0; i < choices.size(); i++) {
            indices[i] = i;
        }
        shuffleArray(indices);
    }

    public boolean existInChoices(String str) {
        for (String chos : choices) {
            if (chos.equals(str)) return true;
        }
        return false;
    }

    /**
     * Fisher–Yates shuffle, so every ordering is equally likely.
     */
    private void shuffleArray(int[] ar)
    {
        Random rnd = new Random();
        for (int i = ar.length - 1; i > 0; i--)
        {
            int index = rnd.nextInt(i + 1);
            // Simple swap
            int a = ar[index];
            ar[index] = ar[i];
            ar[i] = a;
        }
    }

    /**
     *
     * @param sentence the full sentence (that's similar to completed)
     * @param blanks the positions which start at 0th and also comma separators
     * @param choices that contains words as answers split by comma
     * @param noPad compose (answer) is filled with empty spaces or not
     */
    public LSolver(String sentence, String blanks, String choices, boolean noPad) {
        this(sentence, blanks, noPad);

        this.choices = new ArrayList<>();

        String[] pars = choices.split(",");
        for (int i = 0; i < pars.length; i++) {
            String s = pars[i];
            s = s.trim();
            this.choices.add(s);
        }
        needRandom = false;
    }

    /**
     * @param choice that's selected
     * @param posOfBlank blank's position
     */
    public void putWord(int choice, int posOfBlank) {
        String word = needRandom ? choices.get(indices[choice]) : choices.get(choice);
        composed.set(posOfBlank, new Compose(word, false));
    }

    /**
     * @return the choices, shuffled and lower-cased when needRandom is set.
     */
    public ArrayList<String> getOptions() {
        if (needRandom) {
            ArrayList<String> darr = new ArrayList<>();
            for (int i = 0; i < indices.length; i++) {
                String chos = choices.get(indices[i]);
                chos = chos.trim().toLowerCase();
                darr.add(chos);
            }
            return darr;
        } else {
            return new ArrayList<>(choices);
        }
    }

    public ArrayList<String> getOriginalChoices() {
        return choices;
    }

    public ArrayList<LSolver.Compose> getComposed() {
        return composed;
    }

    /**
     * Inner class because setCompose needs the enclosing solver's maxlengthAtBlanks.
     */
    public class Compose {
        private String compose;
        private boolean isBlank;

        public Compose(String compose) {
            this.compose = compose;
            this.isBlank = false;
        }

        public Compose(String compose, boolean isBlank) {
            this(compose);
            this.isBlank = isBlank;
        }

        public void setIsBlank(boolean isBlank) {
            this.isBlank = isBlank;
        }

        public boolean getIsBlank() {
            return this.isBlank;
        }

        public void setCompose(String compose) {
            // Centres the text with dif/2 spaces on each side: at width 7, "a" becomes 3+1+3
            // characters and "go" becomes 2+2+2, which is one short.
            int dif = maxlengthAtBlanks() - compose.length();
            this.compose = compose;

            int len = dif / 2;

            for (int i = 0; i < len; i++) {
                this.compose = " " + this.compose + " ";
            }
        }

        @Override
        public String toString() {
            return this.compose;
        }
    }
}
