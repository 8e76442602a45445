/*
 * Formats left-axis values of the workflow bar chart as whole numbers by truncating toward zero,
 * so 4.0 shows "4" and 1.9 shows "1".
 */
package condition.core.com.activities;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

class WorkflowAxisFormatter implements IAxisValueFormatter
{
    final private WorkflowResponseListener parent;

    WorkflowAxisFormatter(WorkflowResponseListener parent)
    {
        this.parent = parent;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis)
    {
        return ((int) value) + "";
    }
}
