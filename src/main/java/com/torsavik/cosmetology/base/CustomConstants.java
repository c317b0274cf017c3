/*
 * Holds per-device command code tables and the value tables the result pages draw from, plus
 * random index helpers for picking among them. Each MODEL array is built by modes as the codes 1
 * to n. Each BYTES array is built by gears as one row of 16 codes per mode. Every field gets its
 * own new array, even where two fields hold equal contents. The int and double tables are read by
 * index, and each getRandomN method returns an index from 0 to N-1.
 */
package com.torsavik.cosmetology.base;

import java.util.Random;

public class CustomConstants {

    private static final Random RANDOM = new Random();
    /**
     * Number of codes in each row that gears builds, so every BYTES row holds 1 to 16.
     */
    private static final int GEARS = 16;

    /**
     * modes(4) gives {1, 2, 3, 4}. Each initializer call makes a separate array, so the four
     * fields here share no storage.
     */
    public static final byte[] MIANMO_MODEL = modes(4), ZNMM_MIANMO_MODEL = modes(4), ZNMM_F_MIANMO_MODEL = modes(4), NEW_MIANMO_MODEL = modes(4);
    /**
     * gears(4) gives four rows, each {1, 2, ..., 16}, for 64 codes in all.
     */
    public static final byte[][] MIANMO_BYTES = gears(4), ZNMM_MIANMO_BYTES = gears(4), ZNMM_F_MIANMO_BYTES = gears(4), NEW_MIANMO_BYTES = gears(4);
    public static final byte[] XIONGMO_MODEL = modes(4), XIONGMO_F_MODEL = modes(4);
    public static final byte[][] XIONGMO_BYTES = gears(4), XIONGMO_F_BYTES = gears(4);
    public static final byte[] FUMO_MODEL = modes(4), FUMO_MODEL21 = modes(4);
    public static final byte[][] FUMO_BYTES = gears(4), FUMO_BYTES21 = gears(4), FUMO_F_BYTES21 = gears(4);
    /**
     * The YANMO tables have three modes: {1, 2, 3}, and three rows of 16.
     */
    public static final byte[] YANMO_MODEL = modes(3);
    public static final byte[][] YANMO_BYTES = gears(3);
    public static final byte[] SIMO_MODEL = modes(4), SIMO_MODEL21 = modes(4);
    public static final byte[][] SIMO_BYTES = gears(4), SIMO_BYTES21 = gears(4), SIMO_F_BYTES21 = gears(4);
    public static final byte[] JIANJING_MODEL = modes(4), JIANJING_MODEL21 = modes(4);
    public static final byte[][] JIANJING_BYTES = gears(4), JIANJING_BYTES21 = gears(4);
    public static final byte[] YAOMO_MODEL = modes(4), YAOMO_MODEL21 = modes(4);
    public static final byte[][] YAOMO_BYTES = gears(4), YAOMO_BYTES21 = gears(4);
    public static final byte[] TUNMO_MODEL = modes(4), TUNMO_MODEL21 = modes(4), TUNMO_F_MODEL21 = modes(4);
    public static final byte[][] TUNMO_BYTES = gears(4), TUNMO_BYTES21 = gears(4), TUNMO_F_BYTES21 = gears(4);
    public static final byte[] ZNYF_MODEL = modes(3), ZNYF_F_MODEL = modes(3), ZNNK_MODEL = modes(3);
    public static final byte[][] ZNYF_BYTES = gears(3), ZNYF_F_BYTES = gears(3), ZNNK_BYTES = gears(3);
    public static final byte[] ZNMD_MODEL = modes(4), ZNMD_F_MODEL = modes(4);
    public static final byte[][] ZNMD_BYTES = gears(4), ZNMD_F_BYTES = gears(4);
    public static final byte[] XIGAIMO_MODEL21 = modes(4), ZUMO_MODEL21 = modes(4), SWLF_MODEL = modes(4);
    public static final byte[][] XIGAIMO_BYTES21 = gears(4), ZUMO_BYTES21 = gears(4), SWLF_BYTES = gears(4);

    // The pages store a table value, last/2 + table, before/2 + table or before + table: these values keep each
    // stored number on its chart's axis (1..10; vision 0..1, shengtou 20..70, tanxing 0..65), after apart from before.
    // reduce is added to the last stored water and oil, so any other value would walk them off their axes.
    public static final int[] reduce = {0};

    /**
     * These tables are read by index. A helper with bound N fits a table of N entries: getRandom2
     * reaches both entries of before_soft10, and getRandom3 reaches all of before_soft1190. A
     * larger bound would run past the end of the table.
     */
    public static final int[] before_soft10 = {1, 2}, before_soft1190 = {1, 2, 2}, before_soft91180 = {2, 2, 2};
    public static final int[] before_soft10_after = {5, 5, 6, 6, 7, 7}, before_soft1190_after = {5, 6, 6, 7, 7, 8}, before_soft91180_after = {6, 6, 7, 7, 8, 8};
    public static final int[] before_tight10 = {1, 2}, before_tight1190 = {1, 2, 2}, before_tight91180 = {2, 2, 2};
    public static final int[] before_tight10_after = {5, 5, 5, 6, 6, 6}, before_tight1190_after = {5, 6, 6, 7, 7, 8}, before_tight91180_after = {6, 6, 7, 7, 8, 8};
    public static final int[] before_calories10 = {1, 2}, before_calories1190 = {1, 2, 2}, before_calories91180 = {2, 2, 2};
    public static final int[] before_calories10_after = {5, 5, 6, 6, 7, 7}, before_calories1190_after = {5, 6, 6, 7, 7, 8}, before_calories91180_after = {6, 6, 7, 7, 8, 8};
    public static final int[] before_melanin10 = {8, 9}, before_melanin1190 = {7, 7, 8}, before_melanin91180 = {6, 6, 7};
    public static final int[] before_melanin10_after = {4, 5, 5, 6, 6, 7}, before_melanin1190_after = {4, 5, 6}, before_melanin91180_after = {3, 4, 5};
    public static final int[] before_muscle_comfort10 = {2, 3}, before_muscle_comfort1190 = {3, 4, 4}, before_muscle_comfort91180 = {4, 5, 5};
    public static final int[] before_muscle_comfort10_after = {5, 5, 6, 6, 7, 8}, before_muscle_comfort1190_after = {6, 7, 8, 9}, before_muscle_comfort91180_after = {7, 8, 9};
    public static final int[] before_mianmo_elasticity10 = {1, 2}, before_mianmo_elasticity1190 = {1, 2, 2}, before_mianmo_elasticity91180 = {2, 2, 2};
    public static final int[] before_mianmo_elasticity10_after = {5, 5, 5, 6, 6, 6}, before_mianmo_elasticity1190_after = {5, 6, 7, 8}, before_mianmo_elasticity91180_after = {7, 8, 9};
    public static final int[] before_fair10 = {1, 2}, before_fair1190 = {1, 2, 2}, before_fair91180 = {2, 2, 2};
    public static final int[] before_fair10_after = {3, 4, 4, 5, 5, 6}, before_fair1190_after = {5, 6, 7, 8}, before_fair91180_after = {7, 8, 9};
    /**
     * before_fatigue10 has five entries and its after table has three. There are no 1190 or 91180
     * fatigue tables.
     */
    public static final int[] before_fatigue10 = {7, 8, 8, 9, 9}, before_fatigue10_after = {4, 5, 6};
    /**
     * The vision tables are double, in steps of 0.125, unlike the int tables around them.
     */
    public static final double[] before_vision10 = {0.25, 0.375}, before_vision1190 = {0.375, 0.5, 0.5}, before_vision91180 = {0.5, 0.625, 0.625};
    public static final double[] before_vision10_after = {0.5, 0.5, 0.625, 0.625, 0.625, 0.75, 0.75}, before_vision1190_after = {0.625, 0.75, 0.75, 0.875, 0.875}, before_vision91180_after = {0.75, 0.875, 0.875, 1.0};
    public static final int[] before_pain10 = {8, 9}, before_pain1190 = {7, 8, 8}, before_pain91180 = {6, 7, 7};
    public static final int[] before_pain10_after = {4, 5, 5, 6, 6, 7, 7}, before_pain1190_after = {3, 4, 5, 5, 6}, before_pain91180_after = {2, 3, 4};
    /**
     * before_barthel91180 has two entries, while before_barthel1190 has three, so the two fit
     * different random bounds.
     */
    public static final int[] before_barthel10 = {1, 2}, before_barthel1190 = {1, 2, 2}, before_barthel91180 = {2, 2};
    public static final int[] before_barthel10_after = {5, 5, 6, 6, 7, 7, 8}, before_barthel1190_after = {5, 6, 6, 7, 7, 8, 8}, before_barthel91180_after = {6, 6, 7, 7, 8, 8, 8};
    public static final int[] before_swelling10 = {8, 9}, before_swelling1190 = {7, 7, 8}, before_swelling91180 = {6, 6, 7};
    public static final int[] before_swelling10_after = {5, 6, 6, 7}, before_swelling1190_after = {4, 5, 6}, before_swelling91180_after = {3, 4};
    public static final int[] before_shengtou10 = {30, 35}, before_shengtou1190 = {40, 42, 45}, before_shengtou91180 = {50, 55};
    public static final int[] before_shengtou10_after = {38, 40, 42, 44}, before_shengtou1190_after = {47, 49, 51, 53}, before_shengtou91180_after = {57, 59, 61, 63};
    public static final int[] before_tanxing10 = {45, 50}, before_tanxing1190 = {52, 55, 58}, before_tanxing91180 = {58, 60};
    public static final int[] before_tanxing10_after = {52, 54, 56, 58}, before_tanxing1190_after = {59, 60, 62, 64}, before_tanxing91180_after = {61, 62, 63, 65};

    /**
     * Returns 0 or 1, the index range of the two-entry before tables.
     */
    public static int getRandom2() {
        return RANDOM.nextInt(2);
    }

    public static int getRandom3() {
        return RANDOM.nextInt(3);
    }

    public static int getRandom4() {
        return RANDOM.nextInt(4);
    }

    public static int getRandom5() {
        return RANDOM.nextInt(5);
    }

    public static int getRandom6() {
        return RANDOM.nextInt(6);
    }

    /**
     * Returns 0 to 6, the index range of the seven-entry tables such as before_pain10_after.
     */
    public static int getRandom7() {
        return RANDOM.nextInt(7);
    }

    /**
     * Returns 0 to 19, and getRandom40 returns 0 to 39. No table here has that many entries.
     */
    public static int getRandom20() {
        return RANDOM.nextInt(20);
    }

    public static int getRandom40() {
        return RANDOM.nextInt(40);
    }

    /**
     * With reduce holding one entry, nextInt(1) always returns 0, so reduce[getRandomReduce()] is
     * always 0.
     */
    public static int getRandomReduce() {
        return RANDOM.nextInt(reduce.length);
    }

    /**
     * Builds the codes 1 to count in order; for example, count 3 gives {1, 2, 3}. The byte cast
     * holds these values exactly up to 127.
     */
    private static byte[] modes(int count) {
        byte[] codes = new byte[count];
        for (int i = 0; i < count; i++) {
            codes[i] = (byte) (i + 1);
        }
        return codes;
    }

    /**
     * Builds one row per mode, each a fresh modes(GEARS) array, so no two rows share an array.
     */
    private static byte[][] gears(int modeCount) {
        byte[][] codes = new byte[modeCount][];
        for (int i = 0; i < modeCount; i++) {
            codes[i] = modes(GEARS);
        }
        return codes;
    }
}
