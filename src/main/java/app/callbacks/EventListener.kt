/*
 * Callback contract receiving a tracked event's category, action, label and value.
 */
package app.callbacks

interface EventListener {

    fun onEventTracked(category: String, action: String, label: String, value: String)

}
