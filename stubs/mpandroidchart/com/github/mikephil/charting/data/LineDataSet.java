// Stand-in for MPAndroidChart (written from this app's calls; it draws nothing).
package com.github.mikephil.charting.data;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** A line series; besides the line colour it keeps its circle, fill and highlight colours and fill formatter. */
public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

    public enum Mode { CUBIC_BEZIER, HORIZONTAL_BEZIER }

    private int circleColor;
    private int fillColor;
    private int highLightColor;
    private IFillFormatter fillFormatter;

    public LineDataSet(List<Entry> values, String label) {
        super(values, label);
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setHighLightColor(int color) {
        highLightColor = color;
    }

    public int getHighLightColor() {
        return highLightColor;
    }

    public void setFillFormatter(IFillFormatter formatter) {
        fillFormatter = formatter;
    }

    public IFillFormatter getFillFormatter() {
        return fillFormatter;
    }

    /**
     * MPAndroidChart keeps the mode and returns it from getMode; this stub drops it, so the line
     * shape cannot be read back.
     */
    public void setMode(Mode mode) {
    }

    public void setCubicIntensity(float intensity) {
    }

    public void setDrawIcons(boolean enabled) {
    }

    public void setDrawFilled(boolean filled) {
    }

    public void setDrawCircles(boolean enabled) {
    }

    /**
     * MPAndroidChart stores the width for drawing; this stub ignores it.
     */
    public void setLineWidth(float width) {
    }

    public void setCircleRadius(float radius) {
    }

    public void setDrawCircleHole(boolean enabled) {
    }

    public void setFormLineWidth(float width) {
    }

    public void setFormLineDashEffect(DashPathEffect effect) {
    }

    public void setFormSize(float size) {
    }

    public void enableDashedHighlightLine(float lineLength, float spaceLength, float phase) {
    }
}
