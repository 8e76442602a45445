/*
 * Every network action in this adapter calls APICommunicator.getMapAssetList with three values:
 * the point's typeid parsed as an int, the adapter's humanMode flag and the zoneId from the
 * constructor. Whether a row tap opens a detail screen or a dialog depends on the point's own
 * count text, not on the response. The expand icon first offers a chooser built from the point's
 * models JSON. When the list holds exactly one point, binding that point opens the asset dialog
 * without any tap. Each response that builds a dialog replaces the shared innerPointList and
 * mListMapPointAda fields.
 */
package condition.core.com.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import condition.core.com.R;
import condition.core.com.activities.MapAssetDetailActivity;
import condition.core.com.models.WidgetData;
import condition.core.com.utils.APICommunicator;
import condition.core.com.utils.VolleyClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows map location points with name, count and icon. Tapping a row or its expand icon fetches
 * that point's assets for zoneId. The result opens either a detail screen or a dialog listing the
 * assets.
 */
public class MapLocationPointAdapter extends RecyclerView.Adapter<MapLocationPointAdapter.MyViewHolder> {

    /**
     * Passed through unchanged to every getMapAssetList call and to each
     * MapLocationPointInnerAdapter the dialogs create.
     */
    boolean humanMode;
    int locationId;
    /**
     * Sent with every asset-list request. Nothing here changes it after construction, so showing
     * another zone needs a new adapter.
     */
    int zoneId;
    String description;
    String label;
    boolean selectable;

    LinearLayout footerLayout;
    /**
     * Replaced by each asset dialog that gets a non-empty assets array, so it refers to the
     * adapter of the most recently built dialog.
     */
    public MapLocationPointInnerAdapter mListMapPointAda;
    private ArrayList<WidgetData> itemList;
    Context context;
    /**
     * Rebuilt as a new list for each response, never appended to across responses.
     */
    ArrayList<WidgetData> innerPointList;

    public MapLocationPointAdapter(ArrayList<WidgetData> itemList, boolean humanMode, Context context, int locationId,int zoneId) {
        this.itemList = itemList;
        this.humanMode = humanMode;
        this.context = context;
        this.locationId = locationId;
        this.zoneId = zoneId;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        View containerView;
        TextView nameView;
        TextView countView;
        TableRow rowLayout;
        ImageView iconView;
        ImageView expandIconView;


        /**
         * rowLayout and expandIconView are the two click targets; nameView, countView and iconView
         * only display data.
         */
        public MyViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.txt_asset_name);
            countView = view.findViewById(R.id.txt_asset_count);
            expandIconView = view.findViewById(R.id.imageView5);
            iconView = view.findViewById(R.id.img_map_icon);
            rowLayout = view.findViewById(R.id.tbl_map_row);

        }
    }

    @Override
    public MapLocationPointAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_map_position, parent, false);

        return new MapLocationPointAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MapLocationPointAdapter.MyViewHolder holder, final int position) {
        // final so that the click listeners and response callbacks below can still read this row's
        // item after binding returns.
        final WidgetData item = itemList.get(position);
        holder.nameView.setText(item.getName());
        // getCount is text. The same text is what the row tap later compares against "1".
        holder.countView.setText(item.getCount());


        // The icon is fetched off the main thread and shown when it comes, if the holder still
        // shows this icon; until then, or when it fails (logged), the row shows none.
        holder.iconView.setImageBitmap(null);
        holder.iconView.setTag(item.getIconSrc());
        try {
            // If starting the request throws, the exception is logged at ASSERT level and printed,
            // and the row keeps the cleared icon.
            new VolleyClient().getImageRequest(context, item.getIconSrc(), holder.iconView);
        } catch (Exception e) {
            Log.println(Log.ASSERT,"error",""+e);
            e.printStackTrace();
        }


        holder.expandIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This toast is the only feedback. The request's error listener is empty, so a
                // failed request leaves nothing else on screen.
                Toast.makeText(context, "Please wait", Toast.LENGTH_SHORT).show();
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setIcon(R.drawable.ic_launcher);
                builder.setTitle("Select its type :");
                // Entries are plain strings of the form modelName : assetCount. For example, a
                // model "Pump" with assetCount 3 shows as "Pump : 3".
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.select_dialog_singlechoice);

                try {
                    // item.getModels() must be JSON array text. If it, or any entry's modelName or
                    // assetCount, fails to parse, the catch below runs and no chooser appears.
                    JSONArray models = new JSONArray(item.getModels());

                    for (int i=0;i<models.length();i++){
                        JSONObject obj = models.getJSONObject(i);
                        arrayAdapter.add(obj.getString("modelName") + " : " + obj.getString("assetCount"));
                    }

                    builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The request uses this point's typeid and the adapter's zoneId. The
                            // chosen index does not reach it, so every entry leads to the same
                            // asset list. Integer.parseInt throws NumberFormatException for a
                            // non-numeric typeid, and the nearest catch handles Exception only
                            // around the response handling, not around this call.
                            APICommunicator.getMapAssetList(context, humanMode, Integer.parseInt(item.getTypeid()), zoneId, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject responses) {

                                    try {

                                        LayoutInflater layoutInflater  = LayoutInflater.from(context);
                                        // Inflated with a null parent; the dialog becomes its
                                        // parent once setView is applied.
                                        final View dialogView = layoutInflater.inflate(R.layout.map_location_list, null);
                                        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                                        alertDialogBuilder.setTitle(item.getName());
                                        alertDialogBuilder.setView(dialogView);
                                        RecyclerView mRecyclerPointView = dialogView.findViewById(R.id.map_recycle);
                                        CoordinatorLayout toolbarCordinator = dialogView.findViewById(R.id.toolbarCordinator);
                                        // The layout's toolbar area is hidden so that only the
                                        // list shows inside the dialog.
                                        toolbarCordinator.setVisibility(View.GONE);

                                        // getJSONArray throws if the response has no assets array.
                                        // The outer catch then prints the error and no dialog
                                        // appears.
                                        JSONArray assetArray = responses.getJSONArray("assets");

                                        // With an empty array the dialog still opens, showing a
                                        // list that has no adapter set.
                                        if (assetArray.length() >= 1) {

                                            try {
                                                // A JSONException on any asset, such as a missing
                                                // iconUrl, stops the loop. The inner catch still
                                                // lets the dialog open, but the RecyclerView gets no
                                                // adapter.
                                                innerPointList = new ArrayList<WidgetData>();
                                                for (int j = 0; j < assetArray.length(); j++) {
                                                    JSONObject assetData = assetArray.getJSONObject(j);
                                                    WidgetData wData = new WidgetData();
                                                    wData.setName(assetData.getString("assetName"));
                                                    wData.setTypeid(assetData.getString("assetId"));
                                                    wData.setIconSrc(""+assetData.getString("iconUrl"));
                                                    innerPointList.add(wData);
                                                }

                                                // The inner adapter receives the same humanMode and
                                                // true as its last argument in all three dialog
                                                // paths of this class.
                                                mListMapPointAda = new MapLocationPointInnerAdapter(innerPointList, humanMode, context, true);
                                                mRecyclerPointView.setLayoutManager(new LinearLayoutManager(context));
                                                mRecyclerPointView.setItemAnimator(new DefaultItemAnimator());
                                                mRecyclerPointView.setAdapter(mListMapPointAda);

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        alertDialogBuilder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        });

                                        // context must be an Activity context; an AlertDialog
                                        // needs a window token from an activity to be shown.
                                        AlertDialog dialog = alertDialogBuilder.create();
                                        dialog.show();

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                }
                            });

                        }
                    });
                    // Reached only when the models JSON parsed completely.
                    builder.show();
                }catch (JSONException e){
                    e.printStackTrace();
                }

            }
        });


        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast.makeText(context, "Please wait", Toast.LENGTH_SHORT).show();

                // The same typeid parsing as the expand path applies here. No try surrounds this
                // call, so a NumberFormatException leaves onClick.
                APICommunicator.getMapAssetList(context, humanMode, Integer.parseInt(item.getTypeid()), zoneId, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject responses) {

                        try {

                            // A single asset opens its detail screen directly, otherwise a list dialog is shown
                            if (item.getCount().equalsIgnoreCase("1")) {

                                // The branch is chosen from the row's count, not from the
                                // response. With count "1", a response holding two assets still
                                // starts two detail screens, one per loop pass. With count "2",
                                // the dialog opens even if only one asset comes back. A null count
                                // throws NullPointerException, which the outer catch swallows.
                                JSONArray assetArray = responses.getJSONArray("assets");

                                if (assetArray.length() >= 1) {
                                    try {
                                        // Each pass shows another toast and starts
                                        // MapAssetDetailActivity with the asset's assetId under
                                        // the assetDetail extra.
                                        for (int k = 0; k < assetArray.length(); k++) {
                                            JSONObject assetData = assetArray.getJSONObject(k);
                                            Toast.makeText(context, "Please wait", Toast.LENGTH_SHORT).show();
                                            Intent intent = new Intent(context, MapAssetDetailActivity.class);
                                            intent.putExtra("assetDetail",assetData.getString("assetId"));
                                            context.startActivity(intent);
                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }


                                }

                            } else {
                                // Builds the dialog the same way as the expand path: a hidden
                                // toolbar, a list filled from the assets array, and a Cancel
                                // button.
                                LayoutInflater layoutInflater  = LayoutInflater.from(context);
                                final View dialogView = layoutInflater.inflate(R.layout.map_location_list, null);
                                final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                                alertDialogBuilder.setTitle(item.getName());
                                alertDialogBuilder.setView(dialogView);
                                RecyclerView mRecyclerPointView = dialogView.findViewById(R.id.map_recycle);
                                CoordinatorLayout toolbarCordinator = dialogView.findViewById(R.id.toolbarCordinator);
                                toolbarCordinator.setVisibility(View.GONE);

                                JSONArray assetArray = responses.getJSONArray("assets");

                                if (assetArray.length() >= 1) {

                                    try {
                                        innerPointList = new ArrayList<WidgetData>();
                                        for (int j = 0; j < assetArray.length(); j++) {
                                            JSONObject assetData = assetArray.getJSONObject(j);
                                            WidgetData wData = new WidgetData();
                                            wData.setName(assetData.getString("assetName"));
                                            wData.setTypeid(assetData.getString("assetId"));
                                            wData.setIconSrc(""+assetData.getString("iconUrl"));
                                            innerPointList.add(wData);
                                        }

                                        mListMapPointAda = new MapLocationPointInnerAdapter(innerPointList, humanMode, context, true);
                                        mRecyclerPointView.setLayoutManager(new LinearLayoutManager(context));
                                        mRecyclerPointView.setItemAnimator(new DefaultItemAnimator());
                                        mRecyclerPointView.setAdapter(mListMapPointAda);

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Cancel only dismisses the dialog. The list and adapter fields
                                // keep the values this response set.
                                alertDialogBuilder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });

                                AlertDialog dialog = alertDialogBuilder.create();
                                dialog.show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
                    // Errors are dropped in this path too, leaving only the toast shown on tap.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });

            }
        });

        // With only one point, its asset list is shown right away
        if(itemList.size() == 1)
        {
            // This runs inside onBindViewHolder, so it fires each time the single row is bound,
            // for example after a notify call, not once per adapter. Position is 0 here, so item
            // is that only point.
            APICommunicator.getMapAssetList(context, humanMode, Integer.parseInt(item.getTypeid()), zoneId, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject responses) {

                    try {

                        LayoutInflater layoutInflater  = LayoutInflater.from(context);
                        final View dialogView = layoutInflater.inflate(R.layout.map_location_list, null);
                        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                        alertDialogBuilder.setTitle(item.getName());
                        alertDialogBuilder.setView(dialogView);
                        RecyclerView mRecyclerPointView = dialogView.findViewById(R.id.map_recycle);
                        CoordinatorLayout toolbarCordinator = dialogView.findViewById(R.id.toolbarCordinator);
                        toolbarCordinator.setVisibility(View.GONE);

                        JSONArray assetArray = responses.getJSONArray("assets");

                        if (assetArray.length() >= 1) {

                            try {
                                innerPointList = new ArrayList<WidgetData>();
                                for (int j = 0; j < assetArray.length(); j++) {
                                    JSONObject assetData = assetArray.getJSONObject(j);
                                    WidgetData wData = new WidgetData();
                                    wData.setName(assetData.getString("assetName"));
                                    wData.setTypeid(assetData.getString("assetId"));
                                    wData.setIconSrc(""+assetData.getString("iconUrl"));
                                    innerPointList.add(wData);
                                }

                                mListMapPointAda = new MapLocationPointInnerAdapter(innerPointList, humanMode, context, true);
                                mRecyclerPointView.setLayoutManager(new LinearLayoutManager(context));
                                mRecyclerPointView.setItemAnimator(new DefaultItemAnimator());
                                mRecyclerPointView.setAdapter(mListMapPointAda);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        alertDialogBuilder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });

                        AlertDialog dialog = alertDialogBuilder.create();
                        // The dialog is shown from the response callback, so it appears only after
                        // the request completes, with no tap from the user.
                        dialog.show();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

        }

    }

    @Override
    public int getItemCount() {
        // itemList must not be null; size() on null throws.
        return itemList.size();
    }

}
