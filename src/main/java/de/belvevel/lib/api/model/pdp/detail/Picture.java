/*
 * Holds the image URLs of one picture plus an optional YouTube link; the constructor fills only
 * base, full and youtubeLink, leaving thumbnail, review and detail null.
 */
package de.belvevel.lib.api.model.pdp.detail;

import de.belvevel.lib.api.model.PictureSize;

import java.io.Serializable;

public class Picture implements Serializable {
    private String base;
    private String full;
    private String thumbnail;
    private String review;
    private String detail;
    private String youtubeLink;

    public Picture(String base, String youtubeLink, String full) {
        this.full = full;
        this.base = base;
        this.youtubeLink = youtubeLink;
    }

    public String getBase() {
        return base;
    }

    /**
     * With no usable base or a non-positive size the full image is returned; otherwise the pixel
     * size chosen by PictureSize is inserted as a path segment before the file name, e.g. base
     * "img/p/1.jpg" with a chosen size of 300 gives "img/p/300/1.jpg".
     */
    public String getBestImageFor(int containerSize) {
        if (getBase() == null || getBase().isEmpty() || containerSize <= 0) {
            return getFull();
        }

        int lastIndex = this.base.lastIndexOf("/");
        int bestImageSize = PictureSize.forSize(containerSize).getSizeInPixel();

        return this.base.substring(0, lastIndex) + "/" + bestImageSize + this.base.substring(lastIndex);
    }

    public String getDetail() {
        return detail;
    }

    public String getFull() {
        return full;
    }

    public String getReview() {
        return review;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getYoutubeLink() {
        return youtubeLink;
    }
}
