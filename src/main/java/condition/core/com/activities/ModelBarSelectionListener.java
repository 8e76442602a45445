/*
 * Handles a tap on a model bar chart. The tapped entry's x, truncated to int, indexes the
 * WidgetData rows captured when the handler was built, and AssetDwellListActivity starts with that
 * row's type id and name plus the widget's location and zone.
 */
package condition.core.com.activities;

import android.content.Intent;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import condition.core.com.models.WidgetData;

import java.util.ArrayList;

class ModelBarSelectionListener implements OnChartValueSelectedListener {
    final ModelResponseListener parent;
    // The rows of the chart this handler was made for: the next response replaces widgetDataX.
    final ArrayList<WidgetData> widgetDataX;

    ModelBarSelectionListener(ModelResponseListener parent) {
        this.parent = parent;
        // Captures the list reference at construction, so build this handler only after
        // widgetDataX holds this chart's rows.
        this.widgetDataX = parent.activity.widgetDataX;
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        int i = (int) e.getX();
        float y = e.getY();
        Intent intent = new Intent(this.parent.activity, AssetDwellListActivity.class);
        WidgetData widgetData = this.widgetDataX.get(i);
        // Location and type id must parse as ints, or the tap throws NumberFormatException.
        intent.putExtra("locationId", Integer.parseInt(this.parent.activity.getLocation(this.parent.widget)));
        String zone = this.parent.activity.getZone(this.parent.widget);
        if (zone.equalsIgnoreCase("null")) {
            intent.putExtra("zonId", "null");
        } else {
            intent.putExtra("zonId", zone);
        }
        intent.putExtra("typeId", Integer.parseInt(widgetData.getTypeid()));
        intent.putExtra("title", this.widgetDataX.get(i).getName());
        // Tags the request as zone-based.
        intent.putExtra("ownership", "zone");
        this.parent.activity.startActivity(intent);
    }

    @Override
    public void onNothingSelected() {
    }
}
