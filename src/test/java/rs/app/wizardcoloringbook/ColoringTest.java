/*
 * Drives the whole app under Robolectric. Each test starts MainActivity through Pages with a list
 * of page addresses, taps the first grid item to open ColoringMain, then acts on the ColoringView
 * with made-up touches and button clicks. Colours are read back through saveSignature, which draws
 * the picture unzoomed where it sits in the view, so points around the view centre (cx, cy) always
 * land on the same parts of the page. The app keeps shared static state in Library, ColoringMain's
 * flags and ColoringView.modified, so the order of steps within a test matters.
 */
package rs.app.wizardcoloringbook;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rs.app.wizardcoloringbook.Pages.idle;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Environment;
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
import org.robolectric.util.ReflectionHelpers;

import rs.app.wizardcoloringbook.fragment.ColoringMain;
import rs.app.wizardcoloringbook.fragment.PageFragment;
import rs.app.wizardcoloringbook.library.Library;
import rs.app.wizardcoloringbook.util.ColoringView;

@RunWith(RobolectricTestRunner.class)
public class ColoringTest {
    /**
     * Read when the test object is built, so close() can put back the SDK level that a test forced
     * through ReflectionHelpers.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ColoringView view;
    private int cx;
    private int cy;

    @After
    public void close() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        // A test may close one app and open another; this closes only the last controller that
        // open() set.
        controller.close();
    }

    private File folder() {
        // Where a save is expected to land; the tests check that it is absent before anything has
        // been saved.
        return new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Coloring Book");
    }

    private Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** Starts the app with these pages and taps the first in the grid. */
    private void open(List<String> links) throws Exception {
        controller = Pages.start(links);
        activity = controller.get();
        tapFirstPage();
    }

    private void tapFirstPage() throws Exception {
        RecyclerView grid = activity.findViewById(R.id.recyclerView2);
        // Waits until the grid has laid out at least one item, since there is nothing to click
        // before that.
        Pages.waitFor(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).performClick();
        idle();
    }

    /** Opens a page (lines: a frame and one down the middle) and waits until it shows. */
    private void openPage() throws Exception {
        open(Pages.links(RuntimeEnvironment.getApplication().getCacheDir(), "p", 1));
        loaded();
    }

    private void loaded() throws Exception {
        view = Pages.coloringView(activity);
        // setBitmap centres the fitted page, so the view's centre falls on the page's middle line,
        // and offsets such as 30 pixels either side reach the left and right areas.
        cx = view.getWidth() / 2;
        cy = view.getHeight() / 2;
    }

    private int pixel(int x, int y) {
        // Going through saveSignature makes the result independent of the zoom: the colour
        // returned is the one at that point of the unzoomed page.
        return view.saveSignature().getPixel(x, y);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private void swipe(float x1, float y1, float x2, float y2) {
        // A single MOVE straight to the end, so a drawn line is one straight segment.
        Pages.touch(view, MotionEvent.ACTION_DOWN, x1, y1);
        Pages.touch(view, MotionEvent.ACTION_MOVE, x2, y2);
        Pages.touch(view, MotionEvent.ACTION_UP, x2, y2);
    }

    /** Two fingers around (fx, fy), from span1 to span2 apart. */
    private void pinch(float fx, float fy, float span1, float span2) {
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        // The first finger goes down alone; the loop then adds the second finger, spreads the two
        // apart and lifts the second.
        Pages.touch(view, MotionEvent.ACTION_DOWN, fx - span1 / 2, fy);
        for (int i = 0; i <= 11; i++) {
            // The span grows evenly over steps 1 to 10 and stays at span2 for step 11, the lift;
            // for 200 to 800, step 5 has the fingers 500 apart.
            float span = span1 + (span2 - span1) * Math.min(i, 10) / 10;
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            coords[0].x = fx - span / 2;
            coords[1].x = fx + span / 2;
            coords[0].y = coords[1].y = fy;
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN : i == 11 ? MotionEvent.ACTION_POINTER_UP : MotionEvent.ACTION_MOVE;
            // POINTER_DOWN and POINTER_UP carry pointer index 1 in their action bits, so the
            // second finger is the one that lands and lifts, with events 20 ms apart.
            MotionEvent event = MotionEvent.obtain(0, 20L * i, action == MotionEvent.ACTION_MOVE ? action
                    : action | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        // The first finger lifts where it stands at the end of the pinch, which ends the gesture.
        Pages.touch(view, MotionEvent.ACTION_UP, fx - span2 / 2, fy);
    }

    @Test
    public void tapOnPageOpensItAndFailedPageGoesBack() throws Exception {
        openPage();
        assertTrue(content() instanceof ColoringMain);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(Color.WHITE, pixel(cx - 30, cy));
        assertEquals(Color.BLACK, pixel(cx, cy));
        // Closes this first app so that the next open() starts afresh.
        controller.close();

        // A page address that points to no file: loading fails, and the screen goes back to the
        // grid.
        open(List.of(new File(RuntimeEnvironment.getApplication().getCacheDir(), "missing.png").toURI().toString()));
        Pages.waitFor(() -> content() instanceof PageFragment);
    }

    @Test
    public void fillUpToTheLinesAndBackUndoesIt() throws Exception {
        openPage();
        // The back button stays hidden until the first change.
        assertEquals(View.GONE, ColoringMain.back.getVisibility());
        click(R.id.draw);
        Pages.tap(view, cx - 30, cy);
        // A tap on the line itself fills nothing, since the flood refuses a dark starting pixel;
        // only one fill goes into the history, so one back empties it.
        Pages.tap(view, cx, cy);
        // Red 100 pixels below the tap shows the fill spread over the whole left area, while the
        // right area stays white.
        assertEquals(Color.RED, pixel(cx - 30, cy + 100));
        assertEquals(Color.WHITE, pixel(cx + 30, cy));
        assertEquals(Color.BLACK, pixel(cx, cy));
        assertEquals(View.VISIBLE, ColoringMain.back.getVisibility());
        click(R.id.back);
        assertEquals(Color.WHITE, pixel(cx - 30, cy));
        assertTrue(Library.getInstance().vectorArray.isEmpty());
    }

    @Test
    public void drawnLinesAndBackUndoesTheLast() throws Exception {
        openPage();
        // No mode button was pressed, yet these swipes draw lines, so the screen opens in line
        // drawing.
        swipe(cx - 50, cy - 40, cx - 10, cy - 40);
        swipe(cx - 50, cy + 40, cx - 10, cy + 40);
        assertEquals(Color.RED, pixel(cx - 30, cy + 40));
        assertEquals(Color.WHITE, pixel(cx - 30, cy));
        // Back takes away only the newest line, the lower one.
        click(R.id.back);
        assertEquals(Color.RED, pixel(cx - 30, cy - 40));
        assertEquals(Color.WHITE, pixel(cx - 30, cy + 40));
    }

    @Test
    public void eraserRubsOutColourNotLines() throws Exception {
        openPage();
        click(R.id.draw);
        Pages.tap(view, cx - 30, cy);
        click(R.id.eraser);
        // The rubbing stroke crosses the middle line, yet pixel(cx, cy) stays black because the
        // lines bitmap is drawn over every path.
        swipe(cx - 50, cy, cx + 50, cy);
        assertEquals(Color.WHITE, pixel(cx - 30, cy));
        // Red above the stroke shows the fill itself is untouched; only a white path lies over it.
        assertEquals(Color.RED, pixel(cx - 30, cy - 60));
        assertEquals(Color.BLACK, pixel(cx, cy));
        // With the eraser path taken away, the red fill shows again.
        click(R.id.back);
        assertEquals(Color.RED, pixel(cx - 30, cy));
        // A colour chosen while rubbing out switches back to drawing, as the buttons then show.
        click(R.id.eraser);
        click(R.id.colorPickerButton);
        // OK with no swatch touched keeps the current colour, red.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        swipe(cx + 20, cy, cx + 60, cy);
        assertEquals(Color.RED, pixel(cx + 40, cy));
    }

    @Test
    public void zoomAndPanMoveWhereFillsLand() throws Exception {
        openPage();
        click(R.id.zoom);
        // Zoomed about a point right of the middle line, a tap left of the line lands right of it.
        pinch(cx + 100, cy, 200, 800);
        click(R.id.draw);
        // Worked through a zoom of about 4 times (spans 200 to 800) about cx + 100: view x cx - 60
        // maps back to cx + 100 - 160 / 4 = cx + 60, right of the middle line.
        Pages.tap(view, cx - 60, cy);
        assertEquals(Color.WHITE, pixel(cx - 30, cy));
        assertEquals(Color.RED, pixel(cx + 30, cy));
        // One finger pans the zoomed page: a tap further right lands in the left area.
        click(R.id.zoom);
        // A 600-pixel pan is about 150 page pixels at that zoom, so view x cx + 100 now maps to
        // about cx + 100 - 600 / 4 = cx - 50, left of the line.
        swipe(cx - 200, cy, cx + 400, cy);
        click(R.id.draw);
        Pages.tap(view, cx + 100, cy);
        assertEquals(Color.RED, pixel(cx - 30, cy));
    }

    /** A colour of the picker's dialog other than the given one. */
    private View swatch(View root, int other) {
        // A clickable view whose background is a plain colour other than the given one counts as a
        // swatch; the search goes depth first through the dialog's views.
        if (root.hasOnClickListeners() && root.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) root.getBackground()).getColor() != other) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = swatch(((ViewGroup) root).getChildAt(i), other);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void colourDialogChangesPaintAndButton() throws Exception {
        openPage();
        click(R.id.colorPickerButton);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Any swatch that isn't red, so that the change can be seen.
        View swatch = swatch(dialog.getWindow().getDecorView(), Color.RED);
        int picked = ((ColorDrawable) swatch.getBackground()).getColor();
        swatch.performClick();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(picked, Library.getInstance().getSelectedColor());
        // The colour button's gradient starts with the chosen colour.
        assertEquals(picked, ((GradientDrawable) activity.findViewById(R.id.colorPickerButton).getBackground()).getColors()[0]);
        swipe(cx - 50, cy, cx - 10, cy);
        assertEquals(picked, pixel(cx - 30, cy));

        click(R.id.colorPickerButton);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Another swatch is picked and then cancelled: the selection must stay as it was.
        swatch(dialog.getWindow().getDecorView(), picked).performClick();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(picked, Library.getInstance().getSelectedColor());
    }

    @Test
    public void strokeDialogChangesAndStoresTheWidth() throws Exception {
        openPage();
        click(R.id.stroke);
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("StrokeSelectorDialog");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        SeekBar bar = dialog.findViewById(R.id.strokeSeekBar);
        // With nothing stored yet the width is 10, so the bar stands at 9.
        assertEquals(10, bar.getProgress() + 1);
        // Progress 29 is a width of 30.
        bar.setProgress(29);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(30, activity.getSharedPreferences("YOUR_PREF_NAME", Context.MODE_PRIVATE).getInt("stroke", 0));
        swipe(cx - 80, cy, cx - 20, cy);
        Bitmap picture = view.saveSignature();
        int painted = 0;
        for (int y = cy - 40; y < cy + 40; y++) {
            // Counting red pixels down one column across the horizontal line gives its thickness;
            // the range 28 to 31 allows for anti-aliased edges.
            painted += picture.getPixel(cx - 50, y) == Color.RED ? 1 : 0;
        }
        assertTrue("width " + painted, painted >= 28 && painted <= 31);
    }

    @Test
    public void saveWritesTrimmedPictureAndGoesBack() throws Exception {
        openPage();
        shadowOf(activity).clickMenuItem(R.id.save);
        // A save with nothing changed writes no file.
        assertFalse(folder().exists());

        click(R.id.draw);
        Pages.tap(view, cx - 30, cy);
        shadowOf(activity).clickMenuItem(R.id.save);
        idle();
        // The app's own folder needs no storage permission, which Android 11 and later never grant.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        File[] saved = folder().listFiles();
        assertEquals(1, saved.length);
        // Named by date and time of day, so a save on another day at the same time keeps this one.
        assertTrue(saved[0].getName().matches("picture_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.png"));
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        // The test page is 200 by 300 and is fitted as setBitmap fits it; the saved file is cut
        // down to exactly that fitted size, without the view's surround.
        float scale = Math.min(view.getWidth() / 200f, view.getHeight() / 300f);
        assertEquals(Math.round(200 * scale), picture.getWidth());
        assertEquals(Math.round(300 * scale), picture.getHeight());
        // Half the picture's width is the middle line, so 30 pixels left of it lies in the filled
        // area.
        assertEquals(Color.RED, picture.getPixel(picture.getWidth() / 2 - 30, picture.getHeight() / 2));
        // A finished save clears the modified flag and returns to the grid.
        assertFalse(ColoringView.modified);
        assertTrue(content() instanceof PageFragment);
    }

    @Test
    public void saveWaitsForThePermissionAnswerBeforeAndroid11() throws Exception {
        // Forced down to Android 10, where saving must first ask for the storage permission.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        openPage();
        click(R.id.draw);
        Pages.tap(view, cx - 30, cy);
        shadowOf(activity).clickMenuItem(R.id.save);
        assertEquals(111, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(folder().exists());
        // Delivered through the activity, which hands it to every fragment, and the save then
        // completes.
        activity.onRequestPermissionsResult(111, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, folder().listFiles().length);
    }

    @Test
    public void infoDialogShowsOnce() throws Exception {
        openPage();
        DialogFragment info = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("InfoDialog");
        assertNotNull(info);
        info.dismiss();
        // Going back to the grid and opening a page again must not show the dialog a second time.
        activity.getSupportFragmentManager().popBackStack();
        idle();
        tapFirstPage();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("InfoDialog"));
    }

    @Test
    public void recreatedScreenKeepsItsPage() throws Exception {
        openPage();
        // Recreation rebuilds the activity and its fragments; the new ColoringView must show the
        // page again without a progress bar.
        controller.recreate();
        activity = controller.get();
        loaded();
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
        assertEquals(Color.WHITE, pixel(cx - 30, cy));
        assertEquals(Color.BLACK, pixel(cx, cy));
    }
}
