/*
 * Carries a total review count and its per-language breakdown; only the total has a setter.
 */
package de.belvevel.lib.api.model.pdp.feedback;

public class NumberOfReviews {

    private PerLanguage perLanguage;
    private Integer total;

    public PerLanguage getPerLanguage() {
        return perLanguage;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

}
