package condition.core.com.activities;

import android.content.Intent;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import condition.core.com.models.WidgetData;

import java.util.ArrayList;

/**
 * Tap handler for bars. Each bar's x value is used as the index into widgetDataU, so bars must be
 * built with x equal to their list position.
 */
class AssetTypeBarSelectionListener implements OnChartValueSelectedListener {
   final AssetTypeResponseListener this$1;
   // The rows of the chart this handler was made for: the next response replaces widgetDataU.
   final ArrayList<WidgetData> val$widgetDataU;

   AssetTypeBarSelectionListener(AssetTypeResponseListener outer) {
      this.this$1 = outer;
      this.val$widgetDataU = outer.this$0.widgetDataU;
   }

   @Override
   public void onValueSelected(Entry entry, Highlight h) {
      int index = (int)entry.getX();
      entry.getY();
      Intent i = new Intent(this.this$1.this$0, AssetDwellListActivity.class);
      WidgetData wdata = (WidgetData)this.val$widgetDataU.get(index);
      // The location and the department id must be numeric strings, or Integer.parseInt throws.
      i.putExtra("locationId", Integer.parseInt(this.this$1.this$0.getLocation(this.this$1.val$widget)));
      String zone = this.this$1.this$0.getZone(this.this$1.val$widget);
      // Any letter case of "null" is passed on as lowercase "null".
      if(zone.equalsIgnoreCase("null")) {
         i.putExtra("zonId", "null");
      } else {
         i.putExtra("zonId", zone);
      }

      i.putExtra("typeId", Integer.parseInt(wdata.getTypeid()));
      i.putExtra("title", ((WidgetData)this.val$widgetDataU.get(index)).getName());
      i.putExtra("ownership", "assetcount");
      this.this$1.this$0.startActivity(i);
   }

   @Override
   public void onNothingSelected() {
   }
}
