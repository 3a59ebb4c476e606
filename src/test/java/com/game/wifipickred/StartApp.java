/*
 * pass advances the activity's looper one TICK at a time while sleeping the same real time,
 * redrawing into one bitmap made at the view's size on first use. save writes that bitmap, so at
 * least one pass must come before it. touch maps design units to view pixels for the commands that
 * run reads, and the input loop ends only on quit.
 */
package com.game.wifipickred;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches MainActivity on a 1280x752 landscape screen, runs its loop in step with
 * real time for app.seconds (default 3), and saves the screen to app.screen (default
 * target/screen.png). With app.input=FILE it then follows FILE and carries out each line as it
 * is written, saving the screen after each: "tap X Y", "drag X1 Y1 X2 Y2", "back", "wait MS",
 * "quit" (design units, the screen is 1280x752).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h752dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    MainActivity activity;
    Bitmap bitmap;
    File screen = new File(System.getProperty("app.screen", "target/screen.png"));

    @Test
    public void run() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Long.getLong gives 3 when app.seconds is unset, so 3000 ms.
        pass(Long.getLong("app.seconds", 3) * 1000);
        save();
        String input = System.getProperty("app.input");
        if (input == null) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(input))) {
            while (true) {
                String line = reader.readLine();
                // At the end of the file, run one tick and read again, so lines added to the file
                // later are still carried out.
                if (line == null) {
                    pass(GameView.TICK);
                    continue;
                }
                // An empty or unknown line falls through to the pause and save below; a command
                // missing its numbers throws when w[1] to w[4] are read.
                String[] w = line.trim().split("\\s+");
                if (w[0].equals("quit")) {
                    return;
                } else if (w[0].equals("tap")) {
                    touch(MotionEvent.ACTION_DOWN, w[1], w[2]);
                    pass(100);
                    // Down and up 100 ms apart at the same point.
                    touch(MotionEvent.ACTION_UP, w[1], w[2]);
                } else if (w[0].equals("drag")) {
                    touch(MotionEvent.ACTION_DOWN, w[1], w[2]);
                    pass(100);
                    // A drag is a single move straight to the end point.
                    touch(MotionEvent.ACTION_MOVE, w[3], w[4]);
                    pass(100);
                    touch(MotionEvent.ACTION_UP, w[3], w[4]);
                } else if (w[0].equals("back")) {
                    activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                } else if (w[0].equals("wait")) {
                    pass(Long.parseLong(w[1]));
                }
                // Every line is followed by half a second of running and a saved screen.
                pass(500);
                save();
            }
        }
    }

    /**
     * Runs the main looper in step with real time, so that the network keeps pace, and draws
     * each tick as a screen would.
     */
    void pass(long millis) throws InterruptedException {
        GameView view = activity.view;
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        }
        // Runs ceil(millis / TICK) ticks and none for 0; the sleep keeps looper time close to wall
        // time so the network, which runs in real time, keeps up.
        for (long t = 0; t < millis; t += GameView.TICK) {
            Thread.sleep(GameView.TICK);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameView.TICK));
            view.draw(new Canvas(bitmap));
        }
    }

    void touch(int action, String x, String y) {
        long now = SystemClock.uptimeMillis();
        // x scales by width / 1280 and y by height / 752; down time and event time are both now,
        // and the last argument is a meta state of 0.
        activity.view.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                Float.parseFloat(x) * activity.view.getWidth() / 1280f, Float.parseFloat(y) * activity.view.getHeight() / 752f, 0));
    }

    void save() throws Exception {
        GameView view = activity.view;
        screen.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(screen)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Prints the scene number and its state beside the file path, so each saved image can be
        // matched to what the loop was doing.
        System.out.println("scene " + view.shown + " state " + view.scene.state + " -> " + screen);
    }
}
