/*
 * Starts a barcode scan through ZXing's IntentIntegrator and turns the scan result into a product
 * search. onScanRequested launches the scanner only when ScanChecks allows it. The hosting
 * activity then passes its activity result to handleScanResult, which opens the search results for
 * the scanned text and reports the search to Adobe Mobile Core.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;

import com.adobe.marketing.mobile.MobileCore;

import de.belvevel.lib.presentation.search.searchresult.CalvazoResultActivity;

import app.search.sort.SortParamsMapper;

import search.SearchTracker;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class BarcodeScanHandler {
    /**
     * Returns true only when ZXing recognises the result as a scan and it carries contents, so the
     * caller can fall through to other result handling on false.
     */
    public boolean handleScanResult(Activity activity, int requestCode, int resultCode, Intent data) {
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && result.getContents() != null) {
            SearchTracker.setSearchType(SearchTracker.SearchType.BARCODE.getLabel());
            CalvazoResultActivity.startWithQuery(activity, result.getContents(), SortParamsMapper.SortOption.SCORE.getValue());
            MobileCore.trackAction("app.search: performed",SearchTracker.getSearchParams());
            return true;
        }
        return false;
    }

    public void onScanRequested(Activity activity) {
        if(ScanChecks.canStartScan(activity)) {
            new IntentIntegrator(activity).initiateScan();
        }
    }
}
