/*
 * Fills a RecyclerView with one row per WidgetData entry from the list_asset_group layout, showing
 * only the entry's name and dwell time. The adapter does not sort, so rows appear in the order of
 * the list it was given.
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

public class Top10AssetDwellTimeAdapter extends RecyclerView.Adapter<Top10AssetDwellTimeAdapter.MyViewHolder>{

    private ArrayList<WidgetData> top10List;
    Context context;
    String label;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, dwellText;
        View rowView;
        public MyViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.txt_asset_group_name);
            dwellText = view.findViewById(R.id.txt_asset_group_count);
        }
    }

    public Top10AssetDwellTimeAdapter(ArrayList<WidgetData> top10List, Context context, String label) {
        this.top10List = top10List;
        this.context = context;
        this.label = label;
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final WidgetData data = top10List.get(position);
        holder.nameText.setText(data.getName());
        // Both texts are set on every bind, so recycled rows carry no stale values.
        holder.dwellText.setText(data.getDwellTime());
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows. The list is read live, so changes appear once the caller
        // notifies the adapter.
        return top10List.size();
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_asset_group, parent, false);

        return new MyViewHolder(itemView);
    }
}
