/*
 * Inflates a RecyclerView as the fragment's whole view and lays it out as a vertical staggered
 * grid. Its column count comes from Utils.calculateNumberOfColumns with 2, and a PageAdapter over
 * Resource_Utils.pr_links fills it, so tapping an item opens that page for colouring.
 */
package rs.app.wizardcoloringbook.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import rs.app.wizardcoloringbook.R;
import rs.app.wizardcoloringbook.adapter.PageAdapter;
import rs.app.wizardcoloringbook.util.Resource_Utils;
import rs.app.wizardcoloringbook.util.Utils;

/** The "more" button's screen: the grid over the second list of pages. */
public class MoreImageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root must itself be a RecyclerView, or this cast fails.
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_more, container, false);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(Utils.calculateNumberOfColumns(2, getActivity()), RecyclerView.VERTICAL));
        recyclerView.setAdapter(new PageAdapter(getActivity(), Resource_Utils.pr_links));
        return recyclerView;
    }
}
