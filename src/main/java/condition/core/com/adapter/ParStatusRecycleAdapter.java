/*
 * Fills a RecyclerView with one row per ParStatusModel, inflated from list_par and bound by
 * position. Each row shows the par status as words, the current and replenishment quantities,
 * type/model, location/zone and the workflow status. The class also has a static helper that turns
 * a UTC timestamp string into day/month/year text in the device's time zone; the adapter's own
 * methods do not call it.
 */
package condition.core.com.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import condition.core.com.R;
import condition.core.com.models.ParStatusModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ParStatusRecycleAdapter extends RecyclerView.Adapter<ParStatusRecycleAdapter.MyViewHolder> {
    private List<ParStatusModel> alertList;
    Context context;
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView icon, arrow, marker;
        TextView qtyText, statusText, replQtyText, assetModelText, locZoneText, wfStatusText;
        View statusView;
        public MyViewHolder(View view) {
            super(view);
            statusText = view.findViewById(R.id.txt_par_status);
            qtyText = view.findViewById(R.id.txt_cur_qty);
            replQtyText = view.findViewById(R.id.txt_cur_rep_qty);
            assetModelText = view.findViewById(R.id.tv_asset_type_model);
            locZoneText = view.findViewById(R.id.tv_par_loc_zone);
            wfStatusText = view.findViewById(R.id.tv_wf_status);
            statusView=view.findViewById(R.id.view_status);
        }
    }

    public ParStatusRecycleAdapter(List<ParStatusModel> alertList, Context context) {
        this.alertList = alertList;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        ParStatusModel alert = alertList.get(position);
        Log.i("==","== Condition"+position);


        // Status id 1 maps to Below Par, 2 to Above Par and 3 to At Par. Any other id sets no
        // text, so the view keeps its earlier text, which on a recycled row is the previous item's
        // label.
        if(alert.getParStatusId()==1)
        {
            holder.statusText.setText("Below Par");
        }
        else if(alert.getParStatusId()==2)
        {
            holder.statusText.setText("Above Par");
        }
        else if(alert.getParStatusId()==3)
        {
            holder.statusText.setText("At Par");
        }
        // Joining with an empty string turns the value into text. A null part in either of the two
        // joined pairs below appears as the word null.
        holder.qtyText.setText(""+alert.getCurrentQty());
        holder.replQtyText.setText(""+alert.getCurrentReplQty());
        holder.assetModelText.setText(alert.getAssetTypeName()+"/"+alert.getModelName());
        holder.locZoneText.setText(alert.getLocationName()+"/"+alert.getZoneName());
        holder.wfStatusText.setText(alert.getWfStatus());

    }


    @Override
    public int getItemCount() {
        return alertList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_par, parent, false);

        return new MyViewHolder(itemView);
    }
    /**
     * Returns null instead of throwing when the input is null, has no T, or does not parse.
     */
    public static String UTCToLocal(String input) {
        String output = null;


        try {
            // Only timestamps with a "T" separator are accepted; anything else yields null
            String normalized = input.contains("T") ? input.replace("T", " ") : null;

            // The pattern ends in a literal dot, and parse reads only a leading match, so digits
            // after the dot are ignored and a timestamp without the dot fails. An input shaped
            // yyyy-MM-ddTHH:mm:ss.SSS becomes yyyy-MM-dd HH:mm:ss.SSS and is read up to the
            // seconds as UTC.
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.", Locale.ENGLISH);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));

            // This formatter has no time zone set, so the UTC instant is written in the device's
            // default zone.
            SimpleDateFormat sd = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            output = sd.format(format.parse(normalized));


        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }
}
