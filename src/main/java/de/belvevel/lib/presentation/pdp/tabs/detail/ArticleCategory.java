/*
 * Enumerates article categories; each constant is given a string equal to its own name.
 */
package de.belvevel.lib.presentation.pdp.tabs.detail;

public enum ArticleCategory {
    STANDARD("STANDARD"),
    SET("SET"),
    SUPPLIER_REDUCED("SUPPLIER_REDUCED"),
    META_REDUCED("META_REDUCED"),
    OTHER_REDUCED("OTHER_REDUCED"),
    MEGAPACK_REDUCED("MEGAPACK_REDUCED"),
    META_STANDARD("META_STANDARD");

    private ArticleCategory(String value) {

    }

}
