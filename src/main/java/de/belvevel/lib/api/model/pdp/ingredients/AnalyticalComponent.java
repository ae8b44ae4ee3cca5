/*
 * Describes one measured component by name, numeric amount and unit string; the amount reads 0
 * when never set.
 */
package de.belvevel.lib.api.model.pdp.ingredients;

public class AnalyticalComponent {

    private double amount;
    private String ingredientName;
    private String unit;

    public double getAmount() {
        return amount;
    }

    public String getIngredientName() {
        return ingredientName;
    }

    public String getUnit() {
        return unit;
    }

}
