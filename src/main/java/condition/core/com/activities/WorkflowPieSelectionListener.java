/*
 * Opens AssetDwellListActivity when a slice of a workflow pie chart is tapped, passing the
 * widget's location and zone and the tapped row's workflowStatus and name, tagged "workflow". The
 * row is looked up in the list captured at construction, so a later pie response that replaces the
 * activity's list does not change what a tap on this chart opens.
 */
package condition.core.com.activities;

import android.content.Intent;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import condition.core.com.models.WidgetData;

import java.util.ArrayList;

class WorkflowPieSelectionListener implements OnChartValueSelectedListener
{
    final private WorkflowResponseListener parent;
    // The rows of the chart this handler was made for: the next response replaces the activity's
    // typeWidgetData.
    final private ArrayList<WidgetData> typeWidgetData;

    WorkflowPieSelectionListener(WorkflowResponseListener parent)
    {
        this.parent = parent;
        this.typeWidgetData = parent.activity.typeWidgetData;
    }

    @Override
    public void onValueSelected(Entry e, Highlight h)
    {
        // The highlight's x is the slice index, which matches the row index used when the slices
        // were built.
        float x = h.getX();

        Intent intent = new Intent(parent.activity, AssetDwellListActivity.class);
        WidgetData widgetData = typeWidgetData.get((int)x);
        intent.putExtra("locationId", Integer.parseInt(parent.activity.getLocation(parent.widget)));

        String zoneId = parent.activity.getZone(parent.widget);
        // A zone of "null" in any casing becomes the lowercase string "null"; any other zone id is
        // passed as is.
        if(zoneId.equalsIgnoreCase("null"))
        {
            intent.putExtra("zonId", "null");
        }
        else
        {
            intent.putExtra("zonId", zoneId);
        }

        intent.putExtra("typeId", Integer.parseInt(widgetData.getTypeid()));
        intent.putExtra("title", typeWidgetData.get((int) x).getName());
        intent.putExtra("ownership", "workflow");

        parent.activity.startActivity(intent);
    }

    @Override
    public void onNothingSelected()
    {
    }
}
