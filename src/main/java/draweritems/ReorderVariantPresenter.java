package draweritems;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import de.bitiba.R;
import drawertext.ArticleItem;

/**
 * A section title of the side menu ("Shopping", "Services", ...), by default with a divider
 * above it. Not tappable.
 */
public class ReorderVariantPresenter extends AbstractDrawerItem<ReorderVariantPresenter> {

    private ArticleItem title;
    private boolean divider = true;

    public ReorderVariantPresenter() {
        withSelectable(false);
    }

    public ReorderVariantPresenter withTitle(@StringRes int titleRes) {
        this.title = new ArticleItem(titleRes);
        return this;
    }

    public ReorderVariantPresenter withDivider(boolean divider) {
        this.divider = divider;
        return this;
    }

    public ArticleItem getTitle() {
        return title;
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        LinearLayout section = new LinearLayout(context);
        section.setOrientation(LinearLayout.VERTICAL);
        section.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        if (divider) {
            section.addView(createDivider(context));
        }
        TextView titleView = new TextView(context);
        if (title != null) {
            title.applyTo(titleView);
        }
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.app_grey_dark));
        titleView.setPadding(dp(context, 16), dp(context, 16), dp(context, 16), dp(context, 8));
        section.addView(titleView);
        return section;
    }
}
