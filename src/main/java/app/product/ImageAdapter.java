/*
 * Feeds a horizontal list of product pictures into a RecyclerView, loading each picture into its
 * cell with Glide and showing a play icon on entries that carry a YouTube link. The owner supplies
 * the list through setPictures and must notify the adapter itself. Taps on a cell pass through the
 * view holder to an ImageListener, which gets either the video link or the tapped view, together
 * with the item's position.
 */
package app.product;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.Glide;

import de.bitiba.R;
import de.belvevel.lib.api.model.pdp.detail.Picture;

import java.util.ArrayList;
import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    private Context context;
    /**
     * Starts as an empty list, so getItemCount is zero before any pictures arrive; setPictures
     * later swaps in the caller's list reference.
     */
    private List<Picture> pictures;
    private ImageListener listener;

    public ImageAdapter(Context context, ImageAdapter.ImageListener listener) {
        this.context = context;
        this.listener = listener;
        this.pictures = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        Picture picture = pictures.get(position);
        if(picture.getYoutubeLink() != null) {
            holder.playIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the layout, so every cell has
            // the same geometry with or without a video.
            holder.playIcon.setVisibility(View.INVISIBLE);
        }

        // Each loaded file is kept in Glide's disk cache; img_placeholder shows while loading and
        // product_placeholder replaces the image if the load fails.
        RequestOptions options = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .error(R.drawable.product_placeholder)
                .placeholder(R.drawable.img_placeholder);

        // The configured cell size in pixels goes to getBestImageFor, which picks the image source
        // loaded for this picture.
        int imageSize = context.getResources().getDimensionPixelSize(R.dimen.pdp_image_width_height);
        Glide.with(context).applyDefaultRequestOptions(options).load(picture.getBestImageFor(imageSize)).into(holder.imageView);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pdp_image_layout, parent, false);
        return new ImageViewHolder(v);
    }

    public void setPictures(List<Picture> pictures) {
        // Nothing is notified here; ProductDetailView.setImages calls notifyDataSetChanged right
        // after this.
        this.pictures = pictures;
    }

    @Override
    public int getItemCount() {
        return pictures.size();
    }

    /**
     * An inner class, so the click handler can read the adapter's current pictures list and
     * listener.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView imageView;
        public ImageView playIcon;

        public ImageViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            playIcon = (ImageView) itemView.findViewById(R.id.im_play_video);
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Same test as in onBindViewHolder: a picture with a YouTube link goes to onVideoClick
            // with that link, any other goes to onImageClick with the clicked ImageView.
            Picture picture = pictures.get(getLayoutPosition());
            if(picture.getYoutubeLink() != null) {
                listener.onVideoClick(picture.getYoutubeLink(), getLayoutPosition());
            } else {
                listener.onImageClick(v, getLayoutPosition());
            }
        }
    }

    public interface ImageListener {
        void onImageClick(View view, int position);
        void onVideoClick(String videoId, int position);
    }
}
