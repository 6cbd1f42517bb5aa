/*
 * Binds a list of FilterItem entries to rows that show a thumbnail and a name, and marks the row
 * whose position equals the EditorActivity's filterIndex. A tap stores the new index, asks the
 * activity to apply that filter, and rebinds every row so the marker moves.
 */
package ph.talrolor.blurbgdpmaker;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import filters.FilterItem;

import java.util.ArrayList;

/**
 * Filter list. The context must be an EditorActivity, which holds the selection in
 * filterIndex and applies the effect.
 */
public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private Context context;
    /**
     * Read at bind time, so changes to the list show only after a notify call.
     */
    ArrayList<FilterItem> filters;

    public FilterAdapter(Context context,ArrayList<FilterItem> filters){
        this.context = context;
        this.filters = filters;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // getImagePath is parsed as a Uri for Glide; the framegrid placeholder shows while the
        // image loads.
        Uri imagePath = Uri.parse(filters.get(position).getImagePath());
        FilterViewHolder framesViewHolder = (FilterViewHolder) holder;
        Glide.with(context)
                .load(imagePath) .apply(new RequestOptions().placeholder(R.drawable.framegrid)) .into(framesViewHolder.frameImage);

        framesViewHolder.label.setText(filters.get(position).getName());

        // The holder is stored as the container's tag so that the shared onClick can get it back
        // from the clicked view.
        framesViewHolder.container.setTag(framesViewHolder);
        // A single listener, the adapter itself, serves every row.
        framesViewHolder.container.setOnClickListener(this);

        // Only the row at filterIndex shows the indicator; every other row, recycled ones
        // included, has it hidden.
        int index = ((EditorActivity)context).filterIndex;
        framesViewHolder.selectedIndicator.setVisibility(index == position ? View.VISIBLE : View.GONE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The filter_row layout must provide imSelected, txtFilter, ivframe and a LinearLayout
        // with the id framelayout; these views are looked up once here rather than on each bind.
        View filterView = LayoutInflater.from(context).inflate(R.layout.filter_row,parent,false);
        FilterViewHolder framesViewHolder = new FilterViewHolder(filterView);
        framesViewHolder.selectedIndicator = filterView.findViewById(R.id.imSelected);
        framesViewHolder.label = filterView.findViewById(R.id.txtFilter);
        framesViewHolder.frameImage = filterView.findViewById(R.id.ivframe);
        framesViewHolder.container = filterView.findViewById(R.id.framelayout);
        return framesViewHolder;
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        public ImageView selectedIndicator;
        public TextView label;
        public ImageView frameImage;
        public LinearLayout container;

        public FilterViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition gives the row's live index, which stays correct even if the row moved
        // after it was bound.
        FilterViewHolder holder = (FilterViewHolder) v.getTag();
        ((EditorActivity)context).filterIndex = holder.getAdapterPosition();
        ((EditorActivity)context).applyEffect(holder.getAdapterPosition());
        // Rebinds every row so the indicator follows the new filterIndex.
        notifyDataSetChanged();
    }
}
