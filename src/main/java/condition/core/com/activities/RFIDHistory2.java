/*
 * Lists the asset names stored for one RFID record time. onCreate reads the "datetime" intent
 * extra and queries RFIDDataStorage for rows matching it. It parses each row's JSON tag array into
 * assetNames and shows the mac, location and zone of those rows in the header. Tapping a name
 * opens another instance of this activity with that name as its "datetime" extra.
 */
package condition.core.com.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import condition.core.com.R;
import condition.core.com.adapter.AssetDwellListAdapter;
import condition.core.com.database.RFIDDataStorage;
import condition.core.com.models.WidgetData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RFIDHistory2 extends AppCompatActivity {
    RFIDDataStorage dataStorage;
    TextView macText,locationText,zoneText;
    ArrayList<WidgetData> widgets;
    public AssetDwellListAdapter mListAdapterDwell;
    List<String> assetNames = new ArrayList<String>();
    ArrayAdapter<String> listAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.asset_rfid_two);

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
        // getExtras() must be non-null here, so the activity has to be started with a "datetime"
        // extra; that value also becomes the title.
        this.setTitle(getIntent().getExtras().getString("datetime"));
        dataStorage = new RFIDDataStorage(this.getApplicationContext());

        macText = this.findViewById(R.id.txt_asset_mac);
        locationText = this.findViewById(R.id.txt_asset_loc);
        zoneText = this.findViewById(R.id.txt_asset_zone);


        String dateTime = getIntent().getExtras().getString("datetime");


        // The result stays RESULT_CANCELED, since nothing below sets another.
        setResult(RESULT_CANCELED);


        final ListView assetListView = this.findViewById(R.id.list_rfid_two);
        dataStorage = new RFIDDataStorage(this.getApplicationContext());

        try{
            // Rows are matched by the datetime string. An empty cursor skips the list setup, and
            // the list view is left without an adapter.
            Cursor data = dataStorage.getRFIDTableDataByDate(dateTime);


            int size = data.getCount();
            if(size >= 1) {
                data.moveToFirst();
                do{
                    // each row holds a JSON array of tags; collect their asset names
                    String tagsJson=data.getString(data.getColumnIndex("rfid_tags"));

                    JSONArray tags = new JSONArray(tagsJson);
                    for(int i = 0;i<tags.length();i++){
                        JSONObject tag = tags.getJSONObject(i);
                        assetNames.add(  tag.getString("assetName"));
                    }
                   // Each row overwrites the three header fields, so after the loop they show the
                   // last row's values.
                   macText.setText(data.getString(data.getColumnIndex("mac")));
                    locationText.setText(data.getString(data.getColumnIndex("location")));
                    zoneText.setText(data.getString(data.getColumnIndex("zone")));

                }while(data.moveToNext());

                // The adapter wraps assetNames, so names from every row appear in cursor order,
                // duplicates included.
                listAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, assetNames);

                assetListView.setAdapter(listAdapter);
            }
        }catch (JSONException e) {
              e.printStackTrace();
            }
        assetListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                String selectedItem=listAdapter.getItem(position);
                Toast.makeText(getApplicationContext(), selectedItem, Toast.LENGTH_SHORT).show();

                // The tapped name goes where a datetime is read, so the new instance queries
                // storage by that name.
                Intent intent = new Intent(getApplicationContext(), RFIDHistory2.class);
                intent.putExtra("datetime", selectedItem);
                startActivity(intent);

            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
