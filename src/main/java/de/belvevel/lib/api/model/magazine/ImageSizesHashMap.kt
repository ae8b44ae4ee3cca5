/*
 * Maps numeric size keys, stored as strings, to image URLs and picks one for a requested size,
 * falling back to the smallest stored size.
 */
package de.belvevel.lib.api.model.magazine

class ImageSizesHashMap : HashMap<String, String>() {
    fun getImageSizes(): List<Int> {
        return this.keys.map { it.toInt() }
    }
    fun imageFor(targetSize: Int): String? {
        //Sizes above the target only replace a larger pick,
        //the others only a smaller one
        var largerSize = -1

        for (size in getImageSizes()) {
            if (targetSize < size && size < largerSize) {
                largerSize = size
            }
            // With sizes 100, 300 and 600 and a target of 400, this keeps 300, the largest size
            // not above the target.
            if (targetSize >= size && size > largerSize) {
                largerSize = size
            }
        }
        var imageUrl = this[largerSize.toString()]

        // Reached when no size is at or below the target, because key "-1" is then looked up; an
        // empty map returns null.
        if (imageUrl == null) {
            //Find smallest size if not found
            var smallestSize: Map.Entry<String, String>? = null
            for (entry in this) {
                if (smallestSize == null) {
                    smallestSize = entry
                } else {
                    if (entry.key.toInt() < smallestSize.key.toInt()) {
                        smallestSize = entry
                    }
                }
            }
            imageUrl = smallestSize?.value
        }
        return imageUrl
    }
}
