/*
 * Starts MainActivity under Robolectric and walks its category list. The adapter must hold exactly
 * seven rows, each row's title must match, and a click on each row's lnrBack view must start the
 * matching activity. Titles and entry classes are paired by index, so the test also fixes the
 * order of the list.
 */
package com.ralvivex.skesl.main;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ralvivex.skesl.R;
import com.ralvivex.skesl.apps.beginner.ui.BSplashActivity;
import com.ralvivex.skesl.apps.conversation.CSplashActivity;
import com.ralvivex.skesl.apps.grammar.ui.GMainActivity;
import com.ralvivex.skesl.apps.listening.ui.LMainActivity;
import com.ralvivex.skesl.apps.player.ui.PMainActivity;
import com.ralvivex.skesl.apps.speaking.ui.SMainActivity;
import com.ralvivex.skesl.apps.vocabulary.ui.VMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void listsTheSevenPartsAndEachRowOpensItsEntry() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_categories);
        // Measuring with unspecified specs and laying out in a 4000-pixel-tall frame binds all
        // seven rows. Without this, findViewHolderForAdapterPosition could return null for rows
        // that were never laid out.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);

        // Kept in adapter order, so entries[i] and titles[i] both describe row i.
        Class<?>[] entries = {BSplashActivity.class, CSplashActivity.class, GMainActivity.class,
                LMainActivity.class, PMainActivity.class, SMainActivity.class, VMainActivity.class};
        String[] titles = {"Basic English for Beginners", "English Conversation", "English Grammar Book",
                "English Listening", "English Listening Player", "Learn to Speak English", "English Vocabulary"};
        assertEquals(entries.length, list.getAdapter().getItemCount());
        for (int i = 0; i < entries.length; i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            assertEquals(titles[i], ((TextView) row.itemView.findViewById(R.id.txtTitle)).getText().toString());
            // The click goes to lnrBack rather than the row itself, so the row's click listener
            // has to be attached to that view.
            row.itemView.findViewById(R.id.lnrBack).performClick();
            // getNextStartedActivity takes each started intent off the queue, so each loop pass
            // sees only the intent from its own click.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(entries[i].getName(), started.getComponent().getClassName());
        }
    }
}
