/*
 * Maps integer type codes to Drawables, loading each one on first request and caching it in a
 * SparseArray keyed by that code. getDrawable picks a resource id in a switch and hands it to
 * loadScaledDrawable. That method decodes the bitmap with the shared options and resizes it by the
 * ScreenScale factors before wrapping it. Type -1 is the exception: it comes straight from the
 * Context and is not rescaled. Entries are never removed, so each cached Drawable is one shared
 * object for the life of the cache.
 */
package game.ui.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.game.wifipickred.R;

import app.layout.ScreenScale;

/**
 * Resource Cache Manager.
 * Loads each picture resource on first use and keeps it cached.
 */
public class DrawableCache {
	/**
	 * Create resource cache dynamic array.
	 */
	public SparseArray<Drawable> drawables;
	/**
	 * Gets the resource context.
	 */
	public Context context;

	/**
	 * Set image loading functionality optimization routine.
	 */
	public BitmapFactory.Options options = new BitmapFactory.Options();

	/**
	 * Create a resource cache. Init resource cache Dynamic array. Binding picture loading options.
	 */
	public DrawableCache(Context con) {
		// Decodes to 16-bit RGB_565 pixels, which take half the memory of ARGB_8888 but carry no
		// alpha channel. A picture loaded through loadScaledDrawable therefore has no per-pixel
		// transparency.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		// These two flags ask the decoder for purgeable pixel memory that may share the input
		// data. In this class the options object is read only by decodeResource in
		// loadScaledDrawable, and the same object is reused for every load.
		options.inPurgeable = true;
		options.inInputShareable = true;
		// The context supplies Resources to loadScaledDrawable and also serves the direct lookup
		// for type -1.
		context = con;
		drawables = new SparseArray<Drawable>();
	}

	/**
	 * Gets the resource by the specified type constantly, if not currently in the cache, is loaded automatically.
	 */
	public Drawable getDrawable(int type) {
		// A cache hit returns the stored object. Every caller of the same type shares one
		// Drawable, so state set on it, such as bounds or alpha, is seen by all of them.
		Drawable drawable = drawables.get(type);
		if (drawable == null) {
			// Starts as the ground resource, which is what any case that leaves it untouched ends
			// up decoding.
			int resource = R.drawable.ground;
			switch (type) {
				case -1:
					// Type -1 loads the ground picture through Context.getDrawable instead. It
					// skips the ScreenScale resize and the RGB_565 options, and the resource
					// variable is not used for it.
					drawable = context.getDrawable(R.drawable.ground);
					break;
				// Type 1 sets nothing, so it decodes the ground resource, but through the scaling
				// path, unlike -1.
				case 1:
					break;
				case 2:
					resource = R.raw.green;
					break;
				case 3:
					resource = R.raw.logo;
					break;
				case 4:
					resource = R.raw.icon_logo;
					break;
				case 5:
					resource = R.raw.title;
					break;
				case 6:
					resource = R.raw.lobby_setup;
					break;
				case 7:
					resource = R.raw.lobby_card;
					break;
				case 8:
					resource = R.raw.start;
					break;
				case 9:
					resource = R.raw.fb;
					break;
				case 10:
					resource = R.raw.youtube;
					break;
				case 11:
					resource = R.raw.name;
					break;
				case 12:
					resource = R.raw.create;
					break;

				case 13:
					resource = R.raw.join;
					break;

				case 14:
					resource = R.raw.question;
					break;

				case 15:
					resource = R.raw.search;
					break;

				case 16:
					resource = R.raw.book;
					break;

				case 17:
					resource = R.raw.icon_book;
					break;

				// Types 18 through 121 map in order onto the names b_a01 to c_d13 in eight prefix
				// groups of thirteen. Eight groups of 13 is 104 codes, and 18 plus 104 minus 1
				// gives 121. These integer keys are the only link to each resource, so renumbering
				// changes which picture a code returns.
				case 18:
					resource = R.raw.b_a01;
					break;

				case 19:
					resource = R.raw.b_a02;
					break;

				case 20:
					resource = R.raw.b_a03;
					break;

				case 21:
					resource = R.raw.b_a04;
					break;


				case 22:
					resource = R.raw.b_a05;
					break;

				case 23:
					resource = R.raw.b_a06;
					break;

				case 24:
					resource = R.raw.b_a07;
					break;

				case 25:
					resource = R.raw.b_a08;
					break;

				case 26:
					resource = R.raw.b_a09;
					break;

				case 27:
					resource = R.raw.b_a10;
					break;

				case 28:
					resource = R.raw.b_a11;
					break;

				case 29:
					resource = R.raw.b_a12;
					break;

				case 30:
					resource = R.raw.b_a13;
					break;

				case 31:
					resource = R.raw.b_b01;
					break;

				case 32:
					resource = R.raw.b_b02;
					break;

				case 33:
					resource = R.raw.b_b03;
					break;

				case 34:
					resource = R.raw.b_b04;
					break;


				case 35:
					resource = R.raw.b_b05;
					break;

				case 36:
					resource = R.raw.b_b06;
					break;

				case 37:
					resource = R.raw.b_b07;
					break;

				case 38:
					resource = R.raw.b_b08;
					break;

				case 39:
					resource = R.raw.b_b09;
					break;

				case 40:
					resource = R.raw.b_b10;
					break;

				case 41:
					resource = R.raw.b_b11;
					break;

				case 42:
					resource = R.raw.b_b12;
					break;

				case 43:
					resource = R.raw.b_b13;
					break;

				case 44:
					resource = R.raw.b_c01;
					break;

				case 45:
					resource = R.raw.b_c02;
					break;

				case 46:
					resource = R.raw.b_c03;
					break;

				case 47:
					resource = R.raw.b_c04;
					break;


				case 48:
					resource = R.raw.b_c05;
					break;

				case 49:
					resource = R.raw.b_c06;
					break;

				case 50:
					resource = R.raw.b_c07;
					break;

				case 51:
					resource = R.raw.b_c08;
					break;

				case 52:
					resource = R.raw.b_c09;
					break;

				case 53:
					resource = R.raw.b_c10;
					break;

				case 54:
					resource = R.raw.b_c11;
					break;

				case 55:
					resource = R.raw.b_c12;
					break;

				case 56:
					resource = R.raw.b_c13;
					break;

				case 57:
					resource = R.raw.b_d01;
					break;

				case 58:
					resource = R.raw.b_d02;
					break;

				case 59:
					resource = R.raw.b_d03;
					break;

				case 60:
					resource = R.raw.b_d04;
					break;


				case 61:
					resource = R.raw.b_d05;
					break;

				case 62:
					resource = R.raw.b_d06;
					break;

				case 63:
					resource = R.raw.b_d07;
					break;

				case 64:
					resource = R.raw.b_d08;
					break;

				case 65:
					resource = R.raw.b_d09;
					break;

				case 66:
					resource = R.raw.b_d10;
					break;

				case 67:
					resource = R.raw.b_d11;
					break;

				case 68:
					resource = R.raw.b_d12;
					break;

				case 69:
					resource = R.raw.b_d13;
					break;

				case 70:
					resource = R.raw.c_a01;
					break;

				case 71:
					resource = R.raw.c_a02;
					break;

				case 72:
					resource = R.raw.c_a03;
					break;

				case 73:
					resource = R.raw.c_a04;
					break;


				case 74:
					resource = R.raw.c_a05;
					break;

				case 75:
					resource = R.raw.c_a06;
					break;

				case 76:
					resource = R.raw.c_a07;
					break;

				case 77:
					resource = R.raw.c_a08;
					break;

				case 78:
					resource = R.raw.c_a09;
					break;

				case 79:
					resource = R.raw.c_a10;
					break;

				case 80:
					resource = R.raw.c_a11;
					break;

				case 81:
					resource = R.raw.c_a12;
					break;

				case 82:
					resource = R.raw.c_a13;
					break;

				case 83:
					resource = R.raw.c_b01;
					break;

				case 84:
					resource = R.raw.c_b02;
					break;

				case 85:
					resource = R.raw.c_b03;
					break;

				case 86:
					resource = R.raw.c_b04;
					break;


				case 87:
					resource = R.raw.c_b05;
					break;

				case 88:
					resource = R.raw.c_b06;
					break;

				case 89:
					resource = R.raw.c_b07;
					break;

				case 90:
					resource = R.raw.c_b08;
					break;

				case 91:
					resource = R.raw.c_b09;
					break;

				case 92:
					resource = R.raw.c_b10;
					break;

				case 93:
					resource = R.raw.c_b11;
					break;

				case 94:
					resource = R.raw.c_b12;
					break;

				case 95:
					resource = R.raw.c_b13;
					break;

				case 96:
					resource = R.raw.c_c01;
					break;

				case 97:
					resource = R.raw.c_c02;
					break;

				case 98:
					resource = R.raw.c_c03;
					break;

				case 99:
					resource = R.raw.c_c04;
					break;


				case 100:
					resource = R.raw.c_c05;
					break;

				case 101:
					resource = R.raw.c_c06;
					break;

				case 102:
					resource = R.raw.c_c07;
					break;

				case 103:
					resource = R.raw.c_c08;
					break;

				case 104:
					resource = R.raw.c_c09;
					break;

				case 105:
					resource = R.raw.c_c10;
					break;

				case 106:
					resource = R.raw.c_c11;
					break;

				case 107:
					resource = R.raw.c_c12;
					break;

				case 108:
					resource = R.raw.c_c13;
					break;

				case 109:
					resource = R.raw.c_d01;
					break;

				case 110:
					resource = R.raw.c_d02;
					break;

				case 111:
					resource = R.raw.c_d03;
					break;

				case 112:
					resource = R.raw.c_d04;
					break;


				case 113:
					resource = R.raw.c_d05;
					break;

				case 114:
					resource = R.raw.c_d06;
					break;

				case 115:
					resource = R.raw.c_d07;
					break;

				case 116:
					resource = R.raw.c_d08;
					break;

				case 117:
					resource = R.raw.c_d09;
					break;

				case 118:
					resource = R.raw.c_d10;
					break;

				case 119:
					resource = R.raw.c_d11;
					break;

				case 120:
					resource = R.raw.c_d12;
					break;

				case 121:
					resource = R.raw.c_d13;
					break;

				// Codes 122 and 123 run opposite to their name order: 122 loads card02 and 123
				// loads card01.
				case 122:
					resource = R.raw.card02;
					break;

				case 123:
					resource = R.raw.card01;
					break;

				case 124:
					resource = R.raw.hide;
					break;

				case 125:
					resource = R.raw.player01;
					break;

				case 126:
					resource = R.raw.player02;
					break;

				case 127:
					resource = R.raw.thumb;
					break;


				case 128:
					resource = R.raw.back;
					break;

				case 129:
					resource = R.raw.can;
					break;

				case 130:
					resource = R.raw.pass;
					break;

				case 131:
					resource = R.raw.ai01;
					break;

				case 132:
					resource = R.raw.ai02;
					break;

				case 133:
					resource = R.raw.pair;
					break;


				case 134:
					resource = R.raw.plus;
					break;

				case 135:
					resource = R.raw.minus;
					break;

				case 136:
					resource = R.raw.again;
					break;

				case 137:
					resource = R.raw.point_frame;
					break;

				case 138:
					resource = R.raw.setup_ok;
					break;


				case 139:
					resource = R.raw.setup_cancel;
					break;


				case 140:
					resource = R.raw.setup_reset;
					break;

				// Types 141 through 159 each map to one cm_ resource.
				case 141:
					resource = R.raw.cm_bg;
					break;

				case 142:
					resource = R.raw.cm_talkie;
					break;

				case 143:
					resource = R.raw.cm_photo;
					break;

				case 144:
					resource = R.raw.cm_keyboard;
					break;

				case 145:
					resource = R.raw.cm_ipwebcam;
					break;

				case 146:
					resource = R.raw.cm_mouse;
					break;


				case 147:
					resource = R.raw.cm_bingo;
					break;

				case 148:
					resource = R.raw.cm_chat;
					break;

				case 149:
					resource = R.raw.cm_wifiwebcam;
					break;

				case 150:
					resource = R.raw.cm_seven;
					break;

				case 151:
					resource = R.raw.cm_red;
					break;


				case 152:
					resource = R.raw.cm_ninety;
					break;


				case 153:
					resource = R.raw.cm_bigtwo;
					break;

				case 154:
					resource = R.raw.cm_deuces;
					break;

				case 155:
					resource = R.raw.cm_avalon;
					break;

				case 156:
					resource = R.raw.cm_mahjong;
					break;

				case 157:
					resource = R.raw.cm_talkie2;
					break;

				case 158:
					resource = R.raw.cm_black;
					break;


				case 159:
					resource = R.raw.cm_screen;
					break;

				// Any unlisted type, including 0, values below -1 and anything above 159, loads
				// the mark picture from mipmap through the scaling path. Each such type is cached
				// under its own code, so every unknown code holds its own decoded copy.
				default:
					resource = R.mipmap.mark;
					break;
			}

			// Only -1 already has its Drawable from the switch; every other path decodes here, so
			// the decode cost is paid once per type.
			if (type != -1)
				drawable = loadScaledDrawable(resource);
			// Storing before returning makes the next call for this type a cache hit. Because
			// nothing removes entries, decoded bitmaps stay referenced as long as this cache is.
			drawables.put(type, drawable);
		}

		return drawable;
	}

	/**
	 * Handle resource Compatible with Resolution. Init MATRIX scales.
	 */
	public final Drawable loadScaledDrawable(int resource) {
		// Builds a scale-only matrix. With scaleX and scaleY at 1.5, a 100 by 60 decoded bitmap
		// becomes 150 by 90 in createBitmap below.
		Matrix matrix = new Matrix();
		matrix.postScale(ScreenScale.scaleX, ScreenScale.scaleY);
		// If decodeResource returns null, as it does when the data cannot be decoded, the getWidth
		// call on the next line throws NullPointerException and nothing is cached for that type.
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resource, options);
		// Passing true for filter smooths the resampled pixels instead of copying the nearest
		// source pixel.
		Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		Drawable drawable = new BitmapDrawable(context.getResources(), bm);
		// createBitmap can hand back the source object itself when nothing changes, as with an
		// identity matrix over the whole bitmap. The source is recycled only when the two differ,
		// since recycling a shared object would free the pixels the returned drawable draws.
		if (bitmap.hashCode() != bm.hashCode())
			bitmap.recycle();
		return drawable;
	}
}
