/*
 * Builds the full-screen gallery in code. A horizontal RecyclerView that snaps page by page shows
 * the pictures from the static holder. A counter text on top is set from the clamped start
 * position and is updated each time scrolling comes to rest. The holder must be filled before
 * onCreateView runs, because the list is read there once and shared by the adapter and the
 * counter.
 */
package app.gallery;

import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import de.belvevel.lib.api.model.pdp.detail.Picture;

/**
 * Full-screen gallery of the product pictures, one per page, opened at the argument "POSITION"
 * with an "n/total" counter. The pictures come through {@link PictureHolder}, filled before show.
 */
public class PhotoPreviewFragment extends DialogFragment {

    /**
     * Hands the pictures to the gallery (they are not put into the arguments).
     */
    public static final class PictureHolder {
        /**
         * Static, so one list is shared by every gallery in the process and is not part of any
         * saved fragment state; the gallery shows whatever was set last.
         */
        private static ArrayList<Picture> pictures = new ArrayList<>();

        private PictureHolder() {
        }

        public static void setPictures(ArrayList<Picture> pictures) {
            // A null argument becomes an empty list, so getPictures never returns null.
            PictureHolder.pictures = pictures != null ? pictures : new ArrayList<>();
        }

        /**
         * Returns the held list itself, not a copy.
         */
        public static ArrayList<Picture> getPictures() {
            return pictures;
        }
    }

    public static PhotoPreviewFragment newInstance() {
        return new PhotoPreviewFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen black theme without a title bar, applied before the dialog is created.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final List<Picture> pictures = PictureHolder.getPictures();
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.BLACK);

        RecyclerView pager = new RecyclerView(inflater.getContext());
        LinearLayoutManager layoutManager = new LinearLayoutManager(inflater.getContext(), RecyclerView.HORIZONTAL, false);
        pager.setLayoutManager(layoutManager);
        pager.setAdapter(new PictureAdapter(pictures));
        final PagerSnapHelper snapHelper = new PagerSnapHelper();
        // The snap helper makes each fling settle on a single page, which is also how the counter
        // finds the current picture.
        snapHelper.attachToRecyclerView(pager);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        final TextView counter = new TextView(inflater.getContext());
        counter.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams counterParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // 16 dp turned into pixels: at a density of 2.0 the top margin is 32 px.
        int margin = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        counterParams.topMargin = margin;
        root.addView(counter, counterParams);

        int position = getArguments() != null ? getArguments().getInt("POSITION", 0) : 0;
        // Clamps the start page to the list: with 5 pictures, 7 becomes 4 and the counter reads
        // 5/5; -2 becomes 0.
        position = Math.max(0, Math.min(position, pictures.size() - 1));
        layoutManager.scrollToPosition(position);
        counter.setText((position + 1) + "/" + pictures.size());
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The snapped view is only known once scrolling has stopped, so the counter is not
                // updated mid-swipe.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    View current = snapHelper.findSnapView(layoutManager);
                    if (current != null) {
                        counter.setText((layoutManager.getPosition(current) + 1) + "/" + pictures.size());
                    }
                }
            }
        });
        return root;
    }

    private static class PictureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<Picture> pictures;

        PictureAdapter(List<Picture> pictures) {
            this.pictures = pictures;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView image = new ImageView(parent.getContext());
            image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return new RecyclerView.ViewHolder(image) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ImageView image = (ImageView) holder.itemView;
            // The screen width in pixels, e.g. 1080, is the size handed to getBestImageFor; Glide
            // then loads the result into the page.
            int size = image.getResources().getDisplayMetrics().widthPixels;
            Glide.with(image.getContext()).load(pictures.get(position).getBestImageFor(size)).into(image);
        }

        @Override
        public int getItemCount() {
            // The page count follows the shared list's current size.
            return pictures.size();
        }
    }
}
