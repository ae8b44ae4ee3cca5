/*
 * RecyclerView adapter that shows one customer review per row: name, date, star rating, title and
 * text. Each holder looks its views up once when created. onBindViewHolder then fills every one of
 * them from the review at that position, so a recycled row never keeps content from another
 * review.
 */
package app.pdp.review;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.bitiba.R;
import de.belvevel.lib.api.model.pdp.review.CustomerReviewModel;

import java.util.List;

public class ReviewsAdapter extends RecyclerView.Adapter<ReviewsAdapter.ReviewViewHolder> {
    /**
     * The caller's list is kept by reference; changes to it appear only after the adapter is
     * notified, as usual for RecyclerView.
     */
    private List<CustomerReviewModel> reviews;
    private Context context;

    public ReviewsAdapter(List<CustomerReviewModel> reviews, Context context) {
        this.reviews = reviews;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(ReviewViewHolder holder, int position) {
        // A null name shows the localized pdp_review_tab_no_name string; an empty name is shown as
        // it is.
        holder.name.setText(reviews.get(position).getName() == null ? context.getResources().getString(R.string.pdp_review_tab_no_name) : reviews.get(position).getName());
        // Shown exactly as stored on the model; ReviewTabPresenter.showReviews is where dates are
        // reformatted into the website locale.
        holder.date.setText(reviews.get(position).getDate());
        holder.ratingBar.setRating(reviews.get(position).getRating());
        holder.title.setText(reviews.get(position).getTitle());
        holder.text.setText(reviews.get(position).getText());
    }

    @Override
    public ReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_customer_review_item, parent, false);
        return new ReviewViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }

    static class ReviewViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView date;
        RatingBar ratingBar;
        TextView title;
        TextView text;

        public ReviewViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_customer_name);
            date = itemView.findViewById(R.id.tv_review_date);
            ratingBar = itemView.findViewById(R.id.rb_customer_rating);
            title = itemView.findViewById(R.id.tv_review_title);
            text = itemView.findViewById(R.id.tv_review_text);
        }
    }

}
