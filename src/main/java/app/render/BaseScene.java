/*
 * Gives every scene empty handlers and the shared bean, plus state, the field that each subclass's
 * onUpdate, onTouch and onKey switch on.
 */
package app.render;

import android.graphics.Canvas;
import android.view.MotionEvent;

import com.game.core.GameBean;

/**
 * One screen of the game. The game view calls onCreate when it switches to the scene (with state
 * 0), then on every tick onUpdate, onFrame and draw; touches come in design units.
 */
public class BaseScene {
    public GameBean bean;
    /**
     * GameView resets it to 0 before each onCreate, so subclasses use 0 for their first step.
     */
    public int state;

    public BaseScene(GameBean bean) {
        this.bean = bean;
    }

    public void onCreate() {
    }

    public void draw(Canvas canvas) {
    }

    /** Animation, with the milliseconds since the last tick. */
    public void onFrame(long elapsed) {
    }

    /** One step of the scene's state machine. */
    public void onUpdate() {
    }

    /** The back key. */
    public void onTick() {
    }

    /** A message sent through bean.handler. */
    public void onKey(int key) {
    }

    /**
     * x and y are already divided by the scale factors, while event still holds pixel coordinates.
     */
    public void onTouch(float x, float y, MotionEvent event) {
    }
}
