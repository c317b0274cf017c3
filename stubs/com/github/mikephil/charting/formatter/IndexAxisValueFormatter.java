// Stand-in for the MPAndroidChart line chart library (com.github.mikephil.charting), written from the
// calls in chart/MyLineChart.java and chart/MyLineDataSet.java; only the members they use.
package com.github.mikephil.charting.formatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Labels an axis value by the string at that index (value rounded); "" outside the list. */
public class IndexAxisValueFormatter {
    private final List<String> values;

    public IndexAxisValueFormatter(Collection<String> values) {
        this.values = new ArrayList<>(values);
    }

    public String getFormattedValue(float value) {
        int index = Math.round(value);
        if (index < 0 || index >= values.size()) {
            return "";
        }
        return values.get(index);
    }
}
