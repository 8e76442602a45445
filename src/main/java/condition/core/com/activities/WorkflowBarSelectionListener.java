/*
 * Opens AssetDwellListActivity when a bar of a workflow bar chart is tapped, passing the widget's
 * location and zone and the tapped row's workflowStatus and name, tagged "workflow". Unlike the
 * ownership handler it reads the row from the list captured when it was built, so later bar
 * responses do not change which row a tap on this chart finds.
 */
package condition.core.com.activities;

import android.content.Intent;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import condition.core.com.models.WidgetData;

import java.util.ArrayList;

class WorkflowBarSelectionListener implements OnChartValueSelectedListener
{
    final private WorkflowResponseListener parent;
    // The rows of the chart this handler was made for: the next response replaces the activity's
    // groupWidgetData.
    final private ArrayList<WidgetData> groupWidgetData;

    WorkflowBarSelectionListener(WorkflowResponseListener parent)
    {
        this.parent = parent;
        this.groupWidgetData = parent.activity.groupWidgetData;
    }

    @Override
    public void onValueSelected(Entry e, Highlight h)
    {
        float x = e.getX();
        e.getY();

        Intent intent = new Intent(parent.activity, AssetDwellListActivity.class);
        // Bar x equals the row index, so the second bar (x = 1.0) maps to row 1 of the captured
        // list.
        WidgetData widgetData = groupWidgetData.get((int) x);
        intent.putExtra("locationId", Integer.parseInt(parent.activity.getLocation(parent.widget)));

        String zoneId = parent.activity.getZone(parent.widget);
        // Any casing of "null", such as "NULL", is sent as lowercase "null"; other zone ids pass
        // through unchanged.
        if(zoneId.equalsIgnoreCase("null"))
        {
            intent.putExtra("zonId", "null");
        }
        else
        {
            intent.putExtra("zonId", zoneId);
        }

        intent.putExtra("typeId", Integer.parseInt(widgetData.getTypeid()));
        intent.putExtra("title", groupWidgetData.get((int) x).getName());
        intent.putExtra("ownership", "workflow");

        parent.activity.startActivity(intent);
    }

    @Override
    public void onNothingSelected() {
    }
}
