/*
 * Holds one price with currency, type, unit and several Double amounts, any of which may be null
 * since nothing here sets them. Product.getLowestArticlePrice compares value, individualValue,
 * reducedValue, nonReducedValue and valueSet, skipping nulls.
 */
package de.belvevel.lib.api.model.pdp.detail;

public class Price {
    private String currency;
    private Double individualValue;
    private Double nonReducedValue;
    private Double reducedValue;
    private String type;
    private Unit unit;
    private Double value;
    private Double valueSet;

    public String getCurrency() {
        return currency;
    }

    public Double getIndividualValue() {
        return individualValue;
    }

    public Double getNonReducedValue() {
        return nonReducedValue;
    }

    public Double getReducedValue() {
        return reducedValue;
    }

    public String getType() {
        return type;
    }

    public Unit getUnit() {
        return unit;
    }

    public Double getValue() {
        return value;
    }

    public Double getValueSet() {
        return valueSet;
    }
}
