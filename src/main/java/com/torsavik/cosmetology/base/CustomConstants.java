package com.torsavik.cosmetology.base;

import java.util.Random;

public class CustomConstants {

    private static final Random RANDOM = new Random();
    private static final int GEARS = 16;

    public static final byte[] MIANMO_MODEL = modes(4), ZNMM_MIANMO_MODEL = modes(4), ZNMM_F_MIANMO_MODEL = modes(4), NEW_MIANMO_MODEL = modes(4);
    public static final byte[][] MIANMO_BYTES = gears(4), ZNMM_MIANMO_BYTES = gears(4), ZNMM_F_MIANMO_BYTES = gears(4), NEW_MIANMO_BYTES = gears(4);
    public static final byte[] XIONGMO_MODEL = modes(4), XIONGMO_F_MODEL = modes(4);
    public static final byte[][] XIONGMO_BYTES = gears(4), XIONGMO_F_BYTES = gears(4);
    public static final byte[] FUMO_MODEL = modes(4), FUMO_MODEL21 = modes(4);
    public static final byte[][] FUMO_BYTES = gears(4), FUMO_BYTES21 = gears(4), FUMO_F_BYTES21 = gears(4);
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

    public static final int[] reduce = {-3, -2, -1, 0, 1, 2, 3};

    public static final int[] before_soft10 = {40, 45}, before_soft1190 = {48, 50, 52}, before_soft91180 = {55, 58, 60};
    public static final int[] before_soft10_after = {24, 25, 26, 27, 28, 29}, before_soft1190_after = {28, 29, 30, 31, 32, 33}, before_soft91180_after = {32, 33, 34, 35, 36, 37};
    public static final int[] before_tight10 = {35, 40}, before_tight1190 = {42, 45, 48}, before_tight91180 = {50, 53, 56};
    public static final int[] before_tight10_after = {22, 23, 24, 25, 26, 27}, before_tight1190_after = {26, 27, 28, 29, 30, 31}, before_tight91180_after = {30, 31, 32, 33, 34, 35};
    public static final int[] before_calories10 = {40, 45}, before_calories1190 = {46, 48, 50}, before_calories91180 = {52, 54, 56};
    public static final int[] before_calories10_after = {24, 25, 26, 27, 28, 29}, before_calories1190_after = {27, 28, 29, 30, 31, 32}, before_calories91180_after = {30, 31, 32, 33, 34, 35};
    public static final int[] before_melanin10 = {60, 65}, before_melanin1190 = {50, 52, 55}, before_melanin91180 = {40, 42, 45};
    public static final int[] before_melanin10_after = {50, 52, 54, 55, 56, 58}, before_melanin1190_after = {44, 46, 48}, before_melanin91180_after = {34, 36, 38};
    public static final int[] before_muscle_comfort10 = {40, 45}, before_muscle_comfort1190 = {50, 52, 55}, before_muscle_comfort91180 = {60, 62, 65};
    public static final int[] before_muscle_comfort10_after = {48, 50, 52, 54, 55, 56}, before_muscle_comfort1190_after = {58, 60, 62, 64}, before_muscle_comfort91180_after = {68, 70, 72};
    public static final int[] before_mianmo_elasticity10 = {45, 50}, before_mianmo_elasticity1190 = {52, 55, 58}, before_mianmo_elasticity91180 = {60, 63, 66};
    public static final int[] before_mianmo_elasticity10_after = {52, 53, 54, 55, 56, 57}, before_mianmo_elasticity1190_after = {60, 61, 62, 63}, before_mianmo_elasticity91180_after = {67, 68, 70};
    public static final int[] before_fair10 = {40, 45}, before_fair1190 = {48, 50, 52}, before_fair91180 = {58, 60, 62};
    public static final int[] before_fair10_after = {3, 4, 5, 6, 7, 8}, before_fair1190_after = {55, 56, 57, 58}, before_fair91180_after = {64, 65, 66};
    public static final int[] before_fatigue10 = {60, 62, 65, 68, 70}, before_fatigue10_after = {50, 52, 55};
    public static final double[] before_vision10 = {60, 62}, before_vision1190 = {65, 67, 70}, before_vision91180 = {72, 75, 78};
    public static final double[] before_vision10_after = {63, 64, 65, 66, 67, 68, 69}, before_vision1190_after = {71, 72, 73, 74, 75}, before_vision91180_after = {79, 80, 81, 82};
    public static final int[] before_pain10 = {60, 65}, before_pain1190 = {50, 52, 55}, before_pain91180 = {40, 42, 45};
    public static final int[] before_pain10_after = {50, 52, 54, 55, 56, 57, 58}, before_pain1190_after = {42, 44, 45, 46, 48}, before_pain91180_after = {33, 35, 37};
    public static final int[] before_barthel10 = {60, 65}, before_barthel1190 = {68, 70, 72}, before_barthel91180 = {75, 78};
    public static final int[] before_barthel10_after = {34, 35, 36, 37, 38, 39, 40}, before_barthel1190_after = {38, 39, 40, 41, 42, 43, 44}, before_barthel91180_after = {41, 42, 43, 44, 45, 46, 47};
    public static final int[] before_swelling10 = {50, 55}, before_swelling1190 = {40, 42, 45}, before_swelling91180 = {30, 32, 35};
    public static final int[] before_swelling10_after = {42, 44, 46, 48}, before_swelling1190_after = {34, 36, 38}, before_swelling91180_after = {26, 28};
    public static final int[] before_shengtou10 = {30, 35}, before_shengtou1190 = {40, 42, 45}, before_shengtou91180 = {50, 55};
    public static final int[] before_shengtou10_after = {38, 40, 42, 44}, before_shengtou1190_after = {47, 49, 51, 53}, before_shengtou91180_after = {57, 59, 61, 63};
    public static final int[] before_tanxing10 = {45, 50}, before_tanxing1190 = {52, 55, 58}, before_tanxing91180 = {60, 65};
    public static final int[] before_tanxing10_after = {52, 54, 56, 58}, before_tanxing1190_after = {60, 62, 64, 66}, before_tanxing91180_after = {67, 69, 71, 73};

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

    public static int getRandom7() {
        return RANDOM.nextInt(7);
    }

    public static int getRandom20() {
        return RANDOM.nextInt(20);
    }

    public static int getRandom40() {
        return RANDOM.nextInt(40);
    }

    public static int getRandomReduce() {
        return RANDOM.nextInt(reduce.length);
    }

    private static byte[] modes(int count) {
        byte[] codes = new byte[count];
        for (int i = 0; i < count; i++) {
            codes[i] = (byte) (i + 1);
        }
        return codes;
    }

    private static byte[][] gears(int modeCount) {
        byte[][] codes = new byte[modeCount][];
        for (int i = 0; i < modeCount; i++) {
            codes[i] = modes(GEARS);
        }
        return codes;
    }
}
