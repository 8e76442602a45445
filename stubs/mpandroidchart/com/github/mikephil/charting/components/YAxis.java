// Stand-in for MPAndroidChart (written from this app's calls; it draws nothing).
package com.github.mikephil.charting.components;

/** A value axis. Its minimum is the lowest y of the data sets plotted against it, or 0 if that is lower and the axis starts at zero. */
public class YAxis extends AxisBase {

    public enum YAxisLabelPosition { OUTSIDE_CHART }

    public enum AxisDependency { LEFT, RIGHT }

    private boolean startAtZero;
    private float axisMinimum;

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    /** Called by the chart whenever its data changes. */
    public void calculate(float dataMin) {
        axisMinimum = startAtZero ? Math.min(0f, dataMin) : dataMin;
    }

    public float getAxisMinimum() {
        return axisMinimum;
    }

    public void setPosition(YAxisLabelPosition position) {
    }

    public void setInverted(boolean inverted) {
    }
}
