package condition.core.com.activities;

import android.content.Intent;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import condition.core.com.models.WidgetData;

import java.util.ArrayList;

/**
 * Tap handler for pie slices. The highlight's x is the slice position, used as the index into
 * assetTypePieData in build order.
 */
class AssetTypePieSelectionListener implements OnChartValueSelectedListener {
   final AssetTypeResponseListener parent;
   // The rows of the chart this handler was made for: the next response replaces assetTypePieData.
   final ArrayList<WidgetData> assetTypePieData;

   AssetTypePieSelectionListener(AssetTypeResponseListener outer) {
      this.parent = outer;
      this.assetTypePieData = outer.activity.assetTypePieData;
   }

   @Override
   public void onValueSelected(Entry entry, Highlight h) {
      int index = (int)h.getX();
      Intent i = new Intent(this.parent.activity, AssetDwellListActivity.class);
      WidgetData wdata = this.assetTypePieData.get(index);
      // The location and the department id must be numeric strings, or Integer.parseInt throws.
      i.putExtra("locationId", Integer.parseInt(this.parent.activity.getLocation(this.parent.widget)));
      String zone = this.parent.activity.getZone(this.parent.widget);
      // A zone of "null" in any case is passed on as lowercase "null".
      if(zone.equalsIgnoreCase("null")) {
         i.putExtra("zonId", "null");
      } else {
         i.putExtra("zonId", zone);
      }

      i.putExtra("typeId", Integer.parseInt(wdata.getTypeid()));
      i.putExtra("title", this.assetTypePieData.get(index).getName());
      i.putExtra("ownership", "assetcount");
      this.parent.activity.startActivity(i);
   }

   @Override
   public void onNothingSelected() {
   }
}
