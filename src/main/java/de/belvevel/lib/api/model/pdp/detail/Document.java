package de.belvevel.lib.api.model.pdp.detail;

import java.io.Serializable;

/**
 * An additional document of a product (e.g. a data sheet).
 */
public class Document implements Serializable {
}
