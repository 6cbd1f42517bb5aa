/*
 * Shows background images from a list of URI strings and marks the row at the EditorActivity's
 * backgroundIndex. A tap stores the tapped position as backgroundIndex, asks the activity to load
 * the preview for it, and rebinds every row so the marker moves.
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
 * Lists background image URIs. The context must be an EditorActivity, which holds the selection in
 * backgroundIndex and renders the preview.
 */
public class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context context;
    /**
     * May be null; getItemCount then reports 0 and no row is bound.
     */
    ArrayList<String> frames;

    public FrameAdapter(Context context, ArrayList<String> frames){
        this.context = context;
        this.frames = frames;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FrameViewHolder frameViewHolder = (FrameViewHolder) holder;

        // Both branches set visibility, so a recycled row never keeps the marker from its earlier
        // position.
        if(((EditorActivity)context).backgroundIndex == position){
            frameViewHolder.selectedIndicator.setVisibility(View.VISIBLE);
        }else{
            frameViewHolder.selectedIndicator.setVisibility(View.GONE);
        }

        // Only the first item is switched to CENTER_CROP; a reused holder gets the layout's FIT_XY
        // back.
        if (position == 0) {
            frameViewHolder.frameImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            frameViewHolder.frameImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }
            // Each string is parsed as a Uri; the framegrid placeholder shows while the image
            // loads.
            Glide.with(context)
                    .load(Uri.parse(frames.get(position))) .apply(new RequestOptions().placeholder(R.drawable.framegrid)) .into(frameViewHolder.frameImage);

        // The tag hands the holder to onClick, which reads its live adapter position.
        frameViewHolder.container.setTag(frameViewHolder);
        frameViewHolder.container.setOnClickListener(this);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // custom_row_frame must contain imSelected, ivframe and a LinearLayout with the id
        // framelayout; FrameSelectAdapter inflates the same layout.
        View v = LayoutInflater.from(context).inflate(R.layout.custom_row_frame,parent,false);
        FrameViewHolder framesViewHolder = new FrameViewHolder(v);

        framesViewHolder.selectedIndicator = v.findViewById(R.id.imSelected);
        framesViewHolder.frameImage = v.findViewById(R.id.ivframe);
        framesViewHolder.container = v.findViewById(R.id.framelayout);

        return framesViewHolder;
    }

    @Override
    public int getItemCount() {
        return frames != null ? frames.size() : 0;
    }

    public static  class FrameViewHolder extends RecyclerView.ViewHolder{
        public ImageView selectedIndicator;
        public ImageView frameImage;
        public LinearLayout container;

        public FrameViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public void onClick(View v) {
        // backgroundIndex is set before loadPreviewAt is called, and the rebind that follows reads
        // that index to place the marker.
        FrameViewHolder holder = (FrameViewHolder) v.getTag();
        ((EditorActivity)context).backgroundIndex = holder.getAdapterPosition();
        ((EditorActivity)context).loadPreviewAt(holder.getAdapterPosition());
        // Rebinds all rows, since neither the old nor the new marked row is tracked on its own.
        notifyDataSetChanged();
    }
}
