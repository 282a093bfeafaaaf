package rs.app.wizardcoloringbook;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Not a test: starts the app under Robolectric, the phone here, for a person to look at. Its name
 * matches none of Surefire's patterns, so it runs only when named: mvn -q test -Dtest=StartApp.
 * Through Pages.start it does the host's part that Robolectric leaves out (the manifest's
 * providers); it gives the grid pages made on this machine, as there is no network, and writes
 * target/screenshots/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        File dir = new File("target/screenshots");
        try (ActivityController<MainActivity> controller = Pages.start(Pages.links(new File("target/pages"), "page", 6))) {
            View root = controller.get().getWindow().getDecorView();
            RecyclerView grid = controller.get().findViewById(R.id.recyclerView2);
            Pages.waitFor(() -> grid.getChildCount() > 0 && ((ImageView) grid.getChildAt(0)).getDrawable() != null);
            Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(screen));
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(new File(dir, "main.png"))) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("main screen: " + new File(dir, "main.png").getAbsolutePath());
        }
    }
}
