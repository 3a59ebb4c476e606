/*
 * Holds the design-to-pixel factors that MainActivity sets once from the display size.
 */
package app.layout;

/**
 * Pixels per design unit; the design screen is 1280 by 752.
 */
public class ScreenScale {
    public static float scaleX = 1;
    public static float scaleY = 1;
    /** In pixels. */
    public static float cornerRadius = 20;
}
