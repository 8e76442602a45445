/*
 * Fills a RecyclerView with one row per WidgetData entry, each showing the entry's name and an
 * icon that VolleyClient loads from the entry's icon source. The list, context and clickable flag
 * are fixed at construction. RecyclerView calls onCreateViewHolder to inflate a row and find its
 * views once, then onBindViewHolder to put an entry into it. When the adapter is clickable,
 * tapping a row starts MapAssetDetailActivity with the entry's type id, and a list of exactly one
 * entry starts that screen during the bind itself.
 */
package condition.core.com.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import condition.core.com.R;
import condition.core.com.activities.MapAssetDetailActivity;
import condition.core.com.models.WidgetData;
import condition.core.com.utils.VolleyClient;

import java.util.ArrayList;

public class MapLocationPointInnerAdapter extends RecyclerView.Adapter<MapLocationPointInnerAdapter.MyViewHolder>{

    private ArrayList<WidgetData> itemList;
    boolean enabled,clickable;
    Context context;

    /**
     * Keeps the row's views so that each bind does not have to search the layout again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, countText;
        ImageView arrowImage, iconImage;
        TableRow row;
        public MyViewHolder(View view) {
            super(view);
            nameText = view.findViewById(R.id.txt_asset_name);
            countText = view.findViewById(R.id.txt_asset_count);
            arrowImage = view.findViewById(R.id.img_right);
            iconImage = view.findViewById(R.id.img_map_icon);
            row=view.findViewById(R.id.tbl_row_map_inner);
        }
    }

    public MapLocationPointInnerAdapter(ArrayList<WidgetData> itemList, boolean enabled, Context context, boolean clickable) {
        this.itemList = itemList;
        this.enabled=enabled;
        this.context=context;
        this.clickable=clickable;
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        final WidgetData data = itemList.get(position);
        holder.nameText.setText(data.getName());
        // The icon is fetched off the main thread and shown when it comes, if the holder still
        // shows this icon; until then, or without one, the row shows none.
        holder.iconImage.setImageBitmap(null);
        holder.iconImage.setTag(data.getIconSrc());
        try {
            // An empty source skips the request; a null source throws here and goes to the catch
            // below, so the icon stays cleared.
            if (data.getIconSrc().length() >= 1) {
                new VolleyClient().getImageRequest(context, data.getIconSrc(), holder.iconImage);
            }

        }catch (Exception e) {
            // A failure here is logged and the row still shows its name.
            Log.println(Log.ASSERT,"error",""+e);
            e.printStackTrace();
        }
        if(clickable)
        {
            // The flag never changes after construction, so in a clickable adapter every row gets
            // a listener, and in any other adapter no row does.
            holder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context,"Please wait",Toast.LENGTH_SHORT).show();
                    Intent intent=new Intent(context, MapAssetDetailActivity.class);
                    // The detail screen receives the entry's type id, not its name, under the key
                    // "assetDetail".
                    intent.putExtra("assetDetail",data.getTypeid());
                    context.startActivity(intent);
                }
            });
            // A single entry opens its detail screen directly
            if(itemList.size()==1)
            {
                Toast.makeText(context,"Please wait",Toast.LENGTH_SHORT).show();
                Intent intent=new Intent(context, MapAssetDetailActivity.class);
                intent.putExtra("assetDetail",data.getTypeid());
                context.startActivity(intent);
            }
        }
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent without attaching it applies the layout's parameters while
        // leaving RecyclerView to add the view itself.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_map_position_inner, parent, false);

        return new MyViewHolder(itemView);
    }

}
