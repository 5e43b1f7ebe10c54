/*
 * One Robolectric run in native graphics mode on a fixed phone-sized screen. After setup, the main
 * looper is idled repeatedly so that the window has settled before it is captured.
 */
package com.jalrofen.memotion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import memotion.stubs.WebStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.io.FileWriter;

/**
 * The README's start command: launches the manifest's launcher activity with the web stand-in up
 * and storage mounted, and writes target/screen.png and target/screen.txt (the visible texts).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        WebStandIn.start();
        // Sets the Android clock to the host's wall time, so dates the app shows follow the real
        // current time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(ActivityMainFragment.class, launch).setup().get();
        // Fifty rounds of idling the main looper with 100 ms sleeps, about five seconds, let
        // background tasks post their results before the capture.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        View root = activity.getWindow().getDecorView();
        // The xxhdpi qualifier means 3 pixels per dp, so a full-screen root of 411 by 891 dp gives
        // a bitmap of about 1233 by 2673 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; the target folder must already exist or
        // the stream cannot be opened.
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        try (FileWriter text = new FileWriter("target/screen.txt")) {
            for (String line : MainScreenTest.texts(root)) {
                text.write(line + "\n");
            }
        }
    }
}
