/*
 * Draws a dimming full-screen rectangle, a rounded box with a quit or join label, and eight dots
 * circling a center point for frames 1 and 3; frame 2 draws a plain box with the quit label and no
 * dots. update must run between draws to advance the angle and refill points, which draw only
 * reads, so until update first runs every dot sits at the box origin.
 */
package game.sprite;

import android.graphics.Canvas;

import app.layout.ScreenLayout;
import app.layout.ScreenScale;
import app.render.PaintStyle;
import app.render.SpriteRenderer;

import com.game.core.GameBean;

/**
 * 提示框精灵，带一圈绕中心旋转的圆点
 */
public class OrbitSprite extends SpriteRenderer {
    public float angle, step;
    public int[][] points;

    public OrbitSprite(GameBean gb) {
        super(gb);
        points = new int[8][2];
        // Eight points spaced a quarter of pi apart cover exactly one full circle, so step has to
        // change if the size of points does.
        step = (float) Math.PI / 4;
    }

    @Override
    public void draw(Canvas canvas) {
        int[] offset = ScreenLayout.dropOffset;
        if (frame == 3 || frame == 1) {
            drawRect(canvas, 0, 0, 1280, 752, getStyle(7));
            drawRoundRect(canvas, offsetX, offsetY, 300, 200, getStyle(3));
            if (frame == 1) {
                drawText(canvas, ScreenLayout.quitLabel, offsetX + offset[0], offsetY + offset[1], getStyle(4));
            } else if (frame == 3) {
                drawText(canvas, ScreenLayout.joinLabel, offsetX + offset[0], offsetY + offset[1], getStyle(4));
            }
            for (int j = 0; j < points.length; j++) {
                float x = offsetX + points[j][0];
                float y = offsetY + points[j][1];
                PaintStyle paint = getStyle(ScreenLayout.rankIds[j]);
                // The circle goes straight to the canvas, so layout coordinates are scaled here by
                // hand, and the radius is scaled by the horizontal factor only.
                float px = x * ScreenScale.scaleX;
                float py = y * ScreenScale.scaleY;
                canvas.save();
                canvas.drawCircle(px, py, 10 * ScreenScale.scaleX, paint);
                canvas.restore();
            }
        } else if (frame == 2) {
            drawRoundRect(canvas, offsetX, offsetY, 300, 200, getStyle(5));
            drawText(canvas, ScreenLayout.quitLabel, offsetX, offsetY, getStyle(6));//标签
        }
    }

    //推进旋转角度并重新计算各圆点位置
    public void update() {
        if (frame == 3 || frame == 1) {
            // At 0.04 radians per update a full turn takes about 157 updates; the angle keeps
            // growing without wrapping.
            angle += 0.04F;
            for (int i = 0; i < points.length; i++) {
                // Center and radius come from swipeOffsets, and points are stored relative to the
                // box offset, which draw adds back.
                points[i][0] = ScreenLayout.swipeOffsets[0] + (int) (ScreenLayout.swipeOffsets[2] * Math.cos(i * step + angle));
                points[i][1] = ScreenLayout.swipeOffsets[1] + (int) (ScreenLayout.swipeOffsets[2] * Math.sin(i * step + angle));
            }
        }
    }
}
