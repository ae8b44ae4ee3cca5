/*
 * Declares an empty final class with no fields or methods.
 */
package de.belvevel.lib.model;

public final class ReservedMarker {
}
