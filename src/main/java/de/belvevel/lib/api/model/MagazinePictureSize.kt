/*
 * Maps a requested pixel count to one of five fixed magazine picture sizes, choosing the smallest
 * size not below the request.
 */
package de.belvevel.lib.api.model

enum class MagazinePictureSize(val sizeInPixel: Int) {
    SIZE_150(150),
    SIZE_300(300),
    SIZE_500(500),
    SIZE_750(750),
    SIZE_1000(1000);

    companion object {
        @JvmStatic
        fun forSize(pixels: Int): MagazinePictureSize {
            var result = SIZE_1000
            for (size in values()) {
                // Example: for 400, the result narrows from 1000 to 500; a request above 1000
                // matches nothing and keeps SIZE_1000.
                if (size.sizeInPixel in pixels..<result.sizeInPixel) {
                    result = size
                }
            }
            return result
        }
    }
}
