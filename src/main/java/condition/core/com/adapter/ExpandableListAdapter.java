/*
 * Supplies groups and children to an ExpandableListView. Each group is an ArrayList of WidgetData
 * taken from the header list, and that same list object is the key for finding the group's
 * children in the map. Group rows show the first header element's name in bold, and child rows
 * show each child's name. Both views reuse convertView when one is given and inflate their layout
 * only when it is missing.
 */
package condition.core.com.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import condition.core.com.R;
import condition.core.com.models.WidgetData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    private Context _context;
	/**
	 * Every entry must be non-empty, because getGroupView reads element 0 of the group's list.
	 */
	private List<ArrayList<WidgetData>> _listDataHeader;
    // child data keyed by the header entry
    private HashMap<ArrayList<WidgetData>, ArrayList<WidgetData>> _listDataChild;

    public ExpandableListAdapter(Context context,
                                 List<ArrayList<WidgetData>> listDataHeader,
								 HashMap<ArrayList<WidgetData>, ArrayList<WidgetData>> listDataChild) {
        this._context = context;
        this._listDataHeader = listDataHeader;
        this._listDataChild = listDataChild;
    }

    @Override
    public Object getChild(int groupPosition, int childPosititon) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .get(childPosititon);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are just positions, which is why hasStableIds returns false.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        final WidgetData item = (WidgetData) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with no parent, because the list view attaches the row itself.
            convertView = infalInflater.inflate(R.layout.list_exp_item, null);
        }


        TextView lblListItem = convertView
                .findViewById(R.id.lblListItem);

        lblListItem.setText(item.getName());

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this._listDataChild.get(this._listDataHeader.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this._listDataHeader.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this._listDataHeader.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        getGroup(groupPosition);
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this._context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.list_exp_item_header,
                    null);
        }

        TextView lblListHeader = convertView
                .findViewById(R.id.lblListHeader);
        // Bold is set on every call, so a reused header view always ends up bold in the default
        // family.
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(_listDataHeader.get(groupPosition).get(0).getName());

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are selectable, so child click callbacks on the list view are delivered.
        return true;
    }

}
