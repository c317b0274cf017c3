/*
 * Runs the splash screen, whose background depends on the app language. Until a stored "agreed"
 * flag equals 1, it also shows a terms dialog with a language-chosen web page and two checkboxes.
 * The dialog's submit button stores that flag only when both boxes are checked. A 2-second timer
 * starts in initData without waiting for the dialog. When it fires, it opens the welcome guide or
 * the main screen, depending on the "isFirst" preference, and finishes this activity.
 */
package com.torsavik.cosmetology.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.base.BaseActivity;
import com.torsavik.cosmetology.mvp.BasePresenter;
import com.torsavik.cosmetology.utils.APPUtils;
import com.torsavik.cosmetology.utils.SPUtils;
import com.torsavik.cosmetology.utils.SharedPreferencesUtil;

public class InitialActivity extends BaseActivity {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, InitialActivity.class));
    }

    private static Context appContext;
    private RelativeLayout relativeLayout;
    /**
     * These mirror the two dialog checkboxes. The submit click stores agreement only while both
     * are true.
     */
    boolean yhxyChecked = false;
    boolean yszcChecked = false;


    /**
     * Never reset to null, so after the first call showClauseDialog returns early and the dialog
     * is built at most once per activity instance.
     */
    Dialog clauseDialog;
    /**
     * Builds the dialog and shows it at 90% of the screen in each dimension. It loads the terms
     * page, wires both checkboxes, and wires the submit and cancel buttons.
     */
    private void showClauseDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.view_dialog_clause, null);
        if (clauseDialog != null) return;
        clauseDialog = new AlertDialog.Builder(this).setView(view).show();

        WindowManager.LayoutParams params = clauseDialog.getWindow().getAttributes();
        DisplayMetrics d = getResources().getDisplayMetrics();
        int screenHeight = d.heightPixels;
        int screenWidth = d.widthPixels;
        // Integer division runs before Math.round, so the result is already truncated. For
        // example, a width of 1079 gives 9711 / 10 = 971.
        params.width = Math.round(screenWidth * 9 / 10);
        params.height = Math.round(screenHeight * 9 / 10);
        clauseDialog.getWindow().setAttributes(params);
        clauseDialog.getWindow().setBackgroundDrawableResource(android.R.color.white);


        WebView webView = view.findViewById(R.id.webUserView);
        // "zh" selects the Chinese asset page. Every other language code gets the English one.
        if(APPUtils.getLanguage(this).equals("zh")){
            webView.loadUrl("file:////android_asset/ys_yhxy.html");
        }else{
            webView.loadUrl("file:////android_asset/ys_yhxy_en.html");
        }
        final CheckBox mCheckBox = view.findViewById(R.id.checkBox);
        final CheckBox mCheckBox2 = view.findViewById(R.id.checkBox2);
        final Button mButtonSubmit = view.findViewById(R.id.clause_submit);
        Button mButtonCancel = view.findViewById(R.id.clause_cancel);
        // Called before the listener is attached, so it does not fire a callback and leaves
        // yhxyChecked at false.
        mCheckBox.setChecked(false);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                yhxyChecked = b;
                if (b) {
                    mCheckBox.setTextColor(getResources().getColor(R.color.holo_blue_light));
                    mButtonSubmit.setTextColor(getResources().getColor(R.color.holo_blue_light));
                } else {
                    mCheckBox.setTextColor(getResources().getColor(R.color.holo_blue_light));
                    mButtonSubmit.setTextColor(getResources().getColor(R.color.holo_blue_light));
                }
            }
        });


        mCheckBox2.setChecked(false);
        mCheckBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                yszcChecked = b;
                if (b) {
                    mCheckBox2.setTextColor(getResources().getColor(R.color.holo_blue_light));
                    mButtonSubmit.setTextColor(getResources().getColor(R.color.holo_blue_light));
                    // Submit gets its click listener only when the second box becomes checked.
                    // Each later check replaces it with a new one. The click still requires both
                    // flags, so submit stores nothing while the first box is unchecked.
                    mButtonSubmit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (yhxyChecked && yszcChecked) {
                                // initData reads this value on later starts. Storing 1 keeps the
                                // dialog from appearing again.
                                SharedPreferencesUtil.putData("agreed", 1);
                                clauseDialog.dismiss();
                                clauseDialog.cancel();
                            }
                        }
                    });
                } else {
                    mCheckBox.setTextColor(getResources().getColor(R.color.holo_blue_light));
                    mButtonSubmit.setTextColor(getResources().getColor(R.color.holo_blue_light));
                }
            }
        });

        mButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancelling stores nothing, so the dialog comes back on the next start.
                getFragmentManager().popBackStack();
                clauseDialog.dismiss();
            }
        });
        clauseDialog.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_initial;
    }

    @Override
    public void initData() {
        // The stored value is compared to a boxed Integer 1. When "agreed" was never saved, the
        // default 0 fails the test and the dialog is shown.
        if (!SharedPreferencesUtil.getData("agreed", 0).equals(1)) {
            showClauseDialog();
        }
        // Scheduled whether or not the dialog is open. After 2000 ms, navigation happens even if
        // the user has not answered.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // A splash the user already left opens nothing.
                if (isFinishing()) {
                    return;
                }
                // "isFirst" defaults to true, so a fresh install goes to WelcomeActivity. The
                // guide's last page sets it to false.
                if ((Boolean) SPUtils.get(InitialActivity.this, "isFirst", true)) {
                    WelcomeActivity.launch(InitialActivity.this);
                } else {
                    MainActivity.launch(InitialActivity.this);
                }
                // Finishing removes the splash, so Back from the next screen does not return here.
                finish();
            }
        }, 2000);

    }

    @Override
    public void initView() {
        relativeLayout=findViewById(R.id.relativeLayout);

        // The "zh" language gets the Chinese splash image. Every other language gets the English
        // one.
        if (APPUtils.getLanguage(this).equals("zh")) {
            relativeLayout.setBackground(getResources().getDrawable(R.mipmap.initial));
        }else{
            relativeLayout.setBackground(getResources().getDrawable(R.mipmap.begin_en));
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
