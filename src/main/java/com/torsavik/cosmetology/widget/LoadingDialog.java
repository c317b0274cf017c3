/*
 * Shows a modal dialog with a caption and an image that spins steadily while the dialog is up.
 * Touches outside do not close it. show starts the rotation once the window is up, and dismiss
 * stops it before the window goes.
 */
package com.torsavik.cosmetology.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsavik.cosmetology.R;

/**
 * A small modal dialog with a message and an image that spins while the dialog shows.
 */
public class LoadingDialog extends Dialog {
    private ImageView ivLoading;

    public LoadingDialog(Context context, String text, int imageId) {
        super(context, R.style.LoadingDialog);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
        ((TextView) findViewById(R.id.tv_loading)).setText(text);
        // Kept in a field because show and dismiss start and stop the rotation on it.
        ivLoading = findViewById(R.id.iv_loading);
        ivLoading.setImageResource(imageId);
    }

    @Override
    public void show() {
        super.show();
        // Both pivots are 0.5 relative to the image itself, so it turns about its own centre, one
        // full turn per second.
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        // A linear interpolator keeps the speed even, so each repeat joins the next with no
        // slowdown at the seam.
        rotate.setInterpolator(new LinearInterpolator());
        ivLoading.startAnimation(rotate);
    }

    @Override
    public void dismiss() {
        // Dialog.cancel ends in dismiss too, so the rotation also stops on a back-key close.
        ivLoading.clearAnimation();
        super.dismiss();
    }
}
