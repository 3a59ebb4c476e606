/*
 * Draws a popup box for frames 1 and 2: a background rectangle framing an inner box whose style
 * and icon depend on confirmed, then the title. The two frames differ only in which icon image and
 * which offset table place the icon, and any other frame draws nothing.
 */
package game.sprite;

import android.graphics.Canvas;

import app.layout.ScreenLayout;
import app.render.PaintStyle;
import app.render.SpriteRenderer;

import com.game.core.GameBean;

/**
 * 弹出窗样式
 */
public class DialogSprite extends SpriteRenderer {
    public PaintStyle background;
    public String title;
    public boolean confirmed;

    public DialogSprite(GameBean gb) {
        super(gb);
    }

    @Override
    public void draw(Canvas canvas) {
        int[] p, p2;
        p = ScreenLayout.sizeRate;
        p2 = ScreenLayout.rateSize;
        if (frame == 2 || frame == 1) {
            // Starting 6 units up and left and 12 units larger than the 240 by 155 inner box, this
            // leaves a 6-unit border of the background paint on every side.
            drawRoundRect(canvas, offsetX - 6, offsetY - 6, 252, 167, background);
            if (confirmed) {
                drawRoundRect(canvas, offsetX, offsetY, 240, 155, getStyle(16));
                if (frame != 1) {
                    drawImage(canvas, 132, offsetX + p2[0], offsetY + p2[1]);
                } else {
                    drawImage(canvas, 126, offsetX + p[0], offsetY + p[1]);
                }
            } else {
                drawRoundRect(canvas, offsetX, offsetY, 240, 155, getStyle(14));
                if (frame != 1) {
                    drawImage(canvas, 131, offsetX + p2[0], offsetY + p2[1]);
                } else {
                    drawImage(canvas, 125, offsetX + p[0], offsetY + p[1]);
                }
            }
            // The title is drawn last so it sits over both boxes and the icon.
            drawText(canvas, title, offsetX + ScreenLayout.tipSize[0], offsetY + ScreenLayout.tipSize[1], getStyle(15));
        }
    }
}
