/*
 * Works like ProductListModel, but each success entry is a full ProductDetailModel with feedback,
 * voucher and comparison data, and each failure is a ProductDetailRequestError.
 */
package de.belvevel.lib.api.model.pdp.detail;

import java.util.List;

public class ProductListWithFeedbackModel {
    private List<ProductDetailModel> success_list;
    private List<ProductDetailRequestError> failure_list;

    public List<ProductDetailRequestError> getFailureList() {
        return failure_list;
    }

    public List<ProductDetailModel> getSuccessList(){
        return success_list;
    }
}
