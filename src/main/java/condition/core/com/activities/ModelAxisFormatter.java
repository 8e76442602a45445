/*
 * Formats chart axis values as whole-number text by casting the float to int, which truncates
 * toward zero: 3.7 gives "3" and -1.5 gives "-1".
 */
package condition.core.com.activities;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

class ModelAxisFormatter implements IAxisValueFormatter {
    final ModelResponseListener parent;

    ModelAxisFormatter(ModelResponseListener parent) {
        this.parent = parent;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        return ((int) value) + "";
    }
}
