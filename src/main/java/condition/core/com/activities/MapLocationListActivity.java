/*
 * Lists the asset types found in one zone. onCreate titles the screen with the zone name from the
 * intent and asks APICommunicator.getMapTypeModel for that zone's type and model data, passing the
 * isHuman flag. When the response arrives, each typeModel entry becomes a WidgetData, and the list
 * goes to a MapLocationPointAdapter together with the flag and the location and zone ids. Only
 * then does the RecyclerView receive its layout manager and adapter, so a failed request leaves
 * the screen without rows.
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
import condition.core.com.adapter.MapLocationPointAdapter;
import condition.core.com.models.WidgetData;
import condition.core.com.utils.APICommunicator;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MapLocationListActivity  extends AppCompatActivity {
    public MapLocationPointAdapter mListMapPointAda;
    public AssetDwellListAdapter mListAdapterDwell;
    RecyclerView mapRecycler;
    /**
     * Read from the isHuman extra; it selects the request variant and is passed on to the adapter.
     */
    boolean humanMode= false;
    /**
     * typeModelList is rebuilt from scratch each time a response arrives.
     */
    ArrayList<WidgetData> typeModelList,widgetDataList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.map_location_list);
        mapRecycler = findViewById(R.id.map_recycle);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // E.g. a zoneName of "Lobby" gives the title "Zone - Lobby".
        setTitle("Zone - "+ getIntent().getExtras().getString("zoneName"));
        setResult(Activity.RESULT_CANCELED);
        humanMode= getIntent().getExtras().getBoolean("isHuman");


        APICommunicator.getMapTypeModel(this, humanMode, getIntent().getExtras().getInt("zoneId"), getIntent().getExtras().getString("zoneName"), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONArray objResArray = response.getJSONArray("typeModel");
                    try {
                        typeModelList = new ArrayList<>();
                        // An empty typeModel array gives an empty list and an adapter with no
                        // rows. A missing key in any entry aborts the loop, so no adapter is
                        // attached and the exception is only printed. Counts are stored as text,
                        // e.g. an assetCount of 3 becomes "3".
                        for(int i=0;i<objResArray.length();i++){
                            JSONObject tempObj = objResArray.getJSONObject(i);
                            WidgetData tempData = new WidgetData();
                            tempData.setName(tempObj.getString("typeName"));
                            tempData.setTypeid(tempObj.getString("typeId"));
                            tempData.setCount(tempObj.getInt("assetCount")+"");
                            tempData.setIconSrc(tempObj.getString("iconUrl"));
                            tempData.setModels(tempObj.getString("models"));
                            typeModelList.add(tempData);
                        }

                        // The adapter gets both the location and zone ids from the intent, so
                        // those extras must be present when the response arrives.
                        mListMapPointAda = new MapLocationPointAdapter(typeModelList,humanMode,MapLocationListActivity.this,
                                getIntent().getExtras().getInt("locationId"),getIntent().getExtras().getInt("zoneId"));
                        // Layout manager, animator and adapter are attached only here, once data
                        // exists; until then the RecyclerView shows nothing.
                        RecyclerView.LayoutManager mLayoutManager  = new LinearLayoutManager(getApplicationContext());
                        mapRecycler.setLayoutManager(mLayoutManager);
                        mapRecycler.setItemAnimator(new DefaultItemAnimator());
                        mapRecycler.setAdapter(mListMapPointAda);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are ignored here
            }
        });


    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

    }
}
