/*
 * Walks the launch flow one screen per loop turn. Each intent is turned into an activity by its
 * class name and rendered to a PNG, and the intent that activity started becomes the next one. The
 * loop ends at the home screen or when a screen starts nothing.
 */
package com.garrino.bts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.garrino.gak.contestChooser.activities.ContestChooserActivity;
import com.garrino.genericak.ui.activities.GAKHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as its host: starts the launcher activity, follows each started activity to the
 * next screen (tapping the first contest in the chooser) until home, and saves each screen to
 * target/screens/NN-ActivityName.png, at a phone's size. Start:
 * mvn test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(BtsTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppHost {

    @Test
    public void run() throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The counter starts at 1 and is printed with two digits, so files 01 to 99 sort in the
        // order the screens were visited.
        for (int n = 1; intent != null; n++) {
            Activity activity = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
            // This runs what the screen posted while starting, including its own startActivity
            // calls, before it is drawn and its next intent is read.
            shadowOf(Looper.getMainLooper()).idle();
            save(activity, new File(dir, String.format("%02d-%s.png", n, activity.getClass().getSimpleName())));
            if (activity instanceof GAKHomeActivity) {
                break;
            }
            // The contest chooser waits for a choice; clicking its first row picks a contest so
            // that it starts the next screen.
            if (activity instanceof ContestChooserActivity) {
                RecyclerView list = (RecyclerView) activity.findViewById(com.garrino.genericak.R.id.contestList);
                list.getChildAt(0).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
            // This is null when the screen started nothing, which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void save(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The qualifiers give 360 by 640 dp at xxhdpi, 3 pixels per dp, which is 1080 by 1920
        // pixels; the decor view is measured exactly at that size so that it fills the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        // Native graphics mode makes this draw produce real pixels.
        root.draw(new Canvas(bitmap));
        OutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality 100 has no effect; the printed path shows where each
        // screen went.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screen: " + file);
    }
}
