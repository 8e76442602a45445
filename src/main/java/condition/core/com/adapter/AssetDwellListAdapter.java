/*
 * Shows each WidgetData item as a row with its name and dwell time, with no click handling. The
 * caller's list is kept by reference and read on every bind and count.
 */
package condition.core.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import condition.core.com.R;
import condition.core.com.models.WidgetData;

import java.util.ArrayList;

public class AssetDwellListAdapter extends RecyclerView.Adapter<AssetDwellListAdapter.MyViewHolder> {
    private ArrayList<WidgetData> itemList;
    Context context;

    public AssetDwellListAdapter(ArrayList<WidgetData> items, Context context) {
         itemList = items;
        this.context = context;
    }

    /**
     * Caches the name and dwell views of a row so that later binds reuse them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView nameText,dwellText;

        public MyViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.txt_asset_name);
            dwellText = view.findViewById(R.id.txt_asset_dwell);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_asset_group_new, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
      final WidgetData item = itemList.get(position);
      holder.nameText.setText(item.getName());
      // The dwell time is shown exactly as stored, with no date or time conversion.
      holder.dwellText.setText(item.getDwellTime());

    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

}
