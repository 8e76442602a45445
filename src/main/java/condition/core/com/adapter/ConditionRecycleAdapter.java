/*
 * Shows one row per ConditionModel in a RecyclerView, using the list_tags layout.
 * onCreateViewHolder inflates a row and wraps it in MyViewHolder, which looks up every child view
 * once and builds a spinner adapter over its own rmsItems list. onBindViewHolder then fills that
 * holder from the model at the given position. It picks either the tag table or the no-data table,
 * shows or hides each metric row according to the model's configured flags, and formats the
 * timestamp, energy cost and utilisation through the static helpers UTCToLocal,
 * getPowerConsumption and getUtilisation. Tapping the message icon opens a confirmation dialog
 * that calls APICommunicator.callService and reports success in a second dialog.
 */
package condition.core.com.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import condition.core.com.R;
import condition.core.com.models.ConditionModel;
import condition.core.com.utils.APICommunicator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ConditionRecycleAdapter extends RecyclerView.Adapter<ConditionRecycleAdapter.MyViewHolder> {

    /**
     * The list passed to the constructor is kept as given. getItemCount reports its current size,
     * and onBindViewHolder reads entries by position.
     */
    private List<ConditionModel> conditionList;
    /**
     * Used for drawables, colours and dialogs. MyViewHolder is an inner class and reads this field
     * when it builds its spinner adapter, so it must be set before any holder is created; the
     * constructor sets it.
     */
    Context context;

    /**
     * Holds the looked-up views of one row so binding does not search the view tree again. Because
     * RecyclerView reuses holders, a view keeps whatever an earlier bind left in it unless the
     * next bind sets it again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView assetName, batteryLevel, temperature, humidity, pressure, energy, utilisation;
        Spinner vibrationSpinner;
        ImageView batteryImage, messageImage, vibrationImage;
        TextView blankText, lastUpdated;
        View flagView;
        LinearLayout temperatureRow, humidityRow, pressureRow, vibrationRow, energyRow, utilisationRow, lastUpdatedRow;
        TableLayout tagsTable,noDataTable;

        /**
         * Owned by this holder. rmsAdapter wraps this same list, so clearing and refilling it and
         * then calling notifyDataSetChanged refreshes the spinner without building a new adapter.
         */
        List<String> rmsItems = new ArrayList<>();
        ArrayAdapter<String> rmsAdapter ;

        public MyViewHolder(View view) {
            super(view);
            assetName = view.findViewById(R.id.tv_asset_name);
            batteryLevel = view.findViewById(R.id.tv_battery_level);
            temperature = view.findViewById(R.id.tv_row1_temp);
            humidity = view.findViewById(R.id.tv_row2_humi);
            pressure = view.findViewById(R.id.tv_row3_press);
            vibrationSpinner =  view.findViewById(R.id.tv_row4_pin_vibrn);
            energy = view.findViewById(R.id.tv_row5_energy);
            utilisation = view.findViewById(R.id.tv_row6_util);
            lastUpdated =  view.findViewById(R.id.tv_row7_update);
            batteryImage = view.findViewById(R.id.img_battery);
            messageImage = view.findViewById(R.id.img_msg);
            vibrationImage = view.findViewById(R.id.img_row4_vibr);
            blankText = view.findViewById(R.id.tv_row4_blank);
            flagView = view.findViewById(R.id.flag_enable);
            temperatureRow =  view.findViewById(R.id.ll_row1_temp);
            humidityRow = view.findViewById(R.id.ll_row2_humi);
            pressureRow = view.findViewById(R.id.ll_row3_press);
            vibrationRow =  view.findViewById(R.id.ll_row4_vibr);
            energyRow = view.findViewById(R.id.ll_row5_energy);
            utilisationRow = view.findViewById(R.id.ll_row6_util);
            lastUpdatedRow = view.findViewById(R.id.ll_row7_update);
            tagsTable = view.findViewById(R.id.table_list_tags);
            noDataTable = view.findViewById(R.id.table_list_no_data);

            // spinner_text styles the closed spinner, and the platform dropdown item layout styles
            // the opened list.
            rmsAdapter = new ArrayAdapter<String>(context, R.layout.spinner_text, rmsItems);
            rmsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        }
    }


    public ConditionRecycleAdapter(List<ConditionModel> conditionList, Context context) {
        this.conditionList = conditionList;
        this.context = context;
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
            // The "T" has already been replaced by a space, so this pattern matches text such as
            // "yyyy-MM-dd HH:mm:ss". Parsing starts at the beginning of the text and ignores
            // anything after the seconds, such as a fraction or a "Z".
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            format1.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date convertedDate1 = format1.parse(dateText);
            // No time zone is set on this formatter, so it uses the device's default zone. For
            // example, 10:20:30 UTC is shown as 11:20:30 on a device one hour ahead of UTC.
            format2 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            outputtext = format2.format(convertedDate1);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputtext;
    }

    /**
     * Cost of running for usageMinutes at capacityKW. Minutes divided by 60 gives hours, times kW
     * gives kWh, and times rate gives cost. For example, 90 min at 2.0 kW is 3.0 kWh, and at rate
     * 0.5 that formats as "1.50". Formatting uses the default locale, so the decimal separator may
     * not be a dot.
     */
    public static String getPowerConsumption(int usageMinutes, double capacityKW, double rate) {
        double pw = 0;
        String value = "";
        // capacityKW is a double, so usageMinutes is widened before the multiply and the whole
        // calculation runs in floating point.
        pw = (usageMinutes * capacityKW) / 60.000000;
        pw = pw * rate;

        value = String.format("%.2f", pw);
        return value;
    }

    /**
     * Percentage of busy minutes in total minutes, formatted to two decimals in the default
     * locale; busy 45 with total 180 gives 4500 / 180.0 = 25.0, shown as "25.00". A total of 0
     * gives Infinity, or NaN when busy is also 0, rather than an exception.
     */
    public static String getUtilisation(int busy, int total) {
        double pw = 0;
        String value = "";

        pw = (double) (busy * 100) / total;
        value = String.format("%.2f", pw);
        return value;
    }

    @Override
    public int getItemCount() {
        return conditionList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // The model is final so the click listener created below can capture it; each tap then
        // acts on the model this row was last bound to.
        final ConditionModel model = conditionList.get(position);
        Log.i("==" + position, "== Condition" + model.getLastUpdatedOn());

        // isContent chooses between the full metrics table and the no-data table. Each branch sets
        // both tables' visibility, so a reused row never shows both.
        if (model.isContent()) {
            holder.tagsTable.setVisibility(View.VISIBLE);
            holder.noDataTable.setVisibility(View.GONE);

            // Icon thresholds: up to 10 uses battery_a, over 10 up to 25 uses battery_b, over 25
            // up to 50 uses battery_c, over 50 up to 99 uses battery_d, and exactly 100 uses
            // battery_e. A value of 30 gives battery_c. Anything else, such as 101, falls back to
            // battery_a.
            if (model.getBatteryLevel() <= 10) {
                holder.batteryImage.setBackground(ContextCompat.getDrawable(context, R.drawable.battery_a));
            } else if (model.getBatteryLevel() > 10 && model.getBatteryLevel() <= 25) {
                holder.batteryImage.setBackground(ContextCompat.getDrawable(context, R.drawable.battery_b));
            } else if (model.getBatteryLevel() > 25 && model.getBatteryLevel() <= 50) {
                holder.batteryImage.setBackground(ContextCompat.getDrawable(context, R.drawable.battery_c));
            } else if (model.getBatteryLevel() > 50 && model.getBatteryLevel() <= 99) {
                holder.batteryImage.setBackground(ContextCompat.getDrawable(context, R.drawable.battery_d));
            } else if (model.getBatteryLevel() == 100) {
                holder.batteryImage.setBackground(ContextCompat.getDrawable(context, R.drawable.battery_e));
            } else {
                holder.batteryImage.setBackground(ContextCompat.getDrawable(context, R.drawable.battery_a));
            }

            holder.batteryLevel.setText(model.getBatteryLevel() + " %");
            holder.assetName.setText(model.getAssetName());


            if (model.isTemperatureConfigured()) {
                holder.temperatureRow.setVisibility(View.VISIBLE);
                // The literal text "null", in any case, marks a missing reading and shows "-".
                // Otherwise the value is parsed and shown to two decimals, so "23.456" becomes
                // "23.46 °C". Any other non-numeric text makes Float.parseFloat throw out of the
                // bind.
                if (model.getTemperature().equalsIgnoreCase("null")) {
                    holder.temperature.setText("-");
                } else {
                    String temperature = String.format("%.2f", Float.parseFloat(model.getTemperature()));
                    holder.temperature.setText(temperature + " \u00B0C");
                }
            } else {
                holder.temperatureRow.setVisibility(View.GONE);
            }


            if (model.isVibrationConfigured()) {
                // An RMS value of "null", "0.0" or "0" counts as no vibration reading. The spinner
                // is hidden, the blank text is shown, and both energy and utilisation show "-"
                // without being calculated.
                if (model.getRms().equalsIgnoreCase("null")||model.getRms().equalsIgnoreCase("0.0")||model.getRms().equalsIgnoreCase("0")) {
                    holder.vibrationSpinner.setVisibility(View.GONE);
                    holder.blankText.setVisibility(View.VISIBLE);
                    holder.vibrationRow.setVisibility(View.VISIBLE);
                    holder.energyRow.setVisibility(View.VISIBLE);
                    holder.utilisationRow.setVisibility(View.VISIBLE);
                    holder.energy.setText("-");
                    holder.utilisation.setText("-");
                } else {
                    holder.energyRow.setVisibility(View.VISIBLE);
                    holder.utilisationRow.setVisibility(View.VISIBLE);

                    String mRMS = model.getRms();
                    // Any "-," in the value is treated as an incomplete reading, so nothing is
                    // split and the blank text takes the spinner's place. Energy and utilisation
                    // are still worked out below.
                    if(mRMS.contains("-,")){
                        holder.vibrationSpinner.setVisibility(View.GONE);
                        holder.blankText.setVisibility(View.VISIBLE);
                        holder.vibrationRow.setVisibility(View.VISIBLE);
                    }else{
                        // Four comma-separated "label:value" pairs: RMS, X, Y, Z
                        String[] arrayRMS = mRMS.split(",");
                        String rmsItem = arrayRMS[0];
                        String rmsX = arrayRMS[1];
                        String rmsY = arrayRMS[2];
                        String rmsZ = arrayRMS[3];

                        // Each pair is split on ":" and its second piece is shown. For example,
                        // "rms:1.2,x:0.5,y:0.7,z:0.9" gives "RMS: 1.2 mm/s", "X: 0.5 mm/s" and so
                        // on. Fewer than four pairs, or a pair with no ":", throws
                        // ArrayIndexOutOfBoundsException.
                        String[] rmsOld = rmsItem.split(":");
                        String[] rmsXItems = rmsX.split(":");
                        String[] rmsYItems = rmsY.split(":");
                        String[] rmsZItems = rmsZ.split(":");

                        holder.vibrationSpinner.setVisibility(View.VISIBLE);
                        holder.blankText.setVisibility(View.GONE);
                        holder.vibrationRow.setVisibility(View.VISIBLE);

                        // Clearing first stops a reused holder from adding this row's four entries
                        // after those of the row it showed before.
                        holder.rmsItems.clear();

                        holder.rmsItems.add("RMS: " + rmsOld[1] + " mm/s");
                        holder.rmsItems.add("X: " + rmsXItems[1] + " mm/s");
                        holder.rmsItems.add("Y: " + rmsYItems[1] + " mm/s");
                        holder.rmsItems.add("Z: " + rmsZItems[1] + " mm/s");
                        holder.vibrationSpinner.setAdapter(holder.rmsAdapter);
                        holder.rmsAdapter.notifyDataSetChanged();

                    }


                    // A power rate of 0 shows "-" straight away. Otherwise the cost is computed,
                    // and a result that formats as "0.00" also shows "-". For example, 90 min at
                    // 2.0 kW and rate 0.5 shows "$ 1.50", while 1 min at 0.1 kW and rate 0.1
                    // rounds to "0.00" and shows "-".
                    if(model.getPowerRate() == 0){
                        holder.energy.setText("-");
                    }else{
                        if(model.getRms() == "0" || model.getRms() == "0.0" || model.getRms() == "0.00"){
                            holder.energy.setText("-");
                        }else{
                            if (getPowerConsumption(model.getUsageMinutes(), model.getPowerCapacityKW(), model.getPowerRate()).equalsIgnoreCase("0.00")) {
                                holder.energy.setText("-");
                            } else {
                                holder.energy.setText("$ " + getPowerConsumption(model.getUsageMinutes(), model.getPowerCapacityKW(), model.getPowerRate()));
                            }
                        }

                    }

                    // Zero usage minutes shows "-". Otherwise usage over total minutes is shown
                    // with a "%" suffix, so 45 of 180 displays "25.00%".
                    if (model.getUsageMinutes() == 0) {
                        holder.utilisation.setText("-");
                    } else {
                        if (model.getRms() == "0") {
                            holder.utilisation.setText("-");
                        } else {
                            holder.utilisation.setText(getUtilisation(model.getUsageMinutes(), model.getTotalMinutes()) + "%");
                        }
                    }
                }

            } else {
                // With vibration not configured, the energy and utilisation rows are hidden
                // together with the vibration row.
                holder.vibrationRow.setVisibility(View.GONE);
                holder.energyRow.setVisibility(View.GONE);
                holder.utilisationRow.setVisibility(View.GONE);
            }

            // The colour strip uses prev_two for content-tagged models and prev_three for all
            // others.
            if (!model.isContentTag()) {
                holder.flagView.setBackgroundColor(ContextCompat.getColor(context, R.color.prev_three));
            } else {
                holder.flagView.setBackgroundColor(ContextCompat.getColor(context, R.color.prev_two));
            }




            // The message icon is dimmed to 40% opacity when service email is off. In that case
            // the click listener below does nothing.
            if (!model.isServiceEmail()) {
                holder.messageImage.setAlpha((float) 0.4);
            } else {
                holder.messageImage.setAlpha((float) 1.0);
            }

            // The text "null" hides the row. Otherwise the timestamp is converted, and if
            // conversion fails the null result is passed straight to setText.
            if (model.getLastUpdatedOn().equalsIgnoreCase("null")) {
                holder.lastUpdatedRow.setVisibility(View.GONE);
            } else {
                holder.lastUpdatedRow.setVisibility(View.VISIBLE);
                String date = UTCToLocal(model.getLastUpdatedOn());
                holder.lastUpdated.setText(date);
            }




            // Fan icon: gray when inactive, black for active with status 0, and green, yellow or
            // red for statuses 1, 2 and 3. An active model with a status above 3 sets no icon, so
            // a reused row keeps its previous one. A negative status reaches the final branch and
            // shows black.
            if (!model.isActive()) {
                holder.vibrationImage.setBackground(ContextCompat.getDrawable(context, R.drawable.fan_gray));
            } else if (model.isActive() && model.getMotionStatus() == 0) {
                holder.vibrationImage.setBackground(ContextCompat.getDrawable(context, R.drawable.fan_black));
            } else if (model.isActive() && model.getMotionStatus() > 0) {
                if (model.getMotionStatus() == 1) {
                    holder.vibrationImage.setBackground(ContextCompat.getDrawable(context, R.drawable.fan_green));
                } else if (model.getMotionStatus() == 2) {
                    holder.vibrationImage.setBackground(ContextCompat.getDrawable(context, R.drawable.fan_yellow));
                } else if (model.getMotionStatus() == 3) {
                    holder.vibrationImage.setBackground(ContextCompat.getDrawable(context, R.drawable.fan_red));
                }
            } else {
                holder.vibrationImage.setBackground(ContextCompat.getDrawable(context, R.drawable.fan_black));
            }


            // A new listener is set on every bind, so a reused row never acts on the model of the
            // row it showed before.
            holder.messageImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (model.isServiceEmail()) {

                        final AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                        alertDialog.setTitle("Do you wish to send service order?");
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YES",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        // The request is sent and the YES dialog is dismissed at
                                        // once, without waiting for the reply. A success dialog
                                        // appears only when the reply's "flag" string equals
                                        // "true". A missing "flag" throws JSONException, which is
                                        // caught and printed.
                                        APICommunicator.callService(context, model.getAssetIDP(), new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject response) {
                                                try {

                                                    if (response.getString("flag").equals("true")) {

                                                        AlertDialog successDialog = new AlertDialog.Builder(context).create();
                                                        successDialog.setTitle("Success");
                                                        successDialog.setMessage("A service order has been generated for maintenance.");
                                                        successDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Ok",
                                                                new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        dialog.dismiss();
                                                                    }
                                                                });
                                                        successDialog.show();
                                                    }

                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError error) {
                                                // A failed request shows nothing to the user.
                                                error.getClass();
                                            }
                                        });

                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NO",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        alertDialog.show();

                    }

                }
            });
        } else {
            // With no content, the name and battery percentage are still shown, but the icon is
            // always battery_a whatever the level, and only the no-data table is visible.
            holder.batteryLevel.setText(model.getBatteryLevel() + " %");
            holder.assetName.setText(model.getAssetName());
            holder.batteryImage.setBackground(ContextCompat.getDrawable(context, R.drawable.battery_a));
            holder.tagsTable.setVisibility(View.GONE);
            holder.noDataTable.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false applies the parent's layout params
        // while leaving RecyclerView to attach the row itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_tags, parent, false);

        return new MyViewHolder(itemView);
    }

}
