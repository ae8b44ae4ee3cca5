/*
 * Builds a product comparison as a TableLayout in which each row starts with a heading cell and
 * then holds one cell per product, in list order. populate adds image, price, ratings and summary
 * rows in that order and places the table in the given horizontal scroll view. The product at
 * index 0 acts as the reference: its cells ignore taps. Tapping another product's image or ratings
 * cell opens that product's detail screen and reports its shop identifier to the listener.
 */
package product.comparison;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.bitiba.R;
import de.belvevel.lib.api.model.contextapi.ContextConfig;
import de.belvevel.lib.api.model.contextapi.CurrencyFormat;
import de.belvevel.lib.api.model.pdp.detail.Picture;
import de.belvevel.lib.api.model.pdp.detail.Product;
import de.belvevel.lib.api.model.pdp.detail.ProductDetailModel;
import de.belvevel.lib.presentation.pdp.ProductDetailActivity;

import java.util.List;

import app.media.UrlUtil;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

public class ProductComparisonTable {

  private final Context context;
  private ShopSelectionListener callback;
  private List<ProductDetailModel> products;
  /**
   * Shared by every row, this carries the one-pixel margins set in the constructor.
   */
  private TableLayout.LayoutParams rowParams = new TableLayout.LayoutParams();
  private ContextConfig contextConfig;
  private TableLayout table;

  public ProductComparisonTable(Context context, List<ProductDetailModel> products,
      ContextConfig contextConfig, ShopSelectionListener callback) {
    this.context = context;
    this.products = products;
    this.contextConfig = contextConfig;
    this.callback = callback;
    table = new TableLayout(context);
    rowParams.setMargins(1, 1, 1, 1);
    table.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
        TableLayout.LayoutParams.MATCH_PARENT, 1f));
    // Stretching all columns lets the product cells share any width left beyond their content.
    table.setStretchAllColumns(true);
    table.setBackgroundColor(context.getResources().getColor(R.color.white));
  }

  /**
   * Inflates a fresh cell layout and returns its text view. Html.fromHtml strips markup so only
   * plain text shows, and a null title leaves the layout's default text. Callers add
   * getRootView(), which for this unattached view is the inflated layout root rather than the
   * TextView alone.
   */
  private TextView createTitleCell(String title) {
    View rootView = LayoutInflater.from(context).inflate(R.layout.view_product_comparison_cell, null);
    TextView info = rootView.findViewById(R.id.product_info_cell);
    if (title != null) {
      info.setText(Html.fromHtml(title).toString());
    }
    return info;
  }

  /**
   * Starts the detail screen with the shop identifier, the raw path, the absolute URL and that
   * URL's first path segment, then notifies the listener with the identifier as a string.
   */
  private void openProductPage(Product product) {
    String url = UrlUtil.Companion.toAbsoluteUrl(product.getPath());
    ProductDetailActivity
        .start(context, product.getShopIdentifier(), product.getPath(), url, UrlUtil.Companion.getFirstPathSegment(url));
    callback.onShopSelected(String.valueOf(product.getShopIdentifier()));
  }

  public void addImageRow(String rowTitle, final List<ProductDetailModel> products) {
    TableRow tableRow = new TableRow(context);
    tableRow.setBackgroundColor(context.getResources().getColor(R.color.search_background));
    tableRow.setLayoutParams(rowParams);
    // With an empty list no cells are added, but an empty row is still appended. The heading cell
    // is added only on the first pass, so it appears once, before product 0.
    for (int i = 0; i < products.size(); i++) {
      if (i == 0) {
        TextView titleTextView = this.createTitleCell(rowTitle);
        titleTextView.setBackgroundColor(context.getResources().getColor(R.color.search_background));
        tableRow.addView(titleTextView.getRootView(), new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
            TableRow.LayoutParams.MATCH_PARENT));
      }
      View rootView = LayoutInflater.from(context).inflate(R.layout.view_product_comparison_image_cell, null);
      ImageView productImage = rootView.findViewById(R.id.product_image);
      TextView title = rootView.findViewById(R.id.product_title);
      RequestOptions options = new RequestOptions();
      options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
      options.placeholder(R.drawable.product_placeholder);
      // Loads the first picture's full-size URL, so every product needs at least one picture. The
      // placeholder shows until loading finishes.
      Glide.with(context)
          .applyDefaultRequestOptions(options)
          .load(
              ((Picture) products.get(i)
                  .getProduct()
                  .getPictures()
                  .get(0))
                  .getFull())
          .into(productImage);
      title.setText(Html.fromHtml(products.get(i)
          .getProduct()
          .getTitle())
          .toString());
      // Titles of products after the reference get the primary medium colour.
      if (i > 0) {
        title.setTextColor(context.getResources()
            .getColor(R.color.app_primary_medium));
      }
      // The index is copied into a final local so the anonymous listener can use it. Taps on index
      // 0 are ignored.
      final int finalI = i;
      rootView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (finalI > 0) {
            openProductPage(products.get(finalI)
                .getProduct());
          }

        }
      });
      // This overrides the initial search background, so only a row with no products keeps it.
      tableRow.setBackgroundColor(context.getResources().getColor(R.color.white));
      tableRow.addView(rootView, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
          TableRow.LayoutParams.MATCH_PARENT));
    }
    table.addView(tableRow);
  }

  public void addRatingsRow(String rowTitle, final List<ProductDetailModel> products) {
    TableRow tableRow = new TableRow(context);
    tableRow.setBackgroundColor(context.getResources().getColor(R.color.search_background));
    tableRow.setLayoutParams(rowParams);
    for (int i = 0; i < products.size(); i++) {
      View rootView = LayoutInflater.from(context).inflate(R.layout.view_product_comparison_ratings_cell, null);
      if (i == 0) {
        TextView titleTextView = this.createTitleCell(rowTitle);
        titleTextView.setBackgroundColor(context.getResources().getColor(R.color.search_background));
        tableRow.addView(titleTextView.getRootView(), new TableRow.LayoutParams(1,
            TableRow.LayoutParams.MATCH_PARENT));
      }
      RatingBar ratingBar = rootView.findViewById(R.id.rb_customer_rating);
      TextView totalRatingsTextView = rootView.findViewById(R.id.tv_total_rating);
      // The product's average rating becomes the star value of the RatingBar.
      ratingBar.setRating(products.get(i)
          .getFeedbackAggregate()
          .getAverageRating());
      final int finalI = i;
      rootView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (finalI > 0) {
            openProductPage(products.get(finalI)
                .getProduct());
          }

        }
      });
      // The review total both picks the plural form and fills the format argument. In English, a
      // total of 1 selects the singular form and 12 selects the plural form, with 12 inserted.
      totalRatingsTextView.setText(String.format(context.getResources()
          .getQuantityString(R.plurals.product_comparison_ratings_text, products.get(i)
              .getFeedbackAggregate()
              .getNumberOfReviews()
              .getTotal()
              .intValue()), products.get(i)
          .getFeedbackAggregate()
          .getNumberOfReviews()
          .getTotal()));
      tableRow.setBackgroundColor(context.getResources()
          .getColor(R.color.white));
      tableRow.addView(rootView, new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
          TableRow.LayoutParams.MATCH_PARENT));
    }
    table.addView(tableRow);
  }

  public void addSummaryRow(String rowTitle, List<ProductDetailModel> products) {
    TableRow tableRow = new TableRow(context);
    tableRow.setLayoutParams(rowParams);
    for (int i = 0; i < products.size(); i++) {
      if (i == 0) {
        TextView titleTextView = this.createTitleCell(rowTitle);
        titleTextView.setBackgroundColor(context.getResources().getColor(R.color.search_background));
        tableRow.addView(titleTextView.getRootView(), new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,
            TableRow.LayoutParams.MATCH_PARENT));
      }
      // Each product summary goes into a title cell with a requested width of 180 pixels.
      tableRow.addView(createTitleCell(products.get(i).getProduct().getSummary()).getRootView(),
          new TableRow.LayoutParams(180, TableRow.LayoutParams.MATCH_PARENT));
    }
    table.addView(tableRow);
  }

  public void addPriceRow(String rowTitle, List<ProductDetailModel> products) {
    TableRow tableRow = new TableRow(context);
    tableRow.setLayoutParams(rowParams);
    CurrencyFormat currencyFormat = contextConfig.getCurrency();
    // A null title adds nothing, not even an empty row.
    if (rowTitle != null) {
      for (int i = 0; i < products.size(); i++) {
        if (i == 0) {
          TextView titleTextView = this.createTitleCell(rowTitle);
          titleTextView.setBackgroundColor(context.getResources().getColor(R.color.search_background));
          tableRow.addView(titleTextView.getRootView());
        }
        // Prices are filled in only when the title matches the price-from string plus " price",
        // ignoring case. populate passes the upper-cased form of exactly that, so it matches
        // there. Any other title yields a row holding only the heading cell.
        if (rowTitle
            .equalsIgnoreCase(context.getResources().getString(R.string.variant_price_from) + " " + "price")) {
          // The lowest article price is converted to its string form before the currency format is
          // applied.
          String price = String.valueOf(products.get(i).getProduct().getLowestArticlePrice());
          tableRow.addView(createTitleCell(currencyFormat.format(price)).getRootView());
        }
      }
      table.addView(tableRow);
    }
  }

  /**
   * Each call appends four more rows to the same table. The scroll view is cleared first because a
   * HorizontalScrollView accepts only one child.
   */
  public void populate(HorizontalScrollView horizontalScrollview) {
    this.addImageRow(context.getResources().getString(R.string.product_comparison_product_row_title).toUpperCase(),
        products);
    this.addPriceRow(
        context.getResources().getString(R.string.variant_price_from).toUpperCase() + " " + "PRICE",
        products);
    this.addRatingsRow(context.getResources().getString(R.string.product_comparison_rating_row_title).toUpperCase(),
        products);
    this.addSummaryRow(context.getResources().getString(R.string.product_comparison_summary_row_title).toUpperCase(),
        products);
    horizontalScrollview.removeAllViews();
    horizontalScrollview.addView(this.getTable());
  }

  public TableLayout getTable() {
    return table;
  }

  public interface ShopSelectionListener {

    void onShopSelected(String shopId);
  }

}
