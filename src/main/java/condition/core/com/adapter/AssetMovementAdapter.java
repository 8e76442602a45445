/*
 * Shows WidgetData items as rows with a name and a time, drawn in sky colour when the item is
 * highlighted and in dark grey otherwise. Depending on useRawDate, the time is shown as stored or
 * passed through UTCToLocal, which reduces a UTC timestamp to a local "dd/MM/yyyy" date. The list,
 * title and flag are fixed at construction, and the list is read by reference on every bind.
 */
package condition.core.com.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import condition.core.com.R;
import condition.core.com.models.WidgetData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AssetMovementAdapter extends RecyclerView.Adapter<AssetMovementAdapter.MyViewHolder> {
    private ArrayList<WidgetData> itemList;
    Context context;
    /**
     * Each new holder writes to this adapter-wide field, so it holds the layout of the row that
     * was created last.
     */
    LinearLayout nameLayout;
    String title;
    /**
     * When true, the dwell text is shown as stored; when false, it is taken to be a UTC timestamp
     * and shown as a local date only.
     */
    boolean useRawDate;

    public AssetMovementAdapter(ArrayList<WidgetData> items, Context context,String title,boolean useRawDate) {
        this.itemList = items;
        this.context = context;
        this.title = title;
        this.useRawDate = useRawDate;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, subLocText,dwellText;
        ImageView arrowImage;
        View statusView;

        public MyViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.txt_asset_name);
            subLocText = view.findViewById(R.id.txt_asset_subLoc);
            dwellText = view.findViewById(R.id.txt_asset_dwell);
            nameLayout = view.findViewById(R.id.ll_must_name);
            arrowImage = view.findViewById(R.id.img_right);

        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_end_oflife, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * Works like the alert adapter's helper, except that the input needs no trailing dot and the
     * output is the date only. Digits after the seconds are ignored because parsing stops there,
     * and input without a 'T' or null input yields null.
     */
    public static String UTCToLocal(String datesToConvert) {

        String dateToReturn = null;

        SimpleDateFormat sdf;

        try {

            // Inputs without a 'T' separator become null and fail to parse, so null is returned
            datesToConvert = datesToConvert.contains("T") ? datesToConvert.replace("T"," ") : null;

            sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

            Date date = sdf.parse(datesToConvert);

            // The date is formatted in the device's default zone, so it can move a day: 23:30 UTC
            // shows as the next day on a device three hours ahead.
            sdf = new SimpleDateFormat("dd/MM/yyyy");

            dateToReturn = sdf.format(date);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return dateToReturn;
    }
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {


      final WidgetData item = itemList.get(position);

        holder.nameText.setText(item.getName());
        if (useRawDate){
            holder.dwellText.setText(item.getDwellTime());
        }else {
            holder.dwellText.setText(UTCToLocal(item.getDwellTime()));
        }


        // Highlighting recolors both the name and the time; other rows get the row's own dark
        // grey back, as a recycled row may have been highlighted.
        if (item.isHighlited()){
            holder.nameText.setTextColor(ContextCompat.getColor(context,R.color.sky));
            holder.dwellText.setTextColor(ContextCompat.getColor(context,R.color.sky));

        }else {
            holder.nameText.setTextColor(Color.parseColor("#333333"));
            holder.dwellText.setTextColor(Color.parseColor("#333333"));
        }
    }
 
    @Override
    public int getItemCount() {
        return itemList.size();
    }

}
