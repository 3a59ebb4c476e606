/*
 * Draws one of three fixed images at its offset for frames 0, 1 and 2; other frame values draw
 * nothing, and it handles no input.
 */
package game.sprite;

import android.graphics.Canvas;

import app.render.SpriteRenderer;

import com.game.core.GameBean;

/**
 * 图标精灵，不负责点击调用功能，只负责按帧渲染图标
 */
public class IconSprite extends SpriteRenderer {
    public IconSprite(GameBean gb) {
        super(gb);
    }

    @Override
    public void draw(Canvas canvas) {
        if (frame == 0) {
            drawImage(canvas, 1, offsetX, offsetY);
        } else if (frame == 1) {
            drawImage(canvas, 2, offsetX, offsetY);
        } else if (frame == 2) {
            drawImage(canvas, 5, offsetX, offsetY);
        }
    }
}
