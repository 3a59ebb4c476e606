/*
 * Draws the image whose id is in source at the sprite's offset, and only while frame is 1.
 * setSource just stores that id for the next draw.
 */
package game.sprite;

import android.graphics.Canvas;

import app.render.SpriteRenderer;

import com.game.core.GameBean;

/**
 * Draws one image, its source, at frame 1.
 */
public class Sprite extends SpriteRenderer {
    public int source;

    public Sprite(GameBean gb) {
        super(gb);
    }

    public void setSource(int id) {
        source = id;
    }

    @Override
    public void draw(Canvas canvas) {
        if (frame == 1) {
            drawImage(canvas, source, offsetX, offsetY);
        }
    }
}
