/*
 * Binds WidgetData rows to a name and a count. When the adapter is clickable, each row's arrow
 * opens AssetDwellListActivity with the location id, the zone id, the row's type id as an int, the
 * row name as the title, and kind sent as "ownership". Because kind is read only when the arrow is
 * tapped, a caller can set it after construction and it still applies to rows that are already
 * bound.
 */
package condition.core.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import condition.core.com.R;
import condition.core.com.activities.AssetDwellListActivity;
import condition.core.com.models.WidgetData;

import java.util.ArrayList;

/**
 * Rows of asset type (or model) and count for one zone. When clickable, an arrow opens the dwell
 * list for that type (or model).
 */
public class AssetTypeCountByZoneAdapter extends RecyclerView.Adapter<AssetTypeCountByZoneAdapter.MyViewHolder> {
    private ArrayList<WidgetData> itemList;
    Context context;
    /**
     * Each new holder writes to this adapter-wide field, so it ends up holding the layout of the
     * row created last.
     */
    LinearLayout nameLayout;
    String color;
    boolean clickable;
    int locationId;
    /**
     * This may be the text "null", and it must not be a Java null because the click handler calls
     * equalsIgnoreCase on it.
     */
    String zoneId;
    /** The dwell list's kind that the arrow sends: "assetcount" for asset types, "zone" for asset models. */
    public String kind = "assetcount";

    public AssetTypeCountByZoneAdapter(ArrayList<WidgetData> items, Context context, String color, boolean clickable, int locationId, String zoneId) {
         itemList = items;
        this.context = context;
        this.color = color;
        this.clickable = clickable;
        this.locationId = locationId;
        this.zoneId = zoneId;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, subLocText,countText;
        ImageView arrowImage;
        View statusView;
        public MyViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.txt_asset_name);
            subLocText = view.findViewById(R.id.txt_asset_subLoc);
            countText = view.findViewById(R.id.txt_asset_dwell);
            nameLayout = view.findViewById(R.id.ll_must_name);
            arrowImage = view.findViewById(R.id.img_right);

        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_asset_arrow, parent, false);

        return new MyViewHolder(itemView);
    }
 
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {

      final WidgetData item = itemList.get(position);
      holder.nameText.setText(item.getName());
      holder.countText.setText(item.getCount());
      // The clickable flag is fixed for the whole adapter, so every row takes the same branch;
      // when it is false the arrow keeps the visibility set in the layout.
      if (clickable){
          holder.arrowImage.setVisibility(View.VISIBLE);
          holder.arrowImage.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  Intent intent=new Intent(context, AssetDwellListActivity.class);
                  intent.putExtra("locationId",locationId);
                  // Both branches send the zone under the key "zonId", and any casing of "null" is
                  // sent as lowercase "null".
                  if (zoneId.equalsIgnoreCase("null")){
                      intent.putExtra("zonId","null");
                  }else {
                      intent.putExtra("zonId",zoneId);
                  }
                  // The type id must be a decimal integer string, because it is parsed when the
                  // arrow is tapped.
                  intent.putExtra("typeId",Integer.parseInt(item.getTypeid()));
                  intent.putExtra("title",item.getName());
                  intent.putExtra("ownership",kind);
                  context.startActivity(intent);
              }
          });
      }
    }
 
    @Override
    public int getItemCount() {
        return itemList.size();
    }

}
