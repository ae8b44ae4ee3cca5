/*
 * Enumerates article types. Each constant carries a string identical to its own name, which
 * getValue returns where the text form is needed.
 */
package de.belvevel.lib.presentation.pdp.tabs.detail;

public enum ArticleType {
    standard("standard"),
    standard_reduced("standard_reduced"),
    supplier_reduced("supplier_reduced"),
    megapack_reduced("megapack_reduced"),
    meta_reduced("meta_reduced"),
    reduced_meta_reduced("reduced_meta_reduced"),
    set_article("set_article");

    private String value;

    private ArticleType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }


}
