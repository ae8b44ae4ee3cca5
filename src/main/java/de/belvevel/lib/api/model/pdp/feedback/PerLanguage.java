/*
 * Pairs a total with its breakdown by star rating held in ByRating.
 */
package de.belvevel.lib.api.model.pdp.feedback;

public class PerLanguage {

    private ByRating byRating;
    private Integer total;

    public ByRating getByRating() {
        return byRating;
    }

    public Integer getTotal() {
        return total;
    }

}
