/*
 * Launches MainActivity under Robolectric on a 1280x752 landscape screen and drives its main
 * looper in virtual time. It checks that the title gives way to a Background menu scene, and that
 * the loop calls a scene's hooks in order.
 */
package com.game.wifipickred;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.game.table.Background;
import app.render.BaseScene;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h752dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    /**
     * Built anew for each test, since JUnit makes a new instance per test method.
     */
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    void idle(long millis) {
        // Advances the looper's clock and runs whatever falls due, with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Whether the screen shows about this colour at x, y (images are cached as RGB 565). */
    void assertShows(int rgb, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(1280, 752, Bitmap.Config.ARGB_8888);
        activity.view.draw(new Canvas(bitmap));
        int pixel = bitmap.getPixel(x, y);
        for (int shift = 0; shift < 24; shift += 8) {
            // Compares blue, green and red in turn, each within 8, because RGB 565 keeps only 5 or
            // 6 bits of each channel.
            assertEquals(Integer.toHexString(pixel), rgb >> shift & 0xff, pixel >> shift & 0xff, 8);
        }
    }

    @Test
    public void startsOnTheTitleAndReachesTheMenu() {
        idle(1000);
        assertEquals(1, activity.view.shown);
        assertShows(0x8e1b1b, 20, 20);

        // Five seconds in all: past the title, the scene is a Background.
        idle(4000);
        assertEquals(2, activity.view.shown);
        assertEquals(Background.class, activity.view.scene.getClass());
        assertShows(0x1b5e20, 20, 20);
    }

    @Test
    public void theLoopRunsTheCurrentSceneAndHandsItKeysAndMessages() {
        List<String> calls = new ArrayList<>();
        // A scene registered under id 9 that records each hook the loop calls.
        activity.view.factory.actors.put(9, new BaseScene(activity.bean) {
            @Override
            public void onCreate() {
                calls.add("create " + state);
                state = 5;
            }

            @Override
            public void onUpdate() {
                calls.add("update " + state);
            }

            @Override
            public void onTick() {
                calls.add("back");
            }

            @Override
            public void onKey(int key) {
                calls.add("key " + key);
            }
        });
        activity.bean.scene = 9;
        // One tick after scene 9 is chosen it is created and updated; message 8 queued on the
        // handler then runs on idle(0) without advancing time.
        idle(GameView.TICK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.bean.handler.sendEmptyMessage(8);
        idle(0);
        // Only the first four calls are checked: onCreate sees state 0 and sets 5, which onUpdate
        // then sees, and the entry from onTick comes before message 8 reaches onKey.
        assertEquals(List.of("create 0", "update 5", "back", "key 8"), calls.subList(0, 4));
    }
}
