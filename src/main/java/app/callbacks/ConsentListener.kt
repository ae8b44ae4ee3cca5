/*
 * Callback contract receiving a consent decision, its category and source.
 */
package app.callbacks

interface ConsentListener {
    fun onConsentChanged(granted: Boolean, category: String, source: String)
}
