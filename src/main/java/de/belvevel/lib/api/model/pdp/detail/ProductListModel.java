/*
 * Splits a batch product response into products that loaded and errors that carry only the failed
 * shop identifier.
 */
package de.belvevel.lib.api.model.pdp.detail;

import java.util.List;

public class ProductListModel {
    private List<Product> success_list;
    private List<ProductRequestError> failure_list;

    public List<ProductRequestError> getFailureList() {
        return failure_list;
    }

    public List<Product> getSuccessList(){
        return success_list;
    }
}
