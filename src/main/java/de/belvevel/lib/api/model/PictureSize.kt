/*
 * Maps a requested pixel count to one of six fixed picture sizes, choosing the smallest size not
 * below the request.
 */
package de.belvevel.lib.api.model

enum class PictureSize(val sizeInPixel: Int) {
    SIZE_140(140),
    SIZE_200(200),
    SIZE_300(300),
    SIZE_400(400),
    SIZE_800(800),
    SIZE_1000(1000);

    companion object {
        @JvmStatic
        fun forSize(pixels: Int): PictureSize {
            var result = SIZE_1000
            for (size in values()) {
                // Example: for 250, the result ends at SIZE_300; 140 or less gives SIZE_140; above
                // 1000 keeps SIZE_1000.
                if (size.sizeInPixel in pixels..<result.sizeInPixel) {
                    result = size
                }
            }
            return result
        }
    }
}
