/*
 * Shows one row per DeviceModel in a RecyclerView, using the device_tags layout. MyViewHolder
 * looks up the row's views once, and onBindViewHolder fills them with the device's name,
 * identifier, type, location, last-seen time, connection colour and battery icon and percentage.
 * The last-seen timestamp is converted from UTC to the device's zone by the static UTCToLocal. The
 * shared context field supplies the colours and drawables.
 */
package condition.core.com.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import condition.core.com.R;
import condition.core.com.models.DeviceModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceRecycleAdapter extends RecyclerView.Adapter<DeviceRecycleAdapter.MyViewHolder> {

    /**
     * Kept as passed to the constructor. getItemCount and onBindViewHolder read it directly, so
     * its current size and order decide what is shown.
     */
    private List<DeviceModel> deviceList;
    Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title, identifier, type, location, lastSeen;
        ImageView iconTop, iconBottom, batteryImage;
        TextView batteryLevel;
        View connectionFlag;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.txt_sg_title);
            identifier = view.findViewById(R.id.txt_identifier_device);
            type = view.findViewById(R.id.txt_type_device);
            location = view.findViewById(R.id.txt_location_device);
            lastSeen = view.findViewById(R.id.txt_last_device);
            batteryImage = view.findViewById(R.id.img_battery);
            batteryLevel = view.findViewById(R.id.tv_battery_level);
            connectionFlag = view.findViewById(R.id.connection_flag);
        }
    }


    public DeviceRecycleAdapter(List<DeviceModel> deviceList, Context context) {
        this.deviceList = deviceList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return deviceList.size();
    }

    // Expects a UTC timestamp with a "T" separator; anything else yields null.
    public static String UTCToLocal(String utcDate) {
        SimpleDateFormat format2 = null;
        String outputtext = null;
        try {
            String dateText = null;
            if (utcDate.contains("T")) {
                dateText = utcDate.replace("T", " ");
            }
            // The pattern ends in a literal ".", so the text must have a dot right after the
            // seconds, as in "...T10:20:30.123Z". The digits after the dot are ignored as trailing
            // text. Text with no dot fails to parse, and null is returned.
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.", Locale.ENGLISH);
            format1.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date convertedDate1 = format1.parse(dateText);
            // No zone is set here, so the UTC instant is shown in the device's default zone as
            // dd/MM/yyyy HH:mm:ss.
            format2 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            outputtext = format2.format(convertedDate1);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputtext;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        DeviceModel model = deviceList.get(position);
        Log.i("==", "== Condition" + position);

        holder.title.setText(model.getName());
        // If conversion fails, the null result goes straight to setText.
        String date = UTCToLocal(model.getLastSeen());
        holder.lastSeen.setText(date);
        holder.location.setText(model.getLocationName());
        holder.type.setText(model.getType());
        holder.identifier.setText(model.getIdentifier());

        // The connection strip is green when the device is connected and red otherwise.
        if (model.isConnected()) {
            holder.connectionFlag.setBackgroundColor(ContextCompat.getColor(context, R.color.view_green));
        } else {
            holder.connectionFlag.setBackgroundColor(ContextCompat.getColor(context, R.color.view_red));
        }

        // Same bands as the condition rows: up to 10 uses battery_a, up to 25 uses battery_b, up
        // to 50 uses battery_c, up to 99 uses battery_d, and exactly 100 uses battery_e. A level
        // of 60 gives battery_d, and anything else, such as 101, falls back to battery_a.
        if (model.getBattery() <= 10) {
            holder.batteryImage.setBackground(ContextCompat.getDrawable(context, R.drawable.battery_a));
        } else if (model.getBattery() > 10 && model.getBattery() <= 25) {
            holder.batteryImage.setBackground(ContextCompat.getDrawable(context, R.drawable.battery_b));
        } else if (model.getBattery() > 25 && model.getBattery() <= 50) {
            holder.batteryImage.setBackground(ContextCompat.getDrawable(context, R.drawable.battery_c));
        } else if (model.getBattery() > 50 && model.getBattery() <= 99) {
            holder.batteryImage.setBackground(ContextCompat.getDrawable(context, R.drawable.battery_d));
        } else if (model.getBattery() == 100) {
            holder.batteryImage.setBackground(ContextCompat.getDrawable(context, R.drawable.battery_e));
        } else {
            holder.batteryImage.setBackground(ContextCompat.getDrawable(context, R.drawable.battery_a));
        }

        holder.batteryLevel.setText(model.getBattery() + " %");

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, so RecyclerView attaches the row while the parent's layout params
        // still apply.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.device_tags, parent, false);

        return new MyViewHolder(itemView);
    }

}
