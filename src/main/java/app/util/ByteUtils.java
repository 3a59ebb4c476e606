/*
 * Collects static helpers: unboxing to int arrays, events preset with their body kind, big-endian
 * int packing and drawing a drawable at a scaled design position.
 */
package app.util;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import java.util.Vector;

import app.layout.ScreenScale;
import app.net.server.GameEvent;

public class ByteUtils {

    public static int[] toIntArray(Vector<Integer> values) {
        int[] result = new int[values.size()];
        for (int i = 0; i < result.length; i++) {
            // Unboxes each value; a null element throws.
            result[i] = values.get(i);
        }
        return result;
    }

    /**
     * An event of the given type with the kind of body that type carries on the wire: 1 join
     * (name and colour), 2 leave (nothing), 3 room list, 4 table snapshot, 5 play a card.
     */
    public static GameEvent newEvent(int type) {
        GameEvent event = new GameEvent();
        event.type = type;
        // Type 2 and any unknown type keep kind 0, which is outside the kinds 1 to 4 that carry a
        // body.
        if (type == 1) {
            event.kind = 1;
        } else if (type == 3) {
            event.kind = 2;
        } else if (type == 4) {
            event.kind = 3;
        } else if (type == 5) {
            event.kind = 4;
        }
        return event;
    }

    /** Big-endian, as intToBytes writes it. */
    public static int bytesToInt(byte[] data, int offset) {
        // Each byte is masked with 0xff so a negative byte does not sign-extend: the bytes 00 00
        // 01 2C give 300.
        return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16)
                | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
    }

    public static byte[] intToBytes(int value) {
        // The unsigned shifts and the byte cast keep each 8-bit slice: -1 gives four 0xFF bytes,
        // and bytesToInt turns them back into -1.
        return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    /** x and y are design units, scaled here; width and height are already pixels. */
    public static void drawDrawable(Canvas canvas, Drawable drawable, int x, int y, int width, int height) {
        int left = (int) (x * ScreenScale.scaleX);
        int top = (int) (y * ScreenScale.scaleY);
        // Width and height are added after the corner is scaled, so callers must pass them in
        // pixels.
        drawable.setBounds(left, top, left + width, top + height);
        drawable.draw(canvas);
    }
}
