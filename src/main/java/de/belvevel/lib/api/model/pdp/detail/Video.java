/*
 * Holds a video's type and YouTube id, both read-only and possibly null.
 */
package de.belvevel.lib.api.model.pdp.detail;

public class Video {
    private String type;
    private String youtubeId;

    public String getType() {
        return type;
    }

    public String getYoutubeId() {
        return youtubeId;
    }
}
