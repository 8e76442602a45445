// Stand-in for MPAndroidChart (written from this app's calls; it draws nothing).
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

/** The newer formatter form: an axis label from getAxisLabel, usable wherever an IAxisValueFormatter is. */
public abstract class ValueFormatter implements IAxisValueFormatter {

    public abstract String getAxisLabel(float value, AxisBase axis);

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return getAxisLabel(value, axis);
    }
}
