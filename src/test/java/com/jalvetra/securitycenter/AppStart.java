/*
 * Robolectric test that finds the launcher activity through the package manager, builds it with
 * setup (create, start, resume, visible) under native graphics, and drains the main looper so
 * posted work settles. It then renders the activity's decor view into a bitmap and writes it as a
 * PNG. The test fails when no launch intent is found.
 */
package com.jalvetra.securitycenter;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start, as Android would run it: the manifest's MAIN/LAUNCHER activity is started and
 * what its window shows is saved as target/launcher.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Null when the manifest has no MAIN/LAUNCHER entry for this package, which the assert
        // then reports.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("no MAIN/LAUNCHER activity", launch);
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // Runs posted work such as layout, so the picture isn't taken of a half-drawn screen.
        ShadowLooper.idleMainLooper();
        File png = new File("target/launcher.png");
        save(activity.getWindow().getDecorView(), png);
        System.out.println("started " + launch.getComponent().getClassName() + ", its screen: " + png.getAbsolutePath());
    }

    static void save(View view, File png) throws Exception {
        // The view must already be laid out: a width or height of zero makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
