/*
 * Robolectric tests of the main screen. Each test starts the app on PNG pages made in the cache
 * folder. They check that the grid lists and loads them, that the "more" button is hidden once the
 * premium preference is set, that pull-to-refresh reorders the same pages, and that "more" opens a
 * second grid fed from Resource_Utils.pr_links.
 */
package rs.app.wizardcoloringbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import rs.app.wizardcoloringbook.fragment.MoreImageFragment;
import rs.app.wizardcoloringbook.util.Resource_Utils;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

    @Test
    public void startShowsThePagesAndHidesMoreForPremium() throws Exception {
        List<String> links = Pages.links(dir, "start", 3);
        try (ActivityController<MainActivity> controller = Pages.start(links)) {
            MainActivity activity = controller.get();
            assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
            RecyclerView grid = activity.findViewById(R.id.recyclerView2);
            assertEquals(3, grid.getAdapter().getItemCount());
            // Picasso decodes on its own threads, so the test waits until the third cell has a
            // drawable.
            Pages.waitFor(() -> grid.getChildCount() == 3 && ((ImageView) grid.getChildAt(2)).getDrawable() != null);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.more).getVisibility());
        }
        // commit writes synchronously, so the next start already reads premium = 1 and hides
        // "more".
        RuntimeEnvironment.getApplication().getSharedPreferences("YOUR_PREF_NAME", Context.MODE_PRIVATE)
                .edit().putInt("premium", 1).commit();
        try (ActivityController<MainActivity> controller = Pages.start(links)) {
            assertEquals(View.GONE, controller.get().findViewById(R.id.more).getVisibility());
        }
    }

    @Test
    public void pullToRefreshReordersTheGrid() throws Exception {
        try (ActivityController<MainActivity> controller = Pages.start(Pages.links(dir, "pull", 8))) {
            // A copy, because the refresh replaces the static list.
            List<String> before = new ArrayList<>(MainActivity.links);
            RecyclerView grid = controller.get().findViewById(R.id.recyclerView2);
            RecyclerView.Adapter<?> adapter = grid.getAdapter();
            // The pull itself ends in an animation that Robolectric does not run: hand the
            // refresh to the listener that the fragment set, as the layout does.
            SwipeRefreshLayout swipe = controller.get().findViewById(R.id.swipeToRefresh);
            // Reflection reaches the listener that the fragment registered; getDeclaredField
            // throws if the library has no field of that name.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
            // After a refresh the spinner is off and the grid has a fresh adapter.
            assertFalse(swipe.isRefreshing());
            assertNotSame(adapter, grid.getAdapter());
            assertNotEquals(before, MainActivity.links);
            List<String> after = new ArrayList<>(MainActivity.links);
            Collections.sort(before);
            Collections.sort(after);
            // The order differs, but the sorted lists match, so the refresh only reorders: it adds
            // and drops no pages.
            assertEquals(before, after);
        }
    }

    @Test
    public void moreShowsTheSecondList() throws Exception {
        // pr_links is static, so it is cleared to keep entries from other runs out of the count.
        Resource_Utils.pr_links.clear();
        Resource_Utils.pr_links.addAll(Pages.links(dir, "more", 2));
        try (ActivityController<MainActivity> controller = Pages.start(Pages.links(dir, "main", 1))) {
            controller.get().findViewById(R.id.more).performClick();
            // Runs the transaction that shows MoreImageFragment.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(controller.get().getSupportFragmentManager().findFragmentById(R.id.content) instanceof MoreImageFragment);
            RecyclerView grid = controller.get().findViewById(R.id.recyclerView);
            assertEquals(2, grid.getAdapter().getItemCount());
            // Waits for Picasso to load the second cell.
            Pages.waitFor(() -> grid.getChildCount() == 2 && ((ImageView) grid.getChildAt(1)).getDrawable() != null);
        }
    }
}
