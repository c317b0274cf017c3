package com.torsavik.cosmetology.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.torsavik.cosmetology.Host;
import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.TestTz;
import com.torsavik.cosmetology.base.MyApplication;
import com.torsavik.cosmetology.bean.DaoSession;
import com.torsavik.cosmetology.bean.DeviceDataBean;
import com.torsavik.cosmetology.bean.DevicesBean;
import com.torsavik.cosmetology.chart.MyLineChart;
import com.torsavik.cosmetology.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The result page after a session, and the charts of the stored results. */
@RunWith(RobolectricTestRunner.class)
public class ResultsTest {
    private static final int[] SECTIONS = {R.id.ll_1, R.id.ll_2, R.id.ll_3, R.id.ll_4, R.id.ll_5, R.id.ll_6,
            R.id.ll_7, R.id.ll_8, R.id.ll_9, R.id.ll_10};
    private static final int[] CHARTS = {R.id.chart1, R.id.chart2, R.id.chart3, R.id.chart4, R.id.chart5, R.id.chart6,
            R.id.chart7, R.id.chart8, R.id.chart9, R.id.chart10};

    private Application app;
    private DaoSession dao;
    /** The screen the result and chart pages are opened from, as a device page opens them. */
    private Activity from;

    @Before
    public void setUp() throws Exception {
        app = Host.world();
        dao = MyApplication.getInstance().getDaoInstant();
        from = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestTz.setRewardListener(null);
    }

    /** The face mask's before/after figures and their sum; the reward event reaches the listener. */
    @Test
    public void resultShowsTheFiguresAndFiresTheReward() throws Exception {
        final List<String> rewards = new ArrayList<>();
        TestTz.setRewardListener(new TestTz.RewardListener() {
            @Override
            public void onReward(Context context, String result, String mac, int type) {
                rewards.add(result + " " + mac + " " + type);
            }

            @Override
            public void onUpload(Context context, String mac) {
            }
        });
        // water 40 -> 52, oil 30 -> 18, elasticity 5 -> 7, fair 4 -> 7, tight 3 -> 7
        Activity result = result(0, 40, 52, 30, 18, 5, 7, 4, 7, 3, 7);
        assertEquals(Arrays.asList("true CB:00:00:00:00:01@ 0"), rewards);
        assertEquals(Arrays.asList(s(R.string.huhu), s(R.string.huhu), s(R.string.shuifen) + "12%",
                s(R.string.youfen) + "12%", s(R.string.tanxing) + "2%", s(R.string.baixidu) + "3%",
                s(R.string.jinzhidu) + "4%", s(R.string.yanzhi) + "33" + s(R.string.gedian)), figures(result));
    }

    /**
     * Figures by type: the eye mask shows the vision change (a decimal) and fatigue as a size;
     * the hip mask keeps a drop negative, in the sum as well; the abdomen shows calories; a type
     * with no result of its own shows the water change alone.
     */
    @Test
    public void resultFiguresFollowTheType() throws Exception {
        DeviceDataBean eye = bean(4, 40, 50, 30, 25, 5, 6, 0, 0, 0, 0);
        eye.setBefore_fatigue(8);
        eye.setAfter_fatigue(5);
        eye.setBefore_vision(4.5);
        eye.setAfter_vision(5.0);
        List<String> eyeFigures = figures(result(eye));
        assertEquals(s(R.string.pilaodu) + "3%", eyeFigures.get(5));
        assertEquals(s(R.string.shilidu) + "0.5%", eyeFigures.get(6));
        assertEquals(s(R.string.yanzhi) + "19.5" + s(R.string.gedian), eyeFigures.get(7));

        DeviceDataBean hip = bean(8, 40, 45, 0, 0, 5, 6, 0, 0, 3, 4);
        hip.setBefore_soft(2);
        hip.setAfter_soft(4);
        hip.setBefore_melanin(9);
        hip.setAfter_melanin(6);
        List<String> hipFigures = figures(result(hip));
        assertEquals(s(R.string.muscle_comfort) + "-3%", hipFigures.get(6));
        assertEquals(s(R.string.hip_index_rise) + "6" + s(R.string.gedian), hipFigures.get(7));

        DeviceDataBean belly = bean(2, 40, 40, 0, 0, 0, 0, 0, 0, 0, 0);
        belly.setBefore_calories(10);
        belly.setAfter_calories(3);
        assertEquals(s(R.string.kaluli) + "7%", figures(result(belly)).get(6));

        List<String> other = figures(result(bean(3, 40, 47, 30, 10, 5, 9, 4, 8, 3, 9)));
        assertEquals(s(R.string.yanzhi) + "7" + s(R.string.gedian), other.get(other.size() - 1));
    }

    /**
     * Home's chart button opens the current device's stored results, one point a session
     * (before and after) dated on the x axis, in the face mask's five charts only.
     */
    @Test
    public void chartButtonChartsTheDevicesStoredResults() throws Exception {
        dao.insert(new DevicesBean(null, "mask", "ZNMM-F", 0, "CB:00:00:00:00:01@", "", "", "", ""));
        store(0, "CB:00:00:00:00:01@", "2024-05-01", 40, 52);
        store(0, "CB:00:00:00:00:01@", "2024-05-02", 45, 60);
        store(0, "CB:00:00:00:00:09@", "2024-05-02", 1, 2);
        SharedPreferencesUtil.getInstance(app, "agreed");
        SharedPreferencesUtil.putData("agreed", 1);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Host.idle(100);
        main.findViewById(R.id.iv_chart).performClick();
        Activity chart = Host.follow();
        MyLineChart water = chart.findViewById(R.id.chart1);
        List<LineDataSet> sets = water.getData().getDataSets();
        assertEquals(Arrays.asList(40f, 45f), ys(sets.get(0)));
        assertEquals(Arrays.asList(52f, 60f), ys(sets.get(1)));
        assertEquals("05-01", water.getXAxis().getLabel(0));
        assertEquals("05-02", water.getXAxis().getLabel(1));
        assertEquals(Arrays.asList(true, true, true, true, true, false, false, false, false, false), shown(chart));
    }

    /**
     * The charts with the rows the device pages store: a face mask and an eye mask each run a session that is
     * then dated a day earlier, a session on a new day and a second one that day. Every point of each
     * chart shown lies inside that chart's axis range.
     */
    @Test
    public void storedSessionsLieInsideTheirChartsAxes() throws Exception {
        MainActivity main = Host.addDevice(0, "ZNMM", "AA:00:00:00:00:31");
        List<String> outside = chartedSessions(main, 0, "AA:00:00:00:00:31");
        Host.addDevice(main, 4, "ZNYM", "AA:00:00:00:04:31");
        outside.addAll(chartedSessions(main, 4, "AA:00:00:00:04:31"));
        assertEquals(new ArrayList<String>(), outside);
    }

    /** Runs the three sessions on the home page's current device and lists the chart points off their axis. */
    private List<String> chartedSessions(MainActivity main, int type, String mac) throws Exception {
        Host.page(main).getView().findViewById(R.id.iv_action).performClick();
        session(mac);
        DeviceDataBean earlier = Host.rows(mac, type).get(0);
        earlier.setDate("2024-05-01");
        dao.update(earlier);
        session(mac);
        session(mac);
        assertEquals(2, Host.rows(mac, type).size());

        main.findViewById(R.id.iv_chart).performClick();
        Activity chart = Host.follow();
        List<String> outside = new ArrayList<>();
        for (int i = 0; i < CHARTS.length; i++) {
            if (shown(chart).get(i)) {
                MyLineChart line = chart.findViewById(CHARTS[i]);
                float min = line.getAxisLeft().getAxisMinimum(), max = line.getAxisLeft().getAxisMaximum();
                for (LineDataSet set : line.getData().getDataSets()) {
                    for (float y : ys(set)) {
                        if (y < min || y > max) {
                            outside.add("type " + type + " chart" + (i + 1) + ": " + y + " outside " + min + ".." + max);
                        }
                    }
                }
            }
        }
        chart.finish();
        return outside;
    }

    /** One session of a named mask to its end: 12 minutes left, then 1 second. */
    private void session(String mac) throws Exception {
        Host.sendMaskTime(mac, 41, 12, 0, 50);
        Host.sendMaskTime(mac, 41, 0, 1, 50);
        assertTrue(Host.follow() instanceof SuccessActivity);
    }

    /**
     * Charts by type: with no stored result a chart shows one zero point; the eye mask gets its
     * title and its own charts (fatigue, vision); the chest sticker gets none.
     */
    @Test
    public void chartsFollowTheType() throws Exception {
        Activity eye = chart("CB:00:00:00:00:04@", 4);
        assertEquals(s(R.string.eye_care_data), ((TextView) eye.findViewById(R.id.tv_chart_title)).getText().toString());
        assertEquals(Arrays.asList(true, true, true, false, false, false, false, false, true, true), shown(eye));
        List<LineDataSet> sets = ((MyLineChart) eye.findViewById(R.id.chart10)).getData().getDataSets();
        assertEquals(1, sets.size());
        assertEquals(Arrays.asList(0f), ys(sets.get(0)));

        assertEquals(Arrays.asList(false, false, false, false, false, false, false, false, false, false),
                shown(chart("CB:00:00:00:00:03@", 3)));
    }

    private Activity chart(String mac, int type) throws Exception {
        ChartActivity.launch(from, mac, type);
        return Host.follow();
    }

    private void store(int type, String mac, String date, int beforeWater, int afterWater) {
        DeviceDataBean bean = bean(type, beforeWater, afterWater, 0, 0, 0, 0, 0, 0, 0, 0);
        bean.setMac(mac);
        bean.setDate(date);
        dao.insert(bean);
    }

    private static DeviceDataBean bean(int type, int water0, int water1, int oil0, int oil1, int elastic0,
                                       int elastic1, int fair0, int fair1, int tight0, int tight1) {
        DeviceDataBean bean = new DeviceDataBean();
        bean.setMac("CB:00:00:00:00:01@");
        bean.setType(type);
        bean.setBefore_water(water0);
        bean.setAfter_water(water1);
        bean.setBefore_oil(oil0);
        bean.setAfter_oil(oil1);
        bean.setBefore_elasticity(elastic0);
        bean.setAfter_elasticity(elastic1);
        bean.setBefore_fair(fair0);
        bean.setAfter_fair(fair1);
        bean.setBefore_tight(tight0);
        bean.setAfter_tight(tight1);
        return bean;
    }

    private Activity result(int type, int... values) throws Exception {
        return result(bean(type, values[0], values[1], values[2], values[3], values[4], values[5], values[6],
                values[7], values[8], values[9]));
    }

    private Activity result(DeviceDataBean bean) throws Exception {
        SuccessActivity.launch(from, bean);
        return Host.follow();
    }

    /** The result page's type, completion and figure lines, top to bottom. */
    private static List<String> figures(Activity result) {
        List<String> out = new ArrayList<>();
        for (int id : new int[]{R.id.tv_devices_type, R.id.tv_complete, R.id.tv_water, R.id.tv_oil, R.id.tv_elastic,
                R.id.tv_fair, R.id.tv_compact, R.id.tv_comprehensive}) {
            out.add(((TextView) result.findViewById(id)).getText().toString());
        }
        return out;
    }

    private static List<Boolean> shown(Activity chart) {
        List<Boolean> out = new ArrayList<>();
        for (int id : SECTIONS) {
            out.add(chart.findViewById(id).getVisibility() == View.VISIBLE);
        }
        return out;
    }

    private static List<Float> ys(LineDataSet set) {
        List<Float> out = new ArrayList<>();
        for (Entry entry : set.getEntries()) {
            out.add(entry.getY());
        }
        return out;
    }

    private String s(int id) {
        return app.getString(id);
    }
}
