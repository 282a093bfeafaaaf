package rs.app.wizardcoloringbook;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import rs.app.wizardcoloringbook.fragment.ColoringMain;
import rs.app.wizardcoloringbook.fragment.PageFragment;
import rs.app.wizardcoloringbook.library.Library;
import rs.app.wizardcoloringbook.util.ColoringView;

@RunWith(RobolectricTestRunner.class)
public class ColoringTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ColoringView view;
    private int cx;
    private int cy;

    @After
    public void close() {
        controller.close();
    }

    private File folder() {
        return new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Coloring Book");
    }

    private Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Starts the app with these pages and taps the first in the grid. */
    private void open(List<String> links) throws Exception {
        controller = Pages.start(links);
        activity = controller.get();
        RecyclerView grid = activity.findViewById(R.id.recyclerView2);
        Pages.waitFor(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a page and waits until the colouring screen shows it. */
    private void openPage() throws Exception {
        open(Pages.links(RuntimeEnvironment.getApplication().getCacheDir(), "p", 1));
        loaded();
    }

    private void loaded() throws Exception {
        view = Pages.coloringView(activity);
        cx = view.getWidth() / 2;
        cy = view.getHeight() / 2;
    }

    private int pixel(int x, int y) {
        return view.saveSignature().getPixel(x, y);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, float x, float y) {
        Pages.touch(view, action, x, y);
    }

    private void tap(float x, float y) {
        Pages.tap(view, x, y);
    }

    private void swipe(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        touch(MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2);
        touch(MotionEvent.ACTION_MOVE, x2, y2);
        touch(MotionEvent.ACTION_UP, x2, y2);
    }

    /** Two fingers at distance span1 apart around (fx, fy), moving to span2. */
    private void pinch(float fx, float fy, float span1, float span2) {
        long t = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        int steps = 10;
        for (int i = 0; i <= steps + 1; i++) {
            float span = span1 + (span2 - span1) * Math.min(i, steps) / steps;
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            coords[0].x = fx - span / 2;
            coords[1].x = fx + span / 2;
            coords[0].y = coords[1].y = fy;
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : i == steps + 1 ? MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            if (i == 0) {
                touch(MotionEvent.ACTION_DOWN, coords[0].x, fy);
            }
            MotionEvent event = MotionEvent.obtain(t, t + 20L * i, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        touch(MotionEvent.ACTION_UP, fx - span2 / 2, fy);
    }

    @Test
    public void tapOnPageOpensItAndFailedPageGoesBack() throws Exception {
        openPage();
        assertTrue(content() instanceof ColoringMain);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(Color.WHITE, pixel(cx - 30, cy));
        assertTrue(Color.red(pixel(cx, cy)) < 100);
        controller.close();

        open(List.of(new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.png").toURI().toString()));
        Pages.waitFor(() -> content() instanceof PageFragment);
    }

    @Test
    public void fillUpToTheLinesAndBackUndoesIt() throws Exception {
        openPage();
        assertEquals(View.GONE, ColoringMain.back.getVisibility());
        click(R.id.draw);
        tap(cx - 30, cy);
        assertEquals(Color.RED, pixel(cx - 30, cy));
        assertEquals(Color.RED, pixel(cx - 30, cy + 100));
        assertEquals(Color.WHITE, pixel(cx + 30, cy));
        assertTrue(Color.red(pixel(cx, cy)) < 100);
        assertEquals(View.VISIBLE, ColoringMain.back.getVisibility());
        tap(cx, cy);
        assertEquals(1, Library.getInstance().vectorArray.size());
        click(R.id.back);
        assertEquals(Color.WHITE, pixel(cx - 30, cy));
        assertTrue(Library.getInstance().vectorArray.isEmpty());
    }

    @Test
    public void drawnLinesAndBackUndoesTheLast() throws Exception {
        openPage();
        swipe(cx - 50, cy - 40, cx - 10, cy - 40);
        swipe(cx - 50, cy + 40, cx - 10, cy + 40);
        assertEquals(Color.RED, pixel(cx - 30, cy - 40));
        assertEquals(Color.RED, pixel(cx - 30, cy + 40));
        assertEquals(Color.WHITE, pixel(cx - 30, cy));
        assertTrue(ColoringView.modified);
        click(R.id.back);
        assertEquals(Color.RED, pixel(cx - 30, cy - 40));
        assertEquals(Color.WHITE, pixel(cx - 30, cy + 40));
    }

    @Test
    public void eraserRubsOutColourNotLines() throws Exception {
        openPage();
        click(R.id.draw);
        tap(cx - 30, cy);
        click(R.id.eraser);
        swipe(cx - 50, cy, cx + 50, cy);
        assertEquals(Color.WHITE, pixel(cx - 30, cy));
        assertEquals(Color.RED, pixel(cx - 30, cy - 60));
        assertTrue(Color.red(pixel(cx, cy)) < 100);
        click(R.id.back);
        assertEquals(Color.RED, pixel(cx - 30, cy));
    }

    @Test
    public void zoomAndPanMoveWhereFillsLand() throws Exception {
        openPage();
        click(R.id.zoom);
        // Zoomed about a point right of the middle line, a tap left of it lands in the right area.
        pinch(cx + 100, cy, 200, 800);
        click(R.id.draw);
        tap(cx - 60, cy);
        assertEquals(Color.WHITE, pixel(cx - 30, cy));
        assertEquals(Color.RED, pixel(cx + 30, cy));
        // One finger pans the zoomed page: the same tap moves to the left area.
        click(R.id.zoom);
        swipe(cx - 200, cy, cx + 400, cy);
        click(R.id.draw);
        tap(cx + 100, cy);
        assertEquals(Color.RED, pixel(cx - 30, cy));
    }

    private View findSwatch(View root, int exclude) {
        if (root.getBackground() instanceof ColorDrawable && ((ColorDrawable) root.getBackground()).getColor() != exclude
                && root.hasOnClickListeners()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findSwatch(((ViewGroup) root).getChildAt(i), exclude);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void colourDialogChangesPaintAndButton() throws Exception {
        openPage();
        click(R.id.colorPickerButton);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        View swatch = findSwatch(dialog.getWindow().getDecorView(), Color.RED);
        int picked = ((ColorDrawable) swatch.getBackground()).getColor();
        swatch.performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(picked, Library.getInstance().getSelectedColor());
        assertEquals(picked, ((GradientDrawable) activity.findViewById(R.id.colorPickerButton).getBackground()).getColors()[0]);
        swipe(cx - 50, cy, cx - 10, cy);
        assertEquals(picked, pixel(cx - 30, cy));

        click(R.id.colorPickerButton);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        findSwatch(dialog.getWindow().getDecorView(), picked).performClick();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(picked, Library.getInstance().getSelectedColor());
    }

    @Test
    public void strokeDialogChangesAndStoresTheWidth() throws Exception {
        openPage();
        click(R.id.stroke);
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("StrokeSelectorDialog");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        SeekBar bar = dialog.findViewById(R.id.strokeSeekBar);
        assertEquals(10, bar.getProgress() + 1);
        bar.setProgress(29);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30, activity.getSharedPreferences("YOUR_PREF_NAME", Context.MODE_PRIVATE).getInt("stroke", 0));
        swipe(cx - 80, cy, cx - 20, cy);
        Bitmap picture = view.saveSignature();
        int painted = 0;
        for (int y = cy - 40; y < cy + 40; y++) {
            if (picture.getPixel(cx - 50, y) == Color.RED) {
                painted++;
            }
        }
        assertTrue("width " + painted, painted >= 28 && painted <= 31);
    }

    @Test
    public void saveWritesTrimmedPictureAndGoesBack() throws Exception {
        openPage();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
        shadowOf(activity).clickMenuItem(R.id.save);
        assertFalse(folder().exists() && folder().list().length > 0);

        click(R.id.draw);
        tap(cx - 30, cy);
        shadowOf(activity).clickMenuItem(R.id.save);
        shadowOf(Looper.getMainLooper()).idle();
        File[] saved = folder().listFiles();
        assertEquals(1, saved.length);
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        float scale = Math.min(view.getWidth() / 200f, view.getHeight() / 300f);
        assertEquals(Math.round(200 * scale), picture.getWidth());
        assertEquals(Math.round(300 * scale), picture.getHeight());
        assertEquals(Color.RED, picture.getPixel(picture.getWidth() / 2 - 30, picture.getHeight() / 2));
        assertEquals(Color.WHITE, picture.getPixel(picture.getWidth() - 1, picture.getHeight() - 1));
        assertFalse(ColoringView.modified);
        assertTrue(content() instanceof PageFragment);
    }

    @Test
    public void saveWaitsForThePermissionAnswer() throws Exception {
        openPage();
        click(R.id.draw);
        tap(cx - 30, cy);
        shadowOf(activity).clickMenuItem(R.id.save);
        assertEquals(111, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(folder().exists());
        activity.onRequestPermissionsResult(111, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, folder().listFiles().length);
    }

    @Test
    public void infoDialogShowsOnce() throws Exception {
        openPage();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("InfoDialog"));
        activity.getSupportFragmentManager().popBackStack();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = activity.findViewById(R.id.recyclerView2);
        Pages.waitFor(() -> grid.getChildCount() > 0);
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("InfoDialog")).dismiss();
        grid.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("InfoDialog"));
    }

    @Test
    public void recreatedScreenKeepsItsPage() throws Exception {
        openPage();
        controller.recreate();
        activity = controller.get();
        loaded();
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(Color.WHITE, pixel(cx - 30, cy));
        assertNotEquals(Color.WHITE, pixel(cx, cy));
    }
}
