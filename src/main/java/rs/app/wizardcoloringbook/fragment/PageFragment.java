/*
 * Shows the shared list of picture links in a shuffled staggered grid and shuffles it again on
 * pull-to-refresh. shuffle reorders MainActivity.links in place with a time-seeded Random and
 * installs a new PageAdapter over it, so other code reading that list sees the new order too.
 * onCreateView builds the grid, hides the "more" button when the stored premium value is nonzero
 * and opens MoreImageFragment when that button is tapped.
 */
package rs.app.wizardcoloringbook.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.Collections;
import java.util.Random;

import rs.app.wizardcoloringbook.MainActivity;
import rs.app.wizardcoloringbook.R;
import rs.app.wizardcoloringbook.adapter.PageAdapter;
import rs.app.wizardcoloringbook.util.Resource_Utils;
import rs.app.wizardcoloringbook.util.Utils;

public class PageFragment extends Fragment {

    private RecyclerView recyclerView;
    private FragmentActivity myContext;
    private Button more;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * When the shared list is unset, it falls back to Resource_Utils.links, and the shuffle then
     * reorders that same list object.
     */
    private void shuffle() {


        if(MainActivity.links==null){
            MainActivity.links = Resource_Utils.links;
        }
        
        // Seeding with the current time gives a different order on each call.
        long seed = System.currentTimeMillis();
        Collections.shuffle(MainActivity.links, new Random(seed));
        
        // A new adapter on each call makes the grid redraw in the new order.
        PageAdapter adapter = new PageAdapter(getActivity(), MainActivity.links );
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onAttach(@NonNull Context activity) {
        myContext = (FragmentActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        more= rootView.findViewById(R.id.more);
        mSwipeRefreshLayout =  rootView.findViewById(R.id.swipeToRefresh);
        recyclerView = rootView.findViewById(R.id.recyclerView2);
        // The number of columns comes from Utils.calculateNumberOfColumns, given 2 and the
        // activity.
        StaggeredGridLayoutManager mStaggeredLayoutManager = new StaggeredGridLayoutManager(Utils.calculateNumberOfColumns(2, myContext), RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(mStaggeredLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        int premium;

        // premium is read as an int that defaults to 0, so when no value is stored the "more"
        // button stays visible.
        SharedPreferences sharedPref = myContext.getSharedPreferences("YOUR_PREF_NAME", Context.MODE_PRIVATE);

        premium = sharedPref.getInt("premium",0);

        if(premium!=0){
            more.setVisibility(View.GONE);


        }

        // The grid is filled before the fade-in animation starts on it.
        shuffle();

        YoYo.with(Techniques.FadeIn)
                .duration(1500)
                .playOn(recyclerView);

        more.setOnClickListener(v -> {
            FragmentManager fm = myContext.getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content, new MoreImageFragment()).addToBackStack(null).commit();
        });

        mSwipeRefreshLayout.setOnRefreshListener(() -> {

            shuffle();
            // The spinner is stopped right away because shuffle finishes synchronously.
            mSwipeRefreshLayout.setRefreshing(false);

        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The title is reset on each resume, for example after coming back from MoreImageFragment.
        AppCompatActivity baseActivity = (AppCompatActivity) getActivity();
        ActionBar ab = baseActivity.getSupportActionBar();
        ab.setTitle(getResources().getString(R.string.app_name));
    }
}
