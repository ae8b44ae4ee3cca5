/*
 * Maps Contentful entries of content type "deliveryStatus" to this class, filling entryTitle from
 * the entry field of that name.
 */
package de.belvevel.lib.presentation.contentful.home.content

import com.contentful.java.cda.TransformQuery

import de.belvevel.lib.presentation.contentful.ContentfulBase

@TransformQuery.ContentfulEntryModel("deliveryStatus")
class ContentfulDeliveryState : ContentfulBase("deliveryStatus") {
    @TransformQuery.ContentfulField
    var entryTitle: String? = null
}
