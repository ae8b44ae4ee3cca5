/*
 * Opens a product detail screen. Callers pass product identifiers and a tracking origin as intent
 * extras, and the activity hosts one ProductDetailFragment that receives those extras unchanged as
 * its arguments. Activity results are forwarded to every attached fragment.
 */
package de.belvevel.lib.presentation.pdp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import de.bitiba.R;

import app.product.ProductDetailFragment;

import app.injection3.BaseActivity;

import app.ui.NavigationUtils;

/**
 * Thin container that hosts a {@link ProductDetailFragment} and hands it the intent extras as arguments.
 */
public class ProductDetailActivity extends BaseActivity {

    /**
     * Builds the launching intent with each value under its own extra key. Because onCreate hands
     * the whole extras bundle to the fragment, these keys are what the fragment reads. Null values
     * are stored as given.
     */
    public static void startWithOrigin(Context context, String productNumber, String productPath, String productUrl, String productGroupPath, String origin) {
        Intent i = new Intent(context, ProductDetailActivity.class);
        i.putExtra("SHOP_PRODUCT_NUMBER", productNumber);
        i.putExtra("SHOP_PRODUCT_PATH", productPath);
        i.putExtra("SHOP_PRODUCT_URL", productUrl);
        i.putExtra("SHOP_PRODUCT_GROUP_PATH", productGroupPath);
        i.putExtra("TRACKING_ORIGIN", origin);
        context.startActivity(i);
    }

    public static void start(Context context, String productNumber, String productPath, String productUrl, String productGroupPath) {
        // Same launch, with the tracking origin fixed to "normal".
        startWithOrigin(context, productNumber, productPath, productUrl, productGroupPath, "normal");
    }

    private ProductDetailFragment contentFragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every attached fragment gets the same request code, result code and data, so each
        // fragment has to recognise its own request codes.
        java.util.List<Fragment> frags = getSupportFragmentManager().getFragments();
        for (Fragment f : frags) {
            f.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_container);
        Bundle argumentsForFragment = this.getIntent().getExtras();
        // After recreation the fragment manager has already restored the fragment in the
        // container. A new one is added only when none is found, which keeps a second detail
        // fragment from being stacked on top.
        contentFragment = (ProductDetailFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (contentFragment == null) {
            contentFragment = ProductDetailFragment.newInstance();
            contentFragment.setArguments(argumentsForFragment);
            NavigationUtils.addFragment(getSupportFragmentManager(), contentFragment, R.id.container);
        }
    }

    @Override
    protected void handleBack() {
        goBack();
    }

    @Override
    protected void handleRefresh() {
        reload();
    }
}
