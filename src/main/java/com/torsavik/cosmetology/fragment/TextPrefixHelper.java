/*
 * Shows an int followed by a string, e.g. 5 and "ml" give "5ml".
 */
package com.torsavik.cosmetology.fragment;

import android.widget.TextView;

public abstract class TextPrefixHelper {
    public static void setPrefixedText(int prefix, String cont, TextView textView) {
        textView.setText(prefix + cont);
    }
}
