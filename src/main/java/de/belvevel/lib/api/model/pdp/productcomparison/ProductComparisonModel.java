/*
 * Holds ids of comparable products; the list starts null and has no setter.
 */
package de.belvevel.lib.api.model.pdp.productcomparison;

import java.util.List;

public class ProductComparisonModel {

    private List<Integer> comparableProductIds = null;

    public List<Integer> getComparableProductIds() {
        return comparableProductIds;
    }
    
}
