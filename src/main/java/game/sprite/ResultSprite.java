/*
 * Draws a result panel for frame 1 from data taken by load: a background image, an icon per tab, a
 * marker beside each flagged row, label and value text per row, a row of scaled images for each
 * grid row, and a score line. load must run before draw, since the arrays stay null until then.
 * load keeps the hand's arrays by reference and builds new strings only for the totals. blink
 * toggles the inherited cursor, shifting the markers sideways so they flash.
 */
package game.sprite;

import android.graphics.Canvas;

import app.game.table.HandInfo;
import app.layout.ScreenLayout;
import app.render.SpriteRenderer;

import com.game.core.GameBean;

/**
 * 面板精灵：显示各项标签、数值与牌面
 */
public class ResultSprite extends SpriteRenderer {
    public int score;
    public String[] labels;
    public String[] values;
    public int[][] grid;
    public boolean[] flags;
    public int[] icons;
    public int[] digitIds;

    public ResultSprite(GameBean gb) {
        super(gb);
        // gb.cFaces picks the table, and every grid value must be a valid index into it.
        if (gb.cFaces)
            digitIds = ScreenLayout.idRangeA;
        else
            digitIds = ScreenLayout.idRangeB;
    }

    public void load(HandInfo hand) {
        grid = hand.tileIndices;
        int[] points = hand.totals;
        values = new String[points.length];
        for (int i = 0; i < points.length; i++) {
            values[i] = points[i] + "";
        }
        flags = hand.winners;
        labels = hand.names;
        icons = hand.colors;
        score = hand.bonus;
    }

    @Override
    public void draw(Canvas canvas) {
        int[] t = ScreenLayout.typeIds;
        if (frame == 1) {
            drawImage(canvas, 137, offsetX, offsetY);
            // The loop runs over tabPositions, so icons must have at least that many entries.
            for (int i = 0; i < ScreenLayout.tabPositions.length; i++) {
                drawImage(canvas, icons[i], offsetX + ScreenLayout.tabPositions[i][0], offsetY + ScreenLayout.tabPositions[i][1]);
            }
            for (int i = 0; i < flags.length; i++) {
                if (flags[i]) {
                    // The marker moves horizontally by cursor, which blink changes, and rows are
                    // spaced stripBounds[2] apart.
                    drawImage(canvas, 127, offsetX + ScreenLayout.stripBounds[0] + cursor, offsetY + ScreenLayout.stripBounds[1] + ScreenLayout.stripBounds[2] * i);
                }
            }
            for (int i = 0; i < labels.length; i++) {
                drawText(canvas, labels[i], offsetX + ScreenLayout.colorIds[0], offsetY + ScreenLayout.colorIds[1] + ScreenLayout.colorIds[2] * i, getStyle(11));
            }
            for (int i = 0; i < values.length; i++) {
                drawText(canvas, values[i], offsetX + ScreenLayout.soundIds[0], offsetY + ScreenLayout.soundIds[1] + ScreenLayout.soundIds[2] * i, getStyle(12));
                // Each value is drawn twice at the same point, the second style over the first.
                drawText(canvas, values[i], offsetX + ScreenLayout.soundIds[0], offsetY + ScreenLayout.soundIds[1] + ScreenLayout.soundIds[2] * i, getStyle(13));
            }
            //每行图片的水平间距，不超过上限
            int step;
            for (int i = 0; i < grid.length; i++) {
                if (grid[i].length > 1) {
                    // Integer division spreads the images across t[5] up to a cap of t[6]: t[5] of
                    // 300 with four images gives 100 per step, while a single image gets step 0.
                    step = t[5] / (grid[i].length - 1);
                    if (step > t[6]) {
                        step = t[6];
                    }
                } else {
                    step = 0;
                }
                for (int k = 0; k < grid[i].length; k++) {
                    // Each grid value indexes digitIds, and the chosen image is scaled to t[2] by
                    // t[3].
                    drawScaledImage(canvas, digitIds[grid[i][k]], offsetX + t[0] + step * k, offsetY + t[1] + t[4] * i, t[2], t[3]);
                }
            }
            drawText(canvas, ScreenLayout.pointCountLabel + score, offsetX + ScreenLayout.shuffleSize[0], offsetY + ScreenLayout.shuffleSize[1], getStyle(29));
        }
    }

    public void blink() {
        if (frame == 1) {
            // Switches cursor between 0 and stripBounds[3]; any other value it held also becomes
            // stripBounds[3].
            cursor = cursor == ScreenLayout.stripBounds[3] ? 0 : ScreenLayout.stripBounds[3];
        }
    }
}
