// Stand-in for the MPAndroidChart line chart library (com.github.mikephil.charting), written from the
// calls in chart/MyLineChart.java and chart/MyLineDataSet.java; only the members they use.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * A View drawing its LineData's sets as lines with a circle at each entry, over a bottom X axis
 * and a left and a right Y axis, with a legend row and a description under it. A tap near an
 * entry highlights it and tells the OnChartValueSelectedListener. Sizes set on the parts are dp.
 * Drag, scale, double-tap zoom and pinch settings are kept but the chart neither drags nor zooms.
 */
public class LineChart extends View {
    private static final float GAP_DP = 5f;
    private static final float TOUCH_DP = 20f;

    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    private LineData data;
    private Highlight highlighted;
    private OnChartValueSelectedListener selectionListener;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean drawGridBackground;
    private boolean doubleTapToZoomEnabled = true;
    private boolean pinchZoom;

    // Filled by prepare(): the plot area and the value ranges it shows.
    private final RectF content = new RectF();
    private float xMin;
    private float xMax;
    private final float[] leftRange = new float[2];
    private final float[] rightRange = new float[2];

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows these sets; a previous highlight is cleared. Call invalidate() to redraw. */
    public void setData(LineData data) {
        this.data = data;
        this.highlighted = null;
    }

    public LineData getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public Description getDescription() {
        return description;
    }

    /** The entry last selected by a tap, or null. */
    public Highlight getHighlighted() {
        return highlighted;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.selectionListener = listener;
    }

    /** With touch off, taps select nothing. */
    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    /** Fills the plot area with light grey when true. */
    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        this.doubleTapToZoomEnabled = enabled;
    }

    public boolean isDoubleTapToZoomEnabled() {
        return doubleTapToZoomEnabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public boolean isPinchZoomEnabled() {
        return pinchZoom;
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private float textHeight(float sizeDp) {
        paint.setTextSize(dp(sizeDp));
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    private boolean descriptionShown() {
        return description.isEnabled() && description.getText() != null && description.getText().length() > 0;
    }

    /** Works out the value ranges and the plot area for the current size and data. */
    private void prepare() {
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        float[] leftData = {Float.MAX_VALUE, -Float.MAX_VALUE};
        float[] rightData = {Float.MAX_VALUE, -Float.MAX_VALUE};
        for (LineDataSet set : data.getDataSets()) {
            float[] side = set.getAxisDependency() == YAxis.AxisDependency.RIGHT ? rightData : leftData;
            for (Entry e : set.getEntries()) {
                xMin = Math.min(xMin, e.getX());
                xMax = Math.max(xMax, e.getX());
                side[0] = Math.min(side[0], e.getY());
                side[1] = Math.max(side[1], e.getY());
            }
        }
        if (xMin > xMax) {
            xMin = 0f;
            xMax = 0f;
        }
        xMax += xAxis.getSpaceMax();
        if (xMax <= xMin) {
            xMax = xMin + 1f;
        }
        range(axisLeft, leftData, leftRange);
        range(axisRight, rightData, rightRange);

        float gap = dp(GAP_DP);
        float left = getPaddingLeft() + gap;
        if (axisLeft.isEnabled()) {
            left += labelWidth(axisLeft, leftRange) + gap;
        }
        float right = getWidth() - getPaddingRight() - gap;
        if (axisRight.isEnabled()) {
            right -= labelWidth(axisRight, rightRange) + gap;
        }
        float top = getPaddingTop() + gap + textHeight(axisLeft.getTextSize()) / 2f;
        float bottom = getHeight() - getPaddingBottom() - gap;
        if (xAxis.isEnabled()) {
            bottom -= textHeight(xAxis.getTextSize()) + gap;
        }
        if (legend.isEnabled() || descriptionShown()) {
            bottom -= Math.max(legend.isEnabled() ? textHeight(legend.getTextSize()) : 0f,
                    descriptionShown() ? textHeight(description.getTextSize()) : 0f) + gap;
        }
        content.set(left, top, Math.max(left + 1f, right), Math.max(top + 1f, bottom));
    }

    /** The axis' fixed minimum and maximum where set, else the data's; never an empty range. */
    private static void range(YAxis axis, float[] dataRange, float[] out) {
        boolean hasData = dataRange[0] <= dataRange[1];
        // An automatic range runs exactly from the data's lowest to its highest value;
        // MPAndroidChart by default adds 10% of the range above and below.
        out[0] = axis.getAxisMinimum() != null ? axis.getAxisMinimum() : (hasData ? dataRange[0] : 0f);
        out[1] = axis.getAxisMaximum() != null ? axis.getAxisMaximum() : (hasData ? dataRange[1] : 1f);
        if (out[1] <= out[0]) {
            if (axis.getAxisMaximum() != null) {
                out[0] = out[1] - 1f;
            } else {
                out[1] = out[0] + 1f;
            }
        }
    }

    private float yLabelValue(YAxis axis, float[] r, int i) {
        int count = Math.max(2, axis.getLabelCount());
        return r[0] + i * (r[1] - r[0]) / (count - 1);
    }

    private float labelWidth(YAxis axis, float[] r) {
        paint.setTextSize(dp(axis.getTextSize()));
        float width = 0f;
        for (int i = 0; i < Math.max(2, axis.getLabelCount()); i++) {
            width = Math.max(width, paint.measureText(axis.getLabel(yLabelValue(axis, r, i))));
        }
        return width;
    }

    private float xPx(float x) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    private float yPx(float y, YAxis.AxisDependency side) {
        float[] r = side == YAxis.AxisDependency.RIGHT ? rightRange : leftRange;
        return content.bottom - (y - r[0]) / (r[1] - r[0]) * content.height();
    }

    /** Within the plot area, edges included. */
    private boolean inside(float px, float py) {
        return px >= content.left && px <= content.right && py >= content.top && py <= content.bottom;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn without data; MPAndroidChart draws its no-data text instead.
        if (data == null) {
            return;
        }
        prepare();
        float gap = dp(GAP_DP);
        paint.setPathEffect(null);

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(content, paint);
        }
        drawYAxis(canvas, axisLeft, leftRange, gap);
        drawYAxis(canvas, axisRight, rightRange, gap);
        drawXAxis(canvas, gap);

        // Lines clipped to the plot area, then a circle at each entry inside it.
        List<LineDataSet> sets = data.getDataSets();
        canvas.save();
        canvas.clipRect(content);
        for (LineDataSet set : sets) {
            List<Entry> entries = set.getEntries();
            path.reset();
            for (int i = 0; i < entries.size(); i++) {
                float px = xPx(entries.get(i).getX());
                float py = yPx(entries.get(i).getY(), set.getAxisDependency());
                if (i == 0) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(set.getLineWidth()));
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
        }
        canvas.restore();
        paint.setStyle(Paint.Style.FILL);
        for (LineDataSet set : sets) {
            paint.setColor(set.getCircleColor());
            for (Entry e : set.getEntries()) {
                float px = xPx(e.getX());
                float py = yPx(e.getY(), set.getAxisDependency());
                if (inside(px, py)) {
                    // Circles are always solid; MPAndroidChart by default draws a hole in each
                    // circle.
                    canvas.drawCircle(px, py, dp(set.getCircleRadius()), paint);
                }
            }
        }

        // Values above the circles.
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(data.getValueTextColor());
        for (LineDataSet set : sets) {
            if (!set.isDrawValuesEnabled()) {
                continue;
            }
            paint.setTextSize(dp(set.getValueTextSize()));
            for (Entry e : set.getEntries()) {
                float py = yPx(e.getY(), set.getAxisDependency());
                if (!inside(xPx(e.getX()), py)) {
                    continue;
                }
                // Every set's values are formatted by the left axis, whichever axis the set
                // depends on; MPAndroidChart formats them with each set's own value formatter.
                canvas.drawText(axisLeft.getLabel(e.getY()), xPx(e.getX()),
                        py - dp(set.getCircleRadius()) - gap, paint);
            }
        }

        // Highlight lines through the selected entry, dashed if the set asks for it.
        if (highlighted != null && highlighted.getDataSetIndex() < sets.size()) {
            LineDataSet set = sets.get(highlighted.getDataSetIndex());
            float px = xPx(highlighted.getX());
            float py = yPx(highlighted.getY(), set.getAxisDependency());
            float[] dash = set.getHighlightDash();
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(1f));
            // The highlight lines take the set's line colour at 1dp; MPAndroidChart draws them in
            // the set's separate highlight colour.
            paint.setColor(set.getColor());
            if (dash != null) {
                paint.setPathEffect(new DashPathEffect(new float[]{dash[0], dash[1]}, dash[2]));
            }
            canvas.drawLine(px, content.top, px, content.bottom, paint);
            canvas.drawLine(content.left, py, content.right, py, paint);
            paint.setPathEffect(null);
        }

        float rowBaseline = getHeight() - getPaddingBottom() - gap;
        if (legend.isEnabled()) {
            drawLegend(canvas, rowBaseline, gap);
        }
        if (descriptionShown()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.RIGHT);
            paint.setTextSize(dp(description.getTextSize()));
            paint.setColor(description.getTextColor());
            canvas.drawText(description.getText(), getWidth() - getPaddingRight() - gap, rowBaseline, paint);
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float[] r, float gap) {
        if (!axis.isEnabled()) {
            return;
        }
        boolean left = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
        float lineX = left ? content.left : content.right;
        paint.setTextSize(dp(axis.getTextSize()));
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < Math.max(2, axis.getLabelCount()); i++) {
            float value = yLabelValue(axis, r, i);
            float py = yPx(value, axis.getAxisDependency());
            if (axis.isDrawGridLinesEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(0.5f));
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(content.left, py, content.right, py, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(axis.getTextColor());
            paint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            canvas.drawText(axis.getLabel(value), left ? lineX - gap : lineX + gap,
                    py - (fm.ascent + fm.descent) / 2f, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1f));
        paint.setColor(Color.GRAY);
        canvas.drawLine(lineX, content.top, lineX, content.bottom, paint);
    }

    /** Labels at whole x values, about getLabelCount() of them across the axis. */
    private void drawXAxis(Canvas canvas, float gap) {
        if (!xAxis.isEnabled()) {
            return;
        }
        int step = Math.max(1, (int) Math.ceil((xMax - xMin) / Math.max(1, xAxis.getLabelCount())));
        paint.setTextSize(dp(xAxis.getTextSize()));
        // X labels always go under the plot because no axis position is read; MPAndroidChart puts
        // them on top unless the position is set.
        float baseline = content.bottom + gap - paint.getFontMetrics().ascent;
        for (float x = (float) Math.ceil(xMin); x <= xMax; x += step) {
            float px = xPx(x);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(0.5f));
                paint.setColor(Color.LTGRAY);
                canvas.drawLine(px, content.top, px, content.bottom, paint);
            }
            String label = xAxis.getLabel(x);
            if (label.length() > 0) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(xAxis.getTextColor());
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(label, px, baseline, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1f));
        paint.setColor(Color.GRAY);
        canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint);
    }

    /** One item per set: a short line in the set's colour, then its label. */
    private void drawLegend(Canvas canvas, float baseline, float gap) {
        paint.setTextSize(dp(legend.getTextSize()));
        Paint.FontMetrics fm = paint.getFontMetrics();
        float middle = baseline + (fm.ascent + fm.descent) / 2f;
        float x = content.left;
        for (LineDataSet set : data.getDataSets()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(set.getFormLineWidth()));
            paint.setColor(set.getColor());
            // The legend form is always a short line; MPAndroidChart's default form is a square.
            canvas.drawLine(x, middle, x + dp(set.getFormSize()), middle, paint);
            x += dp(set.getFormSize()) + gap;
            String label = set.getLabel() == null ? "" : set.getLabel();
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(dp(legend.getTextSize()));
            paint.setColor(legend.getTextColor());
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(label, x, baseline, paint);
            x += paint.measureText(label) + 2 * gap;
        }
    }

    /** A tap selects the entry nearest to it within 20dp, or nothing. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !isEnabled() || data == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            select(event.getX(), event.getY());
        }
        return true;
    }

    private void select(float x, float y) {
        prepare();
        Entry best = null;
        int bestSet = -1;
        // MPAndroidChart's default maximum highlight distance is 500dp, far wider than the reach
        // used here.
        float bestDistance = dp(TOUCH_DP);
        List<LineDataSet> sets = data.getDataSets();
        for (int s = 0; s < sets.size(); s++) {
            LineDataSet set = sets.get(s);
            for (Entry e : set.getEntries()) {
                float distance = (float) Math.hypot(xPx(e.getX()) - x, yPx(e.getY(), set.getAxisDependency()) - y);
                // Tapping the selected entry again keeps it selected; in MPAndroidChart a tap on
                // the highlighted value clears the highlight.
                if (distance <= bestDistance) {
                    best = e;
                    bestSet = s;
                    bestDistance = distance;
                }
            }
        }
        if (best == null) {
            highlighted = null;
            invalidate();
            if (selectionListener != null) {
                selectionListener.onNothingSelected();
            }
            return;
        }
        highlighted = new Highlight(best.getX(), best.getY(), bestSet);
        invalidate();
        if (selectionListener != null) {
            selectionListener.onValueSelected(best, highlighted);
        }
    }
}
