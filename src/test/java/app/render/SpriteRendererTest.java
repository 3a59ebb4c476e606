/*
 * Draws through SpriteRenderer onto a 400x400 bitmap with ScreenScale at 0.5 and checks where the
 * paint lands by its bounding box. painted measures and then erases the bitmap, so each draw is
 * checked alone and calls alternate draw, measure.
 */
package app.render;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;


import com.game.core.GameBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.layout.ScreenScale;
import game.ui.factory.DrawableCache;
import game.ui.factory.TextStyleFactory;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SpriteRendererTest {
    Bitmap bitmap = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    SpriteRenderer renderer;

    @Before
    public void setUp() {
        // The scales are static, so tearDown sets them back to 1 for other tests.
        ScreenScale.scaleX = 0.5f;
        ScreenScale.scaleY = 0.5f;
        GameBean bean = new GameBean();
        bean.drawableCache = new DrawableCache(RuntimeEnvironment.getApplication());
        bean.textStyleFactory = new TextStyleFactory(bean);
        renderer = new SpriteRenderer(bean);
    }

    @After
    public void tearDown() {
        ScreenScale.scaleX = 1;
        ScreenScale.scaleY = 1;
    }

    /** Left, top, right and bottom of the pixels that are not transparent, exclusive at the end. */
    int[] painted() {
        int[] box = {bitmap.getWidth(), bitmap.getHeight(), 0, 0};
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Only pixels more than half opaque count, so faint anti-aliased edges do not
                // widen the box; with nothing painted the box stays {400, 400, 0, 0}.
                if (Color.alpha(bitmap.getPixel(x, y)) > 128) {
                    box[0] = Math.min(box[0], x);
                    box[1] = Math.min(box[1], y);
                    box[2] = Math.max(box[2], x + 1);
                    box[3] = Math.max(box[3], y + 1);
                }
            }
        }
        bitmap.eraseColor(Color.TRANSPARENT);
        return box;
    }

    @Test
    public void rectsAreScaledAndCentredOnlyInMode1() {
        PaintStyle corner = new PaintStyle(255, 0, 0, 0);
        // With the default mode, point and size are both halved, so 100, 200, 40, 20 fills 50..70
        // by 100..110.
        renderer.drawRect(canvas, 100, 200, 40, 20, corner);
        assertArrayEquals(new int[] {50, 100, 70, 110}, painted());

        PaintStyle centred = new PaintStyle(255, 0, 0, 0);
        centred.mode = 1;
        // Mode 1 centres on (50, 100) and reaches 20 and 10 each way, giving 30..70 by 90..110.
        renderer.drawRect(canvas, 100, 200, 40, 20, centred);
        assertArrayEquals(new int[] {30, 90, 70, 110}, painted());
        // Rounded corners leave the outer edges in place, within the 1 px tolerance.
        renderer.drawRoundRect(canvas, 100, 200, 40, 20, centred);
        assertArrayEquals(new int[] {30, 90, 70, 110}, painted());
    }

    @Test
    public void centredTextSitsOnItsMiddleAndOtherTextBelowItsPoint() {
        PaintStyle centred = new PaintStyle(255, 0, 0, 0, 80);
        centred.setTextAlign(Paint.Align.CENTER);
        // The point 400, 400 scales to 200, 200, which must be the middle of the centred text's
        // box within 2 px.
        renderer.drawText(canvas, "HH", 400, 400, centred);
        int[] box = painted();
        assertEquals(200, (box[0] + box[2]) / 2f, 2);
        assertEquals(200, (box[1] + box[3]) / 2f, 2);

        renderer.drawText(canvas, "HH", 400, 400, new PaintStyle(255, 0, 0, 0, 80));
        box = painted();
        // Without centring the ink starts at the point on its left and top, so the renderer treats
        // the point as the text's top-left rather than its baseline.
        assertEquals(200, box[0], 1);
        assertEquals(200, box[1], 1);
    }

    @Test
    public void imagesArePlacedInDesignUnitsAndSizedInPixels() {
        // the cache scales each image once, as it loads it: a 153x216 card becomes 76x108
        renderer.drawImage(canvas, 18, 100, 200);
        assertArrayEquals(new int[] {50, 100, 126, 208}, painted());
        // The target size 300x100 is in design units too and is halved to 150x50 from the same
        // corner.
        renderer.drawScaledImage(canvas, 18, 100, 200, 300, 100);
        assertArrayEquals(new int[] {50, 100, 200, 150}, painted());
    }

    static void assertArrayEquals(int[] expected, int[] actual) {
        for (int i = 0; i < expected.length; i++) {
            // Each edge may be off by 1 px, and only as many edges as expected holds are checked.
            assertEquals("edge " + i + " of " + java.util.Arrays.toString(actual), expected[i], actual[i], 1);
        }
    }
}
