/*
 * Supplies fixed lookup data and nothing else: each public int[] STYLEABLE_n holds a list of
 * attribute identifiers, and each STYLEABLE_n_INDEX_i constant gives a slot within that list. A
 * constant and its array are linked only by the shared n in their names, and the compiler does not
 * check that link. An index constant is therefore valid only for the array with the same n; used
 * on another array, it reads an unrelated entry or goes past the end. Each index constant declared
 * here is below the length of its own array, and no method or mutable field is involved.
 */
package app.resources;

/**
 * Attribute arrays for styled views. Each STYLEABLE_n_INDEX_i constant is the
 * position i of an attribute within the array STYLEABLE_n.
 */
public final class ResourceIds {

    /**
     * The index constants are interleaved across groups rather than kept together by array, so
     * search for a full name instead of scanning nearby lines. Each value equals the i in its
     * name. For example, STYLEABLE_6_INDEX_30 is 30, which selects 2130903225 from STYLEABLE_6.
     * All of these are static final ints set from literals, so Java inlines them into the classes
     * that use them. After changing a value, those classes must be recompiled, or they keep the
     * old number.
     */
    public static final int STYLEABLE_6_INDEX_30 = 30;
    public static final int STYLEABLE_11_INDEX_1 = 1;
    /**
     * STYLEABLE_19 has three entries, and this constant reads its first one, 2130903183. Valid
     * indices for this group are 0 to 2.
     */
    public static final int STYLEABLE_19_INDEX_0 = 0;
    public static final int STYLEABLE_28_INDEX_1 = 1;
    public static final int STYLEABLE_35_INDEX_0 = 0;
    /**
     * Gives STYLEABLE_38[9] = 2130903148. The entries from slot 5 to slot 15 run without a break
     * from 2130903144 to 2130903154, so within that stretch the value equals 2130903139 plus the
     * index.
     */
    public static final int STYLEABLE_38_INDEX_9 = 9;
    /**
     * Gives STYLEABLE_38[63] = 2130903986, the second-to-last of that array's 65 entries.
     * STYLEABLE_38_INDEX_64 is the highest index in the group.
     */
    public static final int STYLEABLE_38_INDEX_63 = 63;
    /**
     * STYLEABLE_4 has 19 entries, and its constants run from 0 to 17. Index 0 reads 16843039, and
     * index 17 reads 2130903894.
     */
    public static final int STYLEABLE_4_INDEX_0 = 0;
    public static final int STYLEABLE_6_INDEX_31 = 31;
    public static final int STYLEABLE_19_INDEX_1 = 1;
    public static final int STYLEABLE_28_INDEX_2 = 2;
    public static final int STYLEABLE_35_INDEX_1 = 1;
    public static final int STYLEABLE_38_INDEX_10 = 10;
    public static final int STYLEABLE_38_INDEX_64 = 64;
    public static final int STYLEABLE_4_INDEX_1 = 1;
    /**
     * Gives 2130903397, the first value after the unbroken run that ends at slot 31 (2130903226).
     * Because of that jump, later slots cannot be worked out by adding an offset.
     */
    public static final int STYLEABLE_6_INDEX_32 = 32;
    public static final int STYLEABLE_12_INDEX_0 = 0;
    public static final int STYLEABLE_19_INDEX_2 = 2;
    public static final int STYLEABLE_35_INDEX_2 = 2;
    public static final int STYLEABLE_38_INDEX_11 = 11;
    public static final int STYLEABLE_4_INDEX_2 = 2;
    public static final int STYLEABLE_6_INDEX_33 = 33;
    public static final int STYLEABLE_12_INDEX_1 = 1;
    /**
     * STYLEABLE_29 has exactly one element, so 0 is its only legal index. Reading STYLEABLE_29[1]
     * would throw ArrayIndexOutOfBoundsException.
     */
    public static final int STYLEABLE_29_INDEX_0 = 0;
    public static final int STYLEABLE_35_INDEX_3 = 3;
    public static final int STYLEABLE_38_INDEX_12 = 12;
    public static final int STYLEABLE_39_INDEX_0 = 0;
    public static final int STYLEABLE_4_INDEX_3 = 3;
    public static final int STYLEABLE_6_INDEX_34 = 34;
    /**
     * The constants for STYLEABLE_20 start at index 1, which reads 2130903335. The value at slot
     * 0, 16843277, is not named by any constant declared in this class.
     */
    public static final int STYLEABLE_20_INDEX_1 = 1;
    public static final int STYLEABLE_35_INDEX_4 = 4;
    public static final int STYLEABLE_38_INDEX_13 = 13;
    public static final int STYLEABLE_39_INDEX_1 = 1;
    public static final int STYLEABLE_4_INDEX_4 = 4;
    public static final int STYLEABLE_6_INDEX_35 = 35;
    public static final int STYLEABLE_13_INDEX_0 = 0;
    public static final int STYLEABLE_20_INDEX_2 = 2;
    /**
     * STYLEABLE_30 has two entries, 2130903748 and 2130904145, and this constant selects the
     * first. The gap between those two values shows that neighbouring slots need not hold
     * neighbouring numbers.
     */
    public static final int STYLEABLE_30_INDEX_0 = 0;
    public static final int STYLEABLE_35_INDEX_5 = 5;
    public static final int STYLEABLE_38_INDEX_14 = 14;
    public static final int STYLEABLE_39_INDEX_2 = 2;
    public static final int STYLEABLE_4_INDEX_5 = 5;
    public static final int STYLEABLE_6_INDEX_36 = 36;
    public static final int STYLEABLE_13_INDEX_1 = 1;
    public static final int STYLEABLE_20_INDEX_3 = 3;
    public static final int STYLEABLE_30_INDEX_1 = 1;
    public static final int STYLEABLE_35_INDEX_6 = 6;
    public static final int STYLEABLE_38_INDEX_15 = 15;
    public static final int STYLEABLE_4_INDEX_6 = 6;
    public static final int STYLEABLE_6_INDEX_37 = 37;
    public static final int STYLEABLE_13_INDEX_2 = 2;
    public static final int STYLEABLE_20_INDEX_4 = 4;
    public static final int STYLEABLE_35_INDEX_7 = 7;
    public static final int STYLEABLE_38_INDEX_16 = 16;
    /**
     * STYLEABLE_40 has eight entries, and constants 0 to 7 name each of them. Index 0 reads
     * 16842804, and index 7 reads 2130903111.
     */
    public static final int STYLEABLE_40_INDEX_0 = 0;
    public static final int STYLEABLE_4_INDEX_7 = 7;
    /**
     * Gives STYLEABLE_6[39] = 2130903927. In that array, slots 37 and 38 hold 2130903894 and
     * 2130903897.
     */
    public static final int STYLEABLE_6_INDEX_39 = 39;
    public static final int STYLEABLE_13_INDEX_3 = 3;
    public static final int STYLEABLE_20_INDEX_6 = 6;
    public static final int STYLEABLE_31_INDEX_0 = 0;
    public static final int STYLEABLE_35_INDEX_8 = 8;
    public static final int STYLEABLE_38_INDEX_17 = 17;
    public static final int STYLEABLE_40_INDEX_1 = 1;
    public static final int STYLEABLE_4_INDEX_8 = 8;
    public static final int STYLEABLE_6_INDEX_40 = 40;
    public static final int STYLEABLE_13_INDEX_4 = 4;
    public static final int STYLEABLE_20_INDEX_7 = 7;
    public static final int STYLEABLE_35_INDEX_9 = 9;
    public static final int STYLEABLE_38_INDEX_18 = 18;
    public static final int STYLEABLE_40_INDEX_2 = 2;
    public static final int STYLEABLE_4_INDEX_9 = 9;
    public static final int STYLEABLE_6_INDEX_41 = 41;
    public static final int STYLEABLE_13_INDEX_5 = 5;
    public static final int STYLEABLE_20_INDEX_8 = 8;
    /**
     * STYLEABLE_32 has ten entries, named by constants 0 to 9. Its values climb from 2130903306,
     * but 2130903311 is absent. So index 5 reads 2130903312, not 306 plus 5, and an offset formula
     * gives the wrong result from index 5 onward.
     */
    public static final int STYLEABLE_32_INDEX_0 = 0;
    public static final int STYLEABLE_35_INDEX_10 = 10;
    public static final int STYLEABLE_38_INDEX_19 = 19;
    public static final int STYLEABLE_40_INDEX_3 = 3;
    public static final int STYLEABLE_4_INDEX_10 = 10;
    public static final int STYLEABLE_13_INDEX_6 = 6;
    public static final int STYLEABLE_20_INDEX_9 = 9;
    public static final int STYLEABLE_32_INDEX_1 = 1;
    public static final int STYLEABLE_35_INDEX_11 = 11;
    public static final int STYLEABLE_38_INDEX_20 = 20;
    public static final int STYLEABLE_40_INDEX_4 = 4;
    public static final int STYLEABLE_4_INDEX_11 = 11;
    /**
     * STYLEABLE_7 has seven entries, named by constants 0 to 6. Index 0 reads 2130903184, and
     * index 6 reads 2130903934.
     */
    public static final int STYLEABLE_7_INDEX_0 = 0;
    public static final int STYLEABLE_13_INDEX_7 = 7;
    public static final int STYLEABLE_32_INDEX_2 = 2;
    public static final int STYLEABLE_35_INDEX_12 = 12;
    public static final int STYLEABLE_38_INDEX_21 = 21;
    public static final int STYLEABLE_40_INDEX_5 = 5;
    public static final int STYLEABLE_4_INDEX_12 = 12;
    public static final int STYLEABLE_7_INDEX_1 = 1;
    public static final int STYLEABLE_13_INDEX_8 = 8;
    /**
     * STYLEABLE_21 has ten entries, and constants 0 to 9 cover every slot. The first four slots
     * hold 16843191 to 16843194, and index 4 moves to 2130903546.
     */
    public static final int STYLEABLE_21_INDEX_0 = 0;
    public static final int STYLEABLE_32_INDEX_3 = 3;
    public static final int STYLEABLE_35_INDEX_13 = 13;
    public static final int STYLEABLE_38_INDEX_22 = 22;
    public static final int STYLEABLE_40_INDEX_6 = 6;
    public static final int STYLEABLE_4_INDEX_13 = 13;
    public static final int STYLEABLE_7_INDEX_2 = 2;
    public static final int STYLEABLE_13_INDEX_9 = 9;
    public static final int STYLEABLE_21_INDEX_1 = 1;
    public static final int STYLEABLE_32_INDEX_4 = 4;
    public static final int STYLEABLE_35_INDEX_14 = 14;
    public static final int STYLEABLE_38_INDEX_23 = 23;
    public static final int STYLEABLE_40_INDEX_7 = 7;
    public static final int STYLEABLE_4_INDEX_14 = 14;
    public static final int STYLEABLE_7_INDEX_3 = 3;
    public static final int STYLEABLE_13_INDEX_10 = 10;
    public static final int STYLEABLE_21_INDEX_2 = 2;
    public static final int STYLEABLE_32_INDEX_5 = 5;
    public static final int STYLEABLE_35_INDEX_15 = 15;
    public static final int STYLEABLE_38_INDEX_24 = 24;
    public static final int STYLEABLE_4_INDEX_15 = 15;
    public static final int STYLEABLE_7_INDEX_4 = 4;
    public static final int STYLEABLE_13_INDEX_11 = 11;
    public static final int STYLEABLE_21_INDEX_3 = 3;
    public static final int STYLEABLE_32_INDEX_6 = 6;
    public static final int STYLEABLE_35_INDEX_16 = 16;
    public static final int STYLEABLE_38_INDEX_25 = 25;
    public static final int STYLEABLE_4_INDEX_16 = 16;
    public static final int STYLEABLE_7_INDEX_5 = 5;
    public static final int STYLEABLE_13_INDEX_12 = 12;
    public static final int STYLEABLE_21_INDEX_4 = 4;
    public static final int STYLEABLE_32_INDEX_7 = 7;
    public static final int STYLEABLE_35_INDEX_17 = 17;
    public static final int STYLEABLE_38_INDEX_26 = 26;
    public static final int STYLEABLE_4_INDEX_17 = 17;
    public static final int STYLEABLE_7_INDEX_6 = 6;
    /**
     * Gives STYLEABLE_13[15] = 2130903927. STYLEABLE_13_INDEX_16 then reads 2130904143, the last
     * of the 17 entries.
     */
    public static final int STYLEABLE_13_INDEX_15 = 15;
    public static final int STYLEABLE_21_INDEX_5 = 5;
    public static final int STYLEABLE_32_INDEX_8 = 8;
    public static final int STYLEABLE_35_INDEX_18 = 18;
    public static final int STYLEABLE_38_INDEX_27 = 27;
    public static final int STYLEABLE_13_INDEX_16 = 16;
    public static final int STYLEABLE_21_INDEX_6 = 6;
    public static final int STYLEABLE_32_INDEX_9 = 9;
    public static final int STYLEABLE_35_INDEX_19 = 19;
    public static final int STYLEABLE_38_INDEX_28 = 28;
    /**
     * This is the only constant for STYLEABLE_5, a 13-entry array. STYLEABLE_5[3] is 2130903171.
     */
    public static final int STYLEABLE_5_INDEX_3 = 3;
    public static final int STYLEABLE_8_INDEX_0 = 0;
    public static final int STYLEABLE_21_INDEX_7 = 7;
    public static final int STYLEABLE_35_INDEX_20 = 20;
    public static final int STYLEABLE_38_INDEX_29 = 29;
    public static final int STYLEABLE_8_INDEX_1 = 1;
    public static final int STYLEABLE_14_INDEX_0 = 0;
    public static final int STYLEABLE_21_INDEX_8 = 8;
    public static final int STYLEABLE_33_INDEX_0 = 0;
    public static final int STYLEABLE_35_INDEX_21 = 21;
    public static final int STYLEABLE_38_INDEX_30 = 30;
    /**
     * Gives STYLEABLE_6[0] = 16842804, the smallest value in that 42-entry array.
     */
    public static final int STYLEABLE_6_INDEX_0 = 0;
    public static final int STYLEABLE_21_INDEX_9 = 9;
    public static final int STYLEABLE_33_INDEX_2 = 2;
    public static final int STYLEABLE_35_INDEX_22 = 22;
    public static final int STYLEABLE_38_INDEX_31 = 31;
    public static final int STYLEABLE_6_INDEX_1 = 1;
    public static final int STYLEABLE_9_INDEX_0 = 0;
    public static final int STYLEABLE_15_INDEX_0 = 0;
    public static final int STYLEABLE_33_INDEX_3 = 3;
    public static final int STYLEABLE_35_INDEX_23 = 23;
    public static final int STYLEABLE_38_INDEX_32 = 32;
    public static final int STYLEABLE_6_INDEX_2 = 2;
    public static final int STYLEABLE_9_INDEX_1 = 1;
    public static final int STYLEABLE_15_INDEX_1 = 1;
    /**
     * STYLEABLE_22 has twelve entries. Besides 0 to 6, its constants include indices 10 and 11,
     * which read 2130903972 and 2130903973.
     */
    public static final int STYLEABLE_22_INDEX_0 = 0;
    public static final int STYLEABLE_33_INDEX_4 = 4;
    public static final int STYLEABLE_35_INDEX_24 = 24;
    public static final int STYLEABLE_38_INDEX_33 = 33;
    public static final int STYLEABLE_6_INDEX_3 = 3;
    public static final int STYLEABLE_9_INDEX_2 = 2;
    public static final int STYLEABLE_22_INDEX_1 = 1;
    public static final int STYLEABLE_33_INDEX_5 = 5;
    public static final int STYLEABLE_35_INDEX_25 = 25;
    public static final int STYLEABLE_38_INDEX_34 = 34;
    public static final int STYLEABLE_6_INDEX_4 = 4;
    public static final int STYLEABLE_16_INDEX_0 = 0;
    public static final int STYLEABLE_22_INDEX_2 = 2;
    public static final int STYLEABLE_33_INDEX_6 = 6;
    public static final int STYLEABLE_38_INDEX_35 = 35;
    public static final int STYLEABLE_1_INDEX_0 = 0;
    public static final int STYLEABLE_6_INDEX_5 = 5;
    /**
     * STYLEABLE_10 has 23 entries, and constants 0 to 22 cover each slot. Index 22 reads
     * 2130904111.
     */
    public static final int STYLEABLE_10_INDEX_0 = 0;
    public static final int STYLEABLE_16_INDEX_1 = 1;
    public static final int STYLEABLE_22_INDEX_3 = 3;
    public static final int STYLEABLE_33_INDEX_7 = 7;
    /**
     * STYLEABLE_36 has 16 entries, and its highest constant is 14. Index 12 reads 2130903468, the
     * first value after the block of smaller numbers from 16842901 to 16844165.
     */
    public static final int STYLEABLE_36_INDEX_0 = 0;
    public static final int STYLEABLE_38_INDEX_36 = 36;
    public static final int STYLEABLE_1_INDEX_1 = 1;
    public static final int STYLEABLE_6_INDEX_6 = 6;
    public static final int STYLEABLE_10_INDEX_1 = 1;
    public static final int STYLEABLE_16_INDEX_2 = 2;
    public static final int STYLEABLE_22_INDEX_4 = 4;
    public static final int STYLEABLE_33_INDEX_8 = 8;
    public static final int STYLEABLE_36_INDEX_1 = 1;
    public static final int STYLEABLE_38_INDEX_37 = 37;
    public static final int STYLEABLE_1_INDEX_2 = 2;
    public static final int STYLEABLE_6_INDEX_7 = 7;
    public static final int STYLEABLE_10_INDEX_2 = 2;
    public static final int STYLEABLE_22_INDEX_5 = 5;
    public static final int STYLEABLE_33_INDEX_9 = 9;
    public static final int STYLEABLE_36_INDEX_2 = 2;
    public static final int STYLEABLE_38_INDEX_38 = 38;
    public static final int STYLEABLE_1_INDEX_3 = 3;
    public static final int STYLEABLE_6_INDEX_8 = 8;
    public static final int STYLEABLE_10_INDEX_3 = 3;
    /**
     * STYLEABLE_17 holds the single value 16843296, so 0 is its only legal index.
     */
    public static final int STYLEABLE_17_INDEX_0 = 0;
    public static final int STYLEABLE_22_INDEX_6 = 6;
    public static final int STYLEABLE_33_INDEX_10 = 10;
    public static final int STYLEABLE_36_INDEX_3 = 3;
    public static final int STYLEABLE_38_INDEX_39 = 39;
    public static final int STYLEABLE_1_INDEX_4 = 4;
    public static final int STYLEABLE_6_INDEX_9 = 9;
    public static final int STYLEABLE_10_INDEX_4 = 4;
    public static final int STYLEABLE_22_INDEX_10 = 10;
    public static final int STYLEABLE_33_INDEX_11 = 11;
    public static final int STYLEABLE_36_INDEX_4 = 4;
    public static final int STYLEABLE_38_INDEX_40 = 40;
    public static final int STYLEABLE_1_INDEX_5 = 5;
    public static final int STYLEABLE_6_INDEX_10 = 10;
    public static final int STYLEABLE_10_INDEX_5 = 5;
    /**
     * STYLEABLE_18 has 21 entries. Index 0 reads 16842964, and the group's highest constant, 20,
     * reads 2130903973.
     */
    public static final int STYLEABLE_18_INDEX_0 = 0;
    public static final int STYLEABLE_22_INDEX_11 = 11;
    public static final int STYLEABLE_33_INDEX_12 = 12;
    public static final int STYLEABLE_36_INDEX_5 = 5;
    public static final int STYLEABLE_38_INDEX_41 = 41;
    public static final int STYLEABLE_1_INDEX_6 = 6;
    public static final int STYLEABLE_6_INDEX_11 = 11;
    public static final int STYLEABLE_10_INDEX_6 = 6;
    public static final int STYLEABLE_18_INDEX_1 = 1;
    public static final int STYLEABLE_33_INDEX_13 = 13;
    public static final int STYLEABLE_36_INDEX_6 = 6;
    public static final int STYLEABLE_38_INDEX_42 = 42;
    public static final int STYLEABLE_1_INDEX_7 = 7;
    public static final int STYLEABLE_6_INDEX_12 = 12;
    public static final int STYLEABLE_10_INDEX_7 = 7;
    public static final int STYLEABLE_18_INDEX_2 = 2;
    /**
     * STYLEABLE_23 and STYLEABLE_24 contain the same two values in the same order. Each
     * initializer still creates its own array, so a write to one is not seen through the other.
     */
    public static final int STYLEABLE_23_INDEX_0 = 0;
    public static final int STYLEABLE_33_INDEX_14 = 14;
    public static final int STYLEABLE_36_INDEX_7 = 7;
    public static final int STYLEABLE_38_INDEX_43 = 43;
    public static final int STYLEABLE_6_INDEX_13 = 13;
    public static final int STYLEABLE_10_INDEX_8 = 8;
    public static final int STYLEABLE_18_INDEX_3 = 3;
    public static final int STYLEABLE_23_INDEX_1 = 1;
    public static final int STYLEABLE_33_INDEX_15 = 15;
    public static final int STYLEABLE_36_INDEX_8 = 8;
    public static final int STYLEABLE_38_INDEX_44 = 44;
    public static final int STYLEABLE_2_INDEX_0 = 0;
    public static final int STYLEABLE_6_INDEX_14 = 14;
    public static final int STYLEABLE_10_INDEX_9 = 9;
    public static final int STYLEABLE_18_INDEX_4 = 4;
    public static final int STYLEABLE_33_INDEX_16 = 16;
    public static final int STYLEABLE_36_INDEX_9 = 9;
    public static final int STYLEABLE_38_INDEX_45 = 45;
    public static final int STYLEABLE_2_INDEX_1 = 1;
    public static final int STYLEABLE_6_INDEX_15 = 15;
    public static final int STYLEABLE_10_INDEX_10 = 10;
    public static final int STYLEABLE_18_INDEX_5 = 5;
    public static final int STYLEABLE_24_INDEX_0 = 0;
    public static final int STYLEABLE_33_INDEX_17 = 17;
    public static final int STYLEABLE_36_INDEX_10 = 10;
    public static final int STYLEABLE_38_INDEX_46 = 46;
    public static final int STYLEABLE_2_INDEX_2 = 2;
    public static final int STYLEABLE_6_INDEX_16 = 16;
    public static final int STYLEABLE_10_INDEX_11 = 11;
    public static final int STYLEABLE_18_INDEX_6 = 6;
    public static final int STYLEABLE_24_INDEX_1 = 1;
    public static final int STYLEABLE_33_INDEX_18 = 18;
    public static final int STYLEABLE_36_INDEX_12 = 12;
    public static final int STYLEABLE_38_INDEX_47 = 47;
    public static final int STYLEABLE_6_INDEX_17 = 17;
    public static final int STYLEABLE_10_INDEX_12 = 12;
    public static final int STYLEABLE_18_INDEX_7 = 7;
    public static final int STYLEABLE_33_INDEX_19 = 19;
    public static final int STYLEABLE_36_INDEX_14 = 14;
    public static final int STYLEABLE_38_INDEX_48 = 48;
    public static final int STYLEABLE_3_INDEX_0 = 0;
    public static final int STYLEABLE_6_INDEX_18 = 18;
    public static final int STYLEABLE_10_INDEX_13 = 13;
    public static final int STYLEABLE_18_INDEX_8 = 8;
    public static final int STYLEABLE_25_INDEX_0 = 0;
    public static final int STYLEABLE_33_INDEX_20 = 20;
    public static final int STYLEABLE_38_INDEX_49 = 49;
    public static final int STYLEABLE_3_INDEX_1 = 1;
    public static final int STYLEABLE_6_INDEX_19 = 19;
    public static final int STYLEABLE_10_INDEX_14 = 14;
    public static final int STYLEABLE_18_INDEX_9 = 9;
    public static final int STYLEABLE_25_INDEX_1 = 1;
    public static final int STYLEABLE_33_INDEX_21 = 21;
    /**
     * STYLEABLE_37 holds the single value 2130904070.
     */
    public static final int STYLEABLE_37_INDEX_0 = 0;
    public static final int STYLEABLE_38_INDEX_50 = 50;
    public static final int STYLEABLE_3_INDEX_2 = 2;
    public static final int STYLEABLE_6_INDEX_20 = 20;
    public static final int STYLEABLE_10_INDEX_15 = 15;
    public static final int STYLEABLE_18_INDEX_10 = 10;
    public static final int STYLEABLE_38_INDEX_51 = 51;
    public static final int STYLEABLE_3_INDEX_3 = 3;
    public static final int STYLEABLE_6_INDEX_21 = 21;
    public static final int STYLEABLE_10_INDEX_16 = 16;
    public static final int STYLEABLE_18_INDEX_11 = 11;
    public static final int STYLEABLE_26_INDEX_0 = 0;
    public static final int STYLEABLE_34_INDEX_0 = 0;
    /**
     * Gives STYLEABLE_38[0] = 16842766, which is also slot 0 of STYLEABLE_13 and STYLEABLE_33. A
     * shared value does not have to share a position, though: 2130903894 sits at index 55 in
     * STYLEABLE_38, 17 in STYLEABLE_4 and 13 in STYLEABLE_13. Always use the index constant from
     * the array's own group.
     */
    public static final int STYLEABLE_38_INDEX_0 = 0;
    public static final int STYLEABLE_38_INDEX_52 = 52;
    public static final int STYLEABLE_3_INDEX_4 = 4;
    public static final int STYLEABLE_6_INDEX_22 = 22;
    public static final int STYLEABLE_10_INDEX_17 = 17;
    public static final int STYLEABLE_18_INDEX_12 = 12;
    public static final int STYLEABLE_26_INDEX_1 = 1;
    public static final int STYLEABLE_34_INDEX_1 = 1;
    public static final int STYLEABLE_38_INDEX_1 = 1;
    public static final int STYLEABLE_38_INDEX_53 = 53;
    public static final int STYLEABLE_3_INDEX_5 = 5;
    public static final int STYLEABLE_6_INDEX_23 = 23;
    public static final int STYLEABLE_10_INDEX_18 = 18;
    public static final int STYLEABLE_18_INDEX_13 = 13;
    public static final int STYLEABLE_26_INDEX_2 = 2;
    public static final int STYLEABLE_34_INDEX_2 = 2;
    public static final int STYLEABLE_38_INDEX_2 = 2;
    public static final int STYLEABLE_38_INDEX_54 = 54;
    public static final int STYLEABLE_3_INDEX_6 = 6;
    public static final int STYLEABLE_6_INDEX_24 = 24;
    public static final int STYLEABLE_10_INDEX_19 = 19;
    public static final int STYLEABLE_18_INDEX_14 = 14;
    public static final int STYLEABLE_34_INDEX_3 = 3;
    public static final int STYLEABLE_38_INDEX_3 = 3;
    /**
     * Gives STYLEABLE_38[57] = 2130903958, the start of an unbroken run that ends at slot 61 with
     * 2130903962.
     */
    public static final int STYLEABLE_38_INDEX_57 = 57;
    public static final int STYLEABLE_3_INDEX_7 = 7;
    public static final int STYLEABLE_6_INDEX_25 = 25;
    public static final int STYLEABLE_10_INDEX_20 = 20;
    public static final int STYLEABLE_18_INDEX_15 = 15;
    /**
     * STYLEABLE_27 and STYLEABLE_26 both hold 16844159 and 2130903661 at slots 1 and 2, but they
     * differ at slot 0. So index 0 reads 16842804 here and 16843958 in STYLEABLE_26.
     */
    public static final int STYLEABLE_27_INDEX_0 = 0;
    public static final int STYLEABLE_34_INDEX_4 = 4;
    public static final int STYLEABLE_38_INDEX_4 = 4;
    public static final int STYLEABLE_38_INDEX_58 = 58;
    public static final int STYLEABLE_3_INDEX_8 = 8;
    public static final int STYLEABLE_6_INDEX_26 = 26;
    public static final int STYLEABLE_10_INDEX_21 = 21;
    public static final int STYLEABLE_18_INDEX_16 = 16;
    public static final int STYLEABLE_27_INDEX_1 = 1;
    public static final int STYLEABLE_34_INDEX_5 = 5;
    public static final int STYLEABLE_38_INDEX_5 = 5;
    public static final int STYLEABLE_38_INDEX_59 = 59;
    public static final int STYLEABLE_3_INDEX_9 = 9;
    public static final int STYLEABLE_6_INDEX_27 = 27;
    public static final int STYLEABLE_10_INDEX_22 = 22;
    public static final int STYLEABLE_18_INDEX_19 = 19;
    public static final int STYLEABLE_27_INDEX_2 = 2;
    public static final int STYLEABLE_34_INDEX_6 = 6;
    public static final int STYLEABLE_38_INDEX_6 = 6;
    public static final int STYLEABLE_38_INDEX_60 = 60;
    public static final int STYLEABLE_3_INDEX_10 = 10;
    public static final int STYLEABLE_6_INDEX_28 = 28;
    public static final int STYLEABLE_18_INDEX_20 = 20;
    public static final int STYLEABLE_34_INDEX_7 = 7;
    public static final int STYLEABLE_38_INDEX_7 = 7;
    public static final int STYLEABLE_38_INDEX_61 = 61;
    public static final int STYLEABLE_3_INDEX_11 = 11;
    public static final int STYLEABLE_6_INDEX_29 = 29;
    public static final int STYLEABLE_11_INDEX_0 = 0;
    public static final int STYLEABLE_28_INDEX_0 = 0;
    public static final int STYLEABLE_38_INDEX_8 = 8;
    public static final int STYLEABLE_38_INDEX_62 = 62;
    /**
     * Each array below is in strictly ascending order with no repeated value. Inserting a value in
     * order shifts every later slot up by one. Any STYLEABLE_n_INDEX_i at or beyond the insertion
     * point must then be raised to match, or it silently reads the neighbouring entry. The largest
     * literal, 2130904170, is below Integer.MAX_VALUE (2147483647), so every value fits in an int.
     */
    public static final int[] STYLEABLE_4 = {16843039, 16843040, 16843840, 2130903111, 2130903125, 2130903126, 2130903127, 2130903128, 2130903129, 2130903131, 2130903132, 2130903133, 2130903483, 2130903826, 2130903828, 2130903829, 2130903832, 2130903894, 2130903897};
    /**
     * STYLEABLE_13 has 17 entries. It begins with one value below 2130903000, then switches to the
     * larger range from index 1 onward.
     */
    public static final int[] STYLEABLE_13 = {16842766, 2130903111, 2130903112, 2130903137, 2130903383, 2130903397, 2130903428, 2130903429, 2130903495, 2130903507, 2130903736, 2130903861, 2130903878, 2130903894, 2130903897, 2130903927, 2130904143};
    public static final int[] STYLEABLE_31 = {2130903130};
    public static final int[] STYLEABLE_32 = {2130903306, 2130903307, 2130903308, 2130903309, 2130903310, 2130903312, 2130903313, 2130903314, 2130903315, 2130903316};
    public static final int[] STYLEABLE_21 = {16843191, 16843192, 16843193, 16843194, 2130903546, 2130903558, 2130903559, 2130903566, 2130903567, 2130903571};
    public static final int[] STYLEABLE_5 = {16843071, 16843072, 2130903170, 2130903171, 2130903172, 2130903174, 2130903175, 2130903176, 2130903295, 2130903296, 2130903298, 2130903299, 2130903301};
    public static final int[] STYLEABLE_14 = {2130903123};
    public static final int[] STYLEABLE_15 = {2130903565, 2130903662};
    public static final int[] STYLEABLE_1 = {16842964, 16843919, 16844096, 2130903383, 2130903406, 2130903658, 2130903659, 2130903970};
    public static final int[] STYLEABLE_3 = {2130903103, 2130903113, 2130903114, 2130903116, 2130903117, 2130903118, 2130903504, 2130903505, 2130903733, 2130903812, 2130904146, 2130904147};
    /**
     * STYLEABLE_36 has 16 slots. The first twelve hold the smaller values, and slots 12 to 15 hold
     * 2130903468, 2130903477, 2130904026 and 2130904075.
     */
    public static final int[] STYLEABLE_36 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130903468, 2130903477, 2130904026, 2130904075};
    /**
     * STYLEABLE_38 is the longest array here, with 65 entries, so its legal indices are 0 to 64.
     * Slots 55 and 56 hold 2130903894 and 2130903897, and the last slot, 64, holds 2130903987.
     */
    public static final int[] STYLEABLE_38 = {16842766, 16842906, 16843039, 16843071, 16843088, 2130903144, 2130903145, 2130903146, 2130903147, 2130903148, 2130903149, 2130903150, 2130903151, 2130903152, 2130903153, 2130903154, 2130903317, 2130903318, 2130903319, 2130903320, 2130903321, 2130903322, 2130903389, 2130903390, 2130903391, 2130903392, 2130903393, 2130903394, 2130903398, 2130903399, 2130903400, 2130903401, 2130903402, 2130903403, 2130903404, 2130903407, 2130903490, 2130903491, 2130903492, 2130903493, 2130903498, 2130903499, 2130903500, 2130903501, 2130903836, 2130903837, 2130903838, 2130903839, 2130903840, 2130903849, 2130903850, 2130903851, 2130903857, 2130903858, 2130903859, 2130903894, 2130903897, 2130903958, 2130903959, 2130903960, 2130903961, 2130903962, 2130903985, 2130903986, 2130903987};
    public static final int[] STYLEABLE_11 = {2130903590, 2130903591};
    /**
     * STYLEABLE_33 has 22 entries. Index 9 reads 2130904080, which starts an unbroken run up to
     * index 13 (2130904084).
     */
    public static final int[] STYLEABLE_33 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130903485, 2130903486, 2130903578, 2130903579, 2130904080, 2130904081, 2130904082, 2130904083, 2130904084, 2130904088, 2130904089, 2130904090, 2130904094, 2130904124, 2130904125, 2130904126, 2130904128};
    public static final int[] STYLEABLE_7 = {2130903184, 2130903203, 2130903204, 2130903205, 2130903892, 2130903933, 2130903934};
    public static final int[] STYLEABLE_20 = {16843277, 2130903335, 2130903336, 2130903337, 2130903338, 2130903811, 2130903868, 2130904168, 2130904169, 2130904170};
    public static final int[] STYLEABLE_22 = {16843237, 2130903173, 2130903185, 2130903187, 2130903188, 2130903189, 2130903878, 2130903894, 2130903897, 2130903966, 2130903972, 2130903973};
    public static final int[] STYLEABLE_9 = {2130903217, 2130903710, 2130903893};
    public static final int[] STYLEABLE_12 = {2130903123, 2130903124};
    public static final int[] STYLEABLE_19 = {2130903183, 2130903892, 2130903934};
    public static final int[] STYLEABLE_25 = {2130903894, 2130903897};
    public static final int[] STYLEABLE_24 = {2130903168, 2130904144};
    public static final int[] STYLEABLE_2 = {2130903654, 2130903655, 2130903656};
    public static final int[] STYLEABLE_8 = {2130903216, 2130903219};
    /**
     * STYLEABLE_6 has 42 entries, so index 41 is its last slot and reads 2130904076. Slots 25 to
     * 31 run without a break from 2130903220 to 2130903226.
     */
    public static final int[] STYLEABLE_6 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130903185, 2130903186, 2130903189, 2130903190, 2130903192, 2130903193, 2130903194, 2130903196, 2130903197, 2130903198, 2130903199, 2130903200, 2130903201, 2130903202, 2130903207, 2130903208, 2130903209, 2130903211, 2130903220, 2130903221, 2130903222, 2130903223, 2130903224, 2130903225, 2130903226, 2130903397, 2130903495, 2130903521, 2130903525, 2130903878, 2130903894, 2130903897, 2130903927, 2130904066, 2130904076};
    public static final int[] STYLEABLE_37 = {2130904070};
    /**
     * STYLEABLE_10 has 23 entries. Slots 4 to 11 run without a break from 2130903408 to
     * 2130903415.
     */
    public static final int[] STYLEABLE_10 = {2130903231, 2130903232, 2130903233, 2130903302, 2130903408, 2130903409, 2130903410, 2130903411, 2130903412, 2130903413, 2130903414, 2130903415, 2130903422, 2130903479, 2130903737, 2130903883, 2130903885, 2130903971, 2130904097, 2130904099, 2130904100, 2130904107, 2130904111};
    /**
     * STYLEABLE_18 repeats the four consecutive values 16843191 to 16843194 that open
     * STYLEABLE_21. Here they sit at slots 1 to 4 rather than 0 to 3, which is why the two groups
     * need separate index constants.
     */
    public static final int[] STYLEABLE_18 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130903111, 2130903112, 2130903311, 2130903383, 2130903520, 2130903522, 2130903523, 2130903524, 2130903526, 2130903527, 2130903878, 2130903894, 2130903897, 2130903972, 2130903973};
    public static final int[] STYLEABLE_30 = {2130903748, 2130904145};
    public static final int[] STYLEABLE_23 = {2130903168, 2130904144};
    /**
     * STYLEABLE_35 has 26 entries. Slots 0 to 21 run without a break from 2130903994 to
     * 2130904015, and then the values skip: index 22 reads 2130904017, and index 23 reads
     * 2130904019.
     */
    public static final int[] STYLEABLE_35 = {2130903994, 2130903995, 2130903996, 2130903997, 2130903998, 2130903999, 2130904000, 2130904001, 2130904002, 2130904003, 2130904004, 2130904005, 2130904006, 2130904007, 2130904008, 2130904009, 2130904010, 2130904011, 2130904012, 2130904013, 2130904014, 2130904015, 2130904017, 2130904019, 2130904020, 2130904021};
    /**
     * STYLEABLE_34 has eight entries. Index 0 reads 16843039, and index 7 reads 2130903731.
     */
    public static final int[] STYLEABLE_34 = {16843039, 2130903074, 2130903088, 2130903108, 2130903111, 2130903112, 2130903383, 2130903731};
    public static final int[] STYLEABLE_28 = {2130903805, 2130903981, 2130904098};
    public static final int[] STYLEABLE_16 = {16843017, 16843264, 2130903480};
    public static final int[] STYLEABLE_17 = {16843296};
    /**
     * STYLEABLE_26 has three entries, named by constants 0 to 2. Index 2 reads 2130903661.
     */
    public static final int[] STYLEABLE_26 = {16843958, 16844159, 2130903661};
    public static final int[] STYLEABLE_27 = {16842804, 16844159, 2130903661};
    public static final int[] STYLEABLE_29 = {2130903710};
    /**
     * STYLEABLE_39 has three entries, named by constants 0 to 2. Index 0 reads 16842804, the same
     * first value as STYLEABLE_27 and STYLEABLE_40.
     */
    public static final int[] STYLEABLE_39 = {16842804, 2130903395, 2130903396};
    /**
     * STYLEABLE_40 has eight entries. Its last slot, index 7, reads 2130903111, a value that also
     * appears at slot 3 of STYLEABLE_4 and slot 1 of STYLEABLE_13.
     */
    public static final int[] STYLEABLE_40 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130903111};
}
