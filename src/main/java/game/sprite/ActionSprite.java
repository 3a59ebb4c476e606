/*
 * Draws an action prompt chosen by the inherited frame value, mapping frames 1 to 16 to an image
 * id or, for frame 6, a rounded rectangle. The prompt fades in: the first five draws after
 * setActive(true) use alpha 125 out of 255, and later draws use full opacity. frameCount is shared
 * by drawFrame and the frame-6 branch, and only setActive(true) resets it, so it must be called
 * before a new prompt is shown for the fade to replay.
 */
package game.sprite;

import android.graphics.Canvas;

import app.render.PaintStyle;
import app.render.SpriteRenderer;

import com.game.core.GameBean;

/**
 * 动作提示精灵，帧动画淡入显示
 */
public class ActionSprite extends SpriteRenderer {
    //帧动画淡入全显
    public int frameCount;
    //激活时重置淡入计数
    public boolean active;
    public PaintStyle paint;

    public ActionSprite(GameBean gb) {
        super(gb);
    }

    /**
     * Each call counts toward the five dimmed draws, so the fade length is measured in draw calls,
     * not time; once frameCount reaches 5 it stops growing and every later call draws at full
     * opacity.
     */
    public final void drawFrame(Canvas canvas, int idx) {
        if (frameCount < 5) {
            frameCount++;
            drawImageAlpha(canvas, idx, offsetX, offsetY, 125);
        } else {
            drawImage(canvas, idx, offsetX, offsetY);
        }
    }

    public void drawAction(Canvas canvas) {
        if (frame == 1) {
            drawFrame(canvas, 4);
        } else if (frame == 2) {
            drawFrame(canvas, 8);
        } else if (frame == 3) {
            drawFrame(canvas, 7);
        } else if (frame == 4) {
            drawFrame(canvas, 6);
        } else if (frame == 5) {
            drawFrame(canvas, 11);
        } else if (frame == 6) {
            // Frame 6 repeats the same fade count but applies it by setting the alpha of its own
            // paint, which keeps that alpha after the call.
            if (frameCount < 5) {
                frameCount++;
                paint.setAlpha(125);
            } else {
                paint.setAlpha(255);
            }
            drawRoundRect(canvas, offsetX, offsetY, 230, 100, paint);
        } else if (frame == 7) {
            drawFrame(canvas, 12);
        } else if (frame == 8) {
            drawFrame(canvas, 14);
        } else if (frame == 9) {
            drawFrame(canvas, 15);
        } else if (frame == 10) {
            drawFrame(canvas, 16);
        } else if (frame == 11) {
            drawFrame(canvas, 136);
        } else if (frame == 12) {
            drawFrame(canvas, 134);
        } else if (frame == 13) {
            drawFrame(canvas, 135);
        } else if (frame == 14) {
            drawFrame(canvas, 138);
        } else if (frame == 15) {
            drawFrame(canvas, 139);
        } else if (frame == 16) {
            drawFrame(canvas, 140);
        }
    }

    public void setActive(boolean mode) {
        active = mode;
        if (mode) {
            frameCount = 0;
        }
    }
}
