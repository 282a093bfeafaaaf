/*
 * Robolectric tests of the gallery screen. openGallery starts the app with one grid page, writes n
 * pictures into the app's external Pictures/"Coloring Book" folder with rising modification times,
 * and opens the gallery from the menu. Each test then works the gallery through the helpers:
 * counter reads the "i/n" text, shared presses share and reads back the sent file name, and fling
 * replays a short swipe over the image switcher. The fields hold one started activity per test;
 * the @After method closes its controller, so every test must call openGallery first.
 */
package rs.app.wizardcoloringbook;

import static android.Manifest.permission.SET_WALLPAPER;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rs.app.wizardcoloringbook.Pages.idle;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageSwitcher;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import rs.app.wizardcoloringbook.fragment.ColoringMain;
import rs.app.wizardcoloringbook.fragment.PageFragment;
import rs.app.wizardcoloringbook.util.ColoringView;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private File[] pictures;

    @After
    public void close() {
        // Throws if a test returned before openGallery set the controller.
        controller.close();
    }

    /** Starts the app with n saved pictures, the last the newest, and opens the gallery from the menu. */
    private void openGallery(int n) throws Exception {
        // A single grid page named g0.png in the cache folder; Pages.start also resets the app's
        // static drawing state, so tests do not leak into each other.
        controller = Pages.start(Pages.links(RuntimeEnvironment.getApplication().getCacheDir(), "g", 1));
        activity = controller.get();
        File folder = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "Coloring Book");
        pictures = new File[n];
        for (int i = 0; i < n; i++) {
            pictures[i] = Pages.page(folder, "picture" + i + ".png");
            // Times one second apart from a fixed base, so the last picture is the newest. For n =
            // 3, picture2 gets base + 2000 ms and is expected first, as "1/3".
            pictures[i].setLastModified(1_000_000_000_000L + 1000L * i);
        }
        shadowOf(activity).clickMenuItem(R.id.gallery);
        // Runs the fragment transaction that the menu click posted to the main looper.
        idle();
    }

    private Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private String counter() {
        return ((TextView) activity.findViewById(R.id.galleryImageDescriptionTextView)).getText().toString();
    }

    /** The file name of the picture that share sends: the one shown. */
    private String shared() {
        activity.findViewById(R.id.share).performClick();
        // The started intent carries the send intent in EXTRA_INTENT, as a chooser does, so the
        // URI is two levels down.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The last path segment of the shared URI is the file name, which tells which picture is
        // on screen.
        return ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment();
    }

    /** A swipe of dx, dy pixels over the switcher in 50 ms. */
    private void fling(float dx, float dy) {
        ImageSwitcher switcher = activity.findViewById(R.id.galleryImageSwitcher);
        long t = SystemClock.uptimeMillis();
        // Six events: DOWN at step 0, MOVE at steps 1 to 4 and UP at step 5, 10 ms apart. Each
        // step moves dx/5 from (160, 150); for dx = -200 the finger ends at x = -40.
        for (int i = 0; i <= 5; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(t, t + 10L * i, action, 160 + dx * i / 5, 150 + dy * i / 5, 0);
            switcher.dispatchTouchEvent(event);
            event.recycle();
        }
        // One second of looper time lets the switcher finish its change before the counter is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void listsNewestFirstWithCounterAndSwipes() throws Exception {
        openGallery(3);
        assertEquals(activity.getString(R.string.gallery), activity.getSupportActionBar().getTitle());
        // The newest picture, picture2, is shown first.
        assertEquals("1/3", counter());
        assertEquals("picture2.png", shared());
        fling(-200, 0);
        assertEquals("2/3", counter());
        assertEquals("picture1.png", shared());
        // The second right swipe at the first picture leaves it there: the gallery does not wrap.
        fling(200, 0);
        fling(200, 0);
        assertEquals("1/3", counter());
        assertEquals("picture2.png", shared());
        // The home button leaves the gallery for the page grid.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        idle();
        assertTrue(content() instanceof PageFragment);
    }

    @Test
    public void flingNeedsALongMostlyLevelSwipe() throws Exception {
        openGallery(2);
        // A 90 px level swipe does not change the picture, and neither does one of 150 px that
        // moves 200 px down. The 110 px swipe below does, so the threshold lies between 90 and 110
        // px.
        fling(-90, 0);
        fling(-150, 200);
        assertEquals("1/2", counter());
        fling(-110, 0);
        assertEquals("2/2", counter());
        // A further swipe at the last picture keeps "2/2".
        fling(-200, 0);
        assertEquals("2/2", counter());
    }

    @Test
    public void withoutPicturesItSaysSoAndGoesBack() throws Exception {
        openGallery(0);
        // With no saved pictures the gallery shows a toast and returns to the page grid.
        assertEquals(activity.getString(R.string.toast_gallery_no_pictures), ShadowToast.getTextOfLatestToast());
        assertTrue(content() instanceof PageFragment);
    }

    @Test
    public void shareSendsTheShownPictureThroughTheFileProvider() throws Exception {
        openGallery(2);
        activity.findViewById(R.id.share).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("rs.app.wizardcoloringbook.provider", stream.getAuthority());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Registers the FileProvider so the content resolver can open the shared URI.
        Robolectric.setupContentProvider(FileProvider.class);
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            // pictures[1] is the newer of two, so it is the one shown and shared.
            assertArrayEquals(Files.readAllBytes(pictures[1].toPath()), in.readAllBytes());
        }
    }

    @Test
    public void colourAgainKeepsItsColoursAndSavesOverThePicture() throws Exception {
        openGallery(1);
        // A light colour in the right area, as an earlier save left it.
        Bitmap picture = BitmapFactory.decodeFile(pictures[0].getPath()).copy(Bitmap.Config.ARGB_8888, true);
        // The clip keeps the yellow inside the right area of the 200 x 300 page, whose dividing
        // line is at x = 100.
        Canvas canvas = new Canvas(picture);
        canvas.clipRect(110, 20, 180, 280);
        canvas.drawColor(Color.YELLOW);
        try (FileOutputStream out = new FileOutputStream(pictures[0])) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The draw menu item opens the shown picture for colouring.
        shadowOf(activity).clickMenuItem(R.id.draw);
        idle();
        assertTrue(content() instanceof ColoringMain);
        ColoringView view = Pages.coloringView(activity);
        activity.findViewById(R.id.draw).performClick();
        // Turns on drawing, then taps 30 px left of centre, in the left area, with the red that
        // Pages.start selected.
        Pages.tap(view, view.getWidth() / 2f - 30, view.getHeight() / 2f);
        shadowOf(activity).clickMenuItem(R.id.save);
        idle();
        // Still one file: the save wrote over the picture rather than adding a new one.
        assertEquals(1, pictures[0].getParentFile().list().length);
        Bitmap saved = BitmapFactory.decodeFile(pictures[0].getPath());
        assertEquals(Color.RED, saved.getPixel(saved.getWidth() / 2 - 30, saved.getHeight() / 2));
        // The yellow from the earlier save survives in the right area.
        assertEquals(Color.YELLOW, saved.getPixel(saved.getWidth() / 2 + 30, saved.getHeight() / 2));
    }

    @Test
    public void deleteAsksFirstThenRemovesThePicture() throws Exception {
        openGallery(2);
        shadowOf(activity).clickMenuItem(R.id.delete);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation comes first; the file is still there until the positive button is
        // pressed.
        assertEquals(activity.getString(R.string.delete_text), shadowOf(dialog).getMessage());
        assertTrue(pictures[1].exists());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Only the shown, newest picture is removed, and the app goes back to the grid.
        assertFalse(pictures[1].exists());
        assertTrue(pictures[0].exists());
        assertTrue(content() instanceof PageFragment);
    }

    @Test
    public void wallpaperSetsTheShownPictureOnceAllowed() throws Exception {
        openGallery(2);
        WallpaperManager wallpapers = WallpaperManager.getInstance(activity);
        // Without the permission, the first click requests it with code 222 and sets no wallpaper.
        shadowOf(activity).clickMenuItem(R.id.wallpapers);
        assertNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals(222, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Feeds a granted result back, as the system would after the user allows it.
        activity.onRequestPermissionsResult(222, new String[]{SET_WALLPAPER}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Robolectric's MediaStore hands back a blank stand-in bitmap, so only its arrival shows.
        assertNotNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals(activity.getString(R.string.wallpapers_set), ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(SET_WALLPAPER);
        // With the permission now held, the click sets the wallpaper at once and toasts again,
        // which makes two toasts in all.
        shadowOf(activity).clickMenuItem(R.id.wallpapers);
        assertEquals(2, ShadowToast.shownToastCount());
    }
}
