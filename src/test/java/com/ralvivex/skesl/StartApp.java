/*
 * Starts the app the way a launcher would, inside Robolectric. It resolves the package's launcher
 * activity from the manifest, then builds and shows that activity. It prints the title and each
 * laid-out row's title and description, then saves a picture of the screen.
 */
package com.ralvivex.skesl;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The README's start command (mvn test -Dtest=StartApp), left out of the test run: starts the
 * manifest's launcher activity in Robolectric, prints its rows and writes target/launcher.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * The qualifiers give a 360 by 640 dp screen at xhdpi, which is twice mdpi, so 720 by 1280
     * pixels.
     */
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        // The first match is used; with no launcher activity in the manifest, get(0) throws and
        // the run stops.
        String name = found.get(0).activityInfo.name;
        launch.setClassName(found.get(0).activityInfo.packageName, name);
        // visible shows the window, so its views are measured and laid out before the rows are
        // read and the screen is drawn.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launch)
                .setup().visible().get();

        System.out.println(activity.getTitle());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_categories);
        // Only rows the RecyclerView has created children for are printed, which means only those
        // that fit on the screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(((TextView) row.findViewById(R.id.txtTitle)).getText() + " - "
                    + ((TextView) row.findViewById(R.id.txtDesc)).getText());
        }
        drawScreen(activity, "target/launcher.png");
        System.out.println("wrote target/launcher.png");
    }

    /** Draws the activity's window as the screen shows it, writes it to a PNG file and returns it. */
    public static Bitmap drawScreen(Activity activity, String file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a width or height of zero would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }
}
