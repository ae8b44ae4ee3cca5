/*
 * Wraps a list of tracking events into one body object.
 */
package de.belvevel.lib.api.model.recommendation

data class ZootopiaTrackingBody (val events : List<ZootopiaTrackingEvent>)
