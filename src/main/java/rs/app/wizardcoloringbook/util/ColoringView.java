package rs.app.wizardcoloringbook.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rs.app.wizardcoloringbook.fragment.ColoringMain;
import rs.app.wizardcoloringbook.library.Library;

/**
 * The page being coloured. Its touches follow ColoringMain's mode flags: a tap fills an area
 * (draw_b), the finger draws or rubs out lines (draw_c, with eraserMode), or zooms and pans
 * (zoom_b). The page's dark lines stay on top of everything.
 */
public class ColoringView extends View {
    /** Set by every change to the picture, cleared by a save. */
    public static boolean modified = false;

    public boolean eraserMode = false;
    /** Set before the back button's take-back; color() then drops the fill from the history. */
    public boolean delete = false;
    /** The lines drawn and rubbed out, oldest first, each with its paint. */
    public final List<Pair<Path, Paint>> mPaths = new ArrayList<>();

    private Bitmap page;
    private Bitmap lines;
    private int[] linePixels;
    private int left;
    private int top;
    private final Matrix zoom = new Matrix();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private Path current;
    private float lastX;
    private float lastY;

    public ColoringView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setColor(Library.getInstance().getSelectedColor());
        // ColoringMain's stroke dialog stores the width here.
        paint.setStrokeWidth(context.getSharedPreferences("YOUR_PREF_NAME", Context.MODE_PRIVATE).getInt("stroke", 10));
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float[] values = new float[9];
                zoom.getValues(values);
                // From the fitted page up to eight times it.
                float factor = Math.max(1 / values[Matrix.MSCALE_X], Math.min(detector.getScaleFactor(), 8 / values[Matrix.MSCALE_X]));
                zoom.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
    }

    /** Fits the page into the view, on white, and starts its colouring afresh. */
    public void setBitmap(Bitmap bitmap) {
        Utils.verifyNotNull(bitmap);
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        page = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        // The dark lines alone: the light pixels become transparent.
        lines = Utils.replaceColorInBitmap(page, Color.TRANSPARENT);
        linePixels = new int[width * height];
        lines.getPixels(linePixels, 0, width, 0, 0, width, height);
        left = (getWidth() - width) / 2;
        top = (getHeight() - height) / 2;
        zoom.reset();
        mPaths.clear();
        Library.getInstance().vectorArray.clear();
        invalidate();
    }

    public void setPaintColor(int color) {
        paint.setColor(color);
    }

    public void setPaintStrokeWidth(int width) {
        paint.setStrokeWidth(width);
    }

    /** Takes back the last line drawn or rubbed out. */
    public void undo() {
        if (!mPaths.isEmpty()) {
            mPaths.remove(mPaths.size() - 1);
            modified = true;
        }
        delete = false;
        invalidate();
    }

    /** Gives a fill's area the colours it had before that fill. */
    public void color(Pair<Vector_2D, int[]> fill) {
        if (fill == null || page == null) {
            return;
        }
        int[] area = area(fill.first);
        int[] pixels = pixels();
        for (int k = 0; k < area.length; k++) {
            pixels[area[k]] = fill.second[fill.second.length == 1 ? 0 : k];
        }
        page.setPixels(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
        if (delete) {
            Library.getInstance().vectorArray.remove(fill);
            delete = false;
        }
        modified = true;
        invalidate();
    }

    /** The picture as coloured, where it stands in the view unzoomed, on a transparent surround. */
    public Bitmap saveSignature() {
        Bitmap signature = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(signature);
        canvas.translate(left, top);
        drawPicture(canvas);
        return signature;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (page == null) {
            return;
        }
        canvas.concat(zoom);
        canvas.translate(left, top);
        drawPicture(canvas);
    }

    private void drawPicture(Canvas canvas) {
        canvas.clipRect(0, 0, page.getWidth(), page.getHeight());
        canvas.drawBitmap(page, 0, 0, null);
        for (Pair<Path, Paint> line : mPaths) {
            canvas.drawPath(line.first, line.second);
        }
        canvas.drawBitmap(lines, 0, 0, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (page == null) {
            return false;
        }
        // draw_c goes first, as on ColoringMain's back button.
        if (ColoringMain.draw_c) {
            drawLine(event);
        } else if (ColoringMain.draw_b) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                float[] point = toPage(event.getX(), event.getY());
                fill(new Vector_2D((int) point[0], (int) point[1]));
            }
        } else if (ColoringMain.zoom_b) {
            zoomAndPan(event);
        } else {
            return false;
        }
        return true;
    }

    private void drawLine(MotionEvent event) {
        float[] point = toPage(event.getX(), event.getY());
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            current = new Path();
            current.moveTo(point[0], point[1]);
            Paint linePaint = new Paint(paint);
            if (eraserMode) {
                // Rubs out to the page's white; the lines stay, drawn over it.
                linePaint.setColor(Color.WHITE);
            }
            mPaths.add(new Pair<>(current, linePaint));
        } else if (current != null && (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)) {
            current.lineTo(point[0], point[1]);
            if (action == MotionEvent.ACTION_UP) {
                current = null;
                changed();
            }
        }
        invalidate();
    }

    private void zoomAndPan(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            zoom.postTranslate(event.getX() - lastX, event.getY() - lastY);
            invalidate();
        }
        // The finger that stays down after a pinch pans on from where it is.
        int index = action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
        lastX = event.getX(index);
        lastY = event.getY(index);
    }

    /** A point of the view as a point of the page, through the zoom. */
    private float[] toPage(float x, float y) {
        Matrix inverse = new Matrix();
        zoom.invert(inverse);
        float[] point = {x, y};
        inverse.mapPoints(point);
        point[0] -= left;
        point[1] -= top;
        return point;
    }

    private void fill(Vector_2D point) {
        int[] area = area(point);
        if (area.length == 0) {
            return;
        }
        int[] pixels = pixels();
        int[] before = new int[area.length];
        boolean uniform = true;
        for (int k = 0; k < area.length; k++) {
            before[k] = pixels[area[k]];
            uniform &= before[k] == before[0];
            pixels[area[k]] = paint.getColor();
        }
        page.setPixels(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
        Library.getInstance().vectorArray.add(new Pair<>(point, uniform ? new int[]{before[0]} : before));
        changed();
        invalidate();
    }

    /**
     * The pixels (y * width + x) of the area around a point, up to the page's dark lines, in the
     * order a flood from it reaches them: the same order each time, so a fill's colours can be
     * given back pixel by pixel.
     */
    private int[] area(Vector_2D point) {
        int width = page.getWidth();
        int height = page.getHeight();
        if (point.x < 0 || point.y < 0 || point.x >= width || point.y >= height) {
            return new int[0];
        }
        int[] line = linePixels;
        int start = point.y * width + point.x;
        if (line[start] != Color.TRANSPARENT) {
            return new int[0];
        }
        int[] queue = new int[line.length];
        boolean[] seen = new boolean[line.length];
        int count = 0;
        queue[count++] = start;
        seen[start] = true;
        for (int head = 0; head < count; head++) {
            int i = queue[head];
            int x = i % width;
            for (int d = 0; d < 4; d++) {
                int n = d == 0 ? (x > 0 ? i - 1 : -1) : d == 1 ? (x < width - 1 ? i + 1 : -1) : d == 2 ? i - width : i + width;
                if (n >= 0 && n < line.length && !seen[n] && line[n] == Color.TRANSPARENT) {
                    seen[n] = true;
                    queue[count++] = n;
                }
            }
        }
        return Arrays.copyOf(queue, count);
    }

    private int[] pixels() {
        int[] pixels = new int[page.getWidth() * page.getHeight()];
        page.getPixels(pixels, 0, page.getWidth(), 0, 0, page.getWidth(), page.getHeight());
        return pixels;
    }

    private void changed() {
        modified = true;
        ColoringMain.back.setVisibility(View.VISIBLE);
    }
}
