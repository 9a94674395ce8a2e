/*
 * Builds the app's home list of seven learning parts and shows it in a RecyclerView, each row
 * carrying its title, description, icon and the activity class to open. The activity passes itself
 * to the adapter as the click listener. A tapped row therefore comes back to onItemClick, which
 * starts that row's target activity.
 */
package com.ralvivex.skesl.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.beginner.ui.BSplashActivity;
import com.ralvivex.skesl.apps.conversation.CSplashActivity;
import com.ralvivex.skesl.apps.grammar.ui.GMainActivity;
import com.ralvivex.skesl.apps.listening.ui.LMainActivity;
import com.ralvivex.skesl.apps.player.ui.PMainActivity;
import com.ralvivex.skesl.apps.speaking.ui.SMainActivity;
import com.ralvivex.skesl.apps.vocabulary.ui.VMainActivity;
import com.ralvivex.skesl.main.adapter.CategoryAdapter;
import com.ralvivex.skesl.main.adapter.MainCategory;
import com.ralvivex.skesl.main.adapter.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: one row per part; a tap opens that part's entry screen.
 */
public class MainActivity extends AppCompatActivity implements OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // Rows appear in the order they are added here; the beginner and conversation rows open
        // splash screens, and the others open their parts' main screens directly.
        List<MainCategory> categories = new ArrayList<MainCategory>();
        categories.add(category(R.string.main_beginner, R.string.main_beginner_desc, R.drawable.ic_main_beginner, BSplashActivity.class));
        categories.add(category(R.string.main_conversation, R.string.main_conversation_desc, R.drawable.ic_main_conversation, CSplashActivity.class));
        categories.add(category(R.string.main_grammar, R.string.main_grammar_desc, R.drawable.ic_main_grammar, GMainActivity.class));
        categories.add(category(R.string.main_listening, R.string.main_listening_desc, R.drawable.ic_main_listening, LMainActivity.class));
        categories.add(category(R.string.main_player, R.string.main_player_desc, R.drawable.ic_main_player, PMainActivity.class));
        categories.add(category(R.string.main_speaking, R.string.main_speaking_desc, R.drawable.ic_main_speaking, SMainActivity.class));
        categories.add(category(R.string.main_vocabulary, R.string.main_vocabulary_desc, R.drawable.ic_main_vocabulary, VMainActivity.class));

        RecyclerView list = (RecyclerView) findViewById(R.id.rv_categories);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new CategoryAdapter(categories, this));
    }

    /**
     * Resolves the title and description string resources now, while the icon stays a resource id
     * for the adapter to use.
     */
    private MainCategory category(int title, int description, int icon, Class<?> target) {
        return new MainCategory(getString(title), getString(description), icon, target);
    }

    @Override
    public void onItemClick(MainCategory category) {
        // This is an explicit intent to the stored class, so each target must be declared in the
        // manifest or startActivity throws.
        startActivity(new Intent(this, category.target));
    }
}
