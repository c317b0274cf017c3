/*
 * Lists the device types as rows of activity_add_device and, on a tap, opens SearchActivity with
 * the tapped type's name and index, then closes itself. ROWS and NAMES are read with the same
 * index, so their order sets which type number each row sends.
 */
package com.torsavik.cosmetology.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.base.BaseActivity;
import com.torsavik.cosmetology.mvp.BasePresenter;

/**
 * 添加设备界面: one row per device type; a row opens the search for that type.
 */
public class AddDeviceActivity extends BaseActivity {
    /** Row ids in type order (0 to 15), as DevicesFragment.initData numbers the types. */
    private static final int[] ROWS = {R.id.ll_mianmo, R.id.ll_xiongmo, R.id.ll_fumo, R.id.ll_xiongtie,
            R.id.ll_yanmo, R.id.ll_simo, R.id.ll_jianjing, R.id.ll_yaomo, R.id.ll_tunmo, R.id.ll_suxingku,
            R.id.ll_meixiongyi, R.id.ll_underwear, R.id.ll_modai, R.id.ll_ximo, R.id.ll_zumo, R.id.ll_shuweiliaofa};
    /**
     * Parallel to ROWS: entry i is the title passed to the search for type i. For example, a tap
     * on ll_yanmo (index 4) sends add_yanmo and 4. Both arrays must keep the same length and
     * order.
     */
    private static final int[] NAMES = {R.string.add_mianmo, R.string.add_xiongmo, R.string.add_fumo,
            R.string.add_xiongtie, R.string.add_yanmo, R.string.add_smart_private_film, R.string.add_jianjing,
            R.string.add_yaomo, R.string.add_smart_hip_mask, R.string.add_smart_shaping_pants,
            R.string.add_smart_beauty_bra, R.string.add_smart_underwear, R.string.add_smart_magic_belt,
            R.string.add_smart_knee_membrane, R.string.add_smart_foot_mask, R.string.add_digital_therapy};

    public static void launch(Context context) {
        context.startActivity(new Intent(context, AddDeviceActivity.class));
    }

    @Override
    public BasePresenter loadPresenter() {
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_add_device;
    }

    @Override
    public void initView() {
        // The loop runs over ROWS.length, so a row added to ROWS needs a matching NAMES entry, or
        // getString would be given an index past the end of NAMES.
        for (int i = 0; i < ROWS.length; i++) {
            // Copied into a final local so each listener keeps its own index instead of the loop
            // counter.
            final int type = i;
            findViewById(ROWS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SearchActivity.launch(AddDeviceActivity.this, getString(NAMES[type]), type);
                    // The search closes itself once a device is added, leaving the home page on top.
                    finish();
                }
            });
        }
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void initData() {
    }
}
