/*
 * Shows a clipped, scrollable list of ListItem rows that can be picked by touch. init sets the
 * geometry and paints and must run before draw or onTouch, and updateMaxScroll must be called
 * after items change to refresh the scroll limit. While a finger is down, currentScroll derives
 * the scroll from scrollOffset plus the drag distance, and draw uses it to place rows; on release
 * onTouch folds the drag into scrollOffset. Rows are laid out by position in the sparse array, not
 * by key.
 */
package game.sprite;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;

import app.net.server.ListItem;
import app.render.PaintStyle;
import app.render.SpriteRenderer;

import com.game.core.GameBean;

public class PlayerListSprite extends SpriteRenderer {
    public int rowHeight;
    public int scrollOffset;
    /**
     * scrollStart holds the visible list height from init, not a scroll position; maxScroll is the
     * largest scroll allowed.
     */
    public int scrollStart, maxScroll;
    public int centerX, centerY;
    public int halfWidth, halfHeight;
    public int itemWidth;

    public PaintStyle backPaint, selectPaint, titlePaint, labelPaint, dimPaint;

    public SparseArray<ListItem> items;

    /**
     * Position in items (not key) of the pressed row, or -1 when none is selected.
     */
    public int selectedIndex = -1;
    //按下拖拽对点
    public int touchY, lastTouchY;

    public PlayerListSprite(GameBean gb) {
        super(gb);
    }

    /**
     * 列表形式的精灵，需要一个窗口，要有内部滚轮，对内部元素进行管理
     *
     * @param touches 列表区域 {x, y, 宽, 高}
     * @param height  滚动框内部，每行元素的高度
     */
    public void init(int[] touches, int height) {
        this.offsetX = touches[0];
        this.offsetY = touches[1];
        this.itemWidth = touches[2];
        this.scrollStart = touches[3];
        this.rowHeight = height;
        this.halfWidth = itemWidth / 2;
        this.halfHeight = scrollStart / 2;
        this.centerX = offsetX + halfWidth;
        this.centerY = offsetY + halfHeight;
        backPaint = new PaintStyle(255, 255, 255, 255);
        backPaint.mode = 1;
        selectPaint = new PaintStyle(255, 0, 0, 0, 0);
        selectPaint.mode = 1;
        dimPaint = new PaintStyle(255, 0, 0, 0, 0);
        dimPaint.mode = 1;
        items = new SparseArray<>();
        setBounds(new int[]{0, 0, itemWidth, scrollStart});
        // Text size is the row height minus 30, for example 50 for 80-unit rows, so rows must be
        // taller than 30 to get a positive size.
        int textSize = height - 30;
        labelPaint = new PaintStyle(255, 0, 0, 0, textSize);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        titlePaint = new PaintStyle(255, 0, 0, 0, textSize);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setARGB(255, 255, 255, 255);
        titlePaint.setStyle(Paint.Style.STROKE);
        titlePaint.setStrokeWidth(15);
    }

    /**
     * 在裁剪窗口内绘制列表各行
     *
     * @param canvas
     */
    @Override
    public void draw(Canvas canvas) {
        if (frame == 1) {
            // Frames other than 1 return before clipping and so also skip the canvas.restore at
            // the end; the outer rectangle is drawn before the clip so its 5-unit margin stays
            // visible.
            drawRect(canvas, centerX, centerY, halfWidth + 5, halfHeight + 5, selectPaint);
            clipRect(canvas, offsetX, offsetY, itemWidth, scrollStart);
        } else {
            return;
        }
        drawRect(canvas, centerX, centerY, halfWidth, halfHeight, backPaint);

        for (int index = 0; index < items.size(); index++) {
            ListItem item = items.valueAt(index);
            String title = item.name;
            if (item.paint == null) {
                // The paint is built once from the item's color and cached on the item, so later
                // color changes are not picked up.
                item.paint = new PaintStyle(item.color);
                item.paint.mode = 1;
            }
            PaintStyle recPaint = item.paint;
            // Row center: with rowHeight 80, offsetY 100, position 2 and scroll 40, y is 40 + 260
            // - 40 = 260.
            int x = centerX, y = rowHeight / 2 + (offsetY + rowHeight * index) - currentScroll();

            // The selected row is dimmed to alpha 125 while the rest stay opaque.
            recPaint.setAlpha(selectedIndex == index ? 125 : 255);
            drawRect(canvas, x, y, halfWidth, rowHeight / 2, recPaint);
            // The name is drawn first with the white stroke paint and then with the fill paint on
            // top of it.
            drawText(canvas, title, x, y, titlePaint);
            drawText(canvas, title, x, y, labelPaint);
            drawRect(canvas, x, y + rowHeight / 2, halfWidth, 1, dimPaint);
        }

        canvas.restore();
    }

    /**
     * Returns the sparse-array key, not the position, of the first item whose id matches, or -1
     * when none does.
     */
    public final int indexOfItem(String id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.valueAt(i).id.equals(id)) {
                return items.keyAt(i);
            }
        }
        return -1;
    }

    /**
     * 处理触屏：按下时选中对应行，拖动超出范围时取消选择，松手时返回选中的行
     *
     * @param currentX 触点x
     * @param currentY 触点y
     * @param mode     触屏动作
     * @return 松手时选中的行，否则为null
     */
    public ListItem onTouch(int currentX, int currentY, int mode) {
        if (mode == MotionEvent.ACTION_DOWN) {
            if (contains(currentX, currentY)) {
                //可视区域内按下
                touchY = currentY;
                //给按下点一个参考
                lastTouchY = currentY;
                //-1表示未选择项
                int selectY = currentY - offsetY + scrollOffset;
                // selectY is the press position in list content; the first row whose bottom edge
                // lies below it is chosen, for example 170 with 80-unit rows gives row 2, and a
                // press below the last row leaves -1.
                selectedIndex = -1;
                for (int i = 0; i < items.size(); i++) {
                    if (selectY < rowHeight * (i + 1)) {
                        selectedIndex = i;
                        break;
                    }
                }
            }
        } else if (mode == MotionEvent.ACTION_MOVE) {
            // A positive touchY marks a press that began inside the list; only then do moves and
            // releases change scroll state.
            if (touchY > 0) {
                // The selection survives a move only while the list is unscrolled and the drag up
                // to the previous event is within half a row; otherwise it is cleared.
                if (currentScroll() == 0 && Math.abs(touchY - lastTouchY) <= rowHeight / 2) {
                } else {
                    selectedIndex = -1;
                }
                lastTouchY = currentY;
            }
        } else if (mode == MotionEvent.ACTION_UP) {
            if (touchY > 0) {
                lastTouchY = currentY;
                // The drag is committed to scrollOffset, clamped, and zeroing both touch points
                // then makes currentScroll return scrollOffset unchanged.
                scrollOffset = currentScroll();
                touchY = 0;
                lastTouchY = 0;
            }
            // selectedIndex is not reset here, so the returned row stays dimmed in draw until the
            // next press.
            if (selectedIndex != -1) {
                try {
                    return items.valueAt(selectedIndex);
                } catch (ClassCastException e) {
                    Log.v("TEST", "PlayerListSprite e:" + e.toString());
                }
            }
        }
        return null;
    }

    public int currentScroll() {
        //当前滚动量，限制在 0 到 maxScroll 之间
        int limit = scrollOffset + touchY - lastTouchY;
        if (limit > maxScroll) {
            limit = maxScroll;
        } else if (limit < 0) {
            limit = 0;
        }
        return limit;
    }

    public final void updateMaxScroll() {
        // For example 10 rows of 80 in a 600-unit view give maxScroll 200; content no taller than
        // the view gives 0.
        int totalArea = rowHeight * items.size();
        if (scrollStart < totalArea) {
            maxScroll = totalArea - scrollStart;
        } else {
            maxScroll = 0;
        }
    }
}
