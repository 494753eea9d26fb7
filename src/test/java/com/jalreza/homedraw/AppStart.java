/*
 * Runs the app from its launcher intent as a user would. It builds the splash, waits for the
 * screen the splash starts and builds that screen from the started intent. It then prints the
 * texts both screens show and renders the second screen into a PNG file.
 */
package com.jalreza.homedraw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: opens the app from its launcher intent, follows it from the splash
 * to the screen it routes to, prints what each screen shows and writes target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launcher = launcher();
        Activity splash = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        show("启动页 " + splash.getClass().getSimpleName(), splash);
        final Activity[] next = new Activity[1];
        // The next screen's class is resolved by name from the started intent and built with that
        // intent, so it runs as it would when the splash launches it.
        waitUntil("the splash to route on", () -> {
            Intent intent = nextStarted(splash);
            if (intent != null) {
                next[0] = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            }
            return next[0] != null;
        });
        // Half a second of looper time lets the screen's first requests and timers finish before
        // it is printed and drawn.
        settle(500);
        show(next[0].getClass().getSimpleName(), next[0]);
        View root = next[0].getWindow().getDecorView();
        // Measuring and laying out at exactly 1080 × 1920 gives the view tree a size without a
        // real display. Drawing then paints into a bitmap of the same size, which needs the native
        // graphics mode set on the class.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file goes under target in the working directory, and FileOutputStream throws if that
        // directory does not exist.
        File png = new File(System.getProperty("user.dir"), "target/start.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen written to " + png);
    }

    private static void show(String title, Activity activity) {
        System.out.println("==== " + title + " ====");
        System.out.println(texts(activity.getWindow().getDecorView()));
    }
}
