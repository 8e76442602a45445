/*
 * Runs a screen that talks to a Bluetooth RFID reader through the application-wide AsciiCommander,
 * collects the tag reads, matches them to assets on the server and syncs them to a chosen gateway
 * and zone. In onCreate the gateway list loads into gatewaySpinner, and choosing a gateway loads
 * its zones into zoneSpinner. initObjects builds the InventoryModel, whose mGenericModelHandler
 * receives each tag read and adds it to the on-screen list. The submit button works in two stages:
 * "Next" calls callAssetByTags, which fills assetIdsJson and assetNamesJson and relabels the
 * button "Sync", and the next tap calls sendScannedResult, which posts them with gatewayId, zoneId
 * and mac_TSL. Reader state changes arrive as local broadcasts and go through displayReaderState,
 * which also sets mac_TSL.
 */
package condition.core.com.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belvitro.rfid.RfidService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.material.navigation.NavigationView;
import com.uk.tsl.rfid.asciiprotocol.AsciiCommander;
import com.uk.tsl.rfid.asciiprotocol.DeviceProperties;
import com.uk.tsl.rfid.asciiprotocol.commands.FactoryDefaultsCommand;
import com.uk.tsl.rfid.asciiprotocol.enumerations.TriState;
import com.uk.tsl.rfid.asciiprotocol.responders.LoggerResponder;

import condition.core.com.App;
import condition.core.com.R;
import condition.core.com.adapter.AssetByTagAdapter;
import condition.core.com.database.RFIDDataStorage;
import condition.core.com.executor.WeakHandler;
import condition.core.com.models.AssetInv;
import condition.core.com.models.AssetRFID;
import condition.core.com.models.InventoryModel;
import condition.core.com.models.LocationBean;
import condition.core.com.models.SubLocationBean;
import condition.core.com.models.TagProperty;
import condition.core.com.utils.APICommunicator;
import condition.core.com.utils.Logger;
import condition.core.com.utils.MyPreferences;
import condition.core.com.utils.NetworkChangeReceiver;
import condition.core.com.utils.NetworkInformer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the drawer's navigation listener and as the ServiceConnection passed to bindService in
 * onResume and unbindService in onPause. Its service callbacks have empty bodies, so the binding
 * only keeps RfidService created while the screen is resumed.
 */
public class TSLScanActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, ServiceConnection {
    /**
     * Log tag used by onActivityResult and by the location settings callback.
     */
    private static final String TAG = "TSLScanActivity";
    private static final boolean DEBUG = false;
    RecyclerView assetRecyclerView;
    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE_SECURE = 1;
    private static final int REQUEST_CONNECT_DEVICE_INSECURE = 2;
    private static final int REQUEST_ENABLE_BT = 3;
    public static final String PARAM_LOCATION = "param_location";
    public static final String PARAM_SUBLOCATION = "param_sublocation";
    /**
     * Set by connectToDevice and cleared by onStop and disconnectDevice. onStop always clears it,
     * so onStart after any stop sees null and asks the commander to reconnect.
     */
    private BluetoothDevice mDevice = null;

    // MAC address of the connected reader, without colons
    private String mac_TSL = null;

    /**
     * Assigned in onCreateOptionsMenu and read in onPrepareOptionsMenu, which relies on the menu
     * having been created first.
     */
    private MenuItem mResetMenuItem;
    private MenuItem mReconnectMenuItem;
    private MenuItem mDisconnectMenuItem;
    private MenuItem mHistory;
    private MenuItem mConnectMenuItem;
    // Current power level
    private int mPowerLevel = 30;

    // Member fields
    public static MyPreferences myPref;
    /**
     * Created in initObjects at the end of onCreate. onResume and onPause enable and disable it,
     * so it must exist before the first onResume, which the activity lifecycle ensures.
     */
    private InventoryModel mModel;
    RFIDDataStorage dataStorage;
    private ListView mResultsListView;
    CoordinatorLayout coordinatorLayout;
    private RecyclerView mResultsListViewSync;
    private ArrayAdapter<String> mResultsArrayAdapterSync;
    /**
     * Raw tag strings used only to drop repeated reads. It runs parallel to tagProperties, and
     * both are cleared together by the reset link and after a successful sync.
     */
    private ArrayList<String> scannedTagList;
    private TextView mPowerLevelTextView;
    private SeekBar mPowerSeekBar;
    ImageView homeImageView;
    TextView statusTextView;
    TextView resetTextView;

    TextView connectionTextView;
    Button submitButton;
    private LinearLayout resultLinearLayout;
    private LinearLayout resultLinearLayoutSync;


    Spinner gatewaySpinner;
    Spinner zoneSpinner;
    ArrayList<String> locationNames;
    /**
     * Filled by callAssetByTags with one {assetName, assetId} object per matched asset.
     * sendScannedResult stores it as text in the local history row. It stays null until the first
     * lookup returns assets.
     */
    JSONArray assetNamesJson;
    /**
     * Backing list of scanned tags. customAdapter was built over it and reads rows from it by
     * position, so changing this list and calling notifyDataSetChanged updates the list view.
     */
    ArrayList<TagProperty> tagProperties;
    private LocationBean location;
    private List<AssetInv> assetInv;
    private SubLocationBean subLocation;
    /**
     * Filled by callAssetByTags with one {rfidBankId, assetId} object per matched asset. This is
     * the payload that sendScannedResult sends.
     */
    JSONArray assetIdsJson;
    /**
     * Static name-to-id maps for gateways (gatewayIds) and zones (zoneIds). Being static,
     * they outlive this activity and keep entries from earlier loads.
     */
    private static HashMap<String, String> gatewayIds = new HashMap<String, String>();
    private static HashMap<String, String> zoneIds = new HashMap<String, String>();
    private static HashMap<String, String> hash_solution = new HashMap<String, String>();
    /**
     * Display name of the chosen gateway. The gateway listener maps it to gatewayId through
     * gatewayIds.
     */
    String selectedGateway;
    ArrayList<String> tagNames;
    String selectedZone;
    /**
     * Id strings of the current gateway and zone. sendScannedResult passes them through
     * Integer.parseInt, so they must be numeric text by the time Sync is tapped.
     */
    String gatewayId;
    String zoneId;
    ArrayList<String> zoneNames;
    private Toolbar toolbar;
    private RfidService rfidS;
    /**
     * Registered for connectivity changes in onCreate and unregistered in onDestroy.
     */
    NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();
    public AssetByTagAdapter mListAdapter;
    /**
     * Created on the first tag notification in mGenericModelHandler and reused for every later
     * one. The reset link and the sync dialog call notifyDataSetChanged on it.
     */
    MyCustomAdapter customAdapter = null;
    boolean dataLoaded = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan_navigation);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.title);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // syncState after adding the listener makes the toolbar's drawer icon match the drawer's
        // current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.nav_open, R.string.nav_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        // Must run before hideMenuItems below, which reads the feature flags from myPref.
        myPref = new MyPreferences(this);
        // Used by sendScannedResult to write one history row for each sync response.
        dataStorage = new RFIDDataStorage(getApplicationContext());


        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        Menu menu = navigationView.getMenu();
        // hideMenuItems may hide this item when the RFID flag is off. It is still enabled and
        // given a highlighted title so the current screen stands out when it is shown.
        MenuItem target = menu.findItem(R.id.action_scan);
        hideMenuItems(menu);
        target.setEnabled(true);
        target.setTitle(Html.fromHtml("<font color='#ff9400'>Scan RFID Assets</font>"));

        View headerView = navigationView.getHeaderView(0);
        TextView navVersion = findViewById(R.id.txt_version);
        TextView txtName = findViewById(R.id.txt_name);
        TextView txtTime = findViewById(R.id.txt_time);
        // Only getPackageInfo can throw the caught exception. When it does, the name and login
        // time lines after it are skipped as well.
        try {
            navVersion.setText("Version: " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            txtName.setText(myPref.getUserName());
            txtTime.setText(myPref.getUSER_LOGGED_TIME());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        statusTextView = findViewById(R.id.txt_tsl_status);
        resetTextView = findViewById(R.id.txt_tsl_reset);
        connectionTextView = findViewById(R.id.txt_tsl_conn);

        coordinatorLayout = findViewById(R.id.coordinateHeader);

        // Found inside the drawer header. Tapping it only closes the drawer, because this screen
        // is already showing.
        homeImageView = headerView.findViewById(R.id.imageView_home);
        homeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
            }
        });
        // Clears both the display list and the seen-strings list, so a tag read again afterwards
        // counts as new. The link then hides itself until the next read shows it again.
        resetTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tagProperties.clear();
                scannedTagList.clear();
                resetTextView.setVisibility(View.GONE);
                customAdapter.notifyDataSetChanged();
            }
        });

        // The commander is stored on the App object, so it is created only once and every later
        // getCommander call, from this screen or any other, gets the same instance.
        if (getCommander() == null) {
            try {
                App app = (App) getApplication();
                AsciiCommander commander = new AsciiCommander(getApplicationContext());
                // Set the commander into the application scope
                app.setCommander(commander);
            } catch (Exception ex) {
                fatalError("Unable to create AsciiCommander!");
            }
        }
        gatewaySpinner = findViewById(R.id.spin_gateway);
        zoneSpinner = findViewById(R.id.spin_zone);

        // Register the broadcast receiver
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The matching unregisterReceiver is in onDestroy.
        this.registerReceiver(networkReceiver, filter);

        // On each gateway choice, the listener looks up the id by display name and asks for that
        // gateway's zones. The id is sent wrapped in brackets as JSON array text, for example id
        // "7" becomes "[7]".
        gatewaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showStatus("Please Wait, data is loading");
                selectedGateway = gatewaySpinner.getSelectedItem().toString();
                gatewayId = gatewayIds.get(selectedGateway);

                APICommunicator.getZoneData(TSLScanActivity.this, "[" + gatewayId + "]", new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject jsonObject = null;
                            // zoneNames is rebuilt for each response, while zoneIds keeps
                            // accumulating entries. zoneId is not cleared here, so it keeps the
                            // previous zone's id until a zone is chosen.
                            zoneNames = new ArrayList<>();
                            zoneNames.clear();
                            Logger.printLog(TSLScanActivity.this, "Authorization getAlertData: Success", response.toString());
                            JSONArray jArray = response.getJSONArray("result");
                            // An empty result still reaches setAdapter below and leaves the zone
                            // spinner with no items.
                            if (jArray.length() >= 1) {
                                try {
                                    // A parse error partway through the array keeps the zones read
                                    // so far, because the inner catch lets the spinner update
                                    // still run.
                                    for (int i = 0; i < jArray.length(); i++) {
                                        jsonObject = jArray.getJSONObject(i);
                                        zoneNames.add(jsonObject.getString("name"));
                                        zoneIds.put(jsonObject.getString("name"), jsonObject.getString("id"));
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            zoneSpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_text_mac, zoneNames));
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

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Maps the chosen zone name to its id. It takes whatever zoneIds holds for that name.
        zoneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showStatus("Please Wait, data is loading");
                selectedZone = zoneSpinner.getSelectedItem().toString();
                zoneId = zoneIds.get(selectedZone);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Gateways load only when the network is up at creation time. Otherwise the spinner stays
        // empty for the life of this activity.
        if (NetworkInformer.isNetworkConnected(TSLScanActivity.this)) {
            callGetLocationData();
        } else
            showStatus("No Internet Available!!!");

        // Asks Google Play services whether the device's location settings meet a high-accuracy
        // request. Any resolution dialog is started from this activity.
        displayLocationSettingsRequest(getApplicationContext());
        // Runs last because it needs the commander created above and the views inflated by
        // setContentView.
        initObjects();
    }

    /**
     * Each feature flag is stored as a string, and only a case-insensitive "true" shows its item.
     * The tag item is always hidden and logout is always shown.
     */
    private void hideMenuItems(Menu menu) {
        if (myPref.getDASHBOARD().equalsIgnoreCase("true")) {
            menu.findItem(R.id.action_main).setVisible(true).setIcon(R.drawable.dashboard);
        } else {
            menu.findItem(R.id.action_main).setVisible(false);
        }
        if (myPref.getALERTS().equalsIgnoreCase("true")) {
            menu.findItem(R.id.action_alert).setVisible(true).setIcon(R.drawable.notification);
        } else {
            menu.findItem(R.id.action_alert).setVisible(false);
        }
        if (myPref.getASSETTRACKING().equalsIgnoreCase("true")) {
            menu.findItem(R.id.action_asset).setVisible(true).setIcon(R.drawable.group);
        } else {
            menu.findItem(R.id.action_asset).setVisible(false);
        }
        if (myPref.getWORKFORCEMANAGEMENT().equalsIgnoreCase("true")) {
            menu.findItem(R.id.action_workforce).setVisible(true).setIcon(R.drawable.wm);
        } else {
            menu.findItem(R.id.action_workforce).setVisible(false);
        }
        if (myPref.getPARSTATUS().equalsIgnoreCase("true")) {
            menu.findItem(R.id.action_par).setVisible(true).setIcon(R.drawable.par);
        } else {
            menu.findItem(R.id.action_par).setVisible(false);
        }
        if (myPref.getRFID().equalsIgnoreCase("true")) {
            menu.findItem(R.id.action_scan).setVisible(true).setIcon(R.drawable.rfid);
        } else {
            menu.findItem(R.id.action_scan).setVisible(false);
        }
        menu.findItem(R.id.action_tag).setVisible(false);
        menu.findItem(R.id.action_logout).setVisible(true).setIcon(R.drawable.logout);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_main) {
            Intent intent = new Intent(this, PreviewNavigationActivity.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.action_alert) {
            Intent intent = new Intent(this, NotificationActivity.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.action_asset) {
            Intent intent = new Intent(this, MapDrawActivity.class);
            intent.putExtra("isHuman", false);
            startActivity(intent);
            finish();
        } else if (id == R.id.action_workforce) {
            Intent intent = new Intent(this, MapDrawActivity.class);
            intent.putExtra("isHuman", true);
            startActivity(intent);
            finish();
        } else if (id == R.id.action_par) {
            Intent intent = new Intent(this, ParStatusActivity.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.action_scan) {
            // Already on the scan screen
        } else if (id == R.id.action_tag) {
            Intent intent = new Intent(this, DeviceScanActivity.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.action_logout) {
            // The dialog is asynchronous, so the drawer closes below before the user answers. Only
            // YES clears the stored user values and goes to the login screen.
            final android.app.AlertDialog mAlertDialog = new android.app.AlertDialog.Builder(TSLScanActivity.this).create();
            mAlertDialog.setTitle(R.string.logout_msg);
            mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    myPref.clearUserDefaultValues();
                    Intent intent = new Intent(TSLScanActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            mAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    return;
                }
            });
            mAlertDialog.show();
        }

        // Runs for every item, and returning true marks the item as handled.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Reads the address that DeviceListActivity put in the result extras and resolves it through
     * the Bluetooth adapter. The commander then makes the connection, and its outcome comes back
     * as a state broadcast to mCommanderMessageReceiver.
     */
    private void connectToDevice(Intent data, boolean secure) {
        Toast.makeText(this, "Connecting...", Toast.LENGTH_LONG).show();
        // Get the device MAC address
        String address = data.getExtras()
                .getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
        // Get the Bluetooth device object
        BluetoothManager mBluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        mDevice = device;

        if (mDevice != null) {
            // Connect to the reader
            getCommander().connect(mDevice);
        }
    }

    private void initObjects() {
        // Created first because the reset link and the model handler both use this list.
        tagProperties = new ArrayList<>();
        mResultsListView = findViewById(R.id.resultListView);
        mResultsListView.setFastScrollEnabled(true);
        // The cast holds because the list's adapter holds TagProperty items.
        mResultsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TagProperty tagProperty = (TagProperty) parent.getItemAtPosition(position);
                Toast.makeText(getApplicationContext(), "Clicked on Row: " + tagProperty.getName(), Toast.LENGTH_LONG).show();
            }
        });

        mResultsArrayAdapterSync = new ArrayAdapter<String>(this, R.layout.spinner_text_mac);
        scannedTagList = new ArrayList<>();
        resultLinearLayout = findViewById(R.id.resultLinearLayout);
        resultLinearLayoutSync = findViewById(R.id.resultLinearLayoutsync);
        mResultsListViewSync = findViewById(R.id.resultListViewsync);
        submitButton = findViewById(R.id.btn_Submit);
        // The button's label decides which stage runs. "Next" looks the tags up. Any other label,
        // which is "Sync" after a lookup, relabels the button "Next" before sending, so the next
        // tap goes back to a lookup even if the send fails.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (submitButton.getText().toString().equalsIgnoreCase("Next")) {
                    callAssetByTags();
                } else {
                    submitButton.setText("Next");
                    sendScannedResult();
                }
            }
        });

        mPowerLevelTextView = findViewById(R.id.powerTextView);
        mPowerSeekBar = findViewById(R.id.powerSeekBar);
        // Stays disabled until displayReaderState sees a connected reader.
        mPowerSeekBar.setEnabled(false);
        mPowerSeekBar.setOnSeekBarChangeListener(mPowerSeekBarListener);
        // Needs the commander's device properties to size the bar, so it runs after the listener
        // is attached. The programmatic setProgress also reaches onProgressChanged.
        setPowerBarLimits();
        CheckBox fastId = findViewById(R.id.fastIdCheckBox);
        fastId.setOnClickListener(mFastIdCheckBoxListener);

        // Log all reader responses
        AsciiCommander commander = getCommander();
        // Adds a responder that logs every reply from the reader.
        commander.addResponder(new LoggerResponder());
        // If no synchronous responder is set add one
        commander.addSynchronousResponder();

        // Create and initialise the data model for this view
        mModel = new InventoryModel();
        mModel.setCommander(getCommander());
        // The model reports tag reads to this handler, which adds them to the list on screen.
        mModel.setHandler(mGenericModelHandler);
    }

    /* The action listener for the power slider */
    private SeekBar.OnSeekBarChangeListener mPowerSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            updatePowerSetting(getCommander().getDeviceProperties().getMinimumCarrierPower() + seekBar.getProgress());
            mModel.getCommand().setOutputPower(mPowerLevel);
            mModel.updateConfiguration();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            updatePowerSetting(getCommander().getDeviceProperties().getMinimumCarrierPower() + progress);
        }
    };
    /* Power setting */

    private void updatePowerSetting(int level) {
        mPowerLevel = level;
        mPowerLevelTextView.setText(level + " dBm");
    }

    /**
     * The bar runs from 0 to max minus min and starts at full power. For example, with min 10 and
     * max 29, the bar max is 19, the progress is 19 and mPowerLevel is 29. This runs on each
     * connect notification, so any chosen power is reset to the maximum.
     */
    private void setPowerBarLimits() {
        DeviceProperties powerSettings = getCommander().getDeviceProperties();

        int max = powerSettings.getMaximumCarrierPower() - powerSettings.getMinimumCarrierPower();

        mPowerSeekBar.setMax(max);

        mPowerLevel = powerSettings.getMaximumCarrierPower();

        mPowerSeekBar.setProgress(mPowerLevel - powerSettings.getMinimumCarrierPower());
    }

    /**
     * Maps the checkbox to TriState YES or NO and applies it to the reader through
     * updateConfiguration. Any exception is printed and the click is otherwise ignored.
     */
    private View.OnClickListener mFastIdCheckBoxListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                final CheckBox checkBox = (CheckBox) v;
                mModel.getCommand().setUsefastId(checkBox.isChecked() ? TriState.YES : TriState.NO);
                mModel.updateConfiguration();
                UpdateUI();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * The dialog cannot be dismissed without a choice. Resubmit runs sendScannedResult again,
     * which shows this prompt again if the device is still offline. "Save for later" only finishes
     * the activity, and nothing in this method stores the scan.
     */
    private void promptUserConfirmation() {
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Theme_Holo_Dialog_Alert))
                .setMessage("Failed to send scanned assets. Choose your next action.")
                .setTitle("Scan sync error")
                .setCancelable(false)
                .setPositiveButton("Resubmit", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        sendScannedResult();
                    }
                })
                .setNegativeButton("Save for later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * Sends every scanned tag name, as a JSON array, together with mac_TSL. It does nothing when
     * no tags have been read.
     */
    public void callAssetByTags() {
        try {
            if (tagProperties.size() >= 1) {
                int[] tagIndexes = new int[tagProperties.size()];
                ArrayList<String> tagList = new ArrayList<>();
                for (int i = 0; i < tagProperties.size(); i++) {
                    tagList.add(tagProperties.get(i).getName());
                }
                Toast.makeText(getApplicationContext(), "Please wait", Toast.LENGTH_LONG).show();
                JSONArray jsonTagList = new JSONArray(tagList);
                APICommunicator.getAssetByTags(TSLScanActivity.this, mac_TSL, jsonTagList, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            assetRecyclerView = findViewById(R.id.recycler_view_asset);
                            // Only entries whose assetId is not JSON null are kept. For example,
                            // three tags of which one has no asset give two rows, two id objects
                            // and two name objects. The id array is what sync sends, and the name
                            // array goes into the local history.
                            JSONArray jArray = response.getJSONArray("assets");
                            if (jArray.length() >= 1) {
                                try {
                                    ArrayList<AssetRFID> list = new ArrayList<AssetRFID>();
                                    // Both arrays are replaced only when the response has assets,
                                    // so an empty response keeps the previous lookup's arrays.
                                    assetIdsJson = new JSONArray();
                                    assetNamesJson = new JSONArray();
                                    for (int i = 0; i < jArray.length(); i++) {
                                        JSONObject jsonObject = jArray.getJSONObject(i);
                                        JSONObject assetIdJson = new JSONObject();
                                        JSONObject assetNameJson = new JSONObject();
                                        AssetRFID assetRFID = new AssetRFID();
                                        // A JSON null's toString is "null", so this string test is
                                        // what separates unmatched tags from matched ones.
                                        if (!jsonObject.get("assetId").toString().equalsIgnoreCase("null")) {
                                            assetRFID.setAssetId(jsonObject.getInt(("assetId")));
                                            assetRFID.setRfidBankId(jsonObject.getInt("rfidBankId"));
                                            assetRFID.setAssetName(jsonObject.getString("assetName"));
                                            assetRFID.setTagId(jsonObject.getString("tagId"));
                                            assetRFID.setLocationName(jsonObject.getString("locationName"));
                                            assetRFID.setZoneName(jsonObject.getString("zoneName"));
                                            list.add(assetRFID);
                                            assetIdJson.put("rfidBankId", jsonObject.getInt("rfidBankId"));
                                            assetIdJson.put("assetId", jsonObject.getInt("assetId"));
                                            assetIdsJson.put(assetIdJson);
                                            assetNameJson.put("assetName", jsonObject.getString("assetName"));
                                            assetNameJson.put("assetId", jsonObject.getInt("assetId"));
                                            assetNamesJson.put(assetNameJson);
                                        }
                                    }
                                    // On a match, the tag list is swapped for the asset list and
                                    // the button becomes "Sync". With no match, a toast is shown
                                    // and the button keeps "Next", so the next tap repeats the
                                    // lookup.
                                    if (list.size() >= 1) {
                                        mListAdapter = new AssetByTagAdapter(list, TSLScanActivity.this, true);
                                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                                        mResultsListViewSync.setLayoutManager(mLayoutManager);
                                        mResultsListViewSync.setItemAnimator(new DefaultItemAnimator());
                                        mResultsListViewSync.setAdapter(mListAdapter);

                                        resultLinearLayout.setVisibility(View.GONE);
                                        resultLinearLayoutSync.setVisibility(View.VISIBLE);
                                        submitButton.setText("Sync");
                                    } else {
                                        Toast.makeText(getApplicationContext(), "No AssetId matched on Portal", Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    // Lookup failures are not reported, and the screen stays as it was.
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Integer.parseInt fails when gatewayId or zoneId is null or not numeric. The outer catch then
     * prints the error, and no request is queued.
     */
    private void sendScannedResult() {
        try {
            Toast.makeText(this, "Sending data to server.", Toast.LENGTH_LONG).show();
            // The request is asynchronous, so the offline check at the end of this method runs
            // right after queuing, before any response arrives.
            APICommunicator.getAssetSync(TSLScanActivity.this, Integer.parseInt(gatewayId), Integer.parseInt(zoneId),
                    mac_TSL, assetIdsJson, new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Only a case-insensitive "true" flag counts as success. The
                                // dialog's Ok button clears the scanned lists and dims the submit
                                // button until the next tag read enables it again.
                                String flag = response.getString("flag");
                                if (flag.equalsIgnoreCase("true")) {
                                    final android.app.AlertDialog syncDialog = new android.app.AlertDialog.Builder(TSLScanActivity.this).create();
                                    syncDialog.setTitle("Sync completed");
                                    syncDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            submitButton.setEnabled(false);
                                            submitButton.setAlpha(0.4f);
                                            tagProperties.clear();
                                            scannedTagList.clear();
                                            customAdapter.notifyDataSetChanged();
                                            syncDialog.dismiss();
                                        }
                                    });
                                    syncDialog.show();
                                } else {
                                    Toast.makeText(TSLScanActivity.this, "Error in syncing to server...", Toast.LENGTH_LONG).show();
                                }
                                // A history row is written with the UTC time for a false flag as
                                // well as a true one. If assetNamesJson is null, the exception is
                                // caught and the finally block still swaps the layouts back.
                                dataStorage.insertDeviceData("rfid_table", getUTCdatetimeAsString(), mac_TSL, gatewayId, zoneId, assetNamesJson.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // Runs after every parsed or failed response, and restores the tag
                                // list view in place of the asset list.
                                resultLinearLayout.setVisibility(View.VISIBLE);
                                resultLinearLayoutSync.setVisibility(View.GONE);
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Only an AuthFailureError shows a toast. Other errors are silent, and
                            // the asset list stays on screen.
                            if (error.getClass().equals(AuthFailureError.class)) {
                                Toast.makeText(TSLScanActivity.this, "Error in syncing to server...", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!NetworkInformer.isNetworkConnected(TSLScanActivity.this))
            promptUserConfirmation();
    }

    /**
     * Formats the current time in UTC as day/month/year with a 24-hour clock. The default locale
     * affects only how the digits are rendered.
     */
    public static String getUTCdatetimeAsString() {
        final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        final String utcTime = sdf.format(new Date());
        return utcTime;
    }

    /**
     * Fills gatewayIds with name-to-id pairs and the spinner with the names. When the spinner
     * reports its first item as selected, the gateway listener loads that gateway's zones. With
     * duplicate names, both appear in the spinner, but the map keeps the later id.
     */
    public void callGetLocationData() {
        APICommunicator.getLocationData(TSLScanActivity.this, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject jsonObject = null;
                    locationNames = new ArrayList<String>();
                    locationNames.clear();
                    Logger.printLog(TSLScanActivity.this, "Authorization getAlertData: Success", response.toString());
                    JSONArray jArray = response.getJSONArray("result");
                    if (jArray.length() >= 1) {
                        try {
                            for (int i = 0; i < jArray.length(); i++) {
                                jsonObject = jArray.getJSONObject(i);
                                locationNames.add(jsonObject.getString("name"));
                                gatewayIds.put(jsonObject.getString("name"), jsonObject.getString("id"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    gatewaySpinner.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_text_mac, locationNames));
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

    @Override
    public void onStart() {
        super.onStart();

        if (mDevice == null) {
            Toast.makeText(this, "Reconnecting to last used reader...", Toast.LENGTH_SHORT).show();
            getCommander().connect(null);
        }
    }

    @Override
    public synchronized void onPause() {
        super.onPause(); // Always call the superclass method first
        mModel.setEnabled(false);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCommanderMessageReceiver);
        unbindService(this);
    }

    @Override
    public synchronized void onResume() {
        super.onResume();
        bindService(new Intent(this, RfidService.class), this, Context.BIND_AUTO_CREATE);
        mModel.setEnabled(true);
        LocalBroadcastManager.getInstance(this).registerReceiver(mCommanderMessageReceiver, new IntentFilter("TSLAsciiCommanderStateChangedNotification"));
        displayReaderState();
        UpdateUI();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Clearing the device here makes the next onStart ask the commander to reconnect.
        mDevice = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The catch covers a receiver that is no longer registered, so the failure is only
        // printed.
        try {
            Log.i("LSE", "== onDestroy ");
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace(System.out);
        }
    }

    /**
     * Every reader call in this class goes through here and reads the commander that App holds.
     */
    protected AsciiCommander getCommander() {
        return ((App) getApplication()).getCommander();
    }

    /**
     * Shows the broadcast's reason_key text and refreshes the reader state. On connect it resets
     * the power limits, resets the reader, and only then pushes the configuration, so the reset
     * cannot undo the new power setting.
     */
    private BroadcastReceiver mCommanderMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Toast.makeText(context, intent.getStringExtra("reason_key"), Toast.LENGTH_SHORT).show();
            String deviceName = getCommander().getConnectedDeviceName();
            displayReaderState();
            if (getCommander().isConnected()) {
                setPowerBarLimits();
                mModel.getCommand().setOutputPower(mPowerLevel);
                mModel.resetDevice(); // Ensure the reader is in a known state
                mModel.updateConfiguration();
            }
            UpdateUI();
        }
    };

    // Status messages are not displayed on this screen
    void showStatus(final String status) {
    }

    protected void exitWithError(String message) {
        fatalError(message);
    }

    private void UpdateUI() {
    }

    /**
     * Timer runs its task on a background thread after 1800 milliseconds, which gives the toast
     * time to appear before the activity finishes.
     */
    private void fatalError(String errorMessage) {
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        Timer mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Exit the application
                finish();
            }
        }, 1800);
    }

    /**
     * The label built here is shown on screen, and it also decides the layout. Only the
     * disconnected label hides the list and status line and dims the submit button. Connected and
     * connecting both show them, and the button is enabled again only by a tag read.
     */
    private void displayReaderState() {
        String state;
        switch (getCommander().getConnectionState()) {
            case CONNECTED:
                state = "Reader: " + getCommander().getConnectedDeviceName();
                mPowerSeekBar.setEnabled(true);
                BluetoothManager mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // mac_TSL is the address of the bonded device that bears the connected reader's
                // name, with the colons removed, e.g. "00:11:22:AA:BB:CC" becomes "001122AABBCC".
                // With no such device it keeps its previous value. This value goes with both the
                // asset lookup and the sync.
                Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
                for (BluetoothDevice bd : pairedDevices) {
                    // If several bonded devices share the connected reader's name, the last one
                    // checked sets the address.
                    if (getCommander().getConnectedDeviceName().equals(bd.getName())) {
                        mac_TSL = bd.getAddress();
                        mac_TSL = mac_TSL.replace(":", "");
                    }
                }
                break;

            case CONNECTING:
                state = "Reader: " + "Connecting...";
                break;

            case DISCONNECTED:
            default:
                state = "Reader: " + "Disconnected";
                break;
        }

        if (state.contains("Disconnected")) {
            connectionTextView.setVisibility(View.VISIBLE);
            connectionTextView.setText("No Readers Detected, you can select relevant option from the menu.");
            mResultsListView.setVisibility(View.GONE);
            statusTextView.setVisibility(View.GONE);
            submitButton.setEnabled(false);
            submitButton.setAlpha(0.4f);
        } else {
            connectionTextView.setVisibility(View.GONE);
            mResultsListView.setVisibility(View.VISIBLE);
            statusTextView.setVisibility(View.VISIBLE);
            statusTextView.setText(state);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE_SECURE:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    connectToDevice(data, true);
                }

                break;
            case REQUEST_CONNECT_DEVICE_INSECURE:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    connectToDevice(data, false);
                }

                break;
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode != Activity.RESULT_OK) {
                    // User did not enable Bluetooth or an error occurred
                    Log.d(TAG, "BT not enabled");
                    exitWithError("Bluetooth was not enabled\n" + "Application Quitting...");
                }
        }
    }

    /**
     * Shows one checkbox row per scanned tag. Rows are read from tagProperties by position rather
     * than from the private tagList copy, and the base adapter was given tagProperties, so the row
     * count follows that list.
     */
    private class MyCustomAdapter extends ArrayAdapter<TagProperty> {

        private ArrayList<TagProperty> tagList;

        public MyCustomAdapter(Context context, int textViewResourceId, ArrayList<TagProperty> tagList) {
            super(context, textViewResourceId, tagList);
            this.tagList = new ArrayList<TagProperty>();
            this.tagList.addAll(tagList);
        }

        private class ViewHolder {
            TextView textView;
            CheckBox checkBox;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            Log.v("ConvertView", String.valueOf(position));

            // A new row is inflated only when no recycled view is offered. Its click listener is
            // attached once and finds its TagProperty through the checkbox tag, which is set again
            // on each bind so that recycled rows change the right item.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.list_rfid_tag, null);

                holder = new ViewHolder();
                holder.textView = convertView.findViewById(R.id.code);
                holder.checkBox = convertView.findViewById(R.id.checkBox1);
                convertView.setTag(holder);

                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CheckBox cb = (CheckBox) view;
                        TagProperty tagProperty = (TagProperty) cb.getTag();
                        Toast.makeText(getApplicationContext(),
                                "Clicked on Checkbox: " + cb.getText() + " is " + cb.isChecked(), Toast.LENGTH_LONG).show();
                        tagProperty.setSelected(cb.isChecked());
                    }
                });
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // With an empty list, the row is returned without being filled.
            if (tagProperties.size() >= 1) {
                TagProperty tagProperty = tagProperties.get(position);
                holder.checkBox.setText(tagProperty.getName());
                holder.checkBox.setChecked(tagProperty.isSelected());
                holder.checkBox.setTag(tagProperty);
            }
            return convertView;
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu resource and note the reader items for later
        getMenuInflater().inflate(R.menu.reader_menu, menu);
        mResetMenuItem = menu.findItem(R.id.reset_reader_menu_item);
        mReconnectMenuItem = menu.findItem(R.id.reconnect_reader_menu_item);
        mConnectMenuItem = menu.findItem(R.id.insecure_connect_reader_menu_item);
        mDisconnectMenuItem = menu.findItem(R.id.disconnect_reader_menu_item);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Builds a Play services client and a high-accuracy request, with a 10 second interval and a 5
     * second fastest interval. setAlwaysShow asks for the settings dialog to be shown.
     * RESOLUTION_REQUIRED starts the system dialog with request code 214, and onActivityResult has
     * no case for that code.
     */
    private void displayLocationSettingsRequest(Context context) {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API).build();
        googleApiClient.connect();

        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        Log.i(TAG, "All location settings are satisfied.");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        Log.i(TAG, "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                        try {
                            status.startResolutionForResult(TSLScanActivity.this, 214);
                        } catch (IntentSender.SendIntentException e) {
                            Log.i(TAG, "PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        Log.i(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Enable / disable the reset and reconnection menu items
        final boolean connecting = getCommander().getConnectionState() == AsciiCommander.ConnectionState.CONNECTING;
        final boolean connected = getCommander().isConnected();

        mResetMenuItem.setEnabled(connected);
        mDisconnectMenuItem.setEnabled(connected);
        mReconnectMenuItem.setEnabled(!connecting && !connected);
        mConnectMenuItem.setEnabled(!connecting && !connected);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle menu item selection
        switch (item.getItemId()) {
            case R.id.insecure_connect_reader_menu_item:
                // Connect to a device insecurely
                selectDevice();
                return true;
            case R.id.reconnect_reader_menu_item:
                // Connect to the last used device
                Toast.makeText(getApplicationContext(), "Reconnecting...", Toast.LENGTH_LONG).show();
                reconnectDevice();
                UpdateUI();
                return true;
            case R.id.disconnect_reader_menu_item:
                // Disconnect from the reader
                Toast.makeText(getApplicationContext(), "Disconnecting...", Toast.LENGTH_SHORT).show();
                disconnectDevice();
                displayReaderState();
                return true;
            case R.id.reset_reader_menu_item:
                // Reset the reader
                resetReader();
                UpdateUI();
                return true;
            case R.id.rfid_history:
                // Open the scan history
                startActivity(new Intent(getApplicationContext(), RFIDHistory1.class));
                return true;


        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The device is cleared before disconnecting. The caller then shows the new state through
     * displayReaderState.
     */
    public void disconnectDevice() {
        mDevice = null;
        getCommander().disconnect();
    }

    public void selectDevice() {
        // Launch the DeviceListActivity to see devices and do scan
        Intent serverIntent = new Intent(this, DeviceListActivity.class);
        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE_INSECURE);
    }

    public void reconnectDevice() {
        getCommander().connect(null);
    }

    /**
     * isSuccessful is read right after executeCommand, which relies on the command being built as
     * a synchronous command. Failures inside are printed rather than shown.
     */
    private void resetReader() {
        try {
            // Reset the device
            final FactoryDefaultsCommand command = FactoryDefaultsCommand.synchronousCommand();
            getCommander().executeCommand(command);

            String message = "Reset ";

            if (command.isSuccessful()) {
                message += "succeeded";
            } else {
                message += "failed";
            }
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            UpdateUI();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posting defers the work until the list has taken the new row. It selects the last row, shows
     * the reset link once a tag exists, and re-enables the submit button.
     */
    private void scrollResultsListViewToBottom() {
        mResultsListView.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                mResultsListView.setSelection(tagProperties.size() - 1);
                if (tagProperties.size() >= 1)
                    resetTextView.setVisibility(View.VISIBLE);
                submitButton.setEnabled(true);
                submitButton.setAlpha(1.0f);

            }
        });
    }

    /**
     * Any exception while handling a message is discarded, so a bad message changes nothing on
     * screen.
     */
    private final WeakHandler<TSLScanActivity> mGenericModelHandler = new WeakHandler<TSLScanActivity>(this) {
        @Override
        public void handleMessage(Message response, TSLScanActivity activity) {
            try {
                // Update UI
                switch (response.what) {
                    // Only MESSAGE_NOTIFICATION messages are handled, and they carry the tag as a
                    // String in obj. All other messages go to default and are ignored.
                    case InventoryModel.MESSAGE_NOTIFICATION:
                        // A tag was read: append it to the list
                        // The tag is kept as the reader delivers it.
                        String value = (String) response.obj;
                        // Reads starting with "ER:" and empty reads are dropped. Repeats are
                        // detected on the raw string, while the stored TagProperty uses the
                        // trimmed text, so "ABC " and "ABC" become two entries shown alike. Each
                        // new entry starts selected.
                        if (!value.startsWith("ER:") && !value.isEmpty()) {
                            if (!scannedTagList.contains(value)) {
                                TagProperty tagProperty = new TagProperty(value.trim(), value.trim(), true);
                                scannedTagList.add(value);
                                tagProperties.add(tagProperty);
                            }
                            // Runs for repeated reads too, so any valid read re-enables the submit
                            // button.
                            scrollResultsListViewToBottom();
                        }
                        UpdateUI();
                        // The adapter is built on the first notification over tagProperties
                        // itself. After that, notifying it is enough to show new rows.
                        if (customAdapter == null) {
                            customAdapter = new MyCustomAdapter(getApplicationContext(), R.layout.list_rfid_tag,
                                    tagProperties);
                            mResultsListView.setAdapter(customAdapter);
                        } else
                            customAdapter.notifyDataSetChanged();

                        break;
                    default:
                        break;
                }
            } catch (Exception e) {

            }
        }
    };
}
