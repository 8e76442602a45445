package condition.core.com.activities;

import android.content.Intent;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import condition.core.com.models.WidgetData;

import java.util.ArrayList;

/**
 * Opens AssetDwellListActivity for the tapped value, using the matching record in widgetDataY.
 */
class ModelPieSelectionListener implements OnChartValueSelectedListener {
    final ModelResponseListener this$1;
    // The rows of the chart this handler was made for: the next response replaces widgetDataY.
    final ArrayList<WidgetData> val$widgetDataY;

    ModelPieSelectionListener(ModelResponseListener this$1) {
        this.this$1 = this$1;
        this.val$widgetDataY = this$1.activity.widgetDataY;
    }

    @Override
    public void onValueSelected(Entry e, Highlight h) {
        // The highlight x, cut to int, indexes widgetDataY, so entries must follow widgetDataY
        // order.
        int i = (int) h.getX();
        Intent intent = new Intent(this.this$1.activity, AssetDwellListActivity.class);
        WidgetData widgetData = (WidgetData) this.val$widgetDataY.get(i);
        intent.putExtra("locationId", Integer.parseInt(this.this$1.activity.getLocation(this.this$1.widget)));
        String zone = this.this$1.activity.getZone(this.this$1.widget);
        // Any case of "null" is sent as lowercase "null". Other zones are passed unchanged.
        if (zone.equalsIgnoreCase("null")) {
            intent.putExtra("zonId", "null");
        } else {
            intent.putExtra("zonId", zone);
        }
        // typeId must parse as an int. Otherwise NumberFormatException is thrown before the
        // activity starts.
        intent.putExtra("typeId", Integer.parseInt(widgetData.getTypeid()));
        intent.putExtra("title", ((WidgetData) this.val$widgetDataY.get(i)).getName());
        intent.putExtra("ownership", "zone");
        this.this$1.activity.startActivity(intent);
    }

    @Override
    public void onNothingSelected() {
    }
}
