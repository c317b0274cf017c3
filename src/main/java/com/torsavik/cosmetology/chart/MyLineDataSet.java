/*
 * A LineDataSet that applies one fixed linear style, coloured from a single resource, to the
 * entries it is given.
 */
package com.torsavik.cosmetology.chart;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.List;

public class MyLineDataSet extends LineDataSet {
    /**
     * colorRes is a color resource ID resolved through ContextCompat, so the line and circles
     * share one color.
     */
    public MyLineDataSet(Context context, List<Entry> list1, String label, int colorRes) {
        super(list1, label);
        setMode(LineDataSet.Mode.LINEAR);
        setColor(ContextCompat.getColor(context, colorRes));
        setLineWidth(1.5f);//线的宽度
        setCircleColor(ContextCompat.getColor(context, colorRes));
        setAxisDependency(YAxis.AxisDependency.LEFT);//依赖左侧Y轴
        // MyLineChart turns this back off right after constructing each set, so values are not
        // drawn there.
        setDrawValues(true);
        setValueTextSize(10f);
        // Highlight lines are dashed 10 on and 5 off, with no phase offset.
        enableDashedHighlightLine(10f, 5f, 0f);
        setFormLineWidth(10f);
        setCircleRadius(4f);
        setFormSize(15.f);//图例图形的大小
        setForm(Legend.LegendForm.LINE);//设置图例图形的样式
    }
}
