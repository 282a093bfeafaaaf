package rs.app.wizardcoloringbook;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Pages for the runs and tests to colour: PNG files in place of the app's network addresses. */
public final class Pages {

    private Pages() {
    }

    /** White, with a black frame and a black line down the middle: a left and a right area. */
    public static File page(File dir, String name, int color) throws IOException {
        Bitmap page = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(page);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(color);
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

    /** The addresses of n pages, each with lines of its own shade. */
    public static List<String> links(File dir, String prefix, int n) throws IOException {
        List<String> links = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            links.add(Uri.fromFile(page(dir, prefix + i + ".png", Color.rgb(20 * i, 0, 0))).toString());
        }
        return links;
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
}
