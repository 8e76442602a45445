/*
 * Fills a RecyclerView with one row per SensorModel from the sensor_tags layout. Each row shows
 * the tag's unique id, tag name and asset name beside a flag whose colour shows whether the sensor
 * is active.
 */
package condition.core.com.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import condition.core.com.R;
import condition.core.com.models.SensorModel;

import java.util.List;

public class SensorAdapter extends RecyclerView.Adapter<SensorAdapter.MyViewHolder> {
    private List<SensorModel> sensorList;
    Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tagIdText, tagNameText, assetText;
        View flagView;
        public MyViewHolder(View view) {
            super(view);
            tagIdText = view.findViewById(R.id.tv_sen_id);
            tagNameText = view.findViewById(R.id.tv_sen_name);
            assetText = view.findViewById(R.id.tv_sen_asset);
            flagView = view.findViewById(R.id.view_sensor_flag);
        }
    }

    public SensorAdapter(List<SensorModel> sensorList, Context context) {
        this.sensorList = sensorList;
        this.context = context;
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        SensorModel model = sensorList.get(position);
        // Resources come from the row's own context, so colours resolve against that view's
        // configuration.
        Resources resources = holder.itemView.getContext().getResources();
        // Joining with an empty string turns the id and name into text and shows a null as the
        // word null.
        holder.tagIdText.setText(""+model.getTagUniqueID());
        holder.tagNameText.setText(""+model.getTagName());
        holder.assetText.setText(model.getAssetName());
        // Both branches set a colour, so a recycled row never keeps the previous sensor's flag.
        if(model.isActive())
            holder.flagView.setBackgroundColor(resources.getColor(R.color.prev_two));
        else
            holder.flagView.setBackgroundColor(resources.getColor(R.color.prev_three));
    }


    @Override
    public int getItemCount() {
        return sensorList.size();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sensor_tags, parent, false);

        return new MyViewHolder(itemView);
    }
}
