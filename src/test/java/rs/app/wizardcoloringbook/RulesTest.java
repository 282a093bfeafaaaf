/*
 * Robolectric unit tests of static helpers: bitmap trimming, grid column counts by screen size and
 * orientation, colour replacement in a bitmap, and the permission check shared by ColoringMain and
 * Gallery.
 */
package rs.app.wizardcoloringbook;

import static android.Manifest.permission.SET_WALLPAPER;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rs.app.wizardcoloringbook.fragment.ColoringMain;
import rs.app.wizardcoloringbook.fragment.Gallery;
import rs.app.wizardcoloringbook.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Makes a transparent 100 x 100 bitmap with black pixels at the given x, y pairs and trims it.
     * An odd number of arguments makes opaque[i + 1] go out of bounds.
     */
    private static Bitmap trimmed(int... opaque) {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < opaque.length; i += 2) {
            bitmap.setPixel(opaque[i], opaque[i + 1], Color.BLACK);
        }
        return ColoringMain.createTrimmedBitmap(bitmap);
    }

    @Test
    public void trimKeepsEveryOpaquePixel() {
        // Pixels at (10, 20) and (89, 69) give a width of 89 - 10 + 1 = 80 and a height of 69 - 20
        // + 1 = 50. The second pixel lands at the new corner (79, 49).
        Bitmap middle = trimmed(10, 20, 89, 69);
        assertEquals(80, middle.getWidth());
        assertEquals(50, middle.getHeight());
        assertEquals(Color.BLACK, middle.getPixel(79, 49));
        Bitmap corner = trimmed(99, 99);
        assertEquals(1, corner.getWidth());
        assertEquals(1, corner.getHeight());
        // Opaque corners at both ends keep the full width of 100.
        assertEquals(100, trimmed(0, 0, 99, 99).getWidth());
    }

    private static int columns(String qualifiers, int base) {
        // The qualifiers stay in force for the rest of the test, so each call sets its own.
        RuntimeEnvironment.setQualifiers(qualifiers);
        return Utils.calculateNumberOfColumns(base, RuntimeEnvironment.getApplication());
    }

    @Test
    public void columnsFollowScreenSizeAndOrientation() {
        // Small portrait screens get one column for a base of 2 or 1. Normal portrait keeps the
        // base; large adds one and xlarge adds two. Landscape adds one more than portrait for
        // normal and large.
        assertEquals(1, columns("small-port", 2));
        assertEquals(1, columns("small-port", 1));
        assertEquals(2, columns("normal-port", 2));
        assertEquals(3, columns("large-port", 2));
        assertEquals(4, columns("xlarge-port", 2));
        assertEquals(3, columns("normal-land", 2));
        assertEquals(4, columns("large-land", 2));
    }

    @Test
    public void lightPixelsAreReplacedDarkOnesKept() {
        int[] colors = {Color.rgb(150, 0, 0), Color.rgb(0, 0, 141), Color.rgb(140, 140, 140), Color.argb(0, 0, 0, 0)};
        Bitmap src = Bitmap.createBitmap(colors, 4, 1, Bitmap.Config.ARGB_8888);
        Bitmap out = Utils.replaceColorInBitmap(src, Color.BLUE);
        // The red and blue pixels are replaced by the given colour.
        assertEquals(Color.BLUE, out.getPixel(0, 0));
        assertEquals(Color.BLUE, out.getPixel(1, 0));
        // The grey pixel and the fully transparent one stay as they were.
        assertEquals(colors[2], out.getPixel(2, 0));
        assertEquals(colors[3], out.getPixel(3, 0));
        // The source bitmap is left unchanged.
        assertEquals(colors[0], src.getPixel(0, 0));
    }

    @Test
    public void permissionsAreGrantedOnlyWhenAllAre() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(SET_WALLPAPER);
        assertTrue(ColoringMain.hasPermissions(app, SET_WALLPAPER));
        assertTrue(Gallery.hasPermissions(app, SET_WALLPAPER));
        // One permission missing makes the answer false, whatever the order of the arguments.
        assertFalse(ColoringMain.hasPermissions(app, SET_WALLPAPER, WRITE_EXTERNAL_STORAGE));
        assertFalse(Gallery.hasPermissions(app, WRITE_EXTERNAL_STORAGE, SET_WALLPAPER));
        // A null context gives true without any check.
        assertTrue(ColoringMain.hasPermissions(null, WRITE_EXTERNAL_STORAGE));
        assertTrue(Gallery.hasPermissions(null, WRITE_EXTERNAL_STORAGE));
    }
}
