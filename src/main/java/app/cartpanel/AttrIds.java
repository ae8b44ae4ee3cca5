/*
 * Holds a fixed array of three int values, with named indexes 0 to 2 into it.
 */
package app.cartpanel;

public final class AttrIds {
    public static final int indexFirst = 0;
    public static final int indexSecond = 1;
    public static final int indexThird = 2;

    public static final int[] attrs = new int[] { 2130903134, 2130903135, 2130903136 };

}
