package de.belvevel.lib.api.model.pdp.feedback;

import b9.c_2;

/**
 * Each count is a boxed Integer with no default here, so any getter may return null; check before
 * unboxing.
 */
public class ByRating {

    @c_2("1")
    private Integer _1;
    @c_2("2")
    private Integer _2;
    @c_2("3")
    private Integer _3;
    @c_2("4")
    private Integer _4;
    @c_2("5")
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
