/*
 * RecyclerView adapter that draws one row per star rating. Each row shows the star count and a
 * progress bar filled from a rating-to-percentage map, shaped like the one
 * ReviewTabPresenter.buildRatingHistogram builds.
 */
package app.pdp.review;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;

import de.bitiba.R;

import java.util.LinkedHashMap;

public class ReviewSummaryAdapter extends RecyclerView.Adapter<ReviewSummaryAdapter.SummaryViewHolder> {
    private LinkedHashMap<Integer, Integer> summary;

    public ReviewSummaryAdapter(LinkedHashMap<Integer, Integer> summary) {
        this.summary = summary;
    }

    @Override
    public void onBindViewHolder(SummaryViewHolder holder, int position) {
        // Each row reads the key position + 1, so row 0 shows one star and row 4 shows five. Map
        // order does not matter because values are looked up by key.
        holder.ratingBar.setRating(position+1);
        // A missing star key shows an empty bar instead of failing when null is unboxed.
        if (summary.get(position + 1) != null)
            holder.progressBar.setProgress(summary.get(position + 1));
        else
            holder.progressBar.setProgress(0);
    }

    @Override
    public SummaryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_customer_review_summary, parent, false);
        return new SummaryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // Row count follows the map size: the presenter's map has five entries or none, and an
        // empty map gives zero rows.
        return summary.size();
    }

    static class SummaryViewHolder extends RecyclerView.ViewHolder {
        private RatingBar ratingBar;
        private ProgressBar progressBar;
        public SummaryViewHolder(View itemView) {
            super(itemView);
            ratingBar = itemView.findViewById(R.id.rb_customer_rating_item);
            progressBar = itemView.findViewById(R.id.pb_customer_rating_item);
        }
    }
}
