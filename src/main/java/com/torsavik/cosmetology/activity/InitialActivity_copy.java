/*
 * Runs the same splash flow without any terms dialog. After 2 seconds it opens the welcome guide
 * or the main screen, based on the "isFirst" preference, and then finishes itself.
 */
package com.torsavik.cosmetology.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.base.BaseActivity;
import com.torsavik.cosmetology.mvp.BasePresenter;
import com.torsavik.cosmetology.utils.APPUtils;
import com.torsavik.cosmetology.utils.SPUtils;

public class InitialActivity_copy extends BaseActivity {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, InitialActivity_copy.class));
    }

    private RelativeLayout relativeLayout;


    @Override
    public int getLayoutId() {
        return R.layout.activity_initial;
    }

    @Override
    public void initData() {
        // Navigation waits a fixed 2000 ms after initData, on a handler tied to the calling
        // thread.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // If the activity is already finishing, for example because the user left during
                // the delay, nothing is launched.
                if (isFinishing()) {
                    return;
                }
                // When "isFirst" has never been saved, the default true sends the user to
                // WelcomeActivity.
                if ((Boolean) SPUtils.get(InitialActivity_copy.this, "isFirst", true)) {
                    WelcomeActivity.launch(InitialActivity_copy.this);
                } else {
                    MainActivity.launch(InitialActivity_copy.this);
                }
                finish();
            }
        }, 2000);

    }

    @Override
    public void initView() {
        relativeLayout=findViewById(R.id.relativeLayout);

        // Both branches set R.mipmap.initial, so the language check does not change the
        // background.
        if (APPUtils.getLanguage(this).equals("en")) {
            relativeLayout.setBackground(getResources().getDrawable(R.mipmap.initial));
        }else{
            relativeLayout.setBackground(getResources().getDrawable(R.mipmap.initial));
        }

    }

    @Override
    public boolean getUseEventBus() {
        return false;
    }

    @Override
    public BasePresenter loadPresenter() {
        return null;
    }
}
