/*
 * Drives the app under Robolectric from the welcome screen to the main screen. Once the main
 * screen is visible, it polls until some text is showing and no text still reads as loading, then
 * lets the looper run a while longer. It then gathers visible texts in a depth-first walk of the
 * view tree and draws the whole decor view into a bitmap.
 */
package com.velrelor.ibobarfm;


import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velrelor.ibobarfm.activity.MainActivity;
import com.velrelor.ibobarfm.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): runs the launcher with the stub server until the main screen shows,
 * prints its visible texts and writes screenshot.png into the build dir (target/ unless -Dbuild.dir).
 * Kept out of the normal test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends AppTestBase {

    @Test
    public void launch() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The intent the welcome screen started is reused to build the main screen, so that screen
        // receives the same extras.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started(welcome, MainActivity.class)).setup().visible().get();
        View root = main.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        // Each poll recollects from scratch; the condition holds once some text is visible and
        // none contains 加载, the loading text.
        waitFor(() -> { texts.setLength(0); collect(root, texts); return texts.length() > 0 && !texts.toString().contains("加载"); });
        // Fifty rounds give 5 seconds of looper time plus 1 second of real pauses, letting late
        // network answers and image loads land before the final capture.
        for (int i = 0; i < 50; i++) { idle(100); Thread.sleep(20); }
        texts.setLength(0);
        collect(root, texts);
        System.out.println("Main screen texts:\n" + texts);
        // Measured and laid out at exactly 1080x1920, so the view fills the bitmap of the same
        // size created below.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(System.getProperty("build.dir", "target"), "screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality value of 100 has no effect on lossless PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is not visible skips its whole subtree, so texts inside hidden containers
        // are left out.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
