/*
 * Lists Bluetooth LE devices as rows showing name and identifier, and turns a tap on a row into a
 * connection request. A tap first saves that row's identifier through MyPreferences, then starts
 * BluetoothLeServiceExtraFunc with the adapter's context. The Intent carries no extras, so the
 * saved preference is how the choice reaches the service. Rows are bound from the caller's list,
 * in order.
 */
package condition.core.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import condition.core.com.R;
import condition.core.com.models.DeviceModel;
import condition.core.com.service.BluetoothLeServiceExtraFunc;
import condition.core.com.utils.MyPreferences;

import java.util.List;

public class LeDeviceListAdapter extends RecyclerView.Adapter<LeDeviceListAdapter.MyViewHolder> {

    private List<DeviceModel> deviceList;
    Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, addressView;



        public MyViewHolder(View view) {
            super(view);
            addressView = view.findViewById(R.id.device_address);
            nameView = view.findViewById(R.id.device_name);
        }
    }


    public LeDeviceListAdapter(List<DeviceModel> deviceList,Context context) {
        this.deviceList = deviceList;
        this.context = context;
    }

    @Override
    public LeDeviceListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.listitem_device, parent, false);

        return new LeDeviceListAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(LeDeviceListAdapter.MyViewHolder holder, int position) {
        // The click listener below captures deviceData, so each row's listener refers to the
        // device bound at that moment.
        DeviceModel deviceData = deviceList.get(position);
        holder.nameView.setText(deviceData.getName());
        // The listener is set again on every bind, replacing the one a recycled holder kept for
        // its earlier device.
        holder.addressView.setText(deviceData.getIdentifier());
        // The tapped button becomes the one BluetoothLeServiceExtraFunc looks for and connects.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The identifier is stored before startService, so it is already in place when the
                // service is asked to start. Each tap overwrites the stored value with the tapped
                // row's identifier.
                new MyPreferences(context).setSelectedBluetoothDevices(deviceData.getIdentifier());
                // Calling startService on a service that is already running creates no second
                // instance; the running service receives the new Intent instead.
                context.startService(new Intent(context, BluetoothLeServiceExtraFunc.class));
            }
        });
    }

    @Override
    public int getItemCount() {
        return deviceList.size();
    }
}
