/*
 * Open base type holding only a changeable content type identifier for subclasses.
 */
package de.belvevel.lib.presentation.contentful

open class ContentfulBase(var contentTypeId: String)
