/*
 * Wraps one Event in a body object whose single property is named event.
 */
package de.belvevel.lib.api.model.calvazo

data class CalvazoEventBody(val event: Event)
