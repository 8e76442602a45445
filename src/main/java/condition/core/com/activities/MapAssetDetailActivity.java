/*
 * Shows the details of one asset. onCreate binds the text views and reads the assetDetail string
 * from the launching intent. It passes that string to APICommunicator.getMapAssetDetail, whose
 * string response is parsed as a JSON object and copied field by field into the labels. A failed
 * request shows a toast and leaves the labels as laid out; the toolbar's navigation button simply
 * finishes the screen.
 */
package condition.core.com.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import condition.core.com.R;
import condition.core.com.utils.APICommunicator;

import org.json.JSONObject;

public class MapAssetDetailActivity  extends AppCompatActivity {
    ExpandableListView detailList;

    TextView ownershipText,categoryText,typeText,modelText,serialNoText,
            uidText,tagsText,workflowText,parText,locationText,zoneText,gatewayText,
            lastSeenAtText,lastSeenPeriodText,prevSeenZoneText,prevSeenTimeText,dwellTimeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, because window features must be set before any content
        // is added.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_asset_detail);
        ownershipText = findViewById(R.id.txt_asset_ownership);
        categoryText = findViewById(R.id.txt_asset_cat);
        typeText = findViewById(R.id.txt_asset_type);
        modelText = findViewById(R.id.txt_asset_model);
        serialNoText = findViewById(R.id.txt_serial_no);
        uidText = findViewById(R.id.txt_asset_uid);
        tagsText = findViewById(R.id.txt_asset_tags);
        workflowText = findViewById(R.id.txt_asset_workflow);
        parText = findViewById(R.id.txt_asset_par);
        locationText= findViewById(R.id.txt_asset_location);
        zoneText = findViewById(R.id.txt_asset_zone);
        gatewayText= findViewById(R.id.txt_asset_gateway);
        lastSeenAtText = findViewById(R.id.txt_asset_lastseenat);
        lastSeenPeriodText = findViewById(R.id.txt_asset_lastseenperiod);
        prevSeenZoneText= findViewById(R.id.txt_asset_prev_seenzone);
        prevSeenTimeText= findViewById(R.id.txt_asset_prev_seentime);
        dwellTimeText= findViewById(R.id.txt_asset_dwell_time);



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
        // The result stays RESULT_CANCELED for any caller waiting on one, since nothing here sets
        // another result.
        setResult(Activity.RESULT_CANCELED);


        Bundle extras = getIntent().getExtras();
        // Expects the intent to carry extras; the string goes to the request unchanged.
        String assetDetail = extras.getString("assetDetail");

        // Runs asynchronously; Volley calls these listeners later on the main thread, so the
        // labels are filled after onCreate has returned.
        APICommunicator.getMapAssetDetail(getApplicationContext(), assetDetail, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                     // Fields are filled in order. A missing key throws at that point, so the
                     // labels already set keep their new text and the remaining ones keep their
                     // layout text; the exception is only printed.
                     JSONObject object = new JSONObject(response);
                    ownershipText.setText(object.getString("ownershipName"));
                    categoryText.setText(object.getString("assetCategoryName"));
                    typeText.setText(object.getString("assetTypeName"));
                    modelText.setText(object.getString("assetModelName"));
                    serialNoText.setText(object.getString("serialNumber"));
                    uidText.setText(object.getString("uid"));
                    tagsText.setText(object.getString("tagDesc"));
                    workflowText.setText(object.getString("statusName"));
                    parText.setText(object.getString("parStatus"));
                    locationText.setText(object.getString("location"));
                    zoneText.setText(object.getString("zone"));
                    gatewayText.setText(object.getString("assetName"));
                    lastSeenAtText.setText(object.getString("lastSeenTime"));
                    lastSeenPeriodText.setText(object.getString("lastSeenPeriod"));
                    prevSeenZoneText.setText(object.getString("prevSeenZone"));
                    prevSeenTimeText.setText(object.getString("prevSublocationLastDetection"));
                    dwellTimeText.setText(object.getString("dwellTime"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The same toast is shown for every kind of failure, with no retry.
                Toast.makeText(MapAssetDetailActivity.this, "Server Connection Issue.", Toast.LENGTH_LONG).show();
            }
        });
    }



    @Override
    protected void onDestroy()
    {
        super.onDestroy();

    }
}
