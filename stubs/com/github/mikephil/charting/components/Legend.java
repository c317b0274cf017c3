// Stand-in for the MPAndroidChart line chart library (com.github.mikephil.charting), written from the
// calls in chart/MyLineChart.java and chart/MyLineDataSet.java; only the members they use.
package com.github.mikephil.charting.components;

/** The row under the chart naming each data set by its colour and label. */
public class Legend extends ComponentBase {

    /** Shape drawn before each label: a short line in the set's colour. */
    public enum LegendForm { LINE }
}
