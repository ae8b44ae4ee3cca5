/*
 * Hosts a SavedProductsFragment in the shared base container layout and supplies the
 * saved-products tracking data. The fragment is created only when the fragment manager has none in
 * the container. Activity results are passed on to the attached fragments, and leaving with back
 * reports RESULT_OK to the caller.
 */
package de.belvevel.lib.presentation.wishlist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import de.bitiba.R;
import app.core.PageTracker;
import app.ui.NavigationUtils;
import auth.session.SessionManager;
import app.injection3.BaseActivity;

import java.util.List;
import java.util.Map;

public class WishListActivity extends BaseActivity {

	private SavedProductsFragment wishListFragment;

	protected SessionManager savedProductsTracker;

	public static void start(Context context) {
		final Intent activity = new Intent(context, WishListActivity.class);
		context.startActivity(activity);
	}

	@Override
	protected Map<String, String> buildTrackingData(String screenName) {
		Map<String, String> pageParams = super.buildTrackingData(screenName);
		pageParams.put("app.page.section", "saved products");
		pageParams.put("app.page.pagetype", "saved products");
		PageTracker.putSubsections(pageParams, "/savedproducts/home");
		return pageParams;
	}

	@Override
	protected String getTrackingName() {
		// Gives no tracking name for logged-out users. savedProductsTracker is injected, so it
		// must be set before this runs.
		return savedProductsTracker.isLoggedIn() ? "app.saved_products" : null;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		final List<Fragment> fragments = getSupportFragmentManager().getFragments();
		for (Fragment fragment : fragments) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_OK);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Injection runs before super.onCreate so the injected fields are already set when the
		// base class does its own creation work.
		app.injection4.AndroidInjection.inject(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_container);

		wishListFragment = (SavedProductsFragment) getSupportFragmentManager().findFragmentById(R.id.container);
		// After recreation the manager has already restored the fragment, so a new one is added
		// only on a fresh start.
		if (wishListFragment == null) {
			wishListFragment = SavedProductsFragment.newInstance();
			NavigationUtils.addFragment(getSupportFragmentManager(), wishListFragment, R.id.container);
		}
	}

	@Override
	protected void handleBack() {
		goBack();
	}

	@Override
	protected void handleUp() {
		performUpNavigation();
	}
}
