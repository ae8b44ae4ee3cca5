package app.core;

import android.app.Activity;
import android.content.Intent;

import com.adobe.marketing.mobile.MobileCore;

import de.belvevel.lib.presentation.search.searchresult.CalvazoResultActivity;

import app.search.sort.SearchSort;

import search.SearchTracker;

import w9.a_2;

public class BarcodeScanHandler {
    /**
     * Returns true only when the result has a non-null a(), after opening search results with it.
     * Otherwise the caller still has to handle this activity result.
     */
    public boolean handleScanResult(Activity activity, int requestCode, int resultCode, Intent data) {
        w9.b_2 result = a_2.g(requestCode, resultCode, data);
        if (result != null && result.a() != null) {
            SearchTracker.setSearchType(SearchTracker.SearchType.BARCODE.getLabel());
            CalvazoResultActivity.openWithQuery(activity, result.a(), SearchSort.SortOption.SCORE.getValue());
            MobileCore.o("app.search: performed",SearchTracker.getSearchParams());
            return true;
        }
        return false;
    }

    public void onScanRequested(Activity activity) {
        // Nothing starts when ScanChecks.canStartScan returns false.
        if(ScanChecks.canStartScan(activity)) {
            new a_2(activity).e();
        }
    }
}
