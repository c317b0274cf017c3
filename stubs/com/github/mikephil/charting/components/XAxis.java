// Stand-in for the MPAndroidChart line chart library (com.github.mikephil.charting), written from the
// calls in chart/MyLineChart.java and chart/MyLineDataSet.java; only the members they use.
package com.github.mikephil.charting.components;

/** The horizontal axis, labelled under the chart. */
public class XAxis extends AxisBase {

    /** Where the labels go. */
    public enum XAxisPosition { BOTTOM }

    private XAxisPosition position = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }
}
