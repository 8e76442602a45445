package condition.core.com.activities;

import android.content.Intent;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import condition.core.com.models.WidgetData;

import java.util.ArrayList;

/**
 * Tap handler for bars. Each bar's x value is used as the index into assetTypeBarData, so bars
 * must be built with x equal to their list position.
 */
class AssetTypeBarSelectionListener implements OnChartValueSelectedListener {
   final AssetTypeResponseListener parent;
   // The rows of the chart this handler was made for: the next response replaces assetTypeBarData.
   final ArrayList<WidgetData> assetTypeBarData;

   AssetTypeBarSelectionListener(AssetTypeResponseListener outer) {
      this.parent = outer;
      this.assetTypeBarData = outer.activity.assetTypeBarData;
   }

   @Override
   public void onValueSelected(Entry entry, Highlight h) {
      int index = (int)entry.getX();
      entry.getY();
      Intent i = new Intent(this.parent.activity, AssetDwellListActivity.class);
      WidgetData wdata = this.assetTypeBarData.get(index);
      // The location and the department id must be numeric strings, or Integer.parseInt throws.
      i.putExtra("locationId", Integer.parseInt(this.parent.activity.getLocation(this.parent.widget)));
      String zone = this.parent.activity.getZone(this.parent.widget);
      // Any letter case of "null" is passed on as lowercase "null".
      if(zone.equalsIgnoreCase("null")) {
         i.putExtra("zonId", "null");
      } else {
         i.putExtra("zonId", zone);
      }

      i.putExtra("typeId", Integer.parseInt(wdata.getTypeid()));
      i.putExtra("title", this.assetTypeBarData.get(index).getName());
      i.putExtra("ownership", "assetcount");
      this.parent.activity.startActivity(i);
   }

   @Override
   public void onNothingSelected() {
   }
}
