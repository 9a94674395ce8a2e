/*
 * Listening home screen. Six section cells sit by index in parallel arrays, and section numbers 0
 * to 5 pick both the loader in loadSection and the activity in sectionActivity. Tapping a cell
 * records the section. refresh then reloads every cell's score and gives the list the chosen
 * section's lessons. onResume repeats refresh so scores change after returning from a lesson. The
 * offline panel and the lesson list take turns being visible.
 */
package com.ralvivex.skesl.apps.listening.ui;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.grammar.ui.GShareBaseActivity;
import com.ralvivex.skesl.apps.listening.model.Lesson;
import com.ralvivex.skesl.apps.listening.model.Lesson1;
import com.ralvivex.skesl.apps.listening.model.Lesson2;
import com.ralvivex.skesl.apps.listening.model.Lesson3;
import com.ralvivex.skesl.apps.listening.model.Lesson4;
import com.ralvivex.skesl.apps.listening.model.Lesson5;
import com.ralvivex.skesl.apps.listening.model.Lesson6;
import com.ralvivex.skesl.apps.listening.ui.custom.LItemCellLayout;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.env.DBHelper;

import java.util.ArrayList;

/**
 * Listening home: six section cells, the lessons of the chosen section, offline audio and the
 * recommended apps. A lesson opens its LessonNActivity with "Number" = its list position.
 */
public class LMainActivity extends GShareBaseActivity {

    /**
     * Index i of PREFIXES, TITLES and CELL_IDS is section i: section 0 is "ld1", which opens
     * Lesson1Activity and loads through Lesson1.load.
     */
    private static final String[] PREFIXES = {"ld1", "ld2", "ld3", "ld4", "ld5", "ld6"};
    private static final String[] TITLES = {"Fill in the Blanks", "Picture Quiz", "Sentence Order",
            "Passage Question", "Dictation", "Passage Questions"};
    private static final int[] CELL_IDS = {R.id.lic_ld1, R.id.lic_ld2, R.id.lic_ld3, R.id.lic_ld4,
            R.id.lic_ld5, R.id.lic_ld6};

    /**
     * Six cells, matching the loop bounds and the array lengths.
     */
    private final LItemCellLayout[] cells = new LItemCellLayout[6];
    private ListView lvLessons;
    private View flOffline;
    /**
     * Index of the chosen section, 0 to 5; it is not saved, so a recreated activity starts on
     * section 0.
     */
    private int section = 0;

    /**
     * Any unmatched prefix, including "ld1", opens Lesson1Activity.
     */
    public static Class<?> sectionActivity(String prefix) {
        switch (prefix) {
            case "ld2": return Lesson2Activity.class;
            case "ld3": return Lesson3Activity.class;
            case "ld4": return Lesson4Activity.class;
            case "ld5": return Lesson5Activity.class;
            case "ld6": return Lesson6Activity.class;
            default: return Lesson1Activity.class;
        }
    }

    /**
     * Numbered from 0, so section 1 loads Lesson2; any value outside 1 to 5 loads Lesson1.
     */
    static ArrayList<Lesson> loadSection(Context context, int section) {
        SQLiteDatabase db = DBHelper.getInstance(context).getReadableDatabase();
        switch (section) {
            case 1: return Lesson2.load(context, db);
            case 2: return Lesson3.load(context, db);
            case 3: return Lesson4.load(context, db);
            case 4: return Lesson5.load(context, db);
            case 5: return Lesson6.load(context, db);
            default: return Lesson1.load(context, db);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lactivity_main);
        lvLessons = (ListView) findViewById(R.id.lv_lessons);
        flOffline = findViewById(R.id.fl_offline);
        for (int i = 0; i < 6; i++) {
            // A final copy is needed so each listener captures its own index.
            final int index = i;
            cells[i] = (LItemCellLayout) findViewById(CELL_IDS[i]);
            cells[i].setTitle(TITLES[i]);
            cells[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    section = index;
                    // Choosing a section always brings the lesson list back in place of the
                    // offline panel.
                    flOffline.setVisibility(View.GONE);
                    lvLessons.setVisibility(View.VISIBLE);
                    refresh();
                }
            });
        }
        lvLessons.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is sent as "Number", so the row order must match the order the
                // section's load returns.
                startActivity(new Intent(LMainActivity.this, sectionActivity(PREFIXES[section])).putExtra("Number", position));
            }
        });
        findViewById(R.id.tv_offline_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the two panels so exactly one of them shows.
                boolean show = flOffline.getVisibility() != View.VISIBLE;
                flOffline.setVisibility(show ? View.VISIBLE : View.GONE);
                lvLessons.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });
        findViewById(R.id.tv_recommended_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LMainActivity.this, LRecommendedAppsActivity.class));
            }
        });
        // Only on first creation; on recreation the FragmentManager restores the fragment, and
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_offline, LOfflineModeFragment.newInstance()).commit();
        }
        Analytics.sendScreenName(getApplication(), "Listening Main Screen");
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    /** Reloads every section's score and the chosen section's lessons. */
    private void refresh() {
        // All six sections are loaded on every refresh so every cell's score is current, not only
        // the chosen one.
        for (int i = 0; i < 6; i++) {
            ArrayList<Lesson> lessons = loadSection(this, i);
            int score = 0;
            // Points are strings: "10" and "5" give 15; a non-numeric point throws
            // NumberFormatException.
            for (Lesson lesson : lessons) score += Integer.parseInt(lesson.getPoint());
            // The prefix comes from the section's first lesson; an empty section shows "".
            cells[i].setTitle_prefix(lessons.isEmpty() ? "" : lessons.get(0).getSectionTitle());
            cells[i].setScore(score);
            // Reuses the list just loaded for the chosen section, so no extra query is needed.
            if (i == section) lvLessons.setAdapter(new LessonsAdapter(this, lessons));
        }
    }

    class LessonsAdapter extends ArrayAdapter<Lesson> {
        LessonsAdapter(Context context, ArrayList<Lesson> lessons) {
            super(context, R.layout.llesson_item_cell, lessons);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.llesson_item_cell, parent, false);
            Lesson lesson = getItem(position);
            ((TextView) convertView.findViewById(R.id.tv_lesson_title)).setText(lesson.getTitle());
            ((TextView) convertView.findViewById(R.id.tv_lesson_description)).setText(lesson.getDescription());
            ((TextView) convertView.findViewById(R.id.tv_lesson_point)).setText(lesson.getPoint());
            // Both branches are set because rows are recycled; INVISIBLE keeps the icon's space so
            // rows stay aligned.
            convertView.findViewById(R.id.iv_lesson_completed).setVisibility(lesson.isCompleted() ? View.VISIBLE : View.INVISIBLE);
            convertView.findViewById(R.id.iv_lesson_bookmark).setVisibility(lesson.getBookmark() ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}
