/*
 * Shows the before-and-after results of one device test. launch packs a DeviceDataBean into an
 * Intent, and initView reads it back. initView passes the bean's mac and type to
 * TestTz.fireRewardEvent, then binds the views. The bean's type picks which readings to subtract,
 * which label resources to show and how the total is built. Each reading is shown as a
 * whole-number difference followed by "%". A summary line adds the four or five differences into
 * one total.
 */
package com.torsavik.cosmetology.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.TestTz;
import com.torsavik.cosmetology.base.BaseActivity;
import com.torsavik.cosmetology.bean.DeviceDataBean;
import com.torsavik.cosmetology.mvp.BasePresenter;

/**
 * 测试完成页
 */
public class SuccessActivity extends BaseActivity {

    /**
     * Eight result labels, filled only once in initView: tvDevicesType and tv_complete get the
     * same title, five rows show one difference each, and tvComprehensive shows the total.
     */
    private TextView tvCompact,tvComprehensive,tvDevicesType,tvElastic,tvFair,tvOil,tvWater,tv_complete;
    private ImageView ivBack;
    /**
     * The data passed in by launch under the "deviceDataBean" extra; initView reads it once.
     */
    private DeviceDataBean deviceDataBean;


    /**
     * Supplies the layout whose ids (iv_back, tv_water, tv_comprehensive and the rest) initView
     * looks up with findViewById.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_success;
    }

    @Override
    public void initView() {
        // Only works when started through launch, which stores the bean under this key. If the
        // extra is missing, getParcelableExtra returns null and the getMac call below throws.
        deviceDataBean= getIntent().getParcelableExtra("deviceDataBean");
        System.out.println("测试123"+deviceDataBean.getMac());
        // The reward event fires as soon as the screen is set up, before any view is bound. It
        // always gets "true", plus the device's mac and numeric type.
        TestTz.fireRewardEvent(SuccessActivity.this,"true",deviceDataBean.getMac(),deviceDataBean.getType());
        ivBack=findViewById(R.id.iv_back);
        // The back arrow only finishes this screen and passes no result back.
        ivBack.setOnClickListener (new View.OnClickListener () {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvDevicesType=findViewById(R.id.tv_devices_type);
        tv_complete=findViewById(R.id.tv_complete);
        tvWater=findViewById(R.id.tv_water);
        tvCompact=findViewById(R.id.tv_compact);
        tvElastic=findViewById(R.id.tv_elastic);
        tvFair=findViewById(R.id.tv_fair);
        tvOil=findViewById(R.id.tv_oil);
        tvComprehensive=findViewById(R.id.tv_comprehensive);
        // The water change is computed once, before the switch, and stays signed (after minus
        // before). For example, before 40 and after 55 gives 15, shown as "...15%". Every branch,
        // including default, adds it to the total.
        int water=deviceDataBean.getAfter_water()-deviceDataBean.getBefore_water();
        // values shown in tvOil, tvElastic, tvFair and tvCompact
        int oil=0,elastic,fair,compact;
        // Only type 4 sets vision. Every other type leaves it at 0.0 and never uses it.
        double vision=0.0;
        // Each case sets the title and the four derived values, then writes the five rows. Cases
        // that reuse a variable such as oil fill it from a different reading, so the variable
        // names don't tell you which reading a row shows.
        switch (deviceDataBean.getType()){
            //皮肤
            case 0:
                //皮肤测试
                tvDevicesType.setText(getString(R.string.huhu));
                tv_complete.setText(getString(R.string.huhu));
                // For skin tests the oil change is shown as a size only. Before 30 and after 22
                // gives 8, and so does before 22 and after 30.
                oil=Math.abs(deviceDataBean.getBefore_oil()-deviceDataBean.getAfter_oil());
                elastic=deviceDataBean.getAfter_elasticity()-deviceDataBean.getBefore_elasticity();
                fair=deviceDataBean.getAfter_fair()-deviceDataBean.getBefore_fair();
                compact=deviceDataBean.getAfter_tight()-deviceDataBean.getBefore_tight();
                tvWater.setText(getString(R.string.shuifen) + water + "%");
                tvOil.setText(getString(R.string.youfen) + oil + "%");
                tvElastic.setText(getString(R.string.tanxing) + elastic + "%");
                tvFair.setText(getString(R.string.baixidu) + fair + "%");
                tvCompact.setText(getString(R.string.jinzhidu) + compact + "%");
                break;
            // Types 10 and 1 share one branch: elasticity, softness and tightness are signed
            // changes, and melanin is a size only.
            case 10:
            case 1:
                tvDevicesType.setText(getString(R.string.huxiong));
                tv_complete.setText(getString(R.string.huxiong));
                //胸部测试
                oil=deviceDataBean.getAfter_elasticity()-deviceDataBean.getBefore_elasticity();
                elastic=deviceDataBean.getAfter_soft()-deviceDataBean.getBefore_soft();
                fair=deviceDataBean.getAfter_tight()-deviceDataBean.getBefore_tight();
                compact=Math.abs(deviceDataBean.getBefore_melanin()-deviceDataBean.getAfter_melanin());
                tvWater.setText(getString(R.string.shuifen) + water + "%");
                tvOil.setText(getString(R.string.tanxing) + oil + "%");
                tvElastic.setText(getString(R.string.rouruandu) + elastic + "%");
                tvFair.setText(getString(R.string.jinzhidu) + fair + "%");
                tvCompact.setText(getString(R.string.heisesu) + compact + "%");
                break;
            // Types 11, 12 and 9 each repeat the same formulas and labels as types 1 and 10. Only
            // the title resource differs. Editing one of them leaves the others unchanged.
            case 11:
                tvDevicesType.setText(getString(R.string.digital_done));
                tv_complete.setText(getString(R.string.digital_done));
                //数字诊疗
                oil=deviceDataBean.getAfter_elasticity()-deviceDataBean.getBefore_elasticity();
                elastic=deviceDataBean.getAfter_soft()-deviceDataBean.getBefore_soft();
                fair=deviceDataBean.getAfter_tight()-deviceDataBean.getBefore_tight();
                compact=Math.abs(deviceDataBean.getBefore_melanin()-deviceDataBean.getAfter_melanin());
                tvWater.setText(getString(R.string.shuifen) + water + "%");
                tvOil.setText(getString(R.string.tanxing) + oil + "%");
                tvElastic.setText(getString(R.string.rouruandu) + elastic + "%");
                tvFair.setText(getString(R.string.jinzhidu) + fair + "%");
                tvCompact.setText(getString(R.string.heisesu) + compact + "%");
                break;
            case 12:
                tvDevicesType.setText(getString(R.string.digital_done));
                tv_complete.setText(getString(R.string.digital_done));
                //数字诊疗
                oil=deviceDataBean.getAfter_elasticity()-deviceDataBean.getBefore_elasticity();
                elastic=deviceDataBean.getAfter_soft()-deviceDataBean.getBefore_soft();
                fair=deviceDataBean.getAfter_tight()-deviceDataBean.getBefore_tight();
                compact=Math.abs(deviceDataBean.getBefore_melanin()-deviceDataBean.getAfter_melanin());
                tvWater.setText(getString(R.string.shuifen) + water + "%");
                tvOil.setText(getString(R.string.tanxing) + oil + "%");
                tvElastic.setText(getString(R.string.rouruandu) + elastic + "%");
                tvFair.setText(getString(R.string.jinzhidu) + fair + "%");
                tvCompact.setText(getString(R.string.heisesu) + compact + "%");
                break;
            case 9:
                tvDevicesType.setText(getString(R.string.digital_done));
                tv_complete.setText(getString(R.string.digital_done));
                oil=deviceDataBean.getAfter_elasticity()-deviceDataBean.getBefore_elasticity();
                elastic=deviceDataBean.getAfter_soft()-deviceDataBean.getBefore_soft();
                fair=deviceDataBean.getAfter_tight()-deviceDataBean.getBefore_tight();
                compact=Math.abs(deviceDataBean.getBefore_melanin()-deviceDataBean.getAfter_melanin());
                tvWater.setText(getString(R.string.shuifen) + water + "%");
                tvOil.setText(getString(R.string.tanxing) + oil + "%");
                tvElastic.setText(getString(R.string.rouruandu) + elastic + "%");
                tvFair.setText(getString(R.string.jinzhidu) + fair + "%");
                tvCompact.setText(getString(R.string.heisesu) + compact + "%");
                break;
            // The eye test reads oil, elasticity, fatigue and vision. The fourth row shows vision,
            // which is a double, so it prints with a decimal part, for example "2.0%".
            case 4:
                tvDevicesType.setText(getString(R.string.huyanwc));
                tv_complete.setText(getString(R.string.huyanwc));
                //眼部测试
                oil=Math.abs(deviceDataBean.getBefore_oil()-deviceDataBean.getAfter_oil());
                elastic=deviceDataBean.getAfter_elasticity()-deviceDataBean.getBefore_elasticity();
                fair=Math.abs(deviceDataBean.getAfter_fatigue()-deviceDataBean.getBefore_fatigue());
                vision=deviceDataBean.getAfter_vision()-deviceDataBean.getBefore_vision();
                tvWater.setText(getString(R.string.shuifen) + water + "%");
                tvOil.setText(getString(R.string.youfen) + oil + "%");
                tvElastic.setText(getString(R.string.tanxing) + elastic + "%");
                tvFair.setText(getString(R.string.pilaodu) + fair + "%");
                tvCompact.setText(getString(R.string.shilidu) + vision + "%");
                // compact has no initial value, and Java needs it definitely assigned on every
                // path before the summary reads it. Here it is set to 0 because the vision row
                // takes its place.
                compact=0;
                break;
            // Type 5 computes like type 1, but every row except elasticity uses its own label
            // resources.
            case 5:
                tvDevicesType.setText(getString(R.string.simo_huli));
                tv_complete.setText(getString(R.string.simo_huli));
                //思密测试
                oil=deviceDataBean.getAfter_elasticity()-deviceDataBean.getBefore_elasticity();
                elastic=deviceDataBean.getAfter_soft()-deviceDataBean.getBefore_soft();
                fair=deviceDataBean.getAfter_tight()-deviceDataBean.getBefore_tight();
                compact=Math.abs(deviceDataBean.getBefore_melanin()-deviceDataBean.getAfter_melanin());
                tvWater.setText(getString(R.string.moisturizing) + water + "%");
                tvOil.setText(getString(R.string.tanxing) + oil + "%");
                tvElastic.setText(getString(R.string.increased_sensitivity) + elastic + "%");
                tvFair.setText(getString(R.string.increased_cleanliness) + fair + "%");
                tvCompact.setText(getString(R.string.decreased_pigment_value) + compact + "%");
                break;
            case 13:
                tvDevicesType.setText(getString(R.string.xigai_huli));
                tv_complete.setText(getString(R.string.xigai_huli));
                //膝盖测试
                oil=deviceDataBean.getAfter_elasticity()-deviceDataBean.getBefore_elasticity();
                // The soft and melanin changes are shown only as magnitudes, so a rise and a fall of
                // the same size look identical.
                elastic=Math.abs(deviceDataBean.getAfter_soft()-deviceDataBean.getBefore_soft());
                fair=deviceDataBean.getAfter_tight()-deviceDataBean.getBefore_tight();
                compact=Math.abs(deviceDataBean.getBefore_melanin()-deviceDataBean.getAfter_melanin());
                tvWater.setText(getString(R.string.moisturizing) + water + "%");
                tvOil.setText(getString(R.string.tanxing) + oil + "%");
                tvElastic.setText(getString(R.string.decreased_pain_index) + elastic + "%");
                tvFair.setText(getString(R.string.barthel_rise) + fair + "%");
                tvCompact.setText(getString(R.string.swelling_index_decreased) + compact + "%");
                break;
            case 14:
                tvDevicesType.setText(getString(R.string.zumo_huli));
                tv_complete.setText(getString(R.string.zumo_huli));
                //足摩测试
                oil=deviceDataBean.getAfter_elasticity()-deviceDataBean.getBefore_elasticity();
                elastic=Math.abs(deviceDataBean.getAfter_soft()-deviceDataBean.getBefore_soft());
                fair=deviceDataBean.getAfter_tight()-deviceDataBean.getBefore_tight();
                compact=Math.abs(deviceDataBean.getBefore_melanin()-deviceDataBean.getAfter_melanin());
                tvWater.setText(getString(R.string.moisturizing) + water + "%");
                tvOil.setText(getString(R.string.tanxing) + oil + "%");
                tvElastic.setText(getString(R.string.decreased_pain_index) + elastic + "%");
                tvFair.setText(getString(R.string.barthel_rise) + fair + "%");
                tvCompact.setText(getString(R.string.swelling_index_decreased) + compact + "%");
                break;
            // Type 15 works like type 13 but uses its own labels for the first two rows. It
            // reassigns water with the same subtraction as before the switch, so the value doesn't
            // change. Its melanin difference is taken the other way round inside Math.abs, which
            // gives the same size.
            case 15:
                tvDevicesType.setText(getString(R.string.digital_done));
                tv_complete.setText(getString(R.string.digital_done));
                //数字诊疗测试
                water=deviceDataBean.getAfter_water()-deviceDataBean.getBefore_water();
                oil=deviceDataBean.getAfter_elasticity()-deviceDataBean.getBefore_elasticity();
                elastic=Math.abs(deviceDataBean.getAfter_soft()-deviceDataBean.getBefore_soft());
                fair=deviceDataBean.getAfter_tight()-deviceDataBean.getBefore_tight();
                compact=Math.abs(deviceDataBean.getAfter_melanin()-deviceDataBean.getBefore_melanin());
                tvWater.setText(getString(R.string.shentouzhibiao) + water + "%");
                tvOil.setText(getString(R.string.tanxingzhibiao) + oil + "%");
                tvElastic.setText(getString(R.string.decreased_pain_index) + elastic + "%");
                tvFair.setText(getString(R.string.barthel_rise) + fair + "%");
                tvCompact.setText(getString(R.string.swelling_index_decreased) + compact + "%");
                break;
            // Shoulder-and-neck readings: softness and melanin changes are sizes, elasticity and
            // tightness changes are signed. The summary below uses a neck-specific prefix.
            case 6:
                tvDevicesType.setText(getString(R.string.jianjing_huli));
                tv_complete.setText(getString(R.string.jianjing_huli));
                //肩颈测试
                oil=deviceDataBean.getAfter_elasticity()-deviceDataBean.getBefore_elasticity();
                elastic=Math.abs(deviceDataBean.getAfter_soft()-deviceDataBean.getBefore_soft());
                fair=deviceDataBean.getAfter_tight()-deviceDataBean.getBefore_tight();
                compact=Math.abs(deviceDataBean.getBefore_melanin()-deviceDataBean.getAfter_melanin());
                tvWater.setText(getString(R.string.moisturizing) + water + "%");
                tvOil.setText(getString(R.string.tanxing) + oil + "%");
                tvElastic.setText(getString(R.string.decreased_pain_index) + elastic + "%");
                tvFair.setText(getString(R.string.barthel_rise) + fair + "%");
                tvCompact.setText(getString(R.string.swelling_index_decreased) + compact + "%");
                break;
            // The abdomen test is the only branch that reads calories. The change is shown as a
            // size in the last row, with a "%" after it like every other row.
            case 2:
                tvDevicesType.setText(getString(R.string.hufu));
                tv_complete.setText(getString(R.string.hufu));
                //腹部测试
                oil=deviceDataBean.getAfter_elasticity()-deviceDataBean.getBefore_elasticity();
                elastic=deviceDataBean.getAfter_soft()-deviceDataBean.getBefore_soft();
                fair=deviceDataBean.getAfter_tight()-deviceDataBean.getBefore_tight();
                compact=Math.abs(deviceDataBean.getBefore_calories()-deviceDataBean.getAfter_calories());
                tvWater.setText(getString(R.string.shuifen) + water + "%");
                tvOil.setText(getString(R.string.tanxing) + oil + "%");
                tvElastic.setText(getString(R.string.rouruandu) + elastic + "%");
                tvFair.setText(getString(R.string.jinzhidu) + fair + "%");
                tvCompact.setText(getString(R.string.kaluli) + compact + "%");
                break;
            // The waist test matches type 6 but has its own title. The summary below uses a
            // waist-specific prefix.
            case 7:
                tvDevicesType.setText(getString(R.string.yaomo_huli));
                tv_complete.setText(getString(R.string.yaomo_huli));
                //腰部测试
                oil=deviceDataBean.getAfter_elasticity()-deviceDataBean.getBefore_elasticity();
                elastic=Math.abs(deviceDataBean.getAfter_soft()-deviceDataBean.getBefore_soft());
                fair=deviceDataBean.getAfter_tight()-deviceDataBean.getBefore_tight();
                compact=Math.abs(deviceDataBean.getAfter_melanin()-deviceDataBean.getBefore_melanin());
                tvWater.setText(getString(R.string.moisturizing) + water + "%");
                tvOil.setText(getString(R.string.tanxing) + oil + "%");
                tvElastic.setText(getString(R.string.decreased_pain_index) + elastic + "%");
                tvFair.setText(getString(R.string.barthel_rise) + fair + "%");
                tvCompact.setText(getString(R.string.swelling_index_decreased) + compact + "%");
                break;
            // The hip test keeps every change signed, melanin included. So a drop shows as a
            // negative number and lowers the total.
            case 8:
                tvDevicesType.setText(getString(R.string.tunmo_huli));
                tv_complete.setText(getString(R.string.tunmo_huli));
                //臀部测试
                oil=deviceDataBean.getAfter_elasticity()-deviceDataBean.getBefore_elasticity();
                elastic=deviceDataBean.getAfter_soft()-deviceDataBean.getBefore_soft();
                fair=deviceDataBean.getAfter_tight()-deviceDataBean.getBefore_tight();
                compact=deviceDataBean.getAfter_melanin()-deviceDataBean.getBefore_melanin();
                tvWater.setText(getString(R.string.moisturizing) + water + "%");
                tvOil.setText(getString(R.string.tanxing) + oil + "%");
                tvElastic.setText(getString(R.string.muscle_tightness) + elastic + "%");
                tvFair.setText(getString(R.string.skin_softness) + fair + "%");
                tvCompact.setText(getString(R.string.muscle_comfort) + compact + "%");
                break;
            // Any unlisted type leaves the title and row labels as the layout set them. It zeroes
            // the derived values (oil is already 0) so the summary can still be computed, and the
            // total ends up equal to the water change alone.
            default:
                elastic=0;
                fair=0;
                compact=0;
                break;
        }
        // The total is the plain sum of the shown differences, so a signed negative row lowers it.
        // The eye test adds vision instead of compact, which turns the sum into a double. For
        // example, 15 + 3 + 2 + 4 + 1.0 gives "25.0".
        if (deviceDataBean.getType()==4) {
            tvComprehensive.setText(getString(R.string.yanzhi) + (water + oil + elastic + fair + vision) + getString(R.string.gedian));
        }else if (deviceDataBean.getType()==6){
            // Types 6, 13, 14, 7 and 8 share the integer sum and the closing resource and differ
            // only in the prefix. Types 13, 14, 6 and 7 add their size-only rows as positive
            // numbers.
            tvComprehensive.setText(getString(R.string.neck_index_rises) + (water + oil + elastic + fair + compact) + getString(R.string.gedian));
        }else if (deviceDataBean.getType()==13){
            tvComprehensive.setText(getString(R.string.knee_index_rise) + (water + oil + elastic + fair + compact) + getString(R.string.gedian));
        }else if (deviceDataBean.getType()==14){
            tvComprehensive.setText(getString(R.string.foot_index_rises) + (water + oil + elastic + fair + compact) + getString(R.string.gedian));
        }else if (deviceDataBean.getType()==7){
            tvComprehensive.setText(getString(R.string.waist_index_rise) + (water + oil + elastic + fair + compact) + getString(R.string.gedian));
        }else if (deviceDataBean.getType()==8){
            tvComprehensive.setText(getString(R.string.hip_index_rise) + (water + oil + elastic + fair + compact) + getString(R.string.gedian));
        }else{
            // Every remaining type falls here, including default and types 0, 1, 2, 5, 9 to 12 and
            // 15. They all use the eye test's prefix resource with the integer sum.
            tvComprehensive.setText(getString(R.string.yanzhi) + (water + oil + elastic + fair + compact) + getString(R.string.gedian));
        }

    }


    /**
     * Nothing is loaded here; all the screen's content is set from the Intent bean in initView.
     */
    @Override
    public void initData() {

    }

    /**
     * This screen supplies no presenter; all of its logic lives in initView.
     */
    @Override
    public BasePresenter loadPresenter() {
        return null;
    }

    /**
     * 跳转方法
     * @param context
     * @param deviceDataBean
     */
    public static void launch(Context context,DeviceDataBean deviceDataBean) {
        // The bean is put into the Intent as a Parcelable under "deviceDataBean", the key initView
        // reads. The given context starts the activity.
        Intent intent = new Intent(context, SuccessActivity.class);
        intent.putExtra("deviceDataBean",deviceDataBean);
        context.startActivity(intent);
    }
}
