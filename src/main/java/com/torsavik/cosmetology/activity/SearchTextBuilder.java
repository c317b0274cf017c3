/*
 * Appends a string resource and then a suffix to the caller's builder, and returns that same
 * builder so calls can be chained.
 */
package com.torsavik.cosmetology.activity;

public abstract class SearchTextBuilder {
    public static StringBuilder appendResText(SearchActivity searchActivity, int resId, StringBuilder builder, String suffix) {
        builder.append(searchActivity.getString(resId));
        builder.append(suffix);
        return builder;
    }

}
