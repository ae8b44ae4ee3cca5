/*
 * Holds a count for each star rating: Gson maps the JSON keys "1" to "5" onto the fields _1 to _5.
 * Each getter returns its field unchanged, so a key missing from the JSON reads as null.
 */
package de.belvevel.lib.api.model.pdp.feedback;

import com.google.gson.annotations.SerializedName;

public class ByRating {

    /**
     * The field names cannot start with a digit, so the annotation supplies the numeric JSON key.
     */
    @SerializedName("1")
    private Integer _1;
    @SerializedName("2")
    private Integer _2;
    @SerializedName("3")
    private Integer _3;
    @SerializedName("4")
    private Integer _4;
    @SerializedName("5")
    private Integer _5;

    public Integer get_1() {
        return _1;
    }

    public Integer get_2() {
        return _2;
    }

    public Integer get_3() {
        return _3;
    }

    public Integer get_4() {
        return _4;
    }

    public Integer get_5() {
        return _5;
    }


}
