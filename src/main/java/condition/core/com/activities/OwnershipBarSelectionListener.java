/*
 * Opens AssetDwellListActivity when a bar of an ownership bar chart is tapped, passing the
 * widget's location and zone, the tapped row's workflowStatus as typeId, its name as title and the
 * tag "ownership". The row comes from the activity's widgetDataX as it stands at tap time, which
 * is the list the most recent ownership bar response filled, indexed by the bar's x value.
 */
package condition.core.com.activities;

import android.content.Intent;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import condition.core.com.models.WidgetData;

class OwnershipBarSelectionListener implements OnChartValueSelectedListener
{
    final private OwnershipResponseListener parent;

    OwnershipBarSelectionListener(OwnershipResponseListener parent)
    {
        this.parent = parent;
    }

    @Override
    public void onValueSelected(Entry e, Highlight h)
    {
        float x = e.getX();
        e.getY();

        Intent intent = new Intent(parent.activity, AssetDwellListActivity.class);
        // Bars were built with x equal to the row index, so tapping the third bar gives x = 2.0
        // and reads row 2.
        WidgetData widgetData = parent.activity.widgetDataX.get((int) x);
        intent.putExtra("locationId", Integer.parseInt(parent.activity.getLocation(parent.widget)));

        String zoneId = parent.activity.getZone(parent.widget);

        if(zoneId.equalsIgnoreCase("null"))
        {
            intent.putExtra("zonId", "null");
        }
        else
        {
            intent.putExtra("zonId", zoneId);
        }

        intent.putExtra("typeId", Integer.parseInt(widgetData.getTypeid()));
        intent.putExtra("title", parent.activity.widgetDataX.get((int) x).getName());
        intent.putExtra("ownership", "ownership");

        parent.activity.startActivity(intent);
    }

    @Override
    public void onNothingSelected() {
    }
}
