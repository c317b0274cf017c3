/*
 * Shows line charts comparing before and after care readings for one device and one category.
 * initData reads the mac and type extras and queries every DeviceDataBean matching both. It sets
 * the title for some types, then checks each of ten chart sections against its own set of allowed
 * types. Each visible section gets two point lists, before and after, built from one pair of
 * record fields. initData writes to labels that initView looks up, so initView must have run
 * first.
 */
package com.torsavik.cosmetology.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.base.BaseActivity;
import com.torsavik.cosmetology.base.MyApplication;
import com.torsavik.cosmetology.bean.DaoSession;
import com.torsavik.cosmetology.bean.DeviceDataBean;
import com.torsavik.cosmetology.bean.DeviceDataBeanDao;
import com.torsavik.cosmetology.bean.MyBean;
import com.torsavik.cosmetology.chart.MyLineChart;
import com.torsavik.cosmetology.mvp.BasePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * 图表比较界面，按设备大类显示护理前后数据
 */
public class ChartActivity extends BaseActivity {

    /**
     * Chart i belongs to wrapper ll_i, and both are made visible together. Each chart is filled
     * only for the types listed in its section of initData, so many of them stay unused for a
     * given type.
     */
    private MyLineChart lineChart1;
    private MyLineChart lineChart2;
    private MyLineChart lineChart3;
    private MyLineChart lineChart4;
    private MyLineChart lineChart5;
    private MyLineChart lineChart6;
    private MyLineChart lineChart7;
    private MyLineChart lineChart8;
    private MyLineChart lineChart9;
    private MyLineChart lineChart10;
    /**
     * Filled from the intent extras in initData. Together with type, it is the key of the data
     * query.
     */
    private String mac;
    private DaoSession daoSession;
    private TextView tvChartTitle;//图表标题
    private int type;//大类类型

    /**
     * Section label views looked up in initView. initData overwrites some of them for certain
     * types; for other types they keep the layout's text.
     */
    private TextView tvShuiFen;
    private TextView tvSubTitle2;
    private TextView tvTanXing;
    private TextView tvChart5;
    private TextView tvChart6;
    private TextView tvChart7;

    /**
     * The extra keys "mac" and "type" must match the keys initData reads back. Both extras are
     * always put here, which initData relies on.
     */
    public static void launch(Context context, String mac, int type) {
        Intent intent = new Intent(context, ChartActivity.class);
        intent.putExtra("mac", mac);
        intent.putExtra("type", type);
        System.out.println("跳转type" + type);
        System.out.println("跳转mac" + mac);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_chart;

    }

    /**
     * Every chart section here follows the same pattern: a type check, showing the wrapper and
     * chart, building before and after lists, then calling setData with two bounds. Only the
     * record fields and the numbers passed differ.
     */
    @Override
    public void initData() {
        tvChartTitle = findViewById(R.id.tv_chart_title);
        lineChart1 = findViewById(R.id.chart1);
        lineChart2 = findViewById(R.id.chart2);
        lineChart3 = findViewById(R.id.chart3);
        lineChart4 = findViewById(R.id.chart4);
        lineChart5 = findViewById(R.id.chart5);
        lineChart6 = findViewById(R.id.chart6);
        lineChart7 = findViewById(R.id.chart7);
        lineChart8 = findViewById(R.id.chart8);
        lineChart9 = findViewById(R.id.chart9);
        lineChart10 = findViewById(R.id.chart10);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // getExtras() is dereferenced directly, so this screen must be started with extras, as
        // launch does.
        daoSession = MyApplication.getInstance().getDaoInstant();
        mac = getIntent().getExtras().getString("mac");
        type = getIntent().getExtras().getInt("type");
        // The two conditions are ANDed, so only rows matching both mac and type come back. No
        // ordering is requested, so points follow the order the query returns. An empty result
        // still shows the selected sections, just with empty lists.
        List<DeviceDataBean> list = daoSession.queryBuilder(DeviceDataBean.class)
                .where(DeviceDataBeanDao.Properties.Mac.eq(mac)
                        , DeviceDataBeanDao.Properties.Type.eq(type)).list();
        // Only types 4, 5, 6, 13, 14 and 15 get a title here; any other type keeps the layout's
        // title text.
        if (type == 4) {
            tvChartTitle.setText(getString(R.string.eye_care_data));
        } else if (type == 5) {
            tvChartTitle.setText(getString(R.string.simo_care_data));
        } else if (type == 6) {
            tvChartTitle.setText(getString(R.string.shoulder_and_neck_care_data));
        } else if (type == 13) {
            tvChartTitle.setText(getString(R.string.knee_care_data));
        } else if (type == 14) {
            tvChartTitle.setText(getString(R.string.foot_care_data));
        } else if (type == 15) {
            tvChartTitle.setText(getString(R.string.digital_therapy_care_data));
        }

        // This list covers every value from 0 to 15 except 3, so type 3 matches none of the
        // sections below.
        if (type == 0 || type == 1 || type == 2 || type == 4 || type == 5 || type == 6 || type == 13 || type == 14 || type == 7 || type == 8 || type == 15 || type == 10 || type == 12 || type == 9 || type == 11) {
            if (type == 5) {
                tvShuiFen.setText(getResources().getString(R.string.l_moisturizing));
            } else if (type == 15) {
                tvShuiFen.setText(getResources().getString(R.string.shentouzhibiao));
            }
            // Both the wrapper row and the chart are set visible; setting only one would leave the
            // section hidden.
            findViewById(R.id.ll_1).setVisibility(View.VISIBLE);
            lineChart1.setVisibility(View.VISIBLE);
            // Each record adds one point to each list with the same date, so the before and after
            // series always have equal length and matching x values.
            List<MyBean> list1 = new ArrayList<>();
            List<MyBean> list2 = new ArrayList<>();
            for (DeviceDataBean deviceDataBean : list) {
                list1.add(new MyBean(deviceDataBean.getDate(), deviceDataBean.getBefore_water()));
                list2.add(new MyBean(deviceDataBean.getDate(), deviceDataBean.getAfter_water()));
            }
            // Passes the before list, the after list, and two numbers to the chart; their meaning
            // is defined in MyLineChart.
            lineChart1.setData(list1, list2, 70, 20);
        }
        // Shown only for types 0 and 4. For example, type 0 ends up with sections 1 to 5, and type
        // 4 with sections 1, 2, 3, 9 and 10.
        if (type == 0 || type == 4) {
            findViewById(R.id.ll_2).setVisibility(View.VISIBLE);
            lineChart2.setVisibility(View.VISIBLE);
            List<MyBean> list1 = new ArrayList<>();
            List<MyBean> list2 = new ArrayList<>();
            for (DeviceDataBean deviceDataBean : list) {
                list1.add(new MyBean(deviceDataBean.getDate(), deviceDataBean.getBefore_oil()));
                list2.add(new MyBean(deviceDataBean.getDate(), deviceDataBean.getAfter_oil()));
            }
            lineChart2.setData(list1, list2, 60, 10);
        }
        if (type == 0 || type == 1 || type == 2 || type == 4 || type == 5 || type == 6 || type == 13 || type == 14 || type == 7 || type == 8 || type == 15 || type == 10 || type == 12 || type == 9 || type == 11) {
            if (type == 5) {
                tvTanXing.setText(getResources().getString(R.string.l_elasticity));
            } else if (type == 15) {
                tvTanXing.setText(getString(R.string.tanxingzhibiao) + "");
            }
            findViewById(R.id.ll_3).setVisibility(View.VISIBLE);
            lineChart3.setVisibility(View.VISIBLE);
            List<MyBean> list1 = new ArrayList<>();
            List<MyBean> list2 = new ArrayList<>();
            for (DeviceDataBean deviceDataBean : list) {
                list1.add(new MyBean(deviceDataBean.getDate(), deviceDataBean.getBefore_elasticity()));
                list2.add(new MyBean(deviceDataBean.getDate(), deviceDataBean.getAfter_elasticity()));
            }
            // This section uses the same type set as section 1, but its bounds differ. Types 0 and
            // 4 get 10 and 1, and every other type gets 65 and 0.
            if (type == 4 || type == 0) {
                lineChart3.setData(list1, list2, 10, 1);
            } else {
                lineChart3.setData(list1, list2, 65f, 0);

            }
        }
        if (type == 0) {
            findViewById(R.id.ll_4).setVisibility(View.VISIBLE);
            lineChart4.setVisibility(View.VISIBLE);
            List<MyBean> list1 = new ArrayList<>();
            List<MyBean> list2 = new ArrayList<>();
            for (DeviceDataBean deviceDataBean : list) {
                list1.add(new MyBean(deviceDataBean.getDate(), deviceDataBean.getBefore_fair()));
                list2.add(new MyBean(deviceDataBean.getDate(), deviceDataBean.getAfter_fair()));
            }
            lineChart4.setData(list1, list2, 10, 1);
        }
        // Same set as section 1 minus type 4. Of the three label checks below, at most one matches
        // any type, so their order does not matter.
        if (type == 0 || type == 1 || type == 2 || type == 5 || type == 6 || type == 13 || type == 14 || type == 7 || type == 8 || type == 15 || type == 10 || type == 12 || type == 9 || type == 11) {
            if (type == 5) {
                tvChart5.setText(getResources().getString(R.string.l_sensitivity));
            }
            if (type == 6 || type == 13 || type == 14 || type == 7 || type == 15) {

                tvChart5.setText(getResources().getString(R.string.l_barthel_rise));
            }
            if (type == 8) {
                tvChart5.setText(getResources().getString(R.string.l_skin_softness));
            }
            findViewById(R.id.ll_5).setVisibility(View.VISIBLE);
            lineChart5.setVisibility(View.VISIBLE);
            List<MyBean> list1 = new ArrayList<>();
            List<MyBean> list2 = new ArrayList<>();
            for (DeviceDataBean deviceDataBean : list) {
                list1.add(new MyBean(deviceDataBean.getDate(), deviceDataBean.getBefore_tight()));
                list2.add(new MyBean(deviceDataBean.getDate(), deviceDataBean.getAfter_tight()));
            }
            lineChart5.setData(list1, list2, 10, 1);
        }
        // Drops types 0 and 4 from the previous set. For example, type 2 is included here, giving
        // it sections 1, 3, 5, 6 and 8.
        if (type == 1 || type == 2 || type == 5 || type == 6 || type == 13 || type == 14 || type == 7 || type == 8 || type == 15 || type == 10 || type == 12 || type == 9 || type == 11) {
            if (type == 5) {
                tvChart6.setText(getResources().getString(R.string.l_cleanliness));
            }
            if (type == 6 || type == 13 || type == 14 || type == 7 || type == 15) {
                tvChart6.setText(getResources().getString(R.string.l_pain_index));
            }
            if (type == 8) {
                tvChart6.setText(getResources().getString(R.string.l_muscle_tightness));
            }
            findViewById(R.id.ll_6).setVisibility(View.VISIBLE);
            lineChart6.setVisibility(View.VISIBLE);
            List<MyBean> list1 = new ArrayList<>();
            List<MyBean> list2 = new ArrayList<>();
            for (DeviceDataBean deviceDataBean : list) {
                list1.add(new MyBean(deviceDataBean.getDate(), deviceDataBean.getBefore_soft()));
                list2.add(new MyBean(deviceDataBean.getDate(), deviceDataBean.getAfter_soft()));
            }
            lineChart6.setData(list1, list2, 10, 1);
        }
        // Drops type 2 as well, so it excludes types 0, 2, 3 and 4.
        if (type == 1 || type == 5 || type == 6 || type == 13 || type == 14 || type == 7 || type == 8 || type == 15 || type == 10 || type == 12 || type == 9 || type == 11) {
            if (type == 5) {
                tvChart7.setText(getResources().getString(R.string.l_pigment_value));
            }
            if (type == 6 || type == 13 || type == 14 || type == 7 || type == 15) {
                tvChart7.setText(getResources().getString(R.string.l_swelling_index_decreased));
            }
            if (type == 8) {
                tvChart7.setText(getResources().getString(R.string.l_muscle_comfort));
            }
            findViewById(R.id.ll_7).setVisibility(View.VISIBLE);
            lineChart7.setVisibility(View.VISIBLE);
            List<MyBean> list1 = new ArrayList<>();
            List<MyBean> list2 = new ArrayList<>();
            for (DeviceDataBean deviceDataBean : list) {
                list1.add(new MyBean(deviceDataBean.getDate(), deviceDataBean.getBefore_melanin()));
                list2.add(new MyBean(deviceDataBean.getDate(), deviceDataBean.getAfter_melanin()));
            }
            lineChart7.setData(list1, list2, 10, 1);
        }
        // Calories is charted only for type 2.
        if (type == 2) {
            findViewById(R.id.ll_8).setVisibility(View.VISIBLE);
            lineChart8.setVisibility(View.VISIBLE);
            List<MyBean> list1 = new ArrayList<>();
            List<MyBean> list2 = new ArrayList<>();
            for (DeviceDataBean deviceDataBean : list) {
                list1.add(new MyBean(deviceDataBean.getDate(), deviceDataBean.getBefore_calories()));
                list2.add(new MyBean(deviceDataBean.getDate(), deviceDataBean.getAfter_calories()));
            }
            lineChart8.setData(list1, list2, 10, 1);
        }
        // Sections 9 and 10 appear only for type 4.
        if (type == 4) {
            findViewById(R.id.ll_9).setVisibility(View.VISIBLE);
            lineChart9.setVisibility(View.VISIBLE);
            List<MyBean> list1 = new ArrayList<>();
            List<MyBean> list2 = new ArrayList<>();
            for (DeviceDataBean deviceDataBean : list) {
                list1.add(new MyBean(deviceDataBean.getDate(), deviceDataBean.getBefore_fatigue()));
                list2.add(new MyBean(deviceDataBean.getDate(), deviceDataBean.getAfter_fatigue()));
            }
            lineChart9.setData(list1, list2, 10, 1);
        }
        if (type == 4) {
            findViewById(R.id.ll_10).setVisibility(View.VISIBLE);
            lineChart10.setVisibility(View.VISIBLE);
            List<MyBean> list1 = new ArrayList<>();
            List<MyBean> list2 = new ArrayList<>();
            for (DeviceDataBean deviceDataBean : list) {
                // Vision values are cast to float before being wrapped; the other getters are
                // passed without a cast.
                list1.add(new MyBean(deviceDataBean.getDate(), (float) deviceDataBean.getBefore_vision()));
                list2.add(new MyBean(deviceDataBean.getDate(), (float) deviceDataBean.getAfter_vision()));
            }
            // The vision chart is the only one given 1 and 0 as its bounds.
            lineChart10.setData(list1, list2, 1, 0);
        }
    }

    /**
     * Must run before initData, because initData calls setText on these fields for types 5, 6, 7,
     * 8, 13, 14 and 15.
     */
    @Override
    public void initView() {
        tvShuiFen = findViewById(R.id.tvShuiFen);
        tvSubTitle2 = findViewById(R.id.tvSubTitle2);
        tvTanXing = findViewById(R.id.tvTanXing);
        tvChart5 = findViewById(R.id.tvChart5);
        tvChart6 = findViewById(R.id.tvChart6);
        tvChart7 = findViewById(R.id.tvChart7);
    }

    /**
     * Returns null, so this screen works without a presenter.
     */
    @Override
    public BasePresenter loadPresenter() {
        return null;
    }
}
