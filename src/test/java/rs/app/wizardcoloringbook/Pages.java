package rs.app.wizardcoloringbook;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import androidx.core.content.FileProvider;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import rs.app.wizardcoloringbook.fragment.ColoringMain;
import rs.app.wizardcoloringbook.library.Library;
import rs.app.wizardcoloringbook.util.ColoringView;

/** Pages for the runs and tests to colour: PNG files in place of the app's network addresses. */
public final class Pages {

    private Pages() {
    }

    /** White, with a black frame and a black line down the middle: a left and a right area. */
    public static File page(File dir, String name) throws IOException {
        Bitmap page = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        canvas.drawRect(10, 10, 190, 290, paint);
        canvas.drawLine(100, 10, 100, 290, paint);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            page.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The addresses of n pages. */
    public static List<String> links(File dir, String prefix, int n) throws IOException {
        List<String> links = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            links.add(Uri.fromFile(page(dir, prefix + i + ".png")).toString());
        }
        return links;
    }

    /**
     * Starts the app as a fresh process would, with these pages in the grid, doing the host's
     * part that Robolectric leaves out: Picasso's provider.
     */
    public static ActivityController<MainActivity> start(List<String> links) {
        MainActivity.links = new ArrayList<>(links);
        ColoringView.modified = false;
        ColoringMain.draw_b = ColoringMain.draw_c = ColoringMain.zoom_b = false;
        Library.getInstance().setSelectedColor(Color.RED);
        Robolectric.setupContentProvider(PicassoProvider.class);
        try {
            // FileProvider keeps its roots in a static cache, which a new process would not have.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Runs the main looper until done holds; Picasso decodes on its own threads. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The colouring view, once it shows its page. */
    public static ColoringView coloringView(MainActivity activity) throws InterruptedException {
        ColoringView view = activity.findViewById(R.id.coloringView);
        waitFor(() -> view.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return view;
    }

    public static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }
}
