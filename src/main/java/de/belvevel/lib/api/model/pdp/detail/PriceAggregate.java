/*
 * Holds a minimum price and its currency; both may be null.
 */
package de.belvevel.lib.api.model.pdp.detail;

public class PriceAggregate {
    private Double min;
    private String currency;

    public String getCurrency() {
        return currency;
    }

    public Double getMin() {
        return min;
    }
}
