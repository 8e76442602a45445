/*
 * Shows a list of NotificationModel alerts as RecyclerView rows with the alert name, its converted
 * time, rule name, severity and "location/zone". Tapping a row's title area opens
 * NotificationMapDrawActivity with the alert's name and its history id as an int. The static
 * UTCToLocal helper turns the stored UTC timestamp into a device-local "dd/MM/yyyy HH:mm:ss"
 * string, or null when it cannot. The adapter keeps the caller's list by reference and reads it on
 * every bind and count.
 */
package condition.core.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import condition.core.com.R;
import condition.core.com.activities.NotificationMapDrawActivity;
import condition.core.com.models.NotificationModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class AlertRecycleAdapter extends RecyclerView.Adapter<AlertRecycleAdapter.MyViewHolder> {
    private List<NotificationModel> alertList;
    Context context;
    /**
     * Swaps the 'T' for a space, parses the result as UTC and formats it in the device's zone, so
     * 10:20:30 UTC shows as 12:20:30 on a device two hours ahead. A null input throws inside the
     * try and also yields null.
     */
    public static String UTCToLocal(String datesToConvert) {

        String dateToReturn = null;

        SimpleDateFormat sdf;

        try {

            // Inputs without a 'T' separator become null and fail to parse, so null is returned
            datesToConvert = datesToConvert.contains("T") ? datesToConvert.replace("T"," ") : null;

            // The pattern ends in a literal '.', so input must have a dot after the seconds, and
            // parse stops there, so digits after the dot are ignored; input without the dot fails
            // and yields null.
            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.", Locale.ENGLISH);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date date = sdf.parse(datesToConvert);

            // No zone is set on this formatter, so it uses the device's default zone and locale,
            // which gives the local time.
            sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

            dateToReturn = sdf.format(date);

        } catch (Exception e) {
            // Every failure is only printed, so callers get null instead of an exception.
            e.printStackTrace();
        }

        return dateToReturn;
    }

    public AlertRecycleAdapter(List<NotificationModel> items, Context context) {
         alertList = items;
        this.context = context;
    }

    /**
     * Looks up the row's views once per inflated row, so binding a recycled row does not search
     * the view tree again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        LinearLayout titleLayout;
        TextView titleText,dateText,ruleNameText, severityText,locationZoneText;
        View statusView;
        ImageView iconLeft,iconRight,iconMiddle;
        public MyViewHolder(View view) {
            super(view);
             titleLayout = view.findViewById(R.id.ll_alert_title);
            titleText = view.findViewById(R.id.txt_sg_title);
            dateText = view.findViewById(R.id.txt_alert_date);
             ruleNameText = view.findViewById(R.id.txt_alert_name);
             severityText = view.findViewById(R.id.txt_alert_severity);
             locationZoneText = view.findViewById(R.id.txt_alert_loc_zone);
            statusView = view.findViewById(R.id.view_status);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.alert_tags, parent, false);

        return new MyViewHolder(itemView);
    }
 
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final NotificationModel alert = alertList.get(position);
        Log.i("==","== Condition"+position);
        // A null or empty name shows "-" so the title is never blank.
        if (alert.getName() != null && alert.getName().length()>=1){
            holder.titleText.setText(alert.getName());
        }else {
            holder.titleText.setText("-");
        }
        // When conversion fails, the null result is passed straight to the date text.
        holder.dateText.setText(UTCToLocal(alert.getAlertTimeStamp()));
        holder.ruleNameText.setText(alert.getAlertRuleName());
        holder.severityText.setText(alert.getAlertSeverity());
        // String concatenation turns a null location or zone name into the text "null".
        holder.locationZoneText.setText(alert.getLocationName()+"/"+alert.getZoneName());
        // Binding sets a new listener each time and it replaces the old one, so a recycled row
        // opens the alert it currently shows.
        holder.titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, NotificationMapDrawActivity.class);
                intent.putExtra("title", alert.getName());
                // The history id is sent as an int, so it must be a decimal integer string when
                // the row is tapped.
                intent.putExtra("data", Integer.parseInt(alert.getAlertHistoryIDP()));
                context.startActivity(intent);
            }
        });
    }
 
    @Override
    public int getItemCount() {
        return alertList.size();
    }

}
