/*
 * Names a failed product in ProductListModel's failure list by its shop identifier.
 */
package de.belvevel.lib.api.model.pdp.detail;

public class ProductRequestError {
    private String shopIdentifier;

    public String getShopIdentifier() {
        return shopIdentifier;
    }
}
