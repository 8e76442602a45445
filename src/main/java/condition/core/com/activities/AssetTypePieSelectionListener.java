package condition.core.com.activities;

import android.content.Intent;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import condition.core.com.models.WidgetData;

import java.util.ArrayList;

/**
 * Tap handler for pie slices. The highlight's x is the slice position, used as the index into
 * widgetDataV in build order.
 */
class AssetTypePieSelectionListener implements OnChartValueSelectedListener {
   final AssetTypeResponseListener this$1;
   // The rows of the chart this handler was made for: the next response replaces widgetDataV.
   final ArrayList<WidgetData> val$widgetDataV;

   AssetTypePieSelectionListener(AssetTypeResponseListener outer) {
      this.this$1 = outer;
      this.val$widgetDataV = outer.this$0.widgetDataV;
   }

   @Override
   public void onValueSelected(Entry entry, Highlight h) {
      int index = (int)h.getX();
      Intent i = new Intent(this.this$1.this$0, AssetDwellListActivity.class);
      WidgetData wdata = (WidgetData)this.val$widgetDataV.get(index);
      // The location and the department id must be numeric strings, or Integer.parseInt throws.
      i.putExtra("locationId", Integer.parseInt(this.this$1.this$0.getLocation(this.this$1.val$widget)));
      String zone = this.this$1.this$0.getZone(this.this$1.val$widget);
      // A zone of "null" in any case is passed on as lowercase "null".
      if(zone.equalsIgnoreCase("null")) {
         i.putExtra("zonId", "null");
      } else {
         i.putExtra("zonId", zone);
      }

      i.putExtra("typeId", Integer.parseInt(wdata.getTypeid()));
      i.putExtra("title", ((WidgetData)this.val$widgetDataV.get(index)).getName());
      i.putExtra("ownership", "assetcount");
      this.this$1.this$0.startActivity(i);
   }

   @Override
   public void onNothingSelected() {
   }
}
