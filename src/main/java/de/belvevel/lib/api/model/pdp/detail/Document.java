package de.belvevel.lib.api.model.pdp.detail;

import java.io.Serializable;

/**
 * An additional document of a product (e.g. a data sheet).
 */
public class Document implements Serializable {
    private String link;
    private String title;

    /** The document's path on the shop website (the description tab puts the base URL in front). */
    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }
}
