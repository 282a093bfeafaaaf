package rs.app.wizardcoloringbook.util;

import android.graphics.Color;

public final class Coloring_Utils {

    private Coloring_Utils() {
    }

    /** The colour button's gradient: the selected colour, going down to a darker shade of it. */
    public static int[] colorSelectionButtonBackgroundGradient(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.6f;
        return new int[]{color, Color.HSVToColor(Color.alpha(color), hsv)};
    }
}
