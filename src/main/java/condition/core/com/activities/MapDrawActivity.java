/*
 * Shows a floor map for a chosen gateway and draws zone and asset pins on it, in asset mode or
 * personnel mode as set by the launching intent's isHuman extra. onCreate fetches the gateway list
 * into a spinner. Picking a gateway asks the server for its map URL, getZoneAsync downloads the
 * image, and its onPostExecute starts getZoneItems and then getAssetItems, which scale server
 * coordinates onto the square map layout. Live updates arrive as local broadcasts while
 * SignalRServiceMap runs: zone-only movements rerun getZoneItems, and asset movement lists replace
 * the asset pins. Static lists and the gateway map are shared by every instance, and transition
 * names tell pin kinds apart.
 */
package condition.core.com.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import condition.core.com.R;
import condition.core.com.models.AssetMovement;
import condition.core.com.models.DynamicAsset;
import condition.core.com.models.TrackingZone;
import condition.core.com.service.SignalRServiceMap;
import condition.core.com.utils.APICommunicator;
import condition.core.com.utils.Logger;
import condition.core.com.utils.MyPreferences;
import condition.core.com.utils.NetworkInformer;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the selected gateway, the size of the loaded map bitmap and the mode flag as instance
 * state. The three AsyncTask inner classes and the broadcast receiver all read this state. The
 * drawer's item clicks come back to this class through the navigation listener interface.
 */
public class MapDrawActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Preferences wrapper kept in a static field. onCreate assigns it before hideMenuItems reads
     * the feature flags, and the logout dialog later clears stored user values through it.
     */
    public static MyPreferences myPref;
    /**
     * Maps each gateway display name to its id string. The spinner shows only names and the
     * selection listener looks the id up here, so the names act as keys.
     */
    private static HashMap<String, String> gatewayIds = new HashMap<String, String>();
    /**
     * Every asset parsed by getAssetItems, whether drawn or not. Only the gateway list response
     * clears it.
     */
    public static ArrayList<DynamicAsset> dynamicAsset = new ArrayList<DynamicAsset>();
    /**
     * Zones parsed by getZoneItems. The list is emptied and refilled on each zone load.
     */
    public static ArrayList<TrackingZone> trackingZoneAsset = new ArrayList<TrackingZone>();
    /**
     * Holds the last asset movement list received by the broadcast receiver. Each update replaces
     * the reference.
     */
    public static ArrayList<DynamicAsset> dynamicAssetMovement = new ArrayList<DynamicAsset>();
    private static Handler handler = new Handler();
    private static Runnable pendingRunnable;
    private CoordinatorLayout coordinatorLayout;
    ImageView mapImageView, homeImageView;
    Spinner gatewaySpinner;
    /**
     * selectedGatewayId stays null until the spinner's first selection. The tasks and the receiver
     * parse it as an int, so it must be numeric text.
     */
    String selectedGatewayName, selectedGatewayId;
    /**
     * Pixel size of the downloaded map bitmap, set in getZoneAsync.onPostExecute. The pin code
     * divides by these values, so positions only make sense after a map has loaded.
     */
    int mapWidth, mapHeight;
    ArrayList<String> gatewayNames;
    RelativeLayout mapLayout;
    LinearLayout expandMapLayout, collapseMapLayout;
    /**
     * backPressedOnce arms the two-press exit. isHumanMode picks people or asset data for every
     * request. clearPinsOnUpdate lets the receiver remove old asset pins only once per broadcast.
     */
    boolean backPressedOnce = false, isHumanMode = false, clearPinsOnUpdate = true;
    /**
     * These names are set as transition names on pin views. They work as tags, so zone pins and
     * asset pins can be found and removed separately among the map layout's children.
     */
    String assetTransitionName = "Assets", zoneTransitionName = "Zone";

    /**
     * Converts the screen width to dp, divides it by gridNo and rounds to the nearest whole
     * number. Example: 1080 px at density 2.625 is about 411.4 dp; divided by 180 that is 2.29,
     * plus 0.5 is 2.79, which the cast truncates to 2 columns.
     */
    public static int calculateNoOfColumns(Context context, float gridNo) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        int scalingFactor = (int) (dpWidth / gridNo + 0.5);
        return scalingFactor;
    }

    /**
     * Shows a drawer item when its feature flag string equals "true" in any letter case, and hides
     * it otherwise. Any other value, including an empty string, hides the item. The tag item is
     * always hidden and logout is always shown. myPref must already be set.
     */
    private void hideMenuItems(Menu menu) {
        if (myPref.getDASHBOARD().equalsIgnoreCase("true"))
            menu.findItem(R.id.action_main).setVisible(true).setIcon(R.drawable.dashboard);
        else
            menu.findItem(R.id.action_main).setVisible(false);
        if (myPref.getALERTS().equalsIgnoreCase("true"))
            menu.findItem(R.id.action_alert).setVisible(true).setIcon(R.drawable.notification);
        else
            menu.findItem(R.id.action_alert).setVisible(false);
        if (myPref.getASSETTRACKING().equalsIgnoreCase("true"))
            menu.findItem(R.id.action_asset).setVisible(true).setIcon(R.drawable.group);
        else
            menu.findItem(R.id.action_asset).setVisible(false);
        if (myPref.getWORKFORCEMANAGEMENT().equalsIgnoreCase("true"))
            menu.findItem(R.id.action_workforce).setVisible(true).setIcon(R.drawable.wm);
        else
            menu.findItem(R.id.action_workforce).setVisible(false);
        if (myPref.getPARSTATUS().equalsIgnoreCase("true"))
            menu.findItem(R.id.action_par).setVisible(true).setIcon(R.drawable.par);
        else
            menu.findItem(R.id.action_par).setVisible(false);
        if (myPref.getRFID().equalsIgnoreCase("true"))
            menu.findItem(R.id.action_scan).setVisible(true).setIcon(R.drawable.rfid);
        else
            menu.findItem(R.id.action_scan).setVisible(false);
        menu.findItem(R.id.action_tag).setVisible(false);
        menu.findItem(R.id.action_logout).setVisible(true).setIcon(R.drawable.logout);
    }

    /**
     * The snackbar attaches to coordinatorLayout, so this only works after onCreate has assigned
     * it. The context argument is not read.
     */
    void showNoInternetSnackbar(Context context) {
        // The snackbar is a long one with yellow message text.
        Snackbar snackbar = Snackbar
                .make(coordinatorLayout, "No internet connection!", Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.RED);
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }

    /**
     * Fetches the gateway list and fills the spinner from it. gatewayIds is static and is only
     * ever added to, so names from earlier responses stay, and a repeated name keeps its last id.
     */
    public void callGetLocationData() {
        // The response needs a "result" array of objects with "name" and "id". A bad entry stops
        // the loop at that point, and the names read so far still go to the spinner.
        APICommunicator.getLocationData(this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    gatewayNames = new ArrayList<String>();
                    gatewayNames.clear();
                    Logger.printLog(MapDrawActivity.this, "Authorization getAlertData: Success", response.toString());
                    JSONArray result = response.getJSONArray("result");
                    if (result.length() >= 1) {
                        try {
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject root = result.getJSONObject(i);
                                gatewayNames.add(root.getString("name"));
                                gatewayIds.put(root.getString("name"), root.getString("id"));

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Setting the adapter lets the spinner select its first name, which fires the
                    // selection listener and starts the map load for that gateway. The static
                    // lists are emptied here so that the following loads refill them.
                    gatewaySpinner.setAdapter(new ArrayAdapter(getApplicationContext(), R.layout.spinner_text_mac, gatewayNames));
                    trackingZoneAsset.clear();
                    dynamicAsset.clear();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            // On a failed request nothing changes, and the spinner keeps whatever adapter it had.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    /**
     * Keeps only the size bits of screenLayout and maps them to a pixel offset: small 100, normal
     * 50, large 10, xlarge or undefined 0. Pin placement in the tasks subtracts this offset from x
     * and twice it from y.
     */
    int getScreenSizeOffset() {

        Configuration configuration = getResources().getConfiguration();
        int screenLayout = configuration.screenLayout;

        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;

        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                return 100;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return 50;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return 10;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return 0;

            default:
                return 0;
        }
    }

    @Override
    public void onBackPressed() {

        // A second press within 2000 ms exits. The first press only arms the flag and shows a
        // toast, and the delayed runnable disarms it again.
        if (backPressedOnce) {
            super.onBackPressed();
            return;
        }

        backPressedOnce = true;
        Toast.makeText(this, R.string.app_back_exit, Toast.LENGTH_SHORT).show();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_navigation);

        // permitAll turns off thread policy checks for the main thread. This lets the network and
        // disk calls made there, such as the icon downloads in the receiver, run without a
        // StrictMode violation.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        this.getSupportActionBar().setHomeButtonEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setIcon(R.drawable.title);
        coordinatorLayout = findViewById(R.id.coordinateHeader);
        mapImageView = findViewById(R.id.img_load_map);
        mapLayout = findViewById(R.id.rr_map);
        expandMapLayout = findViewById(R.id.ll_expand_map);
        collapseMapLayout = findViewById(R.id.ll_collapse_map);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;
        Log.println(Log.ASSERT, "== height device ", "" + height);
        Log.println(Log.ASSERT, "== width device ", "" + width);

        // Makes the map area a square whose side is the screen width in pixels. All pin positions
        // are scaled into this square.
        mapLayout.getLayoutParams().height = width;
        mapLayout.getLayoutParams().width = width;

        Log.println(Log.ASSERT, "== height rr ", "" + mapLayout.getLayoutParams().height);
        Log.println(Log.ASSERT, "== width rr ", "" + mapLayout.getLayoutParams().width);

        // getExtras() must return non-null here or onCreate throws. A missing isHuman key reads as
        // false, which means asset mode.
        isHumanMode = getIntent().getExtras().getBoolean("isHuman");

        // Assigned before hideMenuItems below reads the feature flags from it.
        myPref = new MyPreferences(MapDrawActivity.this);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.nav_open, R.string.nav_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        Menu menu = navigationView.getMenu();
        hideMenuItems(menu);
        // Marks the drawer entry for the current mode in orange, so the user sees which mode is
        // showing.
        if (!isHumanMode) {
            MenuItem navAsset = menu.findItem(R.id.action_asset);
            navAsset.setEnabled(true);
            navAsset.setTitle(Html.fromHtml("<font color='#ff9400'>Asset Optimisation</font>"));
        } else {
            MenuItem navWorkforce = menu.findItem(R.id.action_workforce);
            navWorkforce.setEnabled(true);
            navWorkforce.setTitle(Html.fromHtml("<font color='#ff9400'>Personnel Workflow</font>"));
        }

        View headerView = navigationView.getHeaderView(0);
        TextView verTV = findViewById(R.id.txt_version);
        TextView nameTV = findViewById(R.id.txt_name);
        TextView timeTV = findViewById(R.id.txt_time);
        // If the app's own package cannot be found, the version, the user name and the login time
        // are all left unset together.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            verTV.setText("Version: " + version);
            nameTV.setText(myPref.getUserName());
            timeTV.setText(myPref.getUSER_LOGGED_TIME());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        homeImageView = headerView.findViewById(R.id.imageView_home);
        // The home icon in the drawer header only closes the drawer.
        homeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
            }
        });

        try {
            myPref = new MyPreferences(MapDrawActivity.this);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace(System.out);
        }

        // Both buttons reset the spinner to the first gateway and then lock the orientation:
        // landscape to expand, portrait to collapse.
        expandMapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                gatewaySpinner.setSelection(0);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });

        collapseMapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gatewaySpinner.setSelection(0);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

        // This is found after the click listeners above because they only read it when clicked.
        // callGetLocationData below needs it set, since its response sets the adapter.
        gatewaySpinner = findViewById(R.id.spin_gateway);
        gatewaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The selected name must be a key in gatewayIds, and its id must parse as an int
                // for the map request to be made.
                selectedGatewayName = gatewaySpinner.getSelectedItem().toString();
                selectedGatewayId = gatewayIds.get(selectedGatewayName);
                APICommunicator.getLocationMap(MapDrawActivity.this, Integer.parseInt(selectedGatewayId), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // The response body must be JSON with a "mapUrl" field. That URL goes
                            // to getZoneAsync, which downloads the image and then starts the pin
                            // loads.
                            new getZoneAsync().execute(jsonObject.getString("mapUrl"));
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
        // The gateway list is only fetched when a network is reported at start. Otherwise the
        // spinner stays empty and no map loads.
        if (NetworkInformer.isNetworkConnected(MapDrawActivity.this))
            callGetLocationData();

        // The receiver is registered before the service starts, so broadcasts on "LSEMapDraw" are
        // received from then on. onDestroy unregisters it.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver, new IntentFilter("LSEMapDraw"));
        startService(new Intent(this, SignalRServiceMap.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMessageReceiver);

    }

    /**
     * Each screen entry starts its activity and finishes this one. The asset and workforce entries
     * relaunch this activity with the opposite isHuman value, but only when they name the other
     * mode; choosing the current mode just closes the drawer. Always returns true.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_main) {
            Intent main = new Intent(MapDrawActivity.this, PreviewNavigationActivity.class);
            startActivity(main);
            finish();
        } else if (id == R.id.action_alert) {

            Intent alert = new Intent(MapDrawActivity.this, NotificationActivity.class);
            startActivity(alert);
            finish();
        } else if (id == R.id.action_asset) {

            if (isHumanMode) {
                Intent mapIntent = new Intent(MapDrawActivity.this, MapDrawActivity.class);
                mapIntent.putExtra("isHuman", false);
                startActivity(mapIntent);
                finish();
            }
        } else if (id == R.id.action_workforce) {
            if (!isHumanMode) {
                Intent mapIntent = new Intent(MapDrawActivity.this, MapDrawActivity.class);
                mapIntent.putExtra("isHuman", true);
                startActivity(mapIntent);
                finish();
            }

        } else if (id == R.id.action_par) {

            Intent alert = new Intent(MapDrawActivity.this, ParStatusActivity.class);
            startActivity(alert);
            finish();
        } else if (id == R.id.action_scan) {

            Intent device = new Intent(MapDrawActivity.this, TSLScanActivity.class);
            startActivity(device);
            finish();
        } else if (id == R.id.action_tag) {

            Intent device = new Intent(MapDrawActivity.this, DeviceScanActivity.class);
            startActivity(device);
            finish();

        } else if (id == R.id.action_logout) {

            // Logout asks for confirmation first. YES clears stored user values, opens the login
            // screen and finishes; NO only dismisses the dialog.
            final AlertDialog alertDialog = new AlertDialog.Builder(MapDrawActivity.this).create();
            alertDialog.setTitle(R.string.logout_msg);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "YES",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            myPref.clearUserDefaultValues();
                            startActivity(new Intent(MapDrawActivity.this, LoginActivity.class));
                            finish();
                        }
                    });

            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "NO",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }

        // The drawer is closed for every item, even after finish() was called above.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.i("LSE", "== onRestart ");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("LSE", "== onStart ");
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            Log.i("LSE", "== onStop ");
        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace(System.out);
        }
    }

    /**
     * Sends the toolbar up button through the two-press exit, so two taps within 2000 ms are
     * needed to leave.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Loads the zones of the selected gateway and draws a pin for each zone that has a position.
     * doInBackground only issues the request and returns resultBitmap, which is never set, so
     * onPostExecute can close the dialog before the response arrives. The pins are built in the
     * response listener. It needs selectedGatewayId set and a loaded map so that mapWidth is not
     * zero.
     */
    private class getZoneItems extends AsyncTask<String, String, Bitmap> {
        Bitmap resultBitmap = null;
        private ProgressDialog dialog;

        public getZoneItems() {

        }

        @Override
        protected Bitmap doInBackground(String... params) {
            publishProgress("Sleeping...");

            APICommunicator.getMapListZone(MapDrawActivity.this, isHumanMode, Integer.parseInt(selectedGatewayId), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // The response must have a "zones" array. If it is missing, the exception
                        // is caught below before anything is cleared, so the existing zone pins
                        // and the zone list stay.
                        final JSONArray lst = response.getJSONArray("zones");
                        // A reload (a zone-only movement) replaces the zone pins and zone list.
                        trackingZoneAsset.clear();
                        // Walks the children from the end, so that removeViewAt does not shift the
                        // indexes still to be visited. Only zone-tagged views are removed; the map
                        // image and asset pins stay.
                        for (int l = mapLayout.getChildCount() - 1; l >= 0; l--) {
                            if (zoneTransitionName.equals(mapLayout.getChildAt(l).getTransitionName()))
                                mapLayout.removeViewAt(l);
                        }
                        if (lst.length() >= 1) {
                            try {
                                // Each zone goes into trackingZoneAsset even when it has no
                                // position. A required key missing from an entry ends the loop at
                                // that entry.
                                for (int i = 0; i < lst.length(); i++) {
                                    JSONObject root = lst.getJSONObject(i);

                                    TrackingZone trackZone = new TrackingZone();
                                    trackZone.setZoneId(root.getInt("zoneId"));
                                    trackZone.setZoneName(root.getString("zoneName"));
                                    trackZone.setZoneType(root.getInt("zoneType"));
                                    // optInt reads a JSON null as 0, so a zone without a position
                                    // is stored at 0, 0.
                                    trackZone.setPosX(root.optInt("posX"));
                                    trackZone.setPosY(root.optInt("posY"));
                                    trackZone.setAssetCount(root.getInt("assetCount"));
                                    trackZone.setParCount(root.getInt("parCount"));

                                    trackZone.setDeleted(root.getBoolean("isDeleted"));
                                    trackZone.setCoordinates(root.getString("coordinates"));

                                    trackingZoneAsset.add(trackZone);

                                    RelativeLayout.LayoutParams zoneLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                    // JSONObject.NULL prints as "null", so only zones with both
                                    // coordinates get a pin. get() throws if the key is absent,
                                    // which ends the loop.
                                    if (!root.get("posX").toString().equalsIgnoreCase("null") &&
                                            !root.get("posY").toString().equalsIgnoreCase("null")) {

                                        // Scales map pixels to layout pixels. Example: with a 1080
                                        // px layout and a map 2000 px wide, posX 500 becomes 1080
                                        // / 2000 * 500 = 270. posY is multiplied by the layout
                                        // height over mapWidth.
                                        double posY = ((double) mapLayout.getHeight() / (double) mapWidth) * (double) root.getInt("posY");
                                        double posX = ((double) mapLayout.getWidth() / (double) mapWidth) * (double) root.getInt("posX");
                                        Log.println(Log.ASSERT, "==", "==3h Fixed " + posY + " Width: " + posX);
                                        Log.println(Log.ASSERT, "==", "==4h WS " + root.getInt("posY") + " Width: " + root.getInt("posX"));
                                        Log.println(Log.ASSERT, "==", "==5h " + root.getString("zoneName"));

                                        zoneLayoutParams.topMargin = (int) posY;
                                        zoneLayoutParams.leftMargin = (int) posX;

                                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                        final View pinView = inflater.inflate(R.layout.map_pin, mapLayout, false);

                                        // The view id is the zone id. The click handler below uses
                                        // it to find the zone again in lst.
                                        pinView.setId(root.getInt("zoneId"));
                                        ImageView pinImage = pinView.findViewById(R.id.img_pin);
                                        pinImage.setBackground(getResources().getDrawable(R.drawable.pin_inactive));
                                        ImageView zoneImage = pinView.findViewById(R.id.img_zone);
                                        ImageView circleImage = pinView.findViewById(R.id.img_circle);
                                        TextView txtCount = pinView.findViewById(R.id.txt_count_zone);

                                        txtCount.setTextColor(getResources().getColor(R.color.white));
                                        txtCount.setText(root.getString("assetCount"));

                                        pinView.setTransitionName(zoneTransitionName);
                                        // Placed by translation. On a normal screen the offset is
                                        // 50, so the example point 270, 270 is drawn at x 220 and
                                        // y 170.
                                        int offSet = getScreenSizeOffset();
                                        pinView.setX((float) posX - offSet);
                                        pinView.setY((float) posY - offSet * 2);
                                        // Personnel mode shows a people icon and asset mode a
                                        // group icon.
                                        if (isHumanMode)
                                            zoneImage.setImageResource(R.drawable.people);
                                        else
                                            zoneImage.setImageResource(R.drawable.group);

                                        mapLayout.addView(pinView);

                                        // Searches the response array for the entry whose zoneId
                                        // equals this pin's id. It opens the zone list with that
                                        // zone, the gateway id and the mode; a repeated zoneId
                                        // opens one screen per match.
                                        pinView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                try {
                                                    int gotZoneId = pinView.getId();
                                                    for (int i = 0; i < lst.length(); i++) {
                                                        JSONObject root = lst.getJSONObject(i);
                                                        if (root.getInt("zoneId") == gotZoneId) {
                                                            Intent zoneIntent = new Intent(MapDrawActivity.this, MapLocationListActivity.class);
                                                            zoneIntent.putExtra("zoneId", root.getInt("zoneId"));
                                                            zoneIntent.putExtra("zoneName", root.getString("zoneName"));
                                                            zoneIntent.putExtra("locationId", Integer.parseInt(selectedGatewayId));
                                                            zoneIntent.putExtra("isHuman", isHumanMode);
                                                            startActivity(zoneIntent);
                                                        }
                                                    }

                                                    Log.println(Log.ASSERT, "==", "==6h " + gotZoneId);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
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
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

            return resultBitmap;
        }

        @Override
        protected void onPreExecute()
        {
            // Shows a modal dialog that cannot be cancelled before the request. onPostExecute
            // dismisses it if it is still showing.
            dialog = new ProgressDialog(MapDrawActivity.this);
            dialog.setCancelable(false);
            dialog.setMessage("Please wait...");
            dialog.show();
        }

        @Override
        protected void onPostExecute(Bitmap result)
        {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }


    /**
     * Loads the assets of the selected gateway and records every one in dynamicAsset. It draws
     * pins only for active, non-charging assets with both coordinates. Like getZoneItems, it
     * returns right after issuing the request. It removes no earlier pins itself: getZoneAsync
     * empties the layout before starting it, and the receiver later replaces the asset pins.
     */
    private class getAssetItems extends AsyncTask<String, String, Bitmap> {
        Bitmap resultBitmap = null;
        private ProgressDialog dialog;

        public getAssetItems() {

        }

        @Override
        protected Bitmap doInBackground(String... params) {
            publishProgress("Sleeping...");
            APICommunicator.getMapListAsset(MapDrawActivity.this, isHumanMode, Integer.parseInt(selectedGatewayId), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Log.println(Log.ASSERT, "==", "==1h " + mapHeight + " Width: " + mapWidth);
                        Log.println(Log.ASSERT, "==", "==2h " + mapLayout.getHeight() + " Width: " + mapLayout.getWidth());
                        final JSONArray lst = response.getJSONArray("assets");
                        if (lst.length() >= 1) {
                            try {
                                for (int i = 0; i < lst.length(); i++) {
                                    JSONObject root = lst.getJSONObject(i);

                                    ImageView img = new ImageView(MapDrawActivity.this);
                                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                                    DynamicAsset dAsset = new DynamicAsset();
                                    dAsset.setAssetId(root.getInt("assetId"));
                                    dAsset.setAssetName(root.getString("assetName"));
                                    dAsset.setPosX(root.optInt("posX"));
                                    dAsset.setPosY(root.optInt("posY"));
                                    dAsset.setIconUrl(root.getString("iconUrl"));
                                    dAsset.setTagType(root.getInt("tagType"));
                                    dAsset.setHuman(root.getBoolean("isHuman"));
                                    dAsset.setActive(root.getBoolean("isActive"));
                                    dAsset.setCharging(root.getBoolean("isCharging"));
                                    dAsset.setDeleted(root.getBoolean("isDeleted"));
                                    dAsset.setLocation(root.getInt("locationId"));

                                    // dynamicAsset is appended to without clearing. Repeated loads
                                    // add the same assets again until callGetLocationData clears
                                    // the list.
                                    dynamicAsset.add(dAsset);

                                    // A pin is drawn only when both positions are non-null and the
                                    // asset is active and not charging. Other assets are stored in
                                    // the list but not drawn.
                                    if (!root.get("posX").toString().equalsIgnoreCase("null") &&
                                            !root.get("posY").toString().equalsIgnoreCase("null")) {
                                        if (root.getBoolean("isActive") && !root.getBoolean("isCharging")) {
                                            // Same scaling as for zones. Example: a 1080 px layout
                                            // over a 2000 px wide map places posX 1000 at 540,
                                            // before the screen-size offset is applied.
                                            double posY = ((double) mapLayout.getHeight() / (double) mapWidth) * (double) root.getInt("posY");
                                            double posX = ((double) mapLayout.getWidth() / (double) mapWidth) * (double) root.getInt("posX");
                                            Log.println(Log.ASSERT, "==", "==3h Fixed " + posY + " Width: " + posX);
                                            Log.println(Log.ASSERT, "==", "==4h WS " + root.getInt("posY") + " Width: " + root.getInt("posX"));

                                            layoutParams.topMargin = (int) posY;
                                            layoutParams.leftMargin = (int) posX;

                                            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                                            final View pinView = inflater.inflate(R.layout.map_pin, mapLayout, false);

                                            pinView.setId(root.getInt("assetId"));
                                            ImageView pinImage = pinView.findViewById(R.id.img_pin);
                                            pinImage.setBackground(getResources().getDrawable(R.drawable.pin_inactive));
                                            ImageView zoneImage = pinView.findViewById(R.id.img_zone);
                                            ImageView circleImage = pinView.findViewById(R.id.img_circle);
                                            TextView txtCount = pinView.findViewById(R.id.txt_count_zone);
                                            // Asset pins hide the count badge that zone pins show.
                                            circleImage.setVisibility(View.GONE);
                                            txtCount.setVisibility(View.GONE);


                                            // A non-empty iconUrl is opened and decoded inline, in
                                            // the listener. If this throws, the exception is
                                            // logged and the image view keeps its inflated state.
                                            if (root.getString("iconUrl") != null) {
                                                if (root.getString("iconUrl").length() >= 1) {
                                                    Bitmap myBitmap = null;
                                                    try {
                                                        URL url = new URL(root.getString("iconUrl"));

                                                        myBitmap = BitmapFactory.decodeStream(url.openStream());
                                                        zoneImage.setId(root.getInt("assetId"));
                                                        zoneImage.setImageBitmap(myBitmap);

                                                    } catch (Exception e) {
                                                        Log.println(Log.ASSERT, "error", "" + e);
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }

                                            pinView.setTransitionName(assetTransitionName);

                                            int offSet = getScreenSizeOffset();
                                            pinView.setX((float) posX - offSet);
                                            pinView.setY((float) posY - offSet * 2);

                                            mapLayout.addView(pinView);
                                            Log.i("LSE" + i, "== Asset " + assetTransitionName);
                                            System.out.println("New Asset: " + root.getInt("assetId"));

                                            // The index is kept so the click handler reads this
                                            // asset's entry from the same response array. It sends
                                            // that entry's assetId as a string to the detail
                                            // screen.
                                            final int assetIndex = i;

                                            pinView.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    try {
                                                        JSONObject jsonObject = lst.getJSONObject(assetIndex);

                                                        Intent assetIntent = new Intent(getApplicationContext(), MapAssetDetailActivity.class);
                                                        assetIntent.putExtra("assetDetail", "" + jsonObject.getInt("assetId"));
                                                        startActivity(assetIntent);
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                            });

                                        }
                                    }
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
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

            return resultBitmap;
        }

        @Override
        protected void onPreExecute()
        {
            dialog = new ProgressDialog(MapDrawActivity.this);
            dialog.setCancelable(false);
            dialog.setMessage("Please wait...");
            dialog.show();
        }

        @Override
        protected void onPostExecute(Bitmap result)
        {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Downloads the map image from imageUrl[0] on the background thread. Of the three tasks, this
     * is the only one whose network work happens inside doInBackground. On failure it returns
     * null.
     */
    private class getZoneAsync extends AsyncTask<String, String, Bitmap> {
        private ProgressDialog dialog;

        public getZoneAsync() {

        }

        @Override
        protected Bitmap doInBackground(String... imageUrl) {
            publishProgress("Sleeping...");

            String urldisplay = imageUrl[0];
            Bitmap mapBitmap = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                mapBitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.println(Log.ASSERT, "error", "" + e);
                e.printStackTrace();
            }
            return mapBitmap;
        }

        @Override
        protected void onPreExecute()
        {
            dialog = new ProgressDialog(MapDrawActivity.this);
            dialog.setCancelable(false);
            dialog.setMessage("Please wait...");
            dialog.show();
        }

        @Override
        protected void onPostExecute(Bitmap result)
        {
            // On success this records the bitmap size for scaling and removes every child of the
            // layout, which drops the old image and all pins. It then re-adds the image view and
            // starts the zone load and the asset load. A null result only shows a toast and leaves
            // the current map in place.
            if (result != null)
            {
                mapWidth = result.getWidth();
                mapHeight = result.getHeight();
                mapImageView.setImageBitmap(result);

                if (mapLayout != null)
                    mapLayout.removeAllViews();

                mapLayout.addView(mapImageView);

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                // AsyncTask's default execution is serial, so the zone task finishes before the
                // asset task begins. The 500 ms sleep runs on the main thread between the two
                // starts.
                new getZoneItems().execute();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                new getAssetItems().execute();

            } else {
                Toast.makeText(MapDrawActivity.this, "Unable to load the image.", Toast.LENGTH_LONG).show();

                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    }
    /**
     * Handles map updates sent on the local action "LSEMapDraw". A "NonDynamicAssetMovement" extra
     * (an AssetMovement) only reloads the zone pins, once a gateway is selected. Otherwise the
     * intent must carry a "DynamicAssetMovement" list of DynamicAsset, whose entries replace the
     * asset pins of the selected gateway.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Extras must be non-null. The zone branch is taken whenever the
            // NonDynamicAssetMovement key holds a value.
            Bundle extras = intent.getExtras();
            //== Check for Zone
            if(extras.get("NonDynamicAssetMovement")!=null){
                AssetMovement mAssetMovement = (AssetMovement) extras.getSerializable("NonDynamicAssetMovement");
                Log.i("LSE", "== Zone "+mAssetMovement.getAssetId());
                // The movement is only logged here. The zone pins are reloaded from the server,
                // which refreshes their counts.
                if (selectedGatewayId != null)
                    new getZoneItems().execute();
            }
            else {
                // Set again for each broadcast, so the first matching entry clears the old asset
                // pins.
                clearPinsOnUpdate = true;

                if (dynamicAssetMovement != null)
                    dynamicAssetMovement.clear();
                // The extra must hold an ArrayList of DynamicAsset. If it is missing, size() below
                // throws.
                dynamicAssetMovement = (ArrayList<DynamicAsset>) extras.getSerializable("DynamicAssetMovement");
                Log.i("LSE", "== Asset "+mapLayout.getChildCount());
                for (int i = 0; i < dynamicAssetMovement.size(); i++) {
                    // This needs a gateway to be selected: while selectedGatewayId is still null,
                    // every entry is skipped. Entries for other locations are skipped too.
                    if (selectedGatewayId != null && dynamicAssetMovement.get(i).getLocation() == Integer.parseInt(selectedGatewayId)) {
                        RelativeLayout.LayoutParams zoneLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                        // Remove the previously drawn asset pins once per update
                        if (clearPinsOnUpdate) {
                            // This block only runs when an entry matches the selected location.
                            // Otherwise the earlier pins stay: a broadcast of three entries for
                            // location 7 while gateway 5 is shown changes nothing.
                            for (int l = mapLayout.getChildCount() - 1; l >= 0; l--) {

                                View pinView = mapLayout.getChildAt(l);

                                if (pinView.getTransitionName() != null)
                                    if (pinView.getTransitionName().equalsIgnoreCase(assetTransitionName))
                                        mapLayout.removeView(pinView);
                            }
                            clearPinsOnUpdate = false;
                        }

                        // Here y is scaled by the bitmap height, and the position is set through
                        // layout margins with no screen-size offset. Example: a 1080 by 1080
                        // layout over a 2000 by 1500 map turns posY 750 into a top margin of 540
                        // and posX 500 into a left margin of 270.
                        double y1 = ((double) mapLayout.getHeight() / (double) mapHeight) * (double) dynamicAssetMovement.get(i).getPosY();
                        double x1 = ((double) mapLayout.getWidth() / (double) mapWidth) * (double) dynamicAssetMovement.get(i).getPosX();

                        Log.println(Log.ASSERT, "==", "==6h " + dynamicAssetMovement.get(i).getAssetId());

                        zoneLayoutParams.topMargin = (int) y1;
                        zoneLayoutParams.leftMargin = (int) x1;

                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        final View pinView = inflater.inflate(R.layout.map_pin, mapLayout, false);
                        // The view id carries the asset id, which the click handler sends as a
                        // string to the detail screen.
                        pinView.setId(dynamicAssetMovement.get(i).getAssetId());

                        ImageView pinImage = pinView.findViewById(R.id.img_pin);
                        pinImage.setBackground(getResources().getDrawable(R.drawable.pin_inactive));
                        ImageView zoneImage = pinView.findViewById(R.id.img_zone);
                        ImageView circleImage = pinView.findViewById(R.id.img_circle);
                        TextView txtCount = pinView.findViewById(R.id.txt_count_zone);
                        Log.i("LSE" + i, "== Assetl " + assetTransitionName);

                        // Each pin's icon is downloaded and decoded on the main thread, which the
                        // permitAll thread policy from onCreate allows.
                        if (dynamicAssetMovement.get(i).getIconUrl() != null) {
                            if (dynamicAssetMovement.get(i).getIconUrl().length() >= 1) {
                                Bitmap myBitmap = null;
                                try {
                                    URL url = new URL(dynamicAssetMovement.get(i).getIconUrl());

                                    myBitmap = BitmapFactory.decodeStream(url.openStream());
                                    zoneImage.setImageBitmap(myBitmap);

                                } catch (Exception e) {
                                    Log.println(Log.ASSERT, "error", "" + e);
                                    e.printStackTrace();
                                }
                            }
                        }
                        circleImage.setVisibility(View.GONE);
                        txtCount.setVisibility(View.GONE);

                        pinView.setTransitionName(assetTransitionName);
                        // Added with the margin parameters, while the task pins are placed with
                        // setX and setY.
                        mapLayout.addView(pinView, zoneLayoutParams);

                        pinView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    Log.println(Log.ASSERT, "==", "==6h " + pinView.getId());
                                    Intent assetIntent = new Intent(getApplicationContext(), MapAssetDetailActivity.class);
                                    assetIntent.putExtra("assetDetail", "" + pinView.getId());
                                    startActivity(assetIntent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }

        }
    };

}
