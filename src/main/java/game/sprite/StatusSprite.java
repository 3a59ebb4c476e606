/*
 * Draws one of four fixed images at its offset for frames 1 through 4; frame 0 or any other value
 * draws nothing.
 */
package game.sprite;

import android.graphics.Canvas;

import app.render.SpriteRenderer;

import com.game.core.GameBean;

public class StatusSprite extends SpriteRenderer {
    public StatusSprite(GameBean gb) {
        super(gb);
    }

    @Override
    public void draw(Canvas c) {
        if (frame == 1) {
            drawImage(c, 9, offsetX, offsetY);
        } else if (frame == 2) {
            drawImage(c, 10, offsetX, offsetY);
        } else if (frame == 3) {
            drawImage(c, 13, offsetX, offsetY);
        } else if (frame == 4) {
            drawImage(c, 17, offsetX, offsetY);
        }
    }
}
