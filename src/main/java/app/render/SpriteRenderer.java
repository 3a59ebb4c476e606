/*
 * Serves as the base for on-screen sprites. It holds a hit-test rectangle with an offset and a
 * frame counter, plus drawing helpers that take layout coordinates, multiply them by the
 * ScreenScale factors, and draw with styles from TextStyleFactory. Subclasses override draw and
 * call these helpers, and images come from the DrawableCache taken from the GameBean.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.game.core.GameBean;

import app.layout.ScreenScale;
import app.util.ByteUtils;
import game.ui.factory.DrawableCache;
import game.ui.factory.TextStyleFactory;

public class SpriteRenderer {

  public int[] bounds;
  public int offsetX;
  public int offsetY;
  public DrawableCache drawableCache;
  public TextStyleFactory styles;

  public int frame;
  public int cursor;


  public SpriteRenderer(GameBean base) {
    // The bounds stay empty until setBounds runs, so calling contains before then throws
    // ArrayIndexOutOfBoundsException.
    bounds = new int[0];
    drawableCache = base.drawableCache;
    styles = base.textStyleFactory;
  }



  // each sprite draws itself; the base draws nothing
  public void draw(Canvas canvas) {
  }

  public void drawImage(Canvas canvas, int id, int x, int y) {
    Drawable item = drawableCache.getDrawable(id);
    int width = item.getIntrinsicWidth();
    int height = item.getIntrinsicHeight();
    ByteUtils.drawDrawable(canvas, item, x, y, width, height);
  }

  public void drawImageAlpha(Canvas canvas, int id, int x, int y, int alpha) {
    Drawable item = drawableCache.getDrawable(id);
    int width = item.getIntrinsicWidth();
    int height = item.getIntrinsicHeight();
    item.setAlpha(alpha);
    ByteUtils.drawDrawable(canvas, item, x, y, width, height);
    // Resets alpha to full so the Drawable object is not left translucent for its next use.
    item.setAlpha(255);
  }


  public void drawScaledImage(Canvas g, int id, int ox, int oy, int dwidth, int dheight) {
    Drawable item = drawableCache.getDrawable(id);
    // Only the size is scaled; ox and oy are passed to drawDrawable unchanged.
    int width = (int) (dwidth * ScreenScale.scaleX);
    int height = (int) (dheight * ScreenScale.scaleY);
    ByteUtils.drawDrawable(g, item, ox, oy, width, height);
  }

  public void drawRect(Canvas canvas, float ox, float oy,
                       float dwidth, float dheight, PaintStyle paint) {
    ox = ScreenScale.scaleX * ox;
    oy = ScreenScale.scaleY * oy;
    dwidth = ScreenScale.scaleX * dwidth;
    dheight = ScreenScale.scaleY * dheight;

    canvas.save();
    // Mode 1 treats (ox, oy) as the centre and the sizes as half extents: at scale 1, ox 100 with
    // dwidth 20 spans 80 to 120. Any other mode uses the top-left corner.
    if (paint.mode == 1)
      canvas.drawRect(ox - dwidth, oy - dheight, ox + dwidth, oy + dheight, paint);
    else canvas.drawRect(ox, oy, ox +dwidth, oy + dheight, paint);
    canvas.restore();
  }

  public void drawRoundRect(Canvas canvas, int ox, int oy,
                            int dwidth, int dheight, PaintStyle paint) {
    float x = ox * ScreenScale.scaleX;
    float y = oy * ScreenScale.scaleY;
    float width = dwidth * ScreenScale.scaleX;
    float height = dheight * ScreenScale.scaleY;

    // set the rectangle bounds
    RectF rect = paint.rect;
    // The RectF belongs to the style object, so it keeps the bounds of the last rectangle drawn
    // with that style.
    if (paint.mode == 1)
      rect.set(x - width, y - height, x + width, y + height);
    else rect.set(x, y, x + width, y + height);
    // The clamp compares scaled sizes, which are half extents in mode 1; for example, a radius of
    // 30 on a 100 by 20 rectangle is cut to 20.
    float rx = ScreenScale.cornerRadius;

    // the corner radius never exceeds the smaller side
    if (width > height)
      rx = rx > height? height: rx;
    else rx = rx > width? width: rx;

    canvas.save();
    canvas.drawRoundRect(rect, rx, rx, paint);
    canvas.restore();
  }

  public void drawShadowBitmap(Canvas canvas, int id, int ox, int oy, int shadowWidth, int color) {
    Drawable item = drawableCache.getDrawable(id);
    // Throws ClassCastException if the cached drawable is not a BitmapDrawable; the bitmap is
    // drawn at its own pixel size, and only its position and the shadow radius are scaled.
    Bitmap image = ((BitmapDrawable) item).getBitmap();

    ox = (int) (ox * ScreenScale.scaleX);
    oy = (int) (oy * ScreenScale.scaleY);
    shadowWidth = (int) (shadowWidth * ScreenScale.scaleX);

    // draw with the shadow
    Paint paint = new Paint();
    // With zero dx and dy, the shadow spreads evenly around the image.
    paint.setShadowLayer(shadowWidth, 0, 0, color);

    canvas.save();
    canvas.drawBitmap(image, ox, oy, paint);
    canvas.restore();
  }

  public void drawText(Canvas canvas, String text, int ox, int oy, PaintStyle paint) {
    if (text == null) {
      Log.v("TEST", "drawText == null");
      return;
    }
    if (paint == null) {
      Log.v("TEST", "paint==null");
      return;
    }

    float x = ox * ScreenScale.scaleX;
    float y = oy * ScreenScale.scaleY;

    Paint.Align align = paint.getTextAlign();
    // Centred text shifts y by the style's precomputed textOffset. Otherwise the text is measured,
    // and subtracting the bounds' left and top makes (x, y) the top-left of the visible glyphs
    // rather than a baseline point; for example, a top of -30 moves y down by 30.
    if (align == Paint.Align.CENTER)
      y += paint.textOffset;
    else {
      Rect rect = paint.textBounds;
      int length = text.length();
      paint.getTextBounds(text, 0, length, rect);
      x -= rect.left;
      y -= rect.top;
    }

    canvas.save();
    canvas.drawText(text, x, y, paint);
    canvas.restore();
  }


  // check one point whether in the range; bounds[2] and bounds[3] are end coordinates
  public boolean contains(int x, int y) {
    // Compares raw, unscaled coordinates with strict inequalities, so edge points fall outside:
    // bounds {10, 10, 50, 50} with offsetX 5 accept x from 16 to 54 only.
    int ox = bounds[0];
    int oy = bounds[1];
    int endX = bounds[2];
    int endY = bounds[3];

    ox += offsetX;
    oy += offsetY;
    endX += offsetX;
    endY += offsetY;
    return (x > ox && x < endX) && (y > oy && y < endY);
  }

  public PaintStyle getStyle(int id) {
    return styles.getStyle(id);
  }

  public void setFrame(int value) {
    // Starting a new frame restarts cursor at 0.
    cursor = 0;
    frame = value;
  }

  public void setOffset(int[] values) {
    offsetX = values[0];
    offsetY = values[1];
  }

  public void setBounds(int[] values) {
    int len = values.length;
    // Copies the values, so later edits to the caller's array, such as a ScreenLayout table, do
    // not move this sprite.
    bounds = new int[len];
    for (int i = 0; i < len; i++)
      bounds[i] = values[i];
  }

  // leaves the canvas saved; the caller restores it
  public void clipRect(Canvas canvas,
                int ox, int oy, int dwidth, int dheight) {
    // The clip uses the same scaling as the drawing helpers and extends from the top-left corner.
    float x = ox * ScreenScale.scaleX;
    float y = oy * ScreenScale.scaleY;
    float width = dwidth * ScreenScale.scaleX;
    float height = dheight * ScreenScale.scaleY;

    canvas.save();
    canvas.clipRect(x, y,  x + width, y + height);
  }
}
