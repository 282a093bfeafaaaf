/*
 * Stateless Android helpers: a grid column count adjusted to the screen's size class and
 * orientation, version-aware removal of a global layout listener, threshold recolouring of bitmap
 * pixels, and a null check that returns its argument. calculateNumberOfColumns first gets a size
 * label from getScreenSizeCategory, then applies its offsets.
 */
package rs.app.wizardcoloringbook.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.Objects;

public final class Utils {

    private Utils() {

    }

    /**
     * Small screens drop one column unless already at 1, large add one, xlarge add two, and others
     * keep the base; base 3 on a large landscape screen gives 4, then 6.
     */
    public static int calculateNumberOfColumns(int numberOfColumns,Context context) {
        String sizeCategory = getScreenSizeCategory(context);
        switch (sizeCategory) {
            case "small":
                if (numberOfColumns != 1) {
                    numberOfColumns--;
                }
                break;
            case "normal":
                break;
            case "large":
                numberOfColumns++;
                break;
            case "xlarge":
                numberOfColumns += 2;
                break;
        }

        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The compound assignment truncates back to int: 3 becomes 4, and 1 stays 1.
            numberOfColumns *= 1.5;
        }

        return numberOfColumns;
    }

    private static String getScreenSizeCategory(Context context) {
        String sizeCategory;
        // Only the size bits count; an unlisted value gives "undefined", which the caller leaves
        // unadjusted.
        switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                sizeCategory = "large";
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                sizeCategory = "normal";
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                sizeCategory = "small";
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                sizeCategory = "xlarge";
                break;
            default:
                sizeCategory = "undefined";
        }

        return sizeCategory;
    }

    @SuppressWarnings("deprecation")
    public static void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener){
        // Below API 16 only the older, deprecated method name exists.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else{
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    public static Bitmap replaceColorInBitmap(Bitmap src, int replace_color) {
        int width = src.getWidth();
        int height = src.getHeight();

        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int i = 0; i < pixels.length; i++) {
            int r = Color.red(pixels[i]);
            int g = Color.green(pixels[i]);
            int b = Color.blue(pixels[i]);

            // Any one channel above 140 triggers replacement: (150, 20, 20) is replaced, while
            // (140, 140, 140) keeps its value, alpha included.
            if (r > 140 || g > 140 || b > 140) {
                pixels[i] = replace_color;
            }
        }

        // Written to a new ARGB_8888 bitmap, so src is left unchanged.
        Bitmap outBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        outBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

        return outBitmap;
    }

    /**
     * Throws NullPointerException on null, otherwise returns the same reference for use inside an
     * expression.
     */
    public static <T> T verifyNotNull(T instance) {
        return Objects.requireNonNull(instance);
    }
}
