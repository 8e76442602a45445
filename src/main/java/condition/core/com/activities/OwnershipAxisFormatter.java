/*
 * Formats left-axis values of the ownership bar chart as whole numbers by truncating toward zero,
 * so 3.0 shows "3" and 2.7 shows "2".
 */
package condition.core.com.activities;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

class OwnershipAxisFormatter implements IAxisValueFormatter
{
    final private OwnershipResponseListener parent;

    OwnershipAxisFormatter(OwnershipResponseListener parent)
    {
        this.parent = parent;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis)
    {
        return ((int) value)+"";
    }
}
