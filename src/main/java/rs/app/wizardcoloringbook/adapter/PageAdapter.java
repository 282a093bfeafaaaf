/*
 * Binds a list of page addresses to a grid of images. Each item inflates the item layout, and
 * Picasso loads its address into the image. A tap puts a ColoringMain fragment carrying that
 * address into the activity's content area, on the back stack, so back returns to the grid. The
 * context must be a FragmentActivity, since the click casts it to one to reach the fragment
 * manager.
 */
package rs.app.wizardcoloringbook.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.List;

import rs.app.wizardcoloringbook.R;
import rs.app.wizardcoloringbook.fragment.ColoringMain;

/** The grid of pages: each item shows its page, and a tap opens it on the colouring screen. */
public class PageAdapter extends RecyclerView.Adapter<PageAdapter.ViewHolder> {
    private final Context context;
    /**
     * Kept as the reference passed in, so the item count and each binding read the caller's list
     * as it stands at that moment.
     */
    private final List<String> links;

    public PageAdapter(Context context, List<String> links) {
        this.context = context;
        this.links = links;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_page, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String link = links.get(position);
        Picasso.get().load(link).into(holder.image);
        // A new listener is set on every bind, so a recycled holder opens the page it now shows,
        // not the one it showed before.
        holder.image.setOnClickListener(v -> {
            // ColoringMain loads the page from its address, given under "params".
            Bundle arguments = new Bundle();
            arguments.putString("params", link);
            Fragment f = new ColoringMain();
            f.setArguments(arguments);
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, f).addToBackStack(null).commit();
        });
    }

    @Override
    public int getItemCount() {
        return links.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.pageImage);
        }
    }
}
