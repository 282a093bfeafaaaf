package rs.app.wizardcoloringbook.library;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Pair;

import java.util.ArrayList;

import rs.app.wizardcoloringbook.util.Vector_2D;

/** What the colouring screen keeps across its recreations: the loaded page, the colour, the fills. */
public final class Library {
    private static Library instance;

    /**
     * The history of fills, oldest first: the point each fill started at, and the colours that its
     * area had before it (a single one when the area was of one colour).
     */
    public final ArrayList<Pair<Vector_2D, int[]>> vectorArray = new ArrayList<>();
    private Bitmap bitmap;
    private int selectedColor = Color.RED;

    private Library() {
    }

    public static synchronized Library getInstance() {
        if (instance == null) {
            instance = new Library();
        }
        return instance;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    /** The newest fill, or null when there is none. */
    public Pair<Vector_2D, int[]> getLastVectorArray() {
        return vectorArray.isEmpty() ? null : vectorArray.get(vectorArray.size() - 1);
    }
}
