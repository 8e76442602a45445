/*
 * Shows a list of AssetRFID records as plain rows of asset name, tag id, location name and zone
 * name, with no click handling. The adapter keeps the caller's list by reference, so the caller
 * must notify the adapter after changing it for the rows to update.
 */
package condition.core.com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import condition.core.com.R;
import condition.core.com.models.AssetRFID;

import java.util.ArrayList;

public class AssetByTagAdapter extends RecyclerView.Adapter<AssetByTagAdapter.MyViewHolder> {
    private ArrayList<AssetRFID> assetList;
    Context context;
    boolean enabled;

    public AssetByTagAdapter(ArrayList<AssetRFID> items, Context context, boolean enabled) {
         assetList = items;
        this.context = context;
        this.enabled = enabled;
    }

    /**
     * The tag id is shown in the view with id txt_asset_mac, and the other three texts go into the
     * asset name, location and zone views.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView nameText, tagText, locationText, zoneText;

        public MyViewHolder(View view) {
            super(view);
            locationText = view.findViewById(R.id.txt_asset_loc);
            zoneText = view.findViewById(R.id.txt_asset_zone);
            tagText = view.findViewById(R.id.txt_asset_mac);
            nameText = view.findViewById(R.id.txt_asset_name);
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_asset_move, parent, false);

        return new MyViewHolder(itemView);
    }
 
    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
      // Position comes from RecyclerView and stays below getItemCount, which is the current size
      // of the shared list.
      final AssetRFID asset = assetList.get(position);
      holder.nameText.setText(asset.getAssetName());
      holder.tagText.setText(asset.getTagId());
      holder.locationText.setText(asset.getLocationName());
      holder.zoneText.setText(asset.getZoneName());

    }
 
    @Override
    public int getItemCount() {
        return assetList.size();
    }

}
