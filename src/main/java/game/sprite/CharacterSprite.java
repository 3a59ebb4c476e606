/*
 * Draws a seat marker or character in one of fourteen styles picked by frame, combining a face
 * image from frameIds, overlay images and text. setValue stores a number and its text, which
 * frames 3, 4, 10, 11 and 14 show; frames 11 and 14 show it only when the value is non-zero and
 * pick the style by its sign. setTarget followed by repeated update calls moves the sprite toward
 * a point in fixed steps, and update also advances the blink counter frame2 used by frames 6 and
 * 11.
 */
package game.sprite;

import android.graphics.Canvas;

import app.layout.ScreenLayout;
import app.render.SpriteRenderer;

import com.game.core.GameBean;

/**
 * 座位上显示的记号
 * 或是需要角色的显示
 */
public class CharacterSprite extends SpriteRenderer {
    /**
     * Chosen once in the constructor; index picks the entry drawn by frames 1, 2, 5, 6, 7, 11 and
     * 14.
     */
    public int[] frameIds;
    public String text = "";
    public int value;
    /**
     * Blink phase passed to drawShadowBitmap; update cycles it up to 10 and then wraps it to -5.
     */
    public int frame2;
    //移动目标点
    public int[] target;
    //增量值
    public int velocityX, velocityY;
    public int index, savedFrame;

    public CharacterSprite(GameBean gb) {
        super(gb);
        // gb.cFaces picks the image id table, so index must stay within whichever table is chosen.
        if (gb.cFaces)
            frameIds = ScreenLayout.idRangeA;
        else
            frameIds = ScreenLayout.idRangeB;
    }

    @Override
    public void draw(Canvas canvas) {
        int[] p, p2, p3;
        p = ScreenLayout.keyPos;
        p2 = ScreenLayout.popupSize;
        p3 = ScreenLayout.dropSize;
        if (frame == 1) {
            drawImage(canvas, frameIds[index], offsetX, offsetY);
        } else if (frame == 2) {
            drawImage(canvas, frameIds[index], offsetX, offsetY);
            drawImage(canvas, 122, offsetX, offsetY);
        } else if (frame == 3) {
            drawImage(canvas, 123, offsetX, offsetY);
            drawText(canvas, text, offsetX + p2[0], offsetY + p2[1], getStyle(8));
        } else if (frame == 4) {
            drawImage(canvas, 124, offsetX, offsetY);
            // The same text is drawn twice at the same point with two styles, so the second style
            // paints over the first.
            drawText(canvas, text, offsetX + p2[0], offsetY + p2[1], getStyle(9));
            drawText(canvas, text, offsetX + p2[0], offsetY + p2[1], getStyle(10));
        } else if (frame == 5) {
            drawImage(canvas, frameIds[index], offsetX, offsetY);
        } else if (frame == 6) {
            drawImage(canvas, frameIds[index], offsetX, offsetY);
            drawShadowBitmap(canvas, 129, offsetX, offsetY, frame2, -1);
        } else if (frame == 7) {
            drawImage(canvas, frameIds[index], offsetX, offsetY);
            drawImage(canvas, 130, offsetX, offsetY);
        } else if (frame == 8) {
            drawImage(canvas, 128, offsetX, offsetY);
        } else if (frame == 9) {
            drawImage(canvas, 128, offsetX, offsetY);
            drawImage(canvas, 122, offsetX, offsetY);
        } else if (frame == 10) {
            drawImage(canvas, 124, offsetX, offsetY);
            drawText(canvas, text, offsetX + ScreenLayout.sideSize[0], offsetY + ScreenLayout.sideSize[1], getStyle(21));
            drawText(canvas, text, offsetX + ScreenLayout.sideSize[0], offsetY + ScreenLayout.sideSize[1], getStyle(20));
        } else if (frame == 11) {
            drawImage(canvas, frameIds[index], offsetX, offsetY);
            drawShadowBitmap(canvas, 133, offsetX, offsetY, frame2, -1);
            // A value of 0 draws no text; positive and negative values share style 23 underneath
            // and differ only in the style drawn on top.
            if (value > 0) {
                drawText(canvas, text, offsetX + p[0], offsetY + p[1], getStyle(23));
                drawText(canvas, text, offsetX + p[0], offsetY + p[1], getStyle(22));
            } else if (value < 0) {
                drawText(canvas, text, offsetX + p[0], offsetY + p[1], getStyle(23));
                drawText(canvas, text, offsetX + p[0], offsetY + p[1], getStyle(28));
            }
        } else if (frame == 12) {
            drawImage(canvas, 124, offsetX, offsetY);
        } else if (frame == 13) {
            drawImage(canvas, 128, offsetX, offsetY);
        } else if (frame == 14) {
            drawScaledImage(canvas, frameIds[index], offsetX, offsetY, ScreenLayout.scoreSteps[4], ScreenLayout.scoreSteps[5]);
            if (value > 0) {
                drawText(canvas, text, offsetX + p3[0], offsetY + p3[1], getStyle(25));
                drawText(canvas, text, offsetX + p3[0], offsetY + p3[1], getStyle(24));
            } else if (value < 0) {
                drawText(canvas, text, offsetX + p3[0], offsetY + p3[1], getStyle(25));
                drawText(canvas, text, offsetX + p3[0], offsetY + p3[1], getStyle(26));
            }
        }
    }

    public void setTarget(int[] gather) {
        // Each update moves one twentieth of the distance, with integer division truncating toward
        // zero: from x 100 to 350 gives velocityX 12, so the 21st update passes 350 and is clamped
        // onto it. A distance under 20 on an axis gives velocity 0, and that axis never moves.
        velocityX = (gather[0] - offsetX) / 20;
        velocityY = (gather[1] - offsetY) / 20;
        // The array is stored by reference, so later changes to the caller's array move the
        // destination.
        target = gather;
    }

    /**
     * 记录数值，并生成显示文本
     *
     * @param value 显示的数值
     */
    public void setValue(int value) {
        this.value = value;
        // The text is the plain decimal form of the number, for example -3 becomes "-3".
        text = value + "";
    }

    //每帧更新：闪烁计数与向目标点移动
    public void update() {
        if (frame == 6 || frame == 11) {
            // Starting from 0 this counts 1 to 10, then jumps to -5 and climbs again, a 16-step
            // cycle.
            frame2 = frame2 < 10 ? frame2 + 1 : -5;
        }
        //移动
        if (target != null) {
            if (velocityX > 0) {
                offsetX = offsetX + velocityX;
                if (offsetX >= target[0]) {
                    offsetX = target[0];
                    velocityX = 0;
                }
            } else if (velocityX < 0) {
                offsetX = offsetX + velocityX;
                if (offsetX <= target[0]) {
                    offsetX = target[0];
                    velocityX = 0;
                }
            }
            if (velocityY > 0) {
                offsetY = offsetY + velocityY;
                if (offsetY >= target[1]) {
                    offsetY = target[1];
                    velocityY = 0;
                }
            } else if (velocityY < 0) {
                offsetY = offsetY + velocityY;
                if (offsetY <= target[1]) {
                    offsetY = target[1];
                    velocityY = 0;
                }
            }
        }
    }
}
