/*
 * Appends the resource string, then the integer, then the suffix to the caller's builder and
 * returns its full text. For example, "Used " plus 3 plus " times" gives "Used 3 times".
 */
package com.torsavik.cosmetology.activity;

public abstract class SuccessTextBuilder {
    public static String buildSuccessText(SuccessActivity successActivity, int resId, StringBuilder builder, int value, String suffix) {
        builder.append(successActivity.getString(resId));
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

}
