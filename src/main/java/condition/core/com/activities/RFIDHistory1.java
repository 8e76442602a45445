/*
 * Lists the "datetime" column of each row returned by RFIDDataStorage.getRFIDTableData, in cursor
 * order. Tapping an entry shows it in a toast and opens RFIDHistory2, passing that value as the
 * "datetime" extra.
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import condition.core.com.R;
import condition.core.com.adapter.AssetDwellListAdapter;
import condition.core.com.database.RFIDDataStorage;
import condition.core.com.models.WidgetData;

import java.util.ArrayList;
import java.util.List;

public class RFIDHistory1 extends AppCompatActivity {
    public AssetDwellListAdapter mListAdapterDwell;
    RFIDDataStorage dataStorage;

    ArrayAdapter<String> listAdapter;
    ArrayList<WidgetData> widgetList;
    /**
     * Filled once in onCreate, this list backs the adapter; values repeat if several rows share a
     * datetime.
     */
    List<String> dateTimes = new ArrayList<String>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.asset_rfid_one);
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

        ListView historyList = this.findViewById(R.id.list_rfid_one);

        dataStorage = new RFIDDataStorage(getApplicationContext());

        this.setTitle("History Detail");
        Cursor cursor = dataStorage.getRFIDTableData();
        // On an empty table, the do-while, which reads a row before it checks for one, is skipped.
        // No adapter is set and the list stays empty.
        if(cursor.getCount() >= 1) {
            cursor.moveToFirst();
            do {
                dateTimes.add(cursor.getString(cursor.getColumnIndex("datetime")));
            }while(cursor.moveToNext());

            // The adapter wraps the completed list, so list position n shows the datetime from
            // cursor row n.
            listAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, android.R.id.text1, dateTimes);
            historyList.setAdapter(listAdapter);

        }

        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes dateTimes through the adapter, so the item is the exact
                // datetime string that was tapped.
                String item = listAdapter.getItem(position);
                Toast.makeText(getApplicationContext(), item, Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getApplicationContext(),RFIDHistory2.class);
                intent.putExtra("datetime", item);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
