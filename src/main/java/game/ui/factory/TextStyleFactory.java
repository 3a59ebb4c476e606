/*
 * Builds PaintStyle objects for integer style codes on first request and caches them in a
 * SparseArray, so each code maps to one shared PaintStyle for the life of the factory. Each case
 * calls a four- or five-argument constructor, and some then adjust alignment, outline, typeface or
 * mode. Unknown codes yield null.
 */
package game.ui.factory;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.SparseArray;

import com.game.core.GameBean;

import app.render.PaintStyle;

public class TextStyleFactory {

	public SparseArray<PaintStyle> styles;

	public TextStyleFactory(GameBean bean) {  
		styles = new SparseArray<PaintStyle>();
	}

	/**
	 * Every call for the same code returns the same object, so a caller that changes it, for
	 * example its alignment, changes it for all users of that code. Codes with identical settings,
	 * such as 4, 6, 9 and 12, still get separate objects, so changing one leaves the others
	 * untouched.
	 */
	public PaintStyle getStyle(int type) {
		PaintStyle style = styles.get(type); 
		
		if (style == null) {

			switch (type) {
			case 1:
				style = new PaintStyle(255, 0, 0, 0);
				break;
			case 2:
				style = new PaintStyle(255, 0, 0, 0, 40);
				style.setTextAlign(Paint.Align.RIGHT);
				break;
			case 3:
				style = new PaintStyle(255, 107, 165, 15);
				// The mode field is set directly, and only codes 3 and 5 set it.
				style.mode = 1;
				break;
			case 4:
				style = new PaintStyle(255, 255, 255, 255, 60);
				style.setTextAlign(Paint.Align.CENTER);
				break;
			case 5:
				style = new PaintStyle(255, 190, 27, 65);
				style.mode = 1;
				break;
			case 6:
				style = new PaintStyle(255, 255, 255, 255, 60);
				style.setTextAlign(Paint.Align.CENTER);
				break;
			case 7:
				// Same as code 1 except the first constructor value is 155 instead of 255.
				style = new PaintStyle(155, 0, 0, 0);
				break;
			case 8:
				style = new PaintStyle(255, 0, 0, 0, 60);
				style.setTextAlign(Paint.Align.CENTER);
				break;
			case 9:
				style = new PaintStyle(255, 255, 255, 255, 60);
				style.setTextAlign(Paint.Align.CENTER);
				break;
			case 10:
				style = new PaintStyle(255, 0, 0, 0, 60);
				style.setTextAlign(Paint.Align.CENTER);
				style.setARGB(255, 0, 0, 0);
				// Codes 10, 13, 21, 23, 25, 31 and 33 switch to STROKE, so text drawn with them is
				// outlined rather than filled, using the given stroke width in pixels. Their
				// setARGB call runs after the constructor, so its color is the one in force.
				style.setStyle(Paint.Style.STROKE);
				style.setStrokeWidth(3);
				break;
			case 11:
				style = new PaintStyle(255, 255, 255, 255, 30);
				style.setTextAlign(Paint.Align.CENTER);
				break;
			case 12:
				style = new PaintStyle(255, 255, 255, 255, 60);
				style.setTextAlign(Paint.Align.CENTER);
				break;
			case 13:
				style = new PaintStyle(255, 0, 0, 0, 60);
				style.setTextAlign(Paint.Align.CENTER);
				// Like code 10, but setARGB makes the outline pure red.
				style.setARGB(255, 255, 0, 0);
				style.setStyle(Paint.Style.STROKE);
				style.setStrokeWidth(3);
				break;
			case 14:
				style = new PaintStyle(255, 255, 255, 255);
				break;
			case 15:
				style = new PaintStyle(255, 0, 0, 0, 50);
				style.setTextAlign(Paint.Align.CENTER);
				break;
			case 16:
				style = new PaintStyle(255, 254, 154, 6);
				break;
			case 17:
				style = new PaintStyle(255, 0, 0, 0, 50);
				style.setTextAlign(Paint.Align.CENTER);
				break;
			case 18:
				style = new PaintStyle(255, 0, 0, 0, 50);
				style.setTextAlign(Paint.Align.CENTER);
				// Code 18 uses a monospace typeface, giving every character the same advance
				// width. Code 19 sets the default typeface explicitly.
				style.setTypeface(Typeface.MONOSPACE);
				break;
			case 19:
				style = new PaintStyle(255, 0, 0, 0, 40);
				style.setTextAlign(Paint.Align.CENTER);
				style.setTypeface(Typeface.DEFAULT);
				break;
				
			case 20:
				style = new PaintStyle(255, 255, 255, 255, 50);
				style.setTextAlign(Paint.Align.CENTER);
				break;
				
				
			case 21:
				style = new PaintStyle(255, 0, 0, 0, 50);
				style.setTextAlign(Paint.Align.CENTER);
				style.setARGB(255, 0, 0, 0);
				style.setStyle(Paint.Style.STROKE);
				style.setStrokeWidth(5);
				break;
				
			case 22:
				style = new PaintStyle(255, 255, 255, 0, 100);
				style.setTextAlign(Paint.Align.CENTER);
				break;
				
			case 23:
				style = new PaintStyle(255, 0, 0, 0, 100);
				style.setTextAlign(Paint.Align.CENTER);
				style.setARGB(255, 0, 0, 0);
				style.setStyle(Paint.Style.STROKE);
				style.setStrokeWidth(10);
				break;
				
			case 24:
				style = new PaintStyle(255, 255, 255, 0, 50);
				style.setTextAlign(Paint.Align.CENTER);
				break;
				
			case 25:
				style = new PaintStyle(255, 0, 0, 0, 50);
				style.setTextAlign(Paint.Align.CENTER);
				style.setARGB(255, 0, 0, 0);
				style.setStyle(Paint.Style.STROKE);
				style.setStrokeWidth(5);
				break;
				
			case 26:
				style = new PaintStyle(255, 67, 183, 7, 50);
				style.setTextAlign(Paint.Align.CENTER);
				break;
				
			case 27:
				style = new PaintStyle(255, 0, 0, 0, 60);
				style.setTextAlign(Paint.Align.CENTER);
				break;
				
			case 28:
				style = new PaintStyle(255, 67, 183, 7, 100);
				style.setTextAlign(Paint.Align.CENTER);
				break;
				
			case 29:
				style = new PaintStyle(255, 255, 255, 255, 50);
				style.setTextAlign(Paint.Align.CENTER);
				break;
				
			case 30:
				style = new PaintStyle(255, 254, 154, 6, 60);
				style.setTextAlign(Paint.Align.CENTER);
				break;
				
				
			case 31:
				style = new PaintStyle(255, 255, 255, 255, 60);
				style.setTextAlign(Paint.Align.CENTER);
				style.setARGB(255, 0, 0, 0);
				style.setStyle(Paint.Style.STROKE);
				style.setStrokeWidth(10);
				break;
				
			case 32:
				style = new PaintStyle(255, 0, 210, 255, 80);
				style.setTextAlign(Paint.Align.LEFT);
				break;
				
			case 33:
				style = new PaintStyle(255, 255, 255, 255, 80);
				style.setTextAlign(Paint.Align.LEFT);
				style.setARGB(255, 0, 0, 0);
				style.setStyle(Paint.Style.STROKE);
				style.setStrokeWidth(10);
				break;
				
			case 34:
				style = new PaintStyle(255, 0, 0, 0);
				break;
				
			case 35:
			case 36:
			case 37:
			case 38:
			case 39:
			case 40:
			case 41:
			case 42:
				// The first constructor value drops by 30 per code: 35 gives 255 and 36 gives 225.
				// Code 42 gives 255 minus 7 times 30, which is 45, so the range stays positive
				// only because it stops at 42.
				style = new PaintStyle(255 - (type - 35) * 30, 0, 0, 0);
				break;

			// Any other code leaves style null.
			default:
				break;
			}
			// The null from an unknown code is stored too. Since get returns null for it either
			// way, each later call for that code runs the switch again and returns null.
			styles.put(type, style);
		}

		return style;
	}

}
