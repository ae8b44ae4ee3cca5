/*
 * Review fields start as null, or zero for rating, and only date can be reassigned from outside
 * the class.
 */
package de.belvevel.lib.api.model.pdp.review

class CustomerReviewModel {
    var title: String? = null
        private set

    var text: String? = null
        private set

    var date: String? = null

    var rating: Int = 0
        private set

    var name: String? = null
        private set
}
