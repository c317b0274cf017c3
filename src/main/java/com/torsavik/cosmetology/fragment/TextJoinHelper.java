/*
 * Concatenates prefix, mid and suffix in order and shows the result in textView.
 */
package com.torsavik.cosmetology.fragment;

import android.widget.TextView;

public abstract class TextJoinHelper {
    public static void setJoinedText(String prefix, String mid, String suffix, TextView textView) {
        textView.setText(prefix + mid + suffix);
    }
}
