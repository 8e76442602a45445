/*
 * Binds a list of GatewayModel entries to rows of the gateway_tags layout, one row per entry in
 * list order. The adapter keeps the caller's list reference, so the caller owns the list and must
 * notify the adapter after changing it. Each bind writes the device name and MAC address into the
 * row's text views and colors a status strip from the entry's status code.
 */
package condition.core.com.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import condition.core.com.R;
import condition.core.com.models.GatewayModel;

import java.util.List;

public class GatewayAdapter extends RecyclerView.Adapter<GatewayAdapter.MyViewHolder> {
    private List<GatewayModel> gatewayList;
    Context context;

    /**
     * Looks up the three child views once per inflated row, so binding needs no findViewById
     * calls.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView deviceNameView;
        TextView macAddressView;
        View statusFlagView;



        public MyViewHolder(View view) {
            super(view);
            deviceNameView = view.findViewById(R.id.tv_gate_device);
            macAddressView = view.findViewById(R.id.tv_gate_mac);
            statusFlagView = view.findViewById(R.id.view_gate_flag);

        }
    }


    public GatewayAdapter(List<GatewayModel> gatewayList,Context context) {
        this.gatewayList = gatewayList;
        this.context = context;
    }

    @Override
    public GatewayAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.gateway_tags, parent, false);

        return new GatewayAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // position is always below getItemCount(), as long as gatewayList is not resized without
        // notifying the adapter.
        GatewayModel gateway = gatewayList.get(position);
        // Colors are resolved through the row's own context, so binding does not rely on the
        // context passed to the constructor.
        Resources res = holder.itemView.getContext().getResources();
        // Writes one info-level line on every bind, so scrolling a long list logs a line for each
        // row shown, e.g. "== Condition4" for position 4.
        Log.i("==", "== Condition"+position);
        holder.deviceNameView.setText(gateway.getDeviceName());
        holder.macAddressView.setText(gateway.getMacAddress());


        // Status 1 is green, 2 is gray, anything else is red
        if (gateway.getStatus() == 1) {
            // Status is compared by exact value, so a status of 0 or 3 falls through to the red
            // branch just like any other unmatched code.
            holder.statusFlagView.setBackgroundColor(res.getColor(R.color.borderGreen));
        } else if (gateway.getStatus() == 2) {
            holder.statusFlagView.setBackgroundColor(res.getColor(R.color.borderGray));
        } else {
            holder.statusFlagView.setBackgroundColor(res.getColor(R.color.borderRed));
        }

    }

    @Override
    public int getItemCount() {
        // gatewayList must not be null; size() on null throws.
        return gatewayList.size();
    }
}
