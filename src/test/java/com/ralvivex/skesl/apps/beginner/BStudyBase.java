/*
 * Test scaffolding for the study and quiz screens. Before each test it resets the content database
 * and makes every media player report 100 ms clips. start builds an activity from lesson and
 * session extras, and most helpers idle the main looper after acting, so work posted by the screen
 * has run before a test asserts. drop and endAnimation use reflection and direct calls to do what
 * touch input and animation frames would do.
 */
package com.ralvivex.skesl.apps.beginner;

import com.ralvivex.skesl.ContentTest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.ralvivex.skesl.apps.beginner.model.BLesson;
import com.ralvivex.skesl.env.DBHelper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the study and quiz screen tests: fresh content DB, 100 ms fake audio clips. */
public abstract class BStudyBase {
    protected Context ctx;

    @Before
    public void setUpStudy() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        ContentTest.resetContentDatabase();
        // MediaInfo(100, 0) gives each data source a 100 ms duration and no preparation delay,
        // which is why tests idle about 200 ms to pass a clip.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /**
     * Lessons come ten to a list. Number 13 loads list (12 / 10) + 1 = 2 and takes index 12 % 10 =
     * 2, while lesson 1 is list 1, index 0.
     */
    protected BLesson lesson(int number) {
        return BLesson.load(ctx, DBHelper.getInstance(ctx).getReadableDatabase(), (number - 1) / 10 + 1)
                .get((number - 1) % 10);
    }

    protected static <T extends Activity> T start(Class<T> type, BLesson lesson, int session) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        intent.putExtra("lesson", lesson);
        intent.putExtra("session", session);
        // setup brings the activity to resumed, and the following idle runs whatever it posted
        // while starting.
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the fake clock run, e.g. to the end of the 100 ms clips. */
    protected static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /**
     * Tries up to 300 times, idling and then sleeping 20 ms of real time, about six seconds in
     * all, so work that is not on the looper can finish and post back. The test fails if the
     * condition never holds.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** Runs a view's running animation to its end, as the frames would. */
    protected static void endAnimation(View v) {
        Animation anim = v.getAnimation();
        if (anim == null) return;
        Transformation t = new Transformation();
        long now = AnimationUtils.currentAnimationTimeMillis();
        // The first call fixes the start time if the animation has not begun. The second call, 10
        // s later, lies past the end of any shorter animation, so the animation finishes and
        // reports its end, and idle runs what that posts.
        anim.getTransformation(now, t);
        anim.getTransformation(now + 10000, t);
        idle();
    }

    /** Drops the dragged chip (its index as local state, as BQuiz1Activity.startDragging passes it) on a view. */
    protected static void drop(View target, int chipIndex) {
        // DragEvent has no public constructor, so the event is built by reflection with only its
        // action and local state set.
        DragEvent event = ReflectionHelpers.callConstructor(DragEvent.class);
        ReflectionHelpers.setField(event, "mAction", DragEvent.ACTION_DROP);
        ReflectionHelpers.setField(event, "mLocalState", chipIndex);
        // The drag listener is read from the view's private listener info. The target must have
        // one, since a null listener throws on onDrag.
        Object info = ReflectionHelpers.callInstanceMethod(target, "getListenerInfo");
        View.OnDragListener listener = ReflectionHelpers.getField(info, "mOnDragListener");
        listener.onDrag(target, event);
        idle();
    }
}
