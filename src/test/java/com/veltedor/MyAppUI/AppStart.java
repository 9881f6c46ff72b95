/*
 * Starts the app the way the launcher would: it starts the replacement server, resolves the
 * package's launch intent, and builds that activity through its full lifecycle. Once the email
 * sign-in button is visible, it walks the decor view to print the visible texts and draws the same
 * view into a PNG.
 */
package com.veltedor.MyAppUI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start (README): the server replacement, then the app as Android starts it (AppContext, then the launcher
 * activity) under Robolectric in the MacDebug environment. Prints the screen's visible texts and writes
 * target/app-start.png. Not part of the test suite: run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        System.out.println("Server replacement at " + TestSupport.useServer().baseUrl());
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Taking the class from the launch intent follows the manifest's launcher entry instead of
        // naming an activity; setup() runs create, start and resume.
        Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // The email sign-in button showing is the sign that start-up has reached its first
        // interactive screen.
        TestSupport.waitFor(() -> activity.findViewById(R.id.signInWithEmailButton).isShown());
        View screen = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(screen, texts);
        System.out.println("The screen shows:" + texts);
        // The bitmap uses the decor view's laid-out size; the NATIVE graphics mode on the class
        // makes draw() produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream does not create directories, so the target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/app-start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/app-start.png");
    }

    /**
     * Depth-first walk in child order, so texts print top to bottom as laid out in the tree.
     * Buttons are TextView subclasses, so their labels are included; hidden and empty views are
     * skipped.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.append("\n  ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
