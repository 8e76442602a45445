/*
 * Formats axis values as whole numbers by casting the float to int, which truncates toward zero:
 * 3.7 shows as "3" and -2.5 as "-2".
 */
package condition.core.com.activities;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

class AssetTypeAxisFormatter implements IAxisValueFormatter {
   final AssetTypeResponseListener parent;

   AssetTypeAxisFormatter(AssetTypeResponseListener outer) {
      this.parent = outer;
   }

   @Override
   public String getFormattedValue(float v, AxisBase axis) {
      return "" + (int)v;
   }
}
