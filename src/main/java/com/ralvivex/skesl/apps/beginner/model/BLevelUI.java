/*
 * Describes the study levels, each with a number, a display title, whether it may be studied, and
 * a levelStr naming its completion key. Level 1 is always enabled; every other level reads an
 * enabled flag from SharedPref, which defaults to false. getLevel builds one level by number, and
 * getLevels builds the full list.
 */
package com.ralvivex.skesl.apps.beginner.model;

import android.content.Context;

import com.ralvivex.skesl.util.SharedPref;

import java.util.ArrayList;
import java.util.List;

public class BLevelUI {
    public static final String EMPTY = "EMPTY";
    public static final String NORMAL = "NORMAL";

    /**
     * Completion key for this level, from "COMPLETED_10" for level 1 up to "COMPLETED_90" for
     * level 9; it is empty for the level-0 entries from getLevels.
     */
    public String levelStr;

    private Context context;
    private int level;
    private String title;
    private boolean enable;

    public BLevelUI(Context context, int level, boolean enable, String title, String levelStr) {
        this.context = context;
        this.level = level;
        this.title = title;
        this.enable = enable;
        this.levelStr = levelStr;
    }

    public int getLevel() {
        return level;
    }

    public String getTitle() {
        return title;
    }

    public boolean canStudy() {
        return enable;
    }

    /**
     * Returns null for any level outside 1..9. The enabled flag is read from "ENABLED_" followed
     * by ten times the level, so level 3 reads "ENABLED_30".
     */
    public static BLevelUI getLevel(Context context, int level) {
        if(level <= 0 || level >= 10)
            return null;

        if(level == 1)
            return new BLevelUI(context, 1, true, "Very Berry Basic", "COMPLETED_10");

        if(level == 2)
            return new BLevelUI(context, 2, SharedPref.getBoolean(context,"ENABLED_20",false), "Easy Peasy", "COMPLETED_20");

        if(level == 3)
            return new BLevelUI(context, 3, SharedPref.getBoolean(context,"ENABLED_30",false), "Simply Cool", "COMPLETED_30");

        if(level == 4)
            return new BLevelUI(context, 4, SharedPref.getBoolean(context,"ENABLED_40",false), "Medi-ogre", "COMPLETED_40");

        if(level == 5)
            return new BLevelUI(context, 5, SharedPref.getBoolean(context,"ENABLED_50",false), "Middle Fiddle", "COMPLETED_50");

        if(level == 6)
            return new BLevelUI(context, 6, SharedPref.getBoolean(context,"ENABLED_60",false), "Mediummy", "COMPLETED_60");

        if(level == 7)
            return new BLevelUI(context, 7, SharedPref.getBoolean(context,"ENABLED_70",false), "Hardly Hollow", "COMPLETED_70");

        if(level == 8)
            return new BLevelUI(context, 8, SharedPref.getBoolean(context,"ENABLED_80",false), "Diffi-colt", "COMPLETED_80");

        if(level == 9)
            return new BLevelUI(context, 9, SharedPref.getBoolean(context,"ENABLED_90",false), "Finally Advanced", "COMPLETED_90");

        return null;
    }

    /**
     * Returns eleven entries: a disabled level-0 entry with an empty title at each end and levels
     * 1 to 9 between them, so for n from 1 to 9 the entry at index n is level n. Enabled flags
     * here come from keys "ENABLED_02" through "ENABLED_09".
     */
    public static List<BLevelUI> getLevels(Context context) {
        List<BLevelUI> levels = new ArrayList<>();

        levels.add(new BLevelUI(context, 0, false,"", ""));
        levels.add(new BLevelUI(context, 1, true,"Very Berry Basic", "COMPLETED_10"));
        levels.add(new BLevelUI(context, 2, SharedPref.getBoolean(context,"ENABLED_02",false), "Easy Peasy", "COMPLETED_20"));
        levels.add(new BLevelUI(context, 3, SharedPref.getBoolean(context,"ENABLED_03",false), "Simply Cool", "COMPLETED_30"));
        levels.add(new BLevelUI(context, 4, SharedPref.getBoolean(context,"ENABLED_04",false), "Medi-ogre", "COMPLETED_40"));
        levels.add(new BLevelUI(context, 5, SharedPref.getBoolean(context,"ENABLED_05",false), "Middle Fiddle", "COMPLETED_50"));
        levels.add(new BLevelUI(context, 6, SharedPref.getBoolean(context,"ENABLED_06",false), "Mediummy", "COMPLETED_60"));
        levels.add(new BLevelUI(context, 7, SharedPref.getBoolean(context,"ENABLED_07",false), "Hardly Hollow", "COMPLETED_70"));
        levels.add(new BLevelUI(context, 8, SharedPref.getBoolean(context,"ENABLED_08",false), "Diffi-colt", "COMPLETED_80"));
        levels.add(new BLevelUI(context, 9, SharedPref.getBoolean(context,"ENABLED_09",false), "Finally Advanced", "COMPLETED_90"));
        levels.add(new BLevelUI(context, 0, false,"",""));

        return levels;
    }
}
