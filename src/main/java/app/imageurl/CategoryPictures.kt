/*
 * Resolves picture URLs for category headers, specials and children from a relative picture file,
 * a base URL and a picture size. The CategoryPictures object only forwards to the extension
 * functions, and all of them end in buildPictureUrl. Headers also fall back to their first child's
 * picture.
 */
package app.imageurl

import de.belvevel.lib.api.model.PictureSize
import de.belvevel.lib.api.model.dalsarex.Children
import de.belvevel.lib.api.model.dalsarex.Header
import de.belvevel.lib.api.model.dalsarex.Special

/** Call form used by the adapters: CategoryPictures.headerPictureUrl(header, base, size). */
object CategoryPictures {
    fun headerPictureUrl(header: Header, basePictureUrl: String, pictureSize: PictureSize) = header.headerPictureUrl(basePictureUrl, pictureSize)

    fun specialPictureUrl(special: Special, basePictureUrl: String, pictureSize: PictureSize) = special.specialPictureUrl(basePictureUrl, pictureSize)

    fun childPictureUrl(child: Children, basePictureUrl: String, pictureSize: PictureSize) = child.childPictureUrl(basePictureUrl, pictureSize)
}

fun Children.childPictureUrl(basePictureUrl: String, pictureSize: PictureSize): String? {
    return buildPictureUrl(pictureFile, basePictureUrl, pictureSize)
}

fun Header.headerPictureUrl(basePictureUrl: String, pictureSize: PictureSize): String? {
    val pictureFile = this.pictureFile
    // A header with no picture file, or with a GIF, takes the first child's URL instead, and
    // yields null when there are no children.
    return if (pictureFile == null || pictureFile.endsWith(".gif")) {
        if (children.isNotEmpty()) {
            children[0].childPictureUrl(basePictureUrl, pictureSize)
        } else {
            null
        }
    } else buildPictureUrl(this.pictureFile, basePictureUrl, pictureSize)
}

fun Special.specialPictureUrl(basePictureUrl: String, pictureSize: PictureSize): String? {
    return buildPictureUrl(pictureFile, basePictureUrl, pictureSize)
}

fun buildPictureUrl(relativePictureFile: String?, basePictureUrl: String, pictureSize: PictureSize): String? {
    val pictureUrl: String?

    if (relativePictureFile == null) {
        pictureUrl = null
    } else {
        // The folder is the single character just before the last dot. For "abc123.jpg" the dot is
        // at index 6, so the folder is "3" and the result is base + "3/" + sizeInPixel +
        // "/abc123.jpg".
        val lastSlashIndex = relativePictureFile.lastIndexOf(".")
        val folder = relativePictureFile.substring(lastSlashIndex - 1, lastSlashIndex)
        pictureUrl = "$basePictureUrl$folder/" + pictureSize.sizeInPixel + "/" + relativePictureFile
    }

    return pictureUrl
}
