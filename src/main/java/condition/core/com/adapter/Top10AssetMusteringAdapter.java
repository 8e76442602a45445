/*
 * Fills a RecyclerView with one row per WidgetData entry, showing its name and dwell time. Rows
 * whose name appears in a given list are painted with a highlight colour and white text, and the
 * colour falls back to orange when none is given. When the adapter is clickable, each row shows
 * its arrow, and a tap opens AssetDwellListActivity with that entry's attribute list and its name
 * as the title.
 */
package condition.core.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import condition.core.com.R;
import condition.core.com.activities.AssetDwellListActivity;
import condition.core.com.models.AssetDwell;
import condition.core.com.models.WidgetData;

import java.util.ArrayList;

public class Top10AssetMusteringAdapter extends RecyclerView.Adapter<Top10AssetMusteringAdapter.MyViewHolder>{

    private ArrayList<WidgetData> top10List;
    Context context;
    String highlightColor;
    /**
     * Compared against each entry's name using equals. It must not be null, because every bind
     * calls contains on it.
     */
    ArrayList<String> highlightedNames;
    boolean clickable;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, dwellText;
        LinearLayout background;
        ImageView arrowImage;
        public MyViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.txt_asset_group_name);
            dwellText = view.findViewById(R.id.txt_asset_group_count);
            background = view.findViewById(R.id.ll_must_name);
            arrowImage=view.findViewById(R.id.img_right);
        }
    }

    public Top10AssetMusteringAdapter(ArrayList<WidgetData> top10List, Context context,
                                      String highlightColor, ArrayList<String> highlightedNames, boolean clickable) {
        this.top10List = top10List;
        this.context = context;
        this.highlightColor = highlightColor;
        this.highlightedNames = highlightedNames;
        this.clickable=clickable;

    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final WidgetData data = top10List.get(position);
        if(highlightedNames.contains(data.getName()))
        {
            // A non-null colour goes through Color.parseColor, which accepts #RRGGBB, #AARRGGBB or
            // a known colour name and otherwise throws IllegalArgumentException, failing the bind.
            if(highlightColor==null)
                holder.background.setBackgroundColor(Color.parseColor("#ff9400"));
            else
                holder.background.setBackgroundColor(Color.parseColor(highlightColor));
            holder.nameText.setTextColor(Color.WHITE);
            holder.dwellText.setTextColor(Color.WHITE);
            holder.nameText.setText(data.getName());
            holder.dwellText.setText(data.getDwellTime());
        }
        else {
            // A recycled row may have been highlighted: no background and the dark grey text again
            holder.background.setBackground(null);
            holder.nameText.setTextColor(Color.parseColor("#333333"));
            holder.dwellText.setTextColor(Color.parseColor("#333333"));
            holder.nameText.setText(data.getName());
            holder.dwellText.setText(data.getDwellTime());
        }

        // The flag is fixed per adapter, so in a non-clickable list no row has its arrow made
        // visible here or gets a listener.
        if (clickable)
        {
            holder.arrowImage.setVisibility(View.VISIBLE);
            holder.background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The attribute list is passed as a Serializable extra, so every AssetDwell in
                    // it must be serializable when the intent is sent.
                    ArrayList<AssetDwell> mustdata= data.getAttributes();
                    Intent intent=new Intent(context, AssetDwellListActivity.class);
                    intent.putExtra("data",mustdata);
                    intent.putExtra("title",data.getName());
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return top10List.size();
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_asset_group, parent, false);

        return new MyViewHolder(itemView);
    }
}
