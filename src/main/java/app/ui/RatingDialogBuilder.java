/*
 * Builds a RatingDialog whose clicks and rating changes report to a RatingListener, while a plain
 * dismissal is reported as onMaybeLater. dismissAsLater starts true and is cleared by a rating
 * change or the negative button, so a dismissal after either of these reports nothing.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RatingBar;

import com.codemybrainsout.ratingdialog.RatingDialog;

import de.bitiba.R;

public class RatingDialogBuilder extends RatingDialog.Builder {

    private final Context context;
    private final RatingListener listener;
    public boolean dismissAsLater = true;

    public interface RatingListener {
        void onRated();
        void onMaybeLater();
        void onNoThanks();
    }

    public RatingDialogBuilder(Context context, RatingListener listener) {
        super(context);
        this.context = context;
        this.listener = listener;
    }

    @Override
    public RatingDialog build() {
        RatingDialog ratingDialog = new RatingDialog(context, this) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                // super.onClick runs first, so the library's own handling of the button comes
                // before onNoThanks.
                if (v.getId() == R.id.dialog_rating_button_negative) {
                    dismissAsLater = false;
                    listener.onNoThanks();
                }
            }

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Cleared before calling super, so a dismissal that follows the rating is not
                // reported as maybe later.
                dismissAsLater = false;
                super.onRatingChanged(ratingBar, rating, fromUser);
                listener.onRated();
            }
        };
        ratingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissAsLater) {
                    listener.onMaybeLater();
                }
            }
        });
        return ratingDialog;
    }
}
