// Stand-in for the MPAndroidChart line chart library (com.github.mikephil.charting), written from the
// calls in chart/MyLineChart.java and chart/MyLineDataSet.java; only the members they use.
package com.github.mikephil.charting.components;

/** Text drawn in the chart's bottom right corner. */
public class Description extends ComponentBase {
    private String text = "";

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
