// Stand-in for MPAndroidChart (written from this app's calls; it draws nothing).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

/** A chart with an x axis and a left and right y axis. Gesture and viewport settings are not kept. */
public abstract class BarLineChartBase<T extends ChartData<?>> extends Chart<T> {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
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

    @Override
    public void notifyDataSetChanged() {
        axisLeft.calculate(minY(YAxis.AxisDependency.LEFT));
        axisRight.calculate(minY(YAxis.AxisDependency.RIGHT));
    }

    /** The lowest y among the data sets on that axis; 0 when there is none. */
    private float minY(YAxis.AxisDependency dependency) {
        float min = Float.MAX_VALUE;
        for (IDataSet<? extends Entry> set : getData().getDataSets()) {
            if (set.getAxisDependency() == dependency) {
                for (Entry entry : set.getValues()) {
                    min = Math.min(min, entry.getY());
                }
            }
        }
        return min == Float.MAX_VALUE ? 0f : min;
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
    }

    public void moveViewToX(float xValue) {
    }
}
