/*
 * Shows bokeh choices from a list of URI strings and marks the row at the EditorActivity's
 * bokehIndex. A tap stores the position as bokehIndex, passes it to applyBokehAt, and rebinds
 * every row so the marker follows. Rows use the same custom_row_frame layout as FrameAdapter,
 * without its scale-type switch.
 */
package ph.talrolor.blurbgdpmaker;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

/**
 * Lists image URIs for the bokeh choices. The context must be an EditorActivity, which holds the
 * selection in bokehIndex.
 */
public class FrameSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context context;
    /**
     * Must not be null, because getItemCount calls size() on it directly.
     */
    ArrayList<String> frames;

    public FrameSelectAdapter(Context context, ArrayList<String> frames){
        this.context = context;
        this.frames = frames;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FrameSelectViewHolder frameViewHolder = (FrameSelectViewHolder) holder;
        // Visibility is set on both branches, so a recycled row cannot keep an old marker.
        if(((EditorActivity)context).bokehIndex == position){
            frameViewHolder.selectedIndicator.setVisibility(View.VISIBLE);
        }else{
            frameViewHolder.selectedIndicator.setVisibility(View.GONE);
        }

        // Loads the parsed Uri, with the framegrid placeholder shown until the image arrives.
        Glide.with(context)
                .load(Uri.parse(frames.get(position)))
                .apply(new RequestOptions().placeholder(R.drawable.framegrid))
                .into(frameViewHolder.frameImage);
        // The holder is stored on the container's tag so that the shared onClick can read its live
        // position.
        frameViewHolder.container.setTag(frameViewHolder);
        frameViewHolder.container.setOnClickListener(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.custom_row_frame,parent,false);
        FrameSelectViewHolder framesViewHolder = new FrameSelectViewHolder(v);
        framesViewHolder.selectedIndicator = v.findViewById(R.id.imSelected);
        framesViewHolder.frameImage = v.findViewById(R.id.ivframe);
        framesViewHolder.container = v.findViewById(R.id.framelayout);
        return framesViewHolder;
    }

    @Override
    public int getItemCount() {
        return frames.size();
    }

    public static class FrameSelectViewHolder extends RecyclerView.ViewHolder {

        public ImageView selectedIndicator;
        public ImageView frameImage;
        public LinearLayout container;

        public FrameSelectViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onClick(View v) {
        // Uses getAdapterPosition rather than the bound position, so a row that moved after
        // binding still reports its current index.
        FrameSelectViewHolder holder = (FrameSelectViewHolder) v.getTag();
        ((EditorActivity)context).bokehIndex = holder.getAdapterPosition();
        ((EditorActivity)context).applyBokehAt(holder.getAdapterPosition());
        // Rebinding every row makes onBindViewHolder redraw the marker at the new bokehIndex.
        notifyDataSetChanged();
    }
}
