/*
 * Fills list rows from ConditionModel items and redraws one visible row on request. getView
 * inflates or reuses a list_tags row, keeps its views in a ViewHolder stored as the row's tag,
 * records its position and parent, and fills it from the item. updateFeed posts a runnable on a
 * shared Handler that finds the visible row with that position and fills it again. The list,
 * context and parent are static, so the adapter built last and the list drawn last serve
 * updateFeed, which finds no row before getView runs. The message icon can send a service order
 * through APICommunicator.
 */
package condition.core.com.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import condition.core.com.R;
import condition.core.com.models.ConditionModel;
import condition.core.com.utils.APICommunicator;
import condition.core.com.utils.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Its fields are static, which is what lets the static updateFeed reach the list, the context and
 * the drawn rows without holding an adapter reference.
 */
public class ConditionAdapter extends BaseAdapter {

    /**
     * Used for inflating rows, loading drawables, building dialogs and toasts, and logging,
     * including from the static UTCToLocal. Each constructor call replaces it for every instance.
     */
    private static Context context;
    /**
     * Held by reference as passed to the constructor, so rows read whatever the list holds at the
     * moment they are drawn or refreshed. getCount returns its size, and every row looks its item
     * up by index.
     */
    private static List<ConditionModel> mArrayList;
    /**
     * Set by getView to the holder of the row it is binding before it fills that row. updateFeed
     * declares its own local holder and does not read this field.
     */
    static ViewHolder holder;
    /** The list that getView last drew rows into; updateFeed finds a position's row among its children. */
    static ViewGroup listView;

    /**
     * Assigns the shared static fields, so building a second adapter redirects every existing
     * adapter and every later updateFeed call to the new context and list.
     */
    public ConditionAdapter(Context context, List<ConditionModel> arraylist) {
        this.context = context;
        this.mArrayList = arraylist;
    }

    /**
     * Turns a UTC timestamp such as "yyyy-MM-ddTHH:mm:ss" into local "dd/MM/yyyy HH:mm:ss" text.
     * Any failure, including null input, text without 'T' or text that does not match the pattern,
     * is caught and gives null.
     */
    public static String UTCToLocal(String date) {
        String formattedDate = null;
        try {
            // Only timestamps with a 'T' separator are parsed; anything else fails and yields null
            if (date.contains("T")) {
                // Every 'T' becomes a space so the text fits the space-separated pattern below.
                date = date.replace("T", " ");
            } else {
                date = null;
            }
            // Locale.ENGLISH fixes how the digits are read regardless of device settings.
            DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            // Without this zone the input would be read as local time and no shift would happen.
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            // parse reads from the start of the text and ignores anything after the seconds, so
            // fractional seconds or a zone suffix are dropped. The text is read as UTC and shown
            // in the device's default zone.
            formattedDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(utcFormat.parse(date));
            Logger.printLog(context, "== formattedDate", formattedDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formattedDate;
    }

    /**
     * Returns the adapter's own list object, so a caller that changes it changes what later
     * getView and updateFeed calls show.
     */
    static List getArrayList() {
        return mArrayList;
    }

    /**
     * Energy cost as minutes converted to hours, times capacity in kW, times cost per kWh.
     * Example: 90 minutes at 2 kW is 3 kWh, at 0.5 per kWh gives "1.50". The int is widened to
     * double before multiplying, so large minute counts do not overflow.
     */
    public static String getPowerConsumption(int usageMinutes, double powerCapacityKW, double powerCost) {
        double powerConsumption = (usageMinutes * powerCapacityKW / 60) * powerCost;
        // String.format uses the default locale, so some devices show a comma as the decimal
        // separator.
        return String.format("%.2f", powerConsumption);
    }

    /**
     * Usage minutes as a percentage of the minutes elapsed since local midnight. Example: 120
     * minutes used at 10:00, which is 600 minutes, gives "20.00". The division is done in double,
     * so in the first minute after midnight it gives "Infinity" instead of throwing.
     */
    public static String getUtilisation(int usageMinutes) {
        Calendar rightNow = Calendar.getInstance();
        // Uses the device's default time zone. At 10:00 this is 10 * 60 + 0 = 600.
        int minutesSinceMidnight = ((rightNow.get(Calendar.HOUR_OF_DAY) * 60) + rightNow.get(Calendar.MINUTE));
        // Usage above the elapsed minutes gives more than 100. Example: 700 minutes at 10:00 gives
        // 70000 / 600, shown as "116.67".
        double util = (usageMinutes * 100.0) / minutesSinceMidnight;
        return String.format("%.2f", util);
    }

    /**
     * A Handler made with no arguments attaches to the looper of the thread that initialises this
     * class, and posted runnables run on that thread.
     */
    static final Handler handler = new Handler();
    /**
     * The one update still waiting to run. Each updateFeed call replaces it.
     */
    private static Runnable pendingUpdate;

    /**
     * Redraws the visible row for one list index from the current item, using the same rules as
     * getView apart from the asset-name marker.
     */
    public static void updateFeed(final int position) {

        // Drops the previous update if it has not run yet. Calling updateFeed(3) and then
        // updateFeed(5) within the delay refreshes only row 5, and row 3 waits for its next
        // getView.
        handler.removeCallbacks(pendingUpdate);
        // The runnable reads mArrayList, and the row that shows position, when it runs, not when
        // it is posted. Position must still be a valid index at that moment, or get throws
        // IndexOutOfBoundsException. A position with no row on screen is left for getView.
        pendingUpdate = new Runnable() {
            @Override
            public void run() {
                Log.i("==", "== updateFeed" + position);
                ViewHolder holder = null;
                // Rows are matched by the position getView stored in each holder, not by child
                // index, because the list reuses row views. The loop does not stop at a match, so
                // if two children carry the same position the later one is used.
                for (int i = 0; listView != null && i < listView.getChildCount(); i++) {
                    Object row = listView.getChildAt(i).getTag();
                    if (row instanceof ViewHolder && ((ViewHolder) row).position == position) {
                        holder = (ViewHolder) row;
                    }
                }
                if (holder == null) {
                    return;
                }

                // Picks the battery icon by level band. Example: 30 falls in 26..50 and gets
                // battery_c. Levels at or below 10, including negatives, get battery_a.
                if (mArrayList.get(position).getBatteryLevel() <= 10) {
                    holder.batteryImage.setBackground(ContextCompat.getDrawable(context, R.drawable.battery_a));

                } else if (mArrayList.get(position).getBatteryLevel() > 10 && mArrayList.get(position).getBatteryLevel() <= 25) {

                    holder.batteryImage.setBackground(ContextCompat.getDrawable(context, R.drawable.battery_b));

                } else if (mArrayList.get(position).getBatteryLevel() > 25 && mArrayList.get(position).getBatteryLevel() <= 50) {

                    holder.batteryImage.setBackground(ContextCompat.getDrawable(context, R.drawable.battery_c));

                } else if (mArrayList.get(position).getBatteryLevel() > 50 && mArrayList.get(position).getBatteryLevel() <= 99) {

                    holder.batteryImage.setBackground(ContextCompat.getDrawable(context, R.drawable.battery_d));

                } else if (mArrayList.get(position).getBatteryLevel() == 100) {

                    holder.batteryImage.setBackground(ContextCompat.getDrawable(context, R.drawable.battery_e));

                } else {

                    // Reached only for levels above 100, which reuse the lowest-band icon.
                    holder.batteryImage.setBackground(ContextCompat.getDrawable(context, R.drawable.battery_a));

                }
                holder.batteryLevelText.setText(mArrayList.get(position).getBatteryLevel() + " %");
                // The " MQtt " marker differs from the " Array " marker that getView writes, so
                // the label shows which path drew the row last.
                holder.assetNameText.setText(mArrayList.get(position).getAssetName()+
                        " MQtt "+ position+
                        " IDP "+ mArrayList.get(position).getAssetIDP());

                // For temp, humidity, pressure values
                if (mArrayList.get(position).isTemperatureConfigured()) {
                    holder.temperatureLayout.setVisibility(View.VISIBLE);
                    // Only the text "null" counts as missing here. A temperature of "0.0" is shown
                    // as "0.00 °C", while the humidity, pressure and rms checks below treat "0.0"
                    // as missing.
                    if (mArrayList.get(position).getTemperature().toString().equalsIgnoreCase("null")) {
                        holder.temperatureText.setText("-");
                    } else {
                        // Any text other than "null" must parse as a float, because a
                        // NumberFormatException from parseFloat is not caught in this runnable.
                        String temperature = String.format("%.2f", Float.parseFloat(mArrayList.get(position).getTemperature()));
                        holder.temperatureText.setText(temperature + " °C");
                    }
                } else {
                    holder.temperatureLayout.setVisibility(View.GONE);
                }

                if (mArrayList.get(position).isHumidityConfigured())
                {
                    holder.humidityLayout.setVisibility(View.VISIBLE);
                    // The check matches exact text, so "0.0" shows "-" but "0" or "0.00" shows as
                    // "0.000 %rh".
                    if (mArrayList.get(position).getHumidity().toString().equalsIgnoreCase("null") || mArrayList.get(position).getHumidity().toString().equalsIgnoreCase("0.0")) {
                        holder.humidityText.setText("-");
                    } else {
                        String humidity = String.format("%.3f", Float.parseFloat(mArrayList.get(position).getHumidity()));
                        holder.humidityText.setText(humidity + " %rh");
                    }
                } else {
                    holder.humidityLayout.setVisibility(View.GONE);
                }

                if (mArrayList.get(position).isPressureConfigured()) {
                    holder.pressureLayout.setVisibility(View.VISIBLE);
                    if (mArrayList.get(position).getPressure().toString().equalsIgnoreCase("null") || mArrayList.get(position).getPressure().toString().equalsIgnoreCase("0.0")) {
                        holder.pressureText.setText("-");
                    } else {
                        String pressure = String.format("%.2f", Float.parseFloat(mArrayList.get(position).getPressure()));
                        holder.pressureText.setText(pressure + " hPa");
                    }
                } else {
                    holder.pressureLayout.setVisibility(View.GONE);
                }

                // The energy and utilisation rows are tied to vibration: they appear only for
                // items with vibration configured.
                if (mArrayList.get(position).isVibrationConfigured()) {
                    holder.vibrationLayout.setVisibility(View.VISIBLE);
                    holder.energyLayout.setVisibility(View.VISIBLE);
                    holder.utilisationLayout.setVisibility(View.VISIBLE);
                    if (mArrayList.get(position).getRms().toString().equalsIgnoreCase("null") || mArrayList.get(position).getRms().toString().equalsIgnoreCase("0.0")) {
                        holder.vibrationText.setText("-");
                        holder.energyText.setText("-");
                        holder.utilisationText.setText("-");
                    } else {
                        String rms = String.format("%.3f", Float.parseFloat(mArrayList.get(position).getRms()));
                        holder.vibrationText.setText(rms + " m/s²");
                        // Energy is shown only when a power rate is set. For example, a rate of
                        // 0.0 shows "-" whatever the usage.
                        if (mArrayList.get(position).getPowerRate() != 0.0) {
                            if (mArrayList.get(position).getRms().toString() == "0") {
                                holder.energyText.setText("-");
                            } else {
                                holder.energyText.setText(getPowerConsumption(mArrayList.get(position).getUsageMinutes(), mArrayList.get(position).getPowerCapacityKW(), mArrayList.get(position).getPowerRate()) + "$");
                            }
                        } else {
                            holder.energyText.setText("-");
                        }

                        // Utilisation is shown only when the usage minutes are not zero, so
                        // getUtilisation is never asked to show 0 usage.
                        if (mArrayList.get(position).getUsageMinutes() != 0) {
                            if (mArrayList.get(position).getRms().toString() == "0") {
                                holder.utilisationText.setText("-");
                            } else {
                                holder.utilisationText.setText(getUtilisation(mArrayList.get(position).getUsageMinutes()) + "%");
                            }
                        } else {
                            holder.utilisationText.setText("-");
                        }

                    }
                } else {

                    holder.vibrationLayout.setVisibility(View.GONE);
                    holder.energyLayout.setVisibility(View.GONE);
                    holder.utilisationLayout.setVisibility(View.GONE);
                }

                // Clearing the background matters because the row view may have shown an item that
                // has service email.
                if (mArrayList.get(position).isServiceEmail()) {
                    holder.messageImage.setBackground(ContextCompat.getDrawable(context, R.drawable.message));
                } else {
                    holder.messageImage.setBackground(null);
                }

                // UTCToLocal returns null for text without 'T', so the row then gets null text
                // rather than "-".
                if (mArrayList.get(position).getLastUpdatedOn().equalsIgnoreCase("null")) {
                    holder.lastUpdatedText.setText("-");
                } else {
                    String dateFormat = ConditionAdapter.UTCToLocal(mArrayList.get(position).getLastUpdatedOn());
                    holder.lastUpdatedText.setText(dateFormat);
                }

                // Fan colour: inactive is gray, active with motion status 0 is black, and 1, 2 and
                // 3 are green, yellow and red. An active item with any other status sets no
                // background, so the row keeps the fan image it last showed.
                if (mArrayList.get(position).isActive() == false) {
                    holder.fanImage.setBackground(ContextCompat.getDrawable(context, R.drawable.fan_gray));
                } else if (mArrayList.get(position).isActive() == true && mArrayList.get(position).getMotionStatus() == 0) {
                    holder.fanImage.setBackground(ContextCompat.getDrawable(context, R.drawable.fan_black));
                } else if (mArrayList.get(position).isActive() == true && mArrayList.get(position).getMotionStatus() > 0) {
                    if (mArrayList.get(position).getMotionStatus() == 1) {
                        holder.fanImage.setBackground(ContextCompat.getDrawable(context, R.drawable.fan_green));
                    } else if (mArrayList.get(position).getMotionStatus() == 2) {
                        holder.fanImage.setBackground(ContextCompat.getDrawable(context, R.drawable.fan_yellow));
                    } else if (mArrayList.get(position).getMotionStatus() == 3) {
                        holder.fanImage.setBackground(ContextCompat.getDrawable(context, R.drawable.fan_red));
                    }
                }

            }
        }; // end runnable

        // The 1 ms delay opens the short window in which a later updateFeed call can still cancel
        // this one.
        handler.postDelayed(pendingUpdate, 1);

    }

    @Override
    public int getCount() {

        // The row count follows the live list, so size changes appear once the list view asks
        // again.
        return mArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row builds its ViewHolder once. Recycled rows skip the findViewById calls and read
        // the holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_tags, null);

            // Locate the TextViews in the row layout
            holder.assetNameText = convertView.findViewById(R.id.tv_asset_name);
            holder.batteryLevelText = convertView.findViewById(R.id.tv_battery_level);
            holder.temperatureText = convertView.findViewById(R.id.tv_row1_temp);
            holder.humidityText = convertView.findViewById(R.id.tv_row2_humi);
            holder.pressureText = convertView.findViewById(R.id.tv_row3_press);
            holder.vibrationText = convertView.findViewById(R.id.tv_row4_blank);
            // Set once when the row is made. Hiding the vibration row hides its layout and leaves
            // this text's own visibility as it is.
            holder.vibrationText.setVisibility(View.VISIBLE);

            holder.energyText = convertView.findViewById(R.id.tv_row5_energy);
            holder.utilisationText = convertView.findViewById(R.id.tv_row6_util);
            holder.lastUpdatedText = convertView.findViewById(R.id.tv_row7_update);

            // Locate the ImageViews in the row layout
            holder.batteryImage = convertView.findViewById(R.id.img_battery);
            holder.messageImage = convertView.findViewById(R.id.img_msg);
            holder.fanImage = convertView.findViewById(R.id.img_row4_vibr);

            holder.temperatureLayout = convertView.findViewById(R.id.ll_row1_temp);
            holder.humidityLayout = convertView.findViewById(R.id.ll_row2_humi);
            holder.pressureLayout = convertView.findViewById(R.id.ll_row3_press);
            holder.vibrationLayout = convertView.findViewById(R.id.ll_row4_vibr);
            holder.energyLayout = convertView.findViewById(R.id.ll_row5_energy);
            holder.utilisationLayout = convertView.findViewById(R.id.ll_row6_util);
            holder.updateLayout = convertView.findViewById(R.id.ll_row7_update);

            // updateFeed finds rows through this tag, so a row without it can never be refreshed
            // in place.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // This must be updated on every bind. Otherwise a recycled row keeps its old index, and
        // updateFeed would redraw the wrong row.
        holder.position = position;
        // Kept for updateFeed, which scans this parent's children. It always refers to the list
        // drawn last.
        listView = parent;

        // A new listener replaces the previous one on each bind, so a tap uses the position this
        // row shows now. The item is read from the list at tap time.
        holder.messageImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Items without service email ignore the tap, which matches the icon being cleared
                // for them.
                if (mArrayList.get(position).isServiceEmail()) {
                    /*
                     * On click showing the pop up to ask confirmation for Service
                     */
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Do you wish to send service order?");
                    // No cancel button is added. The dialog can still be dismissed with back or by
                    // tapping outside.
                    builder.setCancelable(true);
                    builder.setPositiveButton("Send",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // The request carries only the item's asset IDP. The reply and
                                    // any error arrive through the two listeners below.
                                    APICommunicator.callService(context, mArrayList.get(position).getAssetIDP(),
                                            new Response.Listener<JSONObject>() {
                                                @Override
                                                public void onResponse(JSONObject response) {
                                                    try {
                                                        // Only a "flag" of true, in any letter case, gives
                                                        // the toast. A missing flag throws inside get and is
                                                        // caught, so the user sees nothing.
                                                        if (response.get("flag").toString().equalsIgnoreCase("true")) {
                                                            Toast.makeText(context, "Successfully sent!!!",
                                                                    Toast.LENGTH_LONG).show();
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }, new Response.ErrorListener() {

                                                @Override
                                                public void onErrorResponse(VolleyError pError) {
                                                    // Compares exact classes, so only a plain
                                                    // AuthFailureError is logged. Its subclasses and all
                                                    // other errors produce no output.
                                                    if (pError.getClass() == AuthFailureError.class) {
                                                        Logger.printLog(context, "Some problem occured!!!", "Error");
                                                    }
                                                }
                                            });
                                    // Closes the dialog right after the request is queued, without
                                    // waiting for the reply.
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert = builder.create();
                    alert.show();


                }
            }
        });


        Log.i("==", "== Condition" + position);
        // Same battery bands as updateFeed. Example: 100 gets battery_e, and 101 falls through to
        // battery_a.
        if (mArrayList.get(position).getBatteryLevel() <= 10) {
            holder.batteryImage.setBackground(ContextCompat.getDrawable(context, R.drawable.battery_a));

        } else if (mArrayList.get(position).getBatteryLevel() > 10 && mArrayList.get(position).getBatteryLevel() <= 25) {

            holder.batteryImage.setBackground(ContextCompat.getDrawable(context, R.drawable.battery_b));

        } else if (mArrayList.get(position).getBatteryLevel() > 25 && mArrayList.get(position).getBatteryLevel() <= 50) {

            holder.batteryImage.setBackground(ContextCompat.getDrawable(context, R.drawable.battery_c));

        } else if (mArrayList.get(position).getBatteryLevel() > 50 && mArrayList.get(position).getBatteryLevel() <= 99) {

            holder.batteryImage.setBackground(ContextCompat.getDrawable(context, R.drawable.battery_d));

        } else if (mArrayList.get(position).getBatteryLevel() == 100) {

            holder.batteryImage.setBackground(ContextCompat.getDrawable(context, R.drawable.battery_e));

        } else {

            holder.batteryImage.setBackground(ContextCompat.getDrawable(context, R.drawable.battery_a));

        }
        holder.batteryLevelText.setText(mArrayList.get(position).getBatteryLevel() + " %");
        // Label is the asset name, the " Array " marker with the list index, then the IDP.
        // Example: index 4 gives "<name> Array 4 IDP <idp>".
        holder.assetNameText.setText(mArrayList.get(position).getAssetName()+
                " Array "+ position+
                " IDP "+ mArrayList.get(position).getAssetIDP());

        // For temp, humidity, pressure values
        if (mArrayList.get(position).isTemperatureConfigured()) {
            holder.temperatureLayout.setVisibility(View.VISIBLE);
            if (mArrayList.get(position).getTemperature().toString().equalsIgnoreCase("null")) {
                holder.temperatureText.setText("-");
            } else {
                String temperature = String.format("%.2f", Float.parseFloat(mArrayList.get(position).getTemperature()));
                holder.temperatureText.setText(temperature + " °C");
            }
        } else {
            holder.temperatureLayout.setVisibility(View.GONE);
        }

        if (mArrayList.get(position).isHumidityConfigured()) {
            holder.humidityLayout.setVisibility(View.VISIBLE);
            if (mArrayList.get(position).getHumidity().toString().equalsIgnoreCase("null") || mArrayList.get(position).getHumidity().toString().equalsIgnoreCase("0.0")) {
                holder.humidityText.setText("-");
            } else {
                String humidity = String.format("%.3f", Float.parseFloat(mArrayList.get(position).getHumidity()));
                holder.humidityText.setText(humidity + " %rh");
            }
        } else {
            holder.humidityLayout.setVisibility(View.GONE);
        }

        if (mArrayList.get(position).isPressureConfigured()) {
            holder.pressureLayout.setVisibility(View.VISIBLE);
            if (mArrayList.get(position).getPressure().toString().equalsIgnoreCase("null") || mArrayList.get(position).getPressure().toString().equalsIgnoreCase("0.0")) {
                holder.pressureText.setText("-");
            } else {
                String pressure = String.format("%.2f", Float.parseFloat(mArrayList.get(position).getPressure()));
                holder.pressureText.setText(pressure + " hPa");
            }
        } else {
            holder.pressureLayout.setVisibility(View.GONE);
        }

        if (mArrayList.get(position).isVibrationConfigured()) {
            holder.vibrationLayout.setVisibility(View.VISIBLE);
            // Missing rms, meaning the text "null" or exactly "0.0", still shows the energy and
            // utilisation rows, each with "-".
            if (mArrayList.get(position).getRms().toString().equalsIgnoreCase("null") || mArrayList.get(position).getRms().toString().equalsIgnoreCase("0.0")) {
                holder.vibrationText.setText("-");
                holder.energyLayout.setVisibility(View.VISIBLE);
                holder.utilisationLayout.setVisibility(View.VISIBLE);
                holder.energyText.setText("-");
                holder.utilisationText.setText("-");
            } else {
                holder.energyLayout.setVisibility(View.VISIBLE);
                holder.utilisationLayout.setVisibility(View.VISIBLE);

                String rms = String.format("%.3f", Float.parseFloat(mArrayList.get(position).getRms()));
                holder.vibrationText.setText(rms + " m/s²");
                if (mArrayList.get(position).getPowerRate() != 0.0) {
                    if (mArrayList.get(position).getRms().toString() == "0") {
                        holder.energyText.setText("-");
                    } else {
                        holder.energyText.setText(getPowerConsumption(mArrayList.get(position).getUsageMinutes(), mArrayList.get(position).getPowerCapacityKW(), mArrayList.get(position).getPowerRate()) + "$");
                    }
                } else {
                    holder.energyText.setText("-");
                }

                if (mArrayList.get(position).getUsageMinutes() != 0) {
                    if (mArrayList.get(position).getRms().toString() == "0") {
                        holder.utilisationText.setText("-");
                    } else {
                        holder.utilisationText.setText(getUtilisation(mArrayList.get(position).getUsageMinutes()) + "%");
                    }
                } else {
                    holder.utilisationText.setText("-");
                }

            }
        } else {

            holder.vibrationLayout.setVisibility(View.GONE);
            holder.energyLayout.setVisibility(View.GONE);
            holder.utilisationLayout.setVisibility(View.GONE);
        }

        // A recycled row may still show the icon of an item with service email.
        if (mArrayList.get(position).isServiceEmail()) {
            holder.messageImage.setBackground(ContextCompat.getDrawable(context, R.drawable.message));
        } else {
            holder.messageImage.setBackground(null);
        }

        // The text "null" in any letter case shows "-". Any other value goes through UTCToLocal.
        if (mArrayList.get(position).getLastUpdatedOn().equalsIgnoreCase("null")) {
            holder.lastUpdatedText.setText("-");
        } else {

            String dateFormat = ConditionAdapter.UTCToLocal(mArrayList.get(position).getLastUpdatedOn());
            holder.lastUpdatedText.setText(dateFormat);
        }

        // Same fan colours as updateFeed. Motion statuses above 3 leave the image as it was.
        if (mArrayList.get(position).isActive() == false) {
            holder.fanImage.setBackground(ContextCompat.getDrawable(context, R.drawable.fan_gray));
        } else if (mArrayList.get(position).isActive() == true && mArrayList.get(position).getMotionStatus() == 0) {
            holder.fanImage.setBackground(ContextCompat.getDrawable(context, R.drawable.fan_black));
        } else if (mArrayList.get(position).isActive() == true && mArrayList.get(position).getMotionStatus() > 0) {
            if (mArrayList.get(position).getMotionStatus() == 1) {
                holder.fanImage.setBackground(ContextCompat.getDrawable(context, R.drawable.fan_green));
            } else if (mArrayList.get(position).getMotionStatus() == 2) {
                holder.fanImage.setBackground(ContextCompat.getDrawable(context, R.drawable.fan_yellow));
            } else if (mArrayList.get(position).getMotionStatus() == 3) {
                holder.fanImage.setBackground(ContextCompat.getDrawable(context, R.drawable.fan_red));
            }
        }

        // The returned row carries its holder as its tag, with the position filled in, so
        // updateFeed can find it.
        return convertView;
    }

    // ViewHolder stores the individual views for quick access
    class ViewHolder {

        /**
         * The list index this row last showed. updateFeed compares it to pick the row to redraw.
         */
        int position;

        TextView temperatureText;
        TextView humidityText;
        TextView pressureText;
        TextView vibrationText;

        TextView assetNameText;
        TextView batteryLevelText;

        TextView energyText;
        TextView utilisationText;
        TextView lastUpdatedText;

        ImageView batteryImage;
        ImageView messageImage;
        ImageView fanImage;

        LinearLayout temperatureLayout;
        LinearLayout humidityLayout;
        LinearLayout pressureLayout;
        LinearLayout vibrationLayout;
        LinearLayout energyLayout;
        LinearLayout utilisationLayout;
        LinearLayout updateLayout;
    }


}
