/*
 * Shows gallery thumbnails for a list of MediaItem entries and opens the tapped one in
 * PreviewActivity. The chosen item is handed over through the static MediaUtils.lastPath rather
 * than the intent, so PreviewActivity reads it from there. On SDK levels above 28 the item's
 * content Uri is used, on older levels its file path.
 */
package ph.talrolor.blurbgdpmaker;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import v5.MediaItem;

import java.util.ArrayList;

public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ImageViewHolder> {

    Context context;
    ArrayList<MediaItem> items;
    DisplayMetrics displayMetrics;

    public ImageGridAdapter(Context context, ArrayList<MediaItem> items, DisplayMetrics metrics){
        this.context = context;
        this.items = items;
        displayMetrics = metrics;
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        MediaItem item = items.get(position);
        // Above level 28 thumbnails load by content Uri, otherwise by file path; the same split
        // decides what goes into lastPath on a tap.
        if(Build.VERSION.SDK_INT > 28){
            Glide.with(context)
                    .load(item.getUri()) .apply(new RequestOptions().placeholder(R.drawable.framegrid)) .into(holder.getThumbnail());
        } else {
            Glide.with(context)
                    .load(item.getPath()) .apply(new RequestOptions().placeholder(R.drawable.framegrid)) .into(holder.getThumbnail());
        }


        // A new listener is set on every bind; it keeps the position from bind time and reads
        // items again when the click happens.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaItem item = items.get(position);
                // Written before the empty-path check, so lastPath changes even when only the
                // toast is shown.
                MediaUtils.lastPath = Build.VERSION.SDK_INT> 28 ? item.getUri().toString() : item.getPath();
                // The check reads getPath on every SDK level; an empty path shows a toast instead
                // of opening the preview.
                if(!item.getPath().equalsIgnoreCase("")) {
                    Intent intent = new Intent(context, PreviewActivity.class);
                    // The context must be a MainActivity, which is cast and finished once the
                    // preview starts; PreviewActivity's back action starts a new one.
                    context.startActivity(intent);

                    ((MainActivity)context).finish();
                    } else
                    Toast.makeText(context,"image not loaded",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view =  LayoutInflater.from(context).inflate(R.layout.custom_row_image, parent,false);
        return (new ImageViewHolder(view));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder{

        private ImageView thumbnail;

        public ImageViewHolder(View itemView){
            super(itemView);
            thumbnail = itemView.findViewById(R.id.ivPhotoThumb);
        }

        public ImageView getThumbnail() {
            return thumbnail;
        }
    }
}
