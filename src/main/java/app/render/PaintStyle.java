/*
 * Wraps an anti-aliased Paint with a reusable rect, a text-bounds rect and a precomputed offset
 * for centring text vertically.
 */
package app.render;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import app.layout.ScreenScale;

/**
 * A paint with what SpriteRenderer needs to place shapes and text. mode 1 centres a rect on its
 * point, with the sizes taken as half sizes.
 */
public class PaintStyle extends Paint {
    public int mode;
    public RectF rect = new RectF();
    public Rect textBounds = new Rect();
    /** Added to y so that a CENTER-aligned text is centred vertically on it. */
    public float textOffset;

    public PaintStyle(int argb) {
        super(ANTI_ALIAS_FLAG);
        setColor(argb);
    }

    public PaintStyle(int a, int r, int g, int b) {
        super(ANTI_ALIAS_FLAG);
        setARGB(a, r, g, b);
    }

    public PaintStyle(int a, int r, int g, int b, int textSize) {
        this(a, r, g, b);
        // Given in design units and scaled by scaleY, so text keeps its height relative to the
        // 752-unit-high screen.
        setTextSize(textSize * ScreenScale.scaleY);
        FontMetrics metrics = getFontMetrics();
        // ascent is negative and descent positive: an ascent of -30 and a descent of 8 give 11,
        // which moves the baseline down so the middle of the glyphs sits on y.
        textOffset = -(metrics.ascent + metrics.descent) / 2;
    }
}
