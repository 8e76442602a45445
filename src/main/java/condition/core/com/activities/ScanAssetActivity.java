/*
 * Runs the RFID scanning screen: a navigation drawer with a solution spinner and a real-time
 * switch, a gateway spinner filled from a network call, and a list of tags read by the reader.
 * initObjects wires an InventoryModel to the application's AsciiCommander and to
 * mGenericModelHandler, which appends each new distinct tag to scannedTagList and the results
 * adapter. The power SeekBar holds an offset from the device's minimum carrier power, and the
 * chosen level reaches the model when the drag ends. The name-to-id maps, preferences and progress
 * bar are static, so they are shared across instances. Static helpers format dates, power use and
 * utilisation.
 */
package condition.core.com.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;
import com.uk.tsl.rfid.asciiprotocol.DeviceProperties;
import com.uk.tsl.rfid.asciiprotocol.responders.LoggerResponder;

import condition.core.com.App;
import condition.core.com.R;
import condition.core.com.executor.WeakHandler;
import condition.core.com.models.InventoryModel;
import condition.core.com.models.LocationBean;
import condition.core.com.models.SubLocationBean;
import condition.core.com.utils.APICommunicator;
import condition.core.com.utils.Logger;
import condition.core.com.utils.MyPreferences;
import condition.core.com.utils.NetworkChangeReceiver;
import condition.core.com.utils.NetworkInformer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScanAssetActivity extends AppCompatActivity   implements NavigationView.OnNavigationItemSelectedListener {



    public static String TAG = "PreviewNavigationActivity";

    ImageView homeImage;
    /**
     * Registered for connectivity changes in onCreate and unregistered in onDestroy.
     */
    NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
    /**
     * True for 2000 ms after a first back press. A second press inside that window exits.
     */
    boolean exitPending = false;

    /**
     * Model of the inventory process
     */
    private InventoryModel mModel;


    /**
     * Array Adapter for the top ListView
     */
    private ArrayAdapter<String> mResultsArrayAdapter;

    /**
     * Keep track of the tags received for efficiency of tag searching
     */
    private ArrayList<String> scannedTagList;

    /**
     * The top ListView for displaying the found tags
     */
    private ListView mResultsListView;

    /**
     * The TextView that displays the current power level
     */
    private TextView mPowerLevelTextView;


    /**
     * Accessor to my persistent shared preferences
     */
    public static MyPreferences myPref;

    /**
     * The SeekBar that changes the power level
     */
    private SeekBar mPowerSeekBar;


    /**
     * The Transmitter power level
     */
    private int mPowerLevel = 30;
    /**
     * Static, so it refers to the most recently created instance's view. onCreate assigns it
     * twice, and the later lookup of progressBar1 is the one kept.
     */
    static ProgressBar progressBar;
    private CoordinatorLayout coordinatorLayout;
    //below for navigation
    Spinner gatewaySpinner;
    /**
     * Rebuilt on each gateway response and backs the gateway spinner's adapter.
     */
    ArrayList<String> locationNames;
    /**
     * Display name of the current gateway choice, updated on each spinner selection.
     */
    String selectedLocation;
    LinearLayout container;

    // the first selection callback of the solution spinner is ignored
    boolean spinnerPrimed = false;


    /**
     * Solution names in the order read from preferences. A spinner position indexes this list, and
     * that position is what gets stored as the active solution.
     */
    ArrayList<String> solutionNames;
    /**
     * These name-to-id maps are static, so they outlive this activity. hash_solution is cleared on
     * each create. gatewayIds is only ever added to, so entries from earlier loads remain. A
     * repeated name keeps the last id put.
     */
    private static HashMap<String, String> gatewayIds = new HashMap<String,String>();
    private static HashMap<String, String> hash_solution=new HashMap<String,String>();

    /**
     * Built by sendScannedResult from the current tags and replaced on each Submit press.
     */
    JSONObject scanResult;

    private SubLocationBean subLocation;
    private LocationBean location;

    /**
     * Listener for the SeekBar that sets the power level
     */
    private SeekBar.OnSeekBarChangeListener mPowerSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress is an offset from the minimum carrier power, so progress 0 means the
            // minimum. While dragging, only the displayed level changes and the reader is not
            // reconfigured.
            updatePowerSetting(progress + getCommander().getDeviceProperties().getMinimumCarrierPower());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Nothing needed here
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            updatePowerSetting(seekBar.getProgress() + getCommander().getDeviceProperties().getMinimumCarrierPower());
            // On release the level is copied into the model's command, and updateConfiguration
            // applies it. The text was already refreshed by the line above.
            mModel.getCommand().setOutputPower(mPowerLevel);
            mModel.updateConfiguration();
        }
    };

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" as UTC and writes "dd/MM/yyyy HH:mm:ss" in the device's default
     * zone, because writeFormat has no zone set. For example, 10:00:00 UTC on a device at UTC+1 is
     * written as 11:00:00, with the date as day/month/year.
     */
    public static String UTCToLocal(String dateStr) {

        String localDate = null;

        try {

            // Input without a T becomes null, so parse throws and the catch returns null. Text
            // after the seconds, such as a fraction, is left unread by parse.
            dateStr = dateStr.contains("T") ? dateStr.replace("T", " ") : null;

            DateFormat readUTCFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            readUTCFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            DateFormat writeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

            Date utcDateTime = readUTCFormat.parse(dateStr);
            localDate = writeFormat.format(utcDateTime);

        } catch (Exception e) {

            e.printStackTrace();
            // Any failure, including null or malformed input, yields null rather than an
            // exception.
            localDate = null;

        }

        return localDate;
    }

    /**
     * Same conversion as UTCToLocal, but only to minutes: it reads "yyyy-MM-dd HH:mm" and writes
     * "dd/MM/yyyy HH:mm", so any seconds in the input are ignored.
     */
    public static String UTCToLocalNew(String dateStr) {

        String localDate = null;

        try {

            dateStr = dateStr.contains("T") ? dateStr.replace("T", " ") : null;

            DateFormat readUTCFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
            readUTCFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            DateFormat writeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

            Date utcDateTime = readUTCFormat.parse(dateStr);
            localDate = writeFormat.format(utcDateTime);

        } catch (Exception e) {

            e.printStackTrace();
            localDate = null;

        }

        return localDate;
    }


    public static String getPowerConsumption(int units,double power,
                                        double  nohours){
        // Computes units × power / 60 × hours, formatted to two decimals in the default locale.
        // Example: units 2, power 30, hours 1.5 gives 60/60 = 1.0, then × 1.5 = "1.50".
        return String.format("%.2f", ((units*power)/60.0)*nohours);
    }

    public static String getUtilisation(int used,int total){
        // Percentage of used over total, to two decimals. Example: 3 of 4 gives 300/4 = 75.0,
        // shown as "75.00". The product is cast to double before dividing, so a total of 0 yields
        // "Infinity" or "NaN" text instead of an exception.
        return String.format("%.2f", ((double) (used*100)/total));
    }



    /**
     * Receives messages from the inventory model. Code 1 is ignored and MESSAGE_NOTIFICATION
     * carries a tag value. Any exception inside is swallowed, so a bad message is simply dropped.
     */
    private final WeakHandler<ScanAssetActivity> mGenericModelHandler = new WeakHandler<ScanAssetActivity>(this) {
        @Override
        public void handleMessage(Message msg, ScanAssetActivity outer) {
            try {
                switch (msg.what) {
                    case 1:
                        break;
                    // a new tag was read
                    case InventoryModel.MESSAGE_NOTIFICATION:
                        // The tag is kept as the reader delivers it.
                        String mStringTag = (String) msg.obj;

                        // Tags starting with "ER:" and empty strings are neither recorded nor
                        // scrolled to.
                        if (mStringTag.startsWith("ER:") || mStringTag.isEmpty()) {

                        }else {
                            // Deduplication compares the untrimmed string, while the adapter
                            // receives the trimmed form.
                            if (!scannedTagList.contains(mStringTag)) {
                                scannedTagList.add(mStringTag);

                                mResultsArrayAdapter.add(mStringTag.trim());

                            }

                            // Scrolls even when the tag was already in the list.
                            scrollResultsListViewToBottom();
                        }
                        break;
                }
            }catch (Exception e) {

            }


        }
    };

    // //////////////////////////////////////////////////////////////////////////

    /**
     * Initialise the app
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_navigation);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.title);


        final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's navigation icon to the drawer, and syncState sets the icon
        // to match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.nav_open, R.string.nav_close);

        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        // Static, and replaced on every create.
        myPref = new MyPreferences(ScanAssetActivity.this);

        progressBar = findViewById(R.id.prog_bar_condition);
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        MenuItem scan = navigationView.getMenu().findItem(R.id.action_main);
        scan.setEnabled(true);
        scan.setTitle(Html.fromHtml("<font color='#ffffff'>Scan RFID Assets</font>"));


        View header = navigationView.getHeaderView(0);
        TextView txtName = header.findViewById(R.id.txt_nav_username);

        final Switch realTimeSwitch = header.findViewById(R.id.switch_realTime);

        txtName.setText(myPref.getFirstName());

        realTimeSwitch.setChecked(myPref.getRealTimeData());

        // Persists each change of the switch to preferences as the real-time flag.
        realTimeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // store bool value
                if(isChecked){
                    realTimeSwitch.setChecked(true);
                    myPref.setRealTimeData(true);
                }else{
                    realTimeSwitch.setChecked(false);
                    myPref.setRealTimeData(false);
                }
            }
        });

        final Spinner spinner_solution = header.findViewById(R.id.spin_navigation);

        progressBar = findViewById(R.id.progressBar1);
        coordinatorLayout = findViewById(R.id.coordinateHeader);

        homeImage = header.findViewById(R.id.imageView_home);
        homeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(Gravity.START);
            }
        });
        gatewaySpinner = findViewById(R.id.spin_gateway);
        try{
            // Preferences hold the solutions as a JSON array string of objects with "name" and
            // "_id". Names feed the drawer spinner in order, and hash_solution maps each name to
            // its id. A malformed entry ends the loop and keeps the entries read before it.
            JSONArray solutions = new JSONArray(myPref.getSolutionId());
            solutionNames = new ArrayList<String>();
            solutionNames.clear();
            hash_solution.clear();
            for(int i=0;i<solutions.length();i++){
                JSONObject solution = solutions.getJSONObject(i);
                solutionNames.add(solution.getString("name"));
                hash_solution.put(solution.getString("name"),solution.getString("_id"));
            }



        }catch (JSONException e){
            e.printStackTrace();
        }
        ArrayAdapter<String> adpSolutions = new ArrayAdapter<String>(this, R.layout.spinner_text_mac, solutionNames);
        spinner_solution.setAdapter(adpSolutions);

        // set here the solution value of spinner
        spinner_solution.setSelected(false);
        // The active solution is stored as a spinner position string. An empty string means none
        // has been chosen, so position 0 is used. A non-numeric value would make parseInt throw
        // out of onCreate.
        if (myPref.getActiveSolution().equalsIgnoreCase("")) {
            spinner_solution.setSelection(0,true);
        } else {
            spinner_solution.setSelection(Integer.parseInt(myPref.getActiveSolution()));
        }

        spinner_solution.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first callback after the listener is attached is skipped, so the preset
                // selection does not restart the screen. Later picks store the position, then
                // relaunch PreviewNavigationActivity and finish this one.
                if (spinnerPrimed) {
                    String s = spinner_solution.getSelectedItem().toString();
                    myPref.setActiveSolution("" + position);


                    drawerLayout.closeDrawers();

                    Intent intent = new Intent(getApplicationContext(), PreviewNavigationActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    spinnerPrimed = true;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Connectivity broadcasts go to networkReceiver until onDestroy unregisters it.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);

        this.registerReceiver(networkReceiver, filter);


        gatewaySpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Shown on every gateway selection, including ones made by code.
                showSnackbar("Please Wait, data is loading");
                // Only the displayed name is kept. Its id can be looked up in gatewayIds.
                selectedLocation = gatewaySpinner.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The gateway list is fetched only when online. Otherwise the progress bar is hidden and
        // the user is told. initObjects runs either way, so the reader is set up even offline.
        if (NetworkInformer.isNetworkConnected(ScanAssetActivity.this)) {

            callListData();
        } else {
            progressBar.setVisibility(View.GONE);
            showSnackbar("No Internet Available!!!");
        }
        // Runs after the spinners and listeners are set up.
        initObjects();
    }


    @Override
    public void onBackPressed() {
        // Example: a first press at t=0 only sets exitPending. A second press before t=2000 ms
        // calls super and leaves. After that the flag resets, and the next press starts over.
        if (exitPending) {
            super.onBackPressed();
            return;
        }

        this.exitPending = true;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                exitPending = false;
            }
        }, 2000);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            Log.i("AppLog", "== onDestroy ");
            // The receiver is unregistered before the model is disabled. An exception from either
            // step is printed and swallowed, so a failure while unregistering also skips
            // setEnabled(false).
            if (networkReceiver != null) {
                unregisterReceiver(networkReceiver);
            }
            mModel.setEnabled(false);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace(System.out);
        }
    }





    @Override
    public boolean onNavigationItemSelected(MenuItem item){
        int id = item.getItemId();

        // The scan entry does nothing on this screen. The alert entry navigates away and finishes
        // this activity.
        if (id == R.id.action_main) {
        } else if (id == R.id.action_alert) {
            startActivity(new Intent(ScanAssetActivity.this, NotificationActivity.class));
            finish();
        }
        else if (id == R.id.action_logout) {
            // Logout asks for confirmation first. YES clears the stored user values, opens
            // LoginActivity and finishes. NO only dismisses the dialog.
            AlertDialog dialog = new AlertDialog.Builder(ScanAssetActivity.this).create();
            dialog.setTitle(R.string.logout_msg);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    myPref.clearUserDefaultValues();
                    startActivity(new Intent(ScanAssetActivity.this, LoginActivity.class));
                    finish();
                }
            });
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        // The drawer is closed for every item, and returning true marks the selection as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Initialise the layout objects
     */
    private void initObjects() {
        // Initialise the layout

        // Create the results ArrayAdapter
        mResultsArrayAdapter = new ArrayAdapter<>(this, R.layout.result_item);

        // Create the scanned tag list
        scannedTagList = new ArrayList<>();

        // Results list view
        mResultsListView = findViewById(R.id.resultListView);
        // scannedTagList and mResultsArrayAdapter must exist before mModel is enabled below,
        // because the handler writes to both.
        mResultsListView.setAdapter(mResultsArrayAdapter);
        mResultsListView.setFastScrollEnabled(true);

        Button btnSubmit = findViewById(R.id.btn_Submit);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Submit rebuilds scanResult from the tags read so far.
                sendScannedResult();
            }
        });

        // Power LevelTextView
        mPowerLevelTextView = findViewById(R.id.powerTextView);

        // Power level SeekBar
        mPowerSeekBar = findViewById(R.id.powerSeekBar);
        // The power bar starts disabled, so users cannot drag it until something enables it.
        mPowerSeekBar.setEnabled(false);
        // The listener is attached before setPowerBarLimits, so when setProgress there changes the
        // progress, onProgressChanged fills the power text.
        mPowerSeekBar.setOnSeekBarChangeListener(mPowerSeekBarListener);


        // Set the power of the seek bar
        setPowerBarLimits();

        // Create the inventory model
        AsciiCommander commander = getCommander();
        // Both responders are added to the shared commander obtained from the App object.
        commander.addResponder(new LoggerResponder());
        commander.addSynchronousResponder();

        // The model gets the commander and the handler before setEnabled(true), so its
        // notifications reach mGenericModelHandler.
        mModel = new InventoryModel();
        mModel.setCommander(getCommander());
        mModel.setHandler(mGenericModelHandler);
        mModel.setEnabled(true);


    }




    /**
     * Scroll the results ListView to the last item
     */
    private void scrollResultsListViewToBottom() {
        // post defers the selection until the list has taken in the adapter change. count - 1 is
        // the last row.
        mResultsListView.post(new Runnable() {
            @Override
            public void run() {
                mResultsListView.setSelection(mResultsArrayAdapter.getCount() - 1);
            }
        });
    }

    private void sendScannedResult(){
        // The object has a fixed sublocationID of "229" and the tags in read order. It is stored
        // in scanResult.
        scanResult = new JSONObject();
        try {
            // A JSONException leaves scanResult holding whatever keys were put before it.
            JSONArray array= new JSONArray(scannedTagList);
            scanResult.put("sublocationID","229");
            scanResult.put("rfidTags",array);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // //////////////////////////////////////////////////////////////////////////
    // SeekBar processing
    // //////////////////////////////////////////////////////////////////////////

    /**
     * Set the seek bar limits after the AsciiCommander has been created
     */
    private void setPowerBarLimits() {
        DeviceProperties deviceProperties = getCommander().getDeviceProperties();
        // The seek range is max − min carrier power, and progress starts at max − min, i.e. full
        // power. For example, min 10 and max 29 give a range of 19 and a start progress of 19,
        // displayed as 29 dBm.
        mPowerSeekBar.setMax(deviceProperties.getMaximumCarrierPower() - deviceProperties.getMinimumCarrierPower());

        // Set the power of the seek bar
        mPowerLevel = deviceProperties.getMaximumCarrierPower();
        mPowerSeekBar.setProgress(mPowerLevel - deviceProperties.getMinimumCarrierPower());
    }

    /**
     * Set the power level of the seek bar text field
     *
     * @param power new power level
     */
    private void updatePowerSetting(int power) {
        mPowerLevel = power;

        mPowerLevelTextView.setText(mPowerLevel + " dBm");
    }

    protected AsciiCommander getCommander() {
        // The commander lives on the App object, so every caller of getCommander gets the same
        // instance.
        return (((App) getApplication()).getCommander());
    }

    public void callListData() {

        // The response is expected to be a JSON array of objects with "name" and "id". Names fill
        // the gateway spinner, and name-to-id pairs go into gatewayIds. A malformed item ends the
        // loop but keeps earlier names. On error nothing changes.
        APICommunicator.getLocationData(this,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            locationNames= new ArrayList<String>();
                            locationNames.clear();
                            Logger.printLog(ScanAssetActivity.this, "Authorization getAlertData: Success", "" + response.toString());

                           // A missing "result" key throws into the outer catch, which prints it.
                           // The spinner keeps its previous adapter.
                           JSONArray gateways = response.getJSONArray("result");

                            // An empty array still sets a new adapter, so the spinner is cleared.
                            if (gateways.length() >= 1) {

                                try {

                                    for (int i = 0; i < gateways.length(); i++) {


                                        JSONObject gateway = gateways.getJSONObject(i);

                                        locationNames.add(gateway.getString("name"));

                                        gatewayIds.put(gateway.getString("name"),gateway.getString("id"));

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                            ArrayAdapter<String> gatewayAdapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_text_mac, locationNames);
                            gatewaySpinner.setAdapter(gatewayAdapter);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse( VolleyError error) {

                        error.getClass();
                    }
                }
        );
    }



    void showSnackbar(String msg){
        // Relies on coordinatorLayout, which onCreate assigns before any call here.
        Snackbar snackbar = Snackbar.make(coordinatorLayout, msg, Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.RED);
        View sbView = snackbar.getView();
        // The message view is found by the material library's snackbar_text id so it can be
        // recoloured yellow; the action text is red.
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

}
