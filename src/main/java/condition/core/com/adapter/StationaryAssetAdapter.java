/*
 * Fills a RecyclerView with one row per WidgetData entry from the list_asset_group layout, showing
 * the entry's name, sub-location and dwell time as given. Binding only sets text and registers no
 * listeners.
 */
package condition.core.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import condition.core.com.R;
import condition.core.com.models.WidgetData;

import java.util.ArrayList;

public class StationaryAssetAdapter extends RecyclerView.Adapter<StationaryAssetAdapter.MyViewHolder>{

    private ArrayList<WidgetData> itemList;
    boolean enabled;
    Context context;
    String color;
    /**
     * Each new view holder assigns this field, so it always points at the name layout of the most
     * recently created row, not at any particular bound row.
     */
    LinearLayout nameLayout;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, subLocText, dwellText;
        ImageView arrowImage;
        View rowView;
        public MyViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.txt_asset_name);
            subLocText = view.findViewById(R.id.txt_asset_subLoc);
            dwellText = view.findViewById(R.id.txt_asset_dwell);
            nameLayout=view.findViewById(R.id.ll_must_name);
            arrowImage = view.findViewById(R.id.img_right);
        }
    }

    /**
     * Argument order differs from the other adapters: context comes before color, and enabled is
     * last.
     */
    public StationaryAssetAdapter(ArrayList<WidgetData> itemList, Context context, String color, boolean enabled) {
        this.itemList = itemList;
        this.context = context;
        this.color = color;
        this.enabled=enabled;
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final WidgetData data = itemList.get(position);
        holder.nameText.setText(data.getName());
        holder.subLocText.setText(data.getSubLocation());
        // The dwell time is shown as the string the entry holds; no formatting happens here.
        holder.dwellText.setText(data.getDwellTime());
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Uses the same layout as the two Top10 adapters, but this holder reads the name from
        // txt_asset_name.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_asset_group, parent, false);

        return new MyViewHolder(itemView);
    }
}
