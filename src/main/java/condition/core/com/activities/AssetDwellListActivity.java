/*
 * Screen that lists assets with their dwell times for one location, zone and type, taken from the
 * launching intent. The "ownership" extra picks one of four request modes: ownership, zone,
 * workflow or assetcount. Each mode sends the same APICommunicator.getAssetByParam call, differing
 * only in the mode string. Every response handler parses the "assets" array into WidgetData items
 * and attaches a new AssetDwellListAdapter to the RecyclerView. Errors, empty lists and unknown
 * modes leave the list blank.
 */
package condition.core.com.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import condition.core.com.R;
import condition.core.com.adapter.AssetDwellListAdapter;
import condition.core.com.models.WidgetData;
import condition.core.com.utils.APICommunicator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssetDwellListActivity extends AppCompatActivity {
    /**
     * Replaced on each successful response; null until the first non-empty asset list arrives.
     */
    public AssetDwellListAdapter mListAdapterDwell;
    /**
     * Rebuilt from scratch by whichever response handler runs; it holds only the rows of the
     * latest response.
     */
    ArrayList<WidgetData> assetItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        // Must run before setContentView; Android rejects window features requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView( R.layout.asset_dwell_list );

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        // The toolbar's back arrow closes the screen rather than navigating to a parent activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The intent must carry extras; every extras lookup here and below dereferences
        // getExtras() directly.
        setTitle( getIntent().getExtras().getString( "title" ) );
        // Callers waiting on a result get RESULT_CANCELED; nothing in this class sets any other
        // result.
        setResult( Activity.RESULT_CANCELED );

        // Declared final because the anonymous response listeners below capture it.
        final RecyclerView assetListView =  findViewById(R.id.paired_devices);

        // Matching ignores case, so "Ownership" and "OWNERSHIP" both pick this branch. An
        // "ownership" value that matches none of the four modes sends no request and leaves the
        // list empty.
        if(getIntent().getExtras().getString("ownership").equalsIgnoreCase("ownership"))
        {
            // locationId and typeId are read as ints and zonId as a string; a missing int extra
            // reads as 0.
            APICommunicator.getAssetByParam(this,getIntent().getExtras().getInt("locationId"), getIntent().getExtras().getString("zonId"),getIntent().getExtras().getInt("typeId"),"ownership",new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A response without an "assets" array throws here and is caught by the
                        // outer handler, so the list stays blank.
                        JSONArray assetList = response.getJSONArray("assets");
                        // An empty array skips building the adapter, so the RecyclerView keeps no
                        // adapter and shows nothing.
                        if (assetList.length() >= 1) {
                            try {
                                assetItems = new ArrayList<>();
                                for (int j = 0; j < assetList.length(); j++)

                                {
                                    // If any entry lacks "assetName" or "dwellTime", getString
                                    // throws and the inner catch skips the adapter setup. No
                                    // partial list is shown, even when earlier entries parsed.
                                    JSONObject assetObj = assetList.getJSONObject(j);
                                    WidgetData asset = new WidgetData();
                                    asset.setName(assetObj.getString("assetName"));
                                    asset.setDwellTime(assetObj.getString("dwellTime"));
                                    assetItems.add(asset);
                                }
                                // The adapter gets the list itself, so it shows exactly the rows
                                // parsed from this response, in array order.
                                mListAdapterDwell = new AssetDwellListAdapter(assetItems,AssetDwellListActivity.this);
                                // A new layout manager is set on every response, which is why
                                // setup sits here and not in onCreate.
                                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                                assetListView.setLayoutManager(mLayoutManager);
                                assetListView.setItemAnimator(new DefaultItemAnimator());
                                assetListView.setAdapter(mListAdapterDwell);

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }


                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

            }, new Response.ErrorListener() {
                // Volley errors are silently dropped; the screen stays blank with no message.
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        }

        else if(getIntent().getExtras().getString("ownership").equalsIgnoreCase("zone"))
        {
            // Same request as the ownership branch with mode "zone"; the response is parsed the
            // same way, by field names "assetName" and "dwellTime".
            APICommunicator.getAssetByParam(this, getIntent().getExtras().getInt("locationId"), getIntent().getExtras().getString("zonId"),getIntent().getExtras().getInt("typeId"),"zone",new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A missing "assets" key ends up in the outer catch, as in the branch
                        // above.
                        JSONArray assetList = response.getJSONArray("assets");
                        if (assetList.length() >= 1) {
                            try {
                                assetItems = new ArrayList<>();
                                for (int j = 0; j < assetList.length(); j++)

                                {
                                    JSONObject assetObj = assetList.getJSONObject(j);
                                    WidgetData asset = new WidgetData();
                                    asset.setName(assetObj.getString("assetName"));
                                    asset.setDwellTime(assetObj.getString("dwellTime"));
                                    assetItems.add(asset);
                                }
                                // The adapter is rebuilt per response, with rows in the order the
                                // server sent them.
                                mListAdapterDwell = new AssetDwellListAdapter(assetItems,AssetDwellListActivity.this);
                                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                                assetListView.setLayoutManager(mLayoutManager);
                                assetListView.setItemAnimator(new DefaultItemAnimator());
                                assetListView.setAdapter(mListAdapterDwell);

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }


                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        }

        else if(getIntent().getExtras().getString("ownership").equalsIgnoreCase("workflow"))
        {
            // Same request with mode "workflow"; location, zone and type come from the same
            // extras.
            APICommunicator.getAssetByParam(this,getIntent().getExtras().getInt("locationId"), getIntent().getExtras().getString("zonId"),getIntent().getExtras().getInt("typeId"),"workflow", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONArray assetList = response.getJSONArray("assets");
                        // With zero assets the view keeps any earlier adapter, or none on first
                        // load.
                        if (assetList.length() >= 1) {
                            try {
                                assetItems = new ArrayList<>();
                                for (int j = 0; j < assetList.length(); j++)

                                {
                                    JSONObject assetObj = assetList.getJSONObject(j);
                                    WidgetData asset = new WidgetData();
                                    asset.setName(assetObj.getString("assetName"));
                                    asset.setDwellTime(assetObj.getString("dwellTime"));
                                    assetItems.add(asset);
                                }
                                mListAdapterDwell = new AssetDwellListAdapter(assetItems,AssetDwellListActivity.this);
                                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                                assetListView.setLayoutManager(mLayoutManager);
                                assetListView.setItemAnimator(new DefaultItemAnimator());
                                assetListView.setAdapter(mListAdapterDwell);

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }


                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
        }

        else if(getIntent().getExtras().getString("ownership").equalsIgnoreCase("assetcount"))
        {
            // Same request with mode "assetcount"; rows are still built from the name and
            // dwell-time fields.
            APICommunicator.getAssetByParam(this,getIntent().getExtras().getInt("locationId"), getIntent().getExtras().getString("zonId"),getIntent().getExtras().getInt("typeId"),"assetcount", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONArray assetList = response.getJSONArray("assets");
                        if (assetList.length() >= 1) {
                            try {
                                assetItems = new ArrayList<>();
                                for (int j = 0; j < assetList.length(); j++)

                                {
                                    JSONObject assetObj = assetList.getJSONObject(j);
                                    WidgetData asset = new WidgetData();
                                    asset.setName(assetObj.getString("assetName"));
                                    asset.setDwellTime(assetObj.getString("dwellTime"));
                                    assetItems.add(asset);
                                }
                                // As in the other modes, the list is shown only after every entry
                                // has parsed.
                                mListAdapterDwell = new AssetDwellListAdapter(assetItems,AssetDwellListActivity.this);
                                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                                assetListView.setLayoutManager(mLayoutManager);
                                assetListView.setItemAnimator(new DefaultItemAnimator());
                                assetListView.setAdapter(mListAdapterDwell);

                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }


                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

            }, new Response.ErrorListener() {
                // Failures in this mode are ignored too.
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });

        }




    }



    /**
     * Only defers to the superclass; pending Volley callbacks are not cancelled here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
