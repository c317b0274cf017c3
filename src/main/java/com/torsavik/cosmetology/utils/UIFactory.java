package com.torsavik.cosmetology.utils;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.torsavik.cosmetology.R;

/**
 * Builds the app's dialogs with its dialog theme.
 */
public class UIFactory {

    public static AlertDialog.Builder buildAlertDialog(Context context) {
        return new AlertDialog.Builder(context, R.style.Dialog_Alert);
    }
}
