/*
 * Shows the grammar levels as a list, each row giving the marks earned out of the total points for
 * that level. The level list comes from the database and is rebuilt every time the screen resumes.
 * Tapping a row opens the lesson list for that level, passing its 1-based row position. The search
 * field's keyboard search action opens a results screen with the typed text. LevelListAdapter
 * renders the rows from the list that loadData hands it, keeping child views in a ViewHolder
 * stored as each row's tag.
 */
package com.ralvivex.skesl.apps.grammar.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.grammar.env.GDBManager;
import com.ralvivex.skesl.apps.grammar.model.GLessonItem;
import com.ralvivex.skesl.apps.grammar.model.GLevelItem;
import com.ralvivex.skesl.env.Analytics;
import com.ralvivex.skesl.env.DBHelper;

import java.util.List;

public class GLessonMainActivity extends GShareBaseActivity {
    private LevelListAdapter adapter;
    private ListView list_lesson;
    /**
     * Replaced on every loadData call, and the same list object is passed to the adapter.
     */
    private List<GLevelItem> mLevelItemList;
    private EditText edit_search;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.glesson_main_layout);
        final ActionBar ab = getSupportActionBar();
        if (ab != null) {
            Resources r = getResources();
            Bitmap bitMyLogo = BitmapFactory.decodeResource(r,
                    R.mipmap.back_title);
            ab.setBackgroundDrawable(new BitmapDrawable(r, bitMyLogo));
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);

            ab.setTitle((CharSequence) getResources().getString(R.string.lessons_by_level));
        }
        list_lesson = (ListView)findViewById(R.id.list_lesson);
        edit_search = (EditText)findViewById(R.id.edit_search);
        // Only the keyboard's search action is consumed here. Returning false for any other action
        // leaves it to the default handling.
        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String search = edit_search.getText().toString();
                    performSearch(search);
                    // The text is read into the intent extra before the field is cleared, so
                    // clearing does not affect the search.
                    edit_search.setText("");
                    return true;
                }

                return false;
            }
        });
        Analytics.sendScreenName(this.getApplication(), "Lesson Main Screen");
    }

    @Override
    public void onResume(){
        super.onResume();

        // Loading here rather than in onCreate recomputes the per-level totals each time the
        // screen returns to the foreground, so marks changed meanwhile are picked up.
        loadData();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id== android.R.id.home){
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a new adapter on each call and loads the levels. For each level it sums the lesson
     * marks and the float point totals, then rounds both sums. For example, marks 2.4 and 3.3 add
     * to 5.7, giving completed 6, and totals 10.0 and 12.5 add to 22.5, giving total 23.
     */
    private void loadData(){
        SQLiteDatabase db = DBHelper.getInstance(this).getWritableDatabase();
        adapter = new LevelListAdapter(this);
        this.mLevelItemList = GDBManager.loadLevelList(db);
        // On a null level list it returns before any adapter is attached, so the ListView keeps
        // whatever adapter it already had.
        if(this.mLevelItemList == null) return;
        for(int i = 0; i < this.mLevelItemList.size(); i++){
            GLevelItem levelItem = this.mLevelItemList.get(i);
            List<GLessonItem> lessonItemList = GDBManager.loadLesson(db, levelItem.level);
            float mark = 0.0f;
            double total_point = 0.0f;
            for(int j = 0; j < lessonItemList.size(); j++){
                GLessonItem lessonItem = lessonItemList.get(j);
                mark = mark + lessonItem.mark;
                total_point += lessonItem.ftotal_point;
            }
            levelItem.completed = Math.round(mark);
            levelItem.total = (int)Math.round(total_point);

        }
        adapter.setList(this.mLevelItemList);
        list_lesson.setAdapter(adapter);
        list_lesson.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GLessonMainActivity.this, GLessonChildActivity.class);
                // The extra is the row position plus one, so the first row sends 1. It is not the
                // row's level field.
                intent.putExtra("tag_level_index", position + 1);
                startActivity(intent);
            }
        });
    }
    public class LevelListAdapter extends BaseAdapter{
        private List<GLevelItem> mLevelList;

        Context mContext;
        private LayoutInflater mInflater;
        private ViewHolder holder;
        public LevelListAdapter(Context con) {
            this.mInflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.mContext = con;

        }

        public void setList(List<GLevelItem>levelList){
            this.mLevelList = levelList;
        }


        @Override
        public int getCount() {
            // A list that was never set counts as zero rows instead of being dereferenced.
            return mLevelList == null? 0: mLevelList.size();

        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position, not the GLevelItem at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new row gets a fresh holder; a recycled row takes back the holder stored in its
            // tag.
            if (convertView == null) {
                this.holder = new ViewHolder();
                convertView = this.mInflater.inflate(R.layout.glesson_main_adapter, null);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The child views are looked up and the tag is set again on every call, for new and
            // recycled rows alike.
            if (holder != null) {
                holder.txt_id = (TextView) convertView.findViewById(R.id.txt_id);
                holder.txt_level = (TextView) convertView.findViewById(R.id.txt_level);
                holder.txt_description = (TextView) convertView.findViewById(R.id.txt_description);
                holder.txt_status = (TextView)convertView.findViewById(R.id.txt_status);
                convertView.setTag(holder);
            }

            GLevelItem item = this.mLevelList.get(position);
            // The row number is padded to two digits: position 0 shows "01" and position 11 shows
            // "12".
            String txtId = String.format("%02d", position + 1);
            String txtLevel = "LEVEL " + item.level;
            // Shown as earned over total, for example "6/23".
            String txtStatus = item.completed +"/" + item.total;
            holder.txt_id.setText(txtId);
            holder.txt_level.setText(txtLevel);
            holder.txt_description.setText(item.category.toLowerCase());
            holder.txt_status.setText(txtStatus);

            return convertView;
        }

        public class ViewHolder {
            TextView txt_id;
            TextView txt_level;
            TextView txt_description;
            TextView txt_status;

        }
    }
    /**
     * Hands the raw search text to GSearchResultActivity under the "tag_search_text" extra.
     */
    private void performSearch(String searchText) {
        Intent intent = new Intent(this, GSearchResultActivity.class);
        intent.putExtra("tag_search_text", searchText);
        startActivity(intent);
    }
}
