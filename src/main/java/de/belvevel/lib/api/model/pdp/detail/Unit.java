package de.belvevel.lib.api.model.pdp.detail;

import java.io.Serializable;

/**
 * The unit a base price is given for, e.g. a price per kg.
 */
public class Unit implements Serializable {
    private String name;
    private Double unitPrice;

    public String getName() {
        return name;
    }

    public Double getUnitPrice() {
        return unitPrice;
    }
}
