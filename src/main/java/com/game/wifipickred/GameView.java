/*
 * Drives the game. run reposts itself every TICK ms on the main looper; whenever bean.scene
 * differs from the scene shown it swaps in a new one from ActorFactory, then calls onUpdate and
 * onFrame and asks for a redraw. onDraw and onTouchEvent forward to the current scene, with
 * touches converted to design units.
 */
package com.game.wifipickred;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.game.core.GameBean;

import app.layout.ScreenScale;
import app.render.BaseScene;
import game.ui.factory.ActorFactory;

/**
 * Runs the game loop on the main looper: each tick switches to bean.scene when it changed, steps
 * the scene and redraws it.
 */
public class GameView extends View implements Runnable {
    public static final int TICK = 40;

    public GameBean bean;
    public ActorFactory factory;
    public BaseScene scene;
    /**
     * Starts at 0, so the first run always builds whatever scene bean.scene names.
     */
    public int shown;
    public long last;
    public Handler loop = new Handler(Looper.getMainLooper());

    public GameView(Context context, GameBean bean) {
        super(context);
        this.bean = bean;
        factory = new ActorFactory(bean);
    }

    public void start() {
        last = SystemClock.uptimeMillis();
        run();
    }

    @Override
    public void run() {
        if (bean.scene != shown) {
            shown = bean.scene;
            scene = factory.getActor(shown);
            // Reset before onCreate, so a scene starts its state machine from its first step.
            scene.state = 0;
            scene.onCreate();
        }
        long now = SystemClock.uptimeMillis();
        scene.onUpdate();
        // elapsed is measured between runs, so it includes any delay beyond TICK.
        scene.onFrame(now - last);
        last = now;
        invalidate();
        // Each run posts the next one, so calling start a second time would add a second loop.
        loop.postDelayed(this, TICK);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (scene != null) {
            scene.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scene.onTouch(event.getX() / ScreenScale.scaleX, event.getY() / ScreenScale.scaleY, event);
        return true;
    }
}
