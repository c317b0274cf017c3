// Stand-in for the MPAndroidChart line chart library (com.github.mikephil.charting), written from the
// calls in chart/MyLineChart.java and chart/MyLineDataSet.java; only the members they use.
package com.github.mikephil.charting.data;

/** One point of a data set. */
public class Entry {
    private final float x;
    private final float y;

    public Entry(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
