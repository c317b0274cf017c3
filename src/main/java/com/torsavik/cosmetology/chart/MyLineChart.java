/*
 * A LineChart view that configures itself in every constructor and draws two series of MyBean
 * values against a shared row of x labels. setData turns each list into entries whose x is the
 * list index, wraps them in MyLineDataSet, then applies the x labels and a caller-supplied y
 * range. If either list is empty, a single zero point is drawn instead. The selection listener is
 * registered but does nothing.
 */
package com.torsavik.cosmetology.chart;

import android.content.Context;
import android.util.AttributeSet;

import com.torsavik.cosmetology.R;
import com.torsavik.cosmetology.bean.MyBean;
import com.torsavik.cosmetology.utils.DateUtil;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class MyLineChart extends LineChart implements OnChartValueSelectedListener {

    /**
     * Computed once when the view is created. It is reused as both the placeholder point's label
     * and the sole x label.
     */
    private String date = DateUtil.getDate();


    public MyLineChart(Context context) {
        super(context);
        setting();
    }

    public MyLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setting();
    }

    public MyLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setting();
    }

    /**
     * Precondition: data is not empty, or values.get(0) throws. The x value is the list index, e.g. f
     * values 3.5 and 2.0 give (0,3.5) and (1,2.0), so labels are looked up by index.
     */
    private List<Entry> getEntryList(List<MyBean> data) {
        ArrayList<Float> values = new ArrayList<>();
        //Y轴数据
        for (int i = 0; i < data.size(); i++) {
            values.add(data.get(i).getF());
        }
        ArrayList<Entry> entries = new ArrayList<>();
        Float max = values.get(0);
        Float min = values.get(0);
        for (int i = 0; i < values.size(); i++) {
            if (min > values.get(i)) {
                min = values.get(i);
            }
            if (max < values.get(i)) {
                max = values.get(i);
            }
            entries.add(new Entry(i, values.get(i)));
        }
        return entries;
    }

    public void setData(List<MyBean> list1, List<MyBean> list2, float max, float min) {
        //判断返回数据时是否为空，如果空则显示默认数值，如果不为空则正常显示
        if (list1.size() == 0 || list2.size() == 0) {
            ArrayList<MyBean> myBeans = new ArrayList<>();
            myBeans.add(new MyBean(date, 0f));
            LineDataSet set1 = new MyLineDataSet(getContext(), getEntryList(myBeans), "", R.color.transition);
            set1.setDrawValues(false);
            ArrayList<String> labels = new ArrayList<>();
            //  X轴加载数据
            labels.add(date);
            LineData data = new LineData(set1);
            data.setValueTextColor(getResources().getColor(R.color.text_color));
            setData(data);
            xAxisSetting(getXAxis(), labels);
            yAxisSetting(getAxisLeft(), max, min);
            getAxisRight().setEnabled(false);
            invalidate();
        } else {
            // Both series start at x = 0, so point i of list2 is drawn under the label taken from
            // list1 at index i.
            LineDataSet set1 = new MyLineDataSet(getContext(), getEntryList(list1), "", R.color.holo_blue_light);
            LineDataSet set2 = new MyLineDataSet(getContext(), getEntryList(list2), "", R.color.holo_blue_light1);
            set1.setDrawValues(false);
            set2.setDrawValues(false);

            ArrayList<String> labels = new ArrayList<>();
            //  X轴加载数据
            for (MyBean bean : list1) {
                labels.add(bean.getS());
            }

            LineData data = new LineData(set1, set2);
            data.setValueTextColor(getResources().getColor(R.color.text_color));
            setData(data);
            xAxisSetting(getXAxis(), DateUtil.getData6(labels));
            // The y range is fixed to the caller's values rather than taken from the data, so
            // points outside min and max fall outside the axis range.
            yAxisSetting(getAxisLeft(), max, min);
            getAxisRight().setEnabled(false);
            invalidate();
        }
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {

    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * setDragEnabled is called twice. The later false wins, so dragging ends up disabled while
     * scaling stays enabled.
     */
    public void setting() {
        getDescription().setEnabled(false);
        setEnabled(true);//设置图表是否可用
        setTouchEnabled(true);//设置是否可以在触摸时对图表进行任何操作
        setDragEnabled(true);//设置是否可以拖动图表（沿x-y轴）
        setScaleEnabled(true);//设置是否可以缩放图表
        setDrawGridBackground(false);
        getLegend().setEnabled(false);//设置为false不显示图例。
        setDragEnabled(false);//设置为false时，拖动禁用。
        setDoubleTapToZoomEnabled(false);//设置为false时，双击缩放将禁用
        setPinchZoom(false);//设置为false时，在x轴和y轴上分别进行缩放。
        setBackgroundColor(getResources().getColor(R.color.app_bg));
        setOnChartValueSelectedListener(this);
    }

    /**
     * X轴设置
     */
    public void xAxisSetting(XAxis xAxis, List<String> sourceDateList) {
        // With an empty label list the previous formatter, label count and spacing are kept, and
        // only the styling below is applied.
        if (sourceDateList.size() > 0) {
            xAxis.setValueFormatter(new IndexAxisValueFormatter(sourceDateList));
            //设置轴标签条目计数
            xAxis.setLabelCount(7);
            // Adds 7 x units of empty space after the last point.
            xAxis.setSpaceMax(7f);
        }
        xAxis.setTextSize(5f);
        xAxis.setDrawGridLines(false);//设置网格不显示
        xAxis.setEnabled(true);//设置应用轴的所有属性。如果disabled，无其他属性即使设置也不会有效果。
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
    }

    /**
     * Y轴设置
     */
    public void yAxisSetting(YAxis yAxis, float max, float min) {
        yAxis.setTextColor(getResources().getColor(R.color.text_color));
        yAxis.setTextSize(10f);
        yAxis.setAxisMaximum(max);
        yAxis.setAxisMinimum(min);
        yAxis.setDrawGridLines(true);//设置网格显示
        yAxis.setEnabled(true);//设置应用轴的所有属性。如果此值为false，则无其他属性即使设置也不会有效果。
    }
}
