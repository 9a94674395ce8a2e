/*
 * Keeps a score for each of 11 sections by 10 levels in a static grid read once from the
 * "EnglishVocabScore" preferences, and tracks the level the user is on. The first getCurrentLevel
 * or getInstance call fills the grid. The constructor is private and only checkCache calls it, so
 * setScore always works on a loaded grid. setScore keeps only higher scores, moves the current
 * level forward and saves the score.
 */
package com.ralvivex.skesl.apps.vocabulary.model;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;

public class VLevel {
    public static final String SCORE_PREF_NAME = "EnglishVocabScore";

    public static final int MAX_SECTION = 11;
    public static final int MAX_LEVEL = 10;
    private static final String SCORE_KEY_PREFIX = "score";
    private static int sCurrentSection;
    private static int sCurrentLevel;
    /**
     * Indexed [section-1][level-1], since section and level are 1-based everywhere else.
     */
    private static VLevel[][] sLevels = null;

    public int section;
    public int level;
    public float score;

    private static String getScoreKey(int section, int level) {
        return SCORE_KEY_PREFIX + "-" + section + "-" + level;
    }

    private static void checkCache(Context context) {
        if (sLevels != null) return;

        sLevels = new VLevel[MAX_SECTION][MAX_LEVEL];

        SharedPreferences prefs = context.getSharedPreferences(SCORE_PREF_NAME, Context.MODE_PRIVATE);
        float prevScore = 0;
        for (int s = 1; s <= MAX_SECTION; ++s) {
            for (int l = 1; l <= MAX_LEVEL; ++l) {
                // -1 marks a level never taken. prevScore starts at 0, so section 1 level 1 is
                // always a candidate, and the cursor ends on the last level whose predecessor was
                // taken; with 1-1 and 1-2 taken, the current level is 1-3.
                float score = prefs.getFloat(getScoreKey(s, l), -1);
                sLevels[s-1][l-1] = new VLevel(s, l, score);
                if (prevScore >= 0) {
                    sCurrentSection = s;
                    sCurrentLevel = l;
                }
                prevScore = score;
            }
        }
    }

    /**
     * Returns the level instance of (current_section, current_level). Do not modify it.
     * @param context
     * @return level instance.
     */
    public static VLevel getCurrentLevel(Context context) {
        checkCache(context);
        return sLevels[sCurrentSection - 1][sCurrentLevel - 1];
    }

    public static VLevel getInstance(Context context, int section, int level) {
        checkCache(context);
        return sLevels[section-1][level-1];
    }

    private VLevel(int section, int level, float score) {
        this.section = section;
        this.level = level;
        this.score = score;
    }

    public boolean isTaken() {
        return score >= 0;
    }

    public boolean isLast() {
        return section == MAX_SECTION && level == MAX_LEVEL;
    }

    /**
     * Get the next section after finished level test.
     *
     * @return e.g. 5.1 -> 5, 5.10 -> 6
     */
    public int getNextSection() {
        if (level < MAX_LEVEL || section >= MAX_SECTION) return section;
        else return section+1;
    }

    public void setScore(Context context, float newScore) {
        // Only a higher score is kept; since an untaken level holds -1, any score of 0 or more is
        // saved the first time.
        if (score >= newScore) {
            return;
        }
        score = newScore;

        // Finishing the current level or a later one moves the cursor to the following level,
        // wrapping 1-10 to 2-1; the last level leaves the cursor unchanged.
        if (!isLast() && (section > sCurrentSection || (section == sCurrentSection && level >= sCurrentLevel))) {
            sCurrentSection = section;
            sCurrentLevel = level + 1;
            if (sCurrentLevel > MAX_LEVEL) {
                sCurrentLevel = 1;
                sCurrentSection++;
            }
        }

        SharedPreferences prefs = context.getSharedPreferences(SCORE_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ec = prefs.edit();
        ec.putFloat(getScoreKey(section, level), newScore);
        ec.apply();

        final BackupManager bm = new BackupManager(context.getApplicationContext());
        bm.dataChanged();
    }

    public String getGrade() {
        return getGradeString(score);
    }

    public static String getGradeString(float score) {
        // Lower bounds are checked from the top down, so 91 returns A- and an untaken level's -1
        // returns F.
        if      (score >= 97.5)  return "A+";
        else if (score >= 92.5)  return "A";
        else if (score >= 90.0)  return "A-";
        else if (score >= 87.5)  return "B+";
        else if (score >= 82.5)  return "B";
        else if (score >= 80.0)  return "B-";
        else if (score >= 77.5)  return "C+";
        else if (score >= 72.5)  return "C";
        else if (score >= 70.0)  return "C-";
        else if (score >= 67.5)  return "D+";
        else if (score >= 62.5)  return "D";
        else if (score >= 60.0)  return "D-";
        else                     return "F";
    }
}
