/*
 * Draws a full-width rectangle down from the top whose height follows a time cursor. update adds
 * elapsed time while frame is 1 or 3, and once the cursor reaches DURATION it moves frame 1 to 2
 * and frame 3 to 0. draw reads frame and cursor to size the rectangle.
 */
package game.sprite;

import android.graphics.Canvas;

import app.render.SpriteRenderer;

import com.game.core.GameBean;

/**
 * The curtain between scenes. Frame 3 opens it and ends at frame 0; frame 1 closes it and ends
 * at frame 2, when the scene may leave.
 */
public class BannerSprite extends SpriteRenderer {
    public static final int DURATION = 300;

    public BannerSprite(GameBean gb) {
        super(gb);
    }

    @Override
    public void draw(Canvas canvas) {
        // The share of the screen covered, from the top.
        float cover;
        if (frame == 1) {
            // At cursor 150 the share is 150/300 = 0.5, so the rectangle is 376 of 752 high. The
            // min holds it at 1 past DURATION.
            cover = Math.min(cursor, DURATION) / (float) DURATION;
        } else if (frame == 3) {
            cover = 1 - Math.min(cursor, DURATION) / (float) DURATION;
        } else if (frame == 2) {
            cover = 1;
        } else {
            return;
        }
        drawRect(canvas, 0, 0, 1280, 752 * cover, getStyle(34));
    }

    public void update(long elapsed) {
        if (frame == 1 || frame == 3) {
            cursor += elapsed;
            if (cursor >= DURATION) {
                frame = frame == 1 ? 2 : 0;
            }
        }
    }
}
