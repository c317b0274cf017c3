/*
 * Shows or hides the soft keyboard for a given EditText through the system InputMethodManager
 * obtained from the supplied Context.
 */
package com.torsavik.cosmetology.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyBoardUtils {
    /**
     * 打开软键盘
     */
    public static void openKeybord(EditText mEditText, Context mContext) {

        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks for the keyboard on this view, then also issues a forced toggle. SHOW_FORCED is the
        // show flag and HIDE_IMPLICIT_ONLY is the hide flag.
        imm.showSoftInput(mEditText, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,
                InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * 关闭软键盘
     */
    public static void closeKeybord(EditText mEditText, Context mContext) {

        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hiding is keyed to the window token of the EditText, with no extra flags.
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
    }

}
