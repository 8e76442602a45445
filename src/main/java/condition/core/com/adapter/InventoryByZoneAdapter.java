/*
 * Shows WidgetData entries as rows of the list_inv_byzone layout, writing each entry's name,
 * current status and current quantity into the row's text views. The list given to the constructor
 * is used by reference, so the caller's later changes show only after the adapter is notified. A
 * color string and a flag from the constructor are held in fields alongside it.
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

public class InventoryByZoneAdapter extends RecyclerView.Adapter<InventoryByZoneAdapter.MyViewHolder> {
    private ArrayList<WidgetData> itemList;
    Context context;
    boolean flag;
    /**
     * This is a field of the adapter, not of a holder. Each holder constructor overwrites it, so
     * once several rows exist it refers to the layout of the row inflated last.
     */
    LinearLayout mustNameLayout;
    String color;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView statusView;
        TextView quantityView;
        View containerView;
        TextView titleView;
        ImageView rightImageView;



        /**
         * Views are looked up once per inflated row; nameView, statusView and quantityView are the
         * ones that binding writes to.
         */
        public MyViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.txt_asset_name);
            statusView = view.findViewById(R.id.txt_asset_status);
            quantityView = view.findViewById(R.id.txt_asset_qty);
            mustNameLayout = view.findViewById(R.id.ll_must_name);
            rightImageView = view.findViewById(R.id.img_right);
        }
    }


    public InventoryByZoneAdapter(ArrayList<WidgetData> itemList, Context context,String color,boolean flag) {
        this.itemList = itemList;
        this.context = context;
        this.color = color;
        this.flag = flag;
    }

    @Override
    public InventoryByZoneAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_inv_byzone, parent, false);

        return new InventoryByZoneAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // position indexes itemList directly. The list must not shrink without notifying the
        // adapter, or get() throws IndexOutOfBoundsException.
        WidgetData item = itemList.get(position);

        holder.nameView.setText(item.getName());
        holder.statusView.setText(item.getCurrentStatus());
        holder.quantityView.setText(item.getCurrentQuantity());
    }

    @Override
    public int getItemCount() {
        // itemList must not be null; size() on null throws.
        return itemList.size();
    }
}
