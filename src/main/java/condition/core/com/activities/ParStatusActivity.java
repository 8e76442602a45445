/*
 * Shows par status records from the server as a paged grid with pull-to-refresh, on a screen whose
 * navigation drawer entries follow feature flags read from MyPreferences. onCreate builds the
 * toolbar, drawer and list, wires the refresh and scroll listeners, then asks for page 1.
 * callParStatus turns each response into ParStatusModel rows appended to parStatusList, which the
 * adapter displays. The fields isLoading, pageNumber and totalCount are shared between
 * callParStatus and the scroll listener, so that one request runs at a time and further pages are
 * requested only while fewer rows are held than the server reports. Most drawer choices start
 * another activity and finish this one; logout first asks for confirmation and clears stored user
 * values.
 */
package condition.core.com.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import condition.core.com.R;
import condition.core.com.adapter.ParStatusRecycleAdapter;
import condition.core.com.models.ParStatusModel;
import condition.core.com.utils.APICommunicator;
import condition.core.com.utils.Logger;
import condition.core.com.utils.MyPreferences;
import condition.core.com.utils.NetworkInformer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered in onCreate as its own drawer listener, so drawer clicks arrive in
 * onNavigationItemSelected.
 */
public class ParStatusActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private static HashMap<String, String> hash_solution = new HashMap<>();
    /**
     * Static, so it is replaced each time onCreate runs; hideMenuItems and the logout handler read
     * it and so rely on onCreate having assigned it.
     */
    public static MyPreferences myPref;
    ProgressBar progressBar;
    private RecyclerView recyclerView;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Grows by one page of rows per successful response and is emptied only by a pull-to-refresh.
     */
    private ArrayList<ParStatusModel> parStatusList = new ArrayList<>();
    String currentFilter = null;
    SwipeRefreshLayout swipeRefresh;
    /**
     * The screen width in pixels is converted to dp and divided by the column width, then rounded
     * to the nearest whole number. For example, a 1080 px screen at density 3.0 is 360 dp, and 360
     * / 350 + 0.5 = 1.53 gives 1 column; an 800 dp screen gives 2.29 + 0.5 = 2.79, so 2 columns.
     */
    public static int calculateNoOfColumns(Context context, float columnWidthDp) { // For example columnWidthdp=180
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
        int noOfColumns = (int) (screenWidthDp / columnWidthDp + 0.5); // +0.5 for correct rounding to int.
        return noOfColumns;
    }
    public ParStatusRecycleAdapter mListAdapter;
    /**
     * Counts from 1. The scroll listener raises it before each extra request, a refresh sets it
     * back to 1, and the error listener sets it one below the failed page.
     */
    int pageNumber = 1;
    ImageView homeImage;
    /**
     * Set by the first back press and cleared by a delayed task two seconds later; a second press
     * while it is set leaves the screen.
     */
    boolean exitPending = false;
    ArrayList<String> stringItems;
    boolean isLoading = false;
    /**
     * Each feature flag string is compared with "true", ignoring case, and any other value hides
     * the matching drawer item. Items that are shown also get their icon set here. The tag item is
     * hidden and logout is shown regardless of the flags.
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
     * Stays 0 until a response arrives, so if the first request fails, reaching the bottom shows
     * the end message instead of asking for another page.
     */
    int totalCount = 0;

    /**
     * Each successful response appends its rows to parStatusList, and the adapter shows that same
     * list. A refresh must clear parStatusList first, or the rows appear twice. pageNum counts from
     * 1; the request's pageIndex from 0.
     */
    public void callParStatus(boolean isFirstPage, final int pageNum) {
        // Cleared by the response or the error, so the scroll listener asks for one page at a time.
        isLoading = true;
        // Both listeners run later, after this method has returned, and use isFirstPage and
        // pageNum as they were when the call was made.
        APICommunicator.getParStatusFull(this, false, pageNum - 1, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject responseJson) {
                        isLoading = false;

                        try {
                            // If "par" or "totalCount" is missing or has the wrong type, the
                            // outermost catch takes the exception, and the progress bar and
                            // refresh indicator stay as they are.
                            JSONArray parArray = responseJson.getJSONArray("par");
                             // The scroll listener compares totalCount with parStatusList.size() to
                             // decide whether another page is requested.
                             totalCount = responseJson.getInt("totalCount");
                            try {
                                Logger.printLog(ParStatusActivity.this, "Authorization getAlertData: Success", responseJson.toString());
                                // An empty page, even a later one, shows the same no-results toast
                                // and leaves the list and adapter unchanged.
                                if (parArray.length() >= 1) {
                                    try {
                                        for (int i = 0; i < parArray.length(); i++) {
                                            ParStatusModel model = new ParStatusModel();
                                            JSONObject parJson = parArray.getJSONObject(i);
                                            // getInt throws JSONException when a numeric key is
                                            // missing or null. Rows parsed before that point stay
                                            // in parStatusList, and the progress bar and refresh
                                            // indicator are left as they were. String keys that
                                            // are null become "" instead.
                                            model.setCurrentQty(parJson.getInt("currentQty"));
                                            model.setCurrentReplQty(parJson.getInt("currentReplQty"));
                                            model.setAssetTypeName(parJson.getString("assetTypeName"));
                                            // The value under key "L2" is stored as the location
                                            // name.
                                            model.setLocationName(parJson.isNull("L2") ? "" : parJson.getString("L2"));
                                            model.setModelName(parJson.isNull("modelName") ? "" : parJson.getString("modelName"));
                                            model.setParCurrentStatusDate(parJson.isNull("parCurrentStatusDate") ? "" : parJson.getString("parCurrentStatusDate"));
                                            model.setParName(parJson.isNull("parName") ? "" : parJson.getString("parName"));
                                            model.setParQty(parJson.getInt("parQty"));
                                            model.setParStatusId(parJson.getInt("parStatusId"));
                                            model.setReferenceId(parJson.getInt("referenceId"));
                                            model.setReplParQty(parJson.getInt("replParQty"));
                                            model.setWfStatus(parJson.isNull("wfStatus") ? "" : parJson.getString("wfStatus"));
                                            model.setZoneId(parJson.getInt("zoneId"));
                                            model.setZoneName(parJson.isNull("zoneName") ? "" : parJson.getString("zoneName"));

                                            parStatusList.add(model);
                                        }
                                        // The first page, from onCreate or a refresh, builds a new
                                        // adapter and grid layout each time. Later pages only
                                        // notify the existing adapter, so the first response has
                                        // to succeed before a later page can be shown.
                                        if (isFirstPage) {
                                            mListAdapter = new ParStatusRecycleAdapter(parStatusList,ParStatusActivity.this);
                                            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                                            // Columns are sized for 350 dp each: one column on a
                                            // 360 dp phone, two on an 800 dp tablet.
                                            recyclerView.setLayoutManager(new GridLayoutManager(ParStatusActivity.this, calculateNoOfColumns(ParStatusActivity.this, 350)));
                                            recyclerView.setItemAnimator(new DefaultItemAnimator());
                                            recyclerView.setAdapter(mListAdapter);
                                        } else {
                                            // Redraws every item, not just the rows added by this
                                            // page.
                                            mListAdapter.notifyDataSetChanged();
                                        }

                                        // The progress bar is hidden and the refresh indicator
                                        // stopped only after every row of the page has parsed.
                                        swipeRefresh.setRefreshing(false);
                                        progressBar.setVisibility(View.GONE);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(ParStatusActivity.this, "No Notifications found.", Toast.LENGTH_LONG).show();
                                    swipeRefresh.setRefreshing(false);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The class is compared exactly, so only a plain AuthFailureError is logged,
                        // not a subclass. Every error stops the refresh indicator and the progress
                        // bar, and the failed page is asked for again next.
                        isLoading = false;
                        // For example, the scroll listener raises pageNumber to 3, the request
                        // fails, and pageNumber goes back to 2. The next scroll to the bottom
                        // raises it to 3 again and asks for the same page.
                        pageNumber = pageNum - 1;
                        swipeRefresh.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                        if (error.getClass() == AuthFailureError.class) {
                            Logger.printLog(ParStatusActivity.this, "Authorization calltoken: Error", error.getMessage());
                        } else {
                            Toast.makeText(ParStatusActivity.this, "Server Connection Issue.", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * Pressing back at 0 s and again at 1.5 s leaves the screen. Pressing at 0 s and again at 2.5
     * s shows the toast twice, because the flag was cleared in between.
     */
    @Override
    public void onBackPressed() {
        if (exitPending) {
            super.onBackPressed(); // Back button pressed again, leave right now
        } else {
            // First time pressing
            exitPending = true; // Set it true, second press will be back
            Toast.makeText(this, R.string.app_back_exit, Toast.LENGTH_SHORT).show( );
            // The no-argument Handler posts to the looper of the current thread, here the main
            // thread, so the flag is cleared on the same thread that reads it.
            new Handler( ).postDelayed(new Runnable( ) {
                @Override
                public void run( ) {
                    exitPending = false;
                }
            }, 2000); // Set two seconds to make pending false
        }
    }

    /**
     * The order matters: views and myPref must be assigned before hideMenuItems, the listeners and
     * the first request use them. The first request is made last, because its callbacks touch the
     * progress bar, the refresh layout and the recycler view.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_par_navigation);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Safe to dereference because setSupportActionBar has just installed the toolbar as the
        // action bar.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.title);
        coordinatorLayout = findViewById(R.id.coordinateHeader);

        myPref = new MyPreferences(this);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer button to the drawer; syncState puts the icon in
        // line with the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.nav_open, R.string.nav_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // Set behavior of Navigation drawer
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        Menu nav_Menu = navigationView.getMenu();
        hideMenuItems(nav_Menu);
        // The Par Status item marks the current screen with a colored title. Enabling it does not
        // change its visibility, so it stays hidden when hideMenuItems hid it.
        MenuItem item = nav_Menu.findItem(R.id.action_par);
        item.setEnabled(true);

       item.setTitle(Html.fromHtml("<font color='#ff9400'>Par Status</font>"));
        // initializing recycler view object
        recyclerView = findViewById(R.id.recycler_view_asset);
        View navHeader = navigationView.getHeaderView(0);

        TextView navVersion = findViewById(R.id.txt_version);
        TextView navName = findViewById(R.id.txt_name);
        TextView navTime = findViewById(R.id.txt_time);
        // If the package lookup throws, the user name and login time lines are skipped as well,
        // since they come after it in the same try block.
        try {
            navVersion.setText("Version: " +getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
            navName.setText(myPref.getUserName());
            navTime.setText(myPref.getUSER_LOGGED_TIME());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Tapping the header image only closes the drawer; it starts no activity.
        homeImage = navHeader.findViewById(R.id.imageView_home);
        homeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
            }
        });
        // Any exception while wiring the list is printed, and onCreate still goes on to request
        // the first page.
        try {
            myPref = new MyPreferences(this);
            progressBar = findViewById(R.id.progressBar1);
            progressBar.setVisibility(View.VISIBLE);
            recyclerView = findViewById(R.id.recycler_view_asset);
            swipeRefresh = findViewById(R.id.swipeContainer_asset);
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (NetworkInformer.isNetworkConnected(ParStatusActivity.this)) {
                        // Clearing the list and notifying the adapter first keeps old rows from
                        // being shown again alongside the new first page.
                        parStatusList.clear();
                        if (mListAdapter != null) mListAdapter.notifyDataSetChanged();
                        // pageNumber is set to 1 and that value is passed in the same expression,
                        // so later scrolls count up from page 1 again.
                        callParStatus(true, pageNumber = 1);

                    } else {
                        // Without a network the indicator is stopped at once and a snackbar is
                        // shown instead of a request.
                        swipeRefresh.setRefreshing(false);
                        showNoInternetMessage(ParStatusActivity.this);
                    }
                }
            });
            // Loads the next page when the user reaches the bottom of the grid.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // canScrollVertically(1) is false once the list cannot scroll further down.
                    // This check runs on every scroll state change while at the bottom and no page
                    // is loading, so one page is requested at a time while the count is short.
                    if (!isLoading && !recyclerView.canScrollVertically(1)) {
                        if (NetworkInformer.isNetworkConnected(ParStatusActivity.this)) {
                            // For example, with totalCount 45, holding 40 rows asks for the next
                            // page, while holding 45 shows the end toast.
                            if (totalCount > parStatusList.size()) {
                                // The page number is incremented before the request; a refresh
                                // resets it.
                                pageNumber++;
                                callParStatus(false, pageNumber);
                            } else {
                                // Shown whenever the bottom is reached and parStatusList already
                                // holds totalCount rows or more.
                                Toast.makeText(ParStatusActivity.this, "End of Par Status", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            showNoInternetMessage(ParStatusActivity.this);
                        }
                    }
                }
            });
        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace(System.out);
        }
        // isFirstPage is true here, so the response creates the adapter and layout manager.
        callParStatus(true, 1);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returning true marks the item as handled. The drawer is closed whichever item was chosen,
     * including the Par Status item, which does nothing because this screen is already open.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_main) {
            startActivity(new Intent(ParStatusActivity.this, PreviewNavigationActivity.class));
            finish();
        } else if (id == R.id.action_alert) {
            startActivity(new Intent(ParStatusActivity.this, NotificationActivity.class));
            finish();
        } else if (id == R.id.action_asset) {
            // The asset and workforce items open the same MapDrawActivity; only the boolean
            // isHuman extra differs, false here and true in the next branch.
            Intent intCard = new Intent(ParStatusActivity.this, MapDrawActivity.class);
            intCard.putExtra("isHuman", false);
            startActivity(intCard);
            finish();
        } else if (id == R.id.action_workforce) {
            Intent intCard = new Intent(ParStatusActivity.this, MapDrawActivity.class);
            intCard.putExtra("isHuman", true);
            startActivity(intCard);
            finish();
        } else if (id == R.id.action_par) {

        } else if (id == R.id.action_scan) {
            startActivity(new Intent(ParStatusActivity.this, TSLScanActivity.class));
            finish();

        } else if (id == R.id.action_tag) {
            startActivity(new Intent(ParStatusActivity.this, DeviceScanActivity.class));
            finish();
        } else if (id == R.id.action_logout) {
            // The drawer closes while the dialog is still open. YES clears the stored user values
            // before opening LoginActivity and finishing; NO only dismisses the dialog.
            AlertDialog dialog = new AlertDialog.Builder(this).create();
            dialog.setTitle(R.string.logout_msg);
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "YES",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            myPref.clearUserDefaultValues();
                            startActivity(new Intent(ParStatusActivity.this, LoginActivity.class));
                            finish();
                        }
                    });
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NO",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            dialog.show();
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * The lifecycle overrides here only log under the tag "LSE"; they change no state.
     */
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
     * Up navigation goes through onBackPressed, so the press-twice rule applies to it as well.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * The snackbar is attached to coordinatorLayout, so this works only after onCreate has
     * assigned that field. The message text is colored yellow by looking up the snackbar_text view
     * inside the snackbar.
     */
    void showNoInternetMessage(Context context) {

        Snackbar snackbar = Snackbar.make(coordinatorLayout, "No internet connection!", Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.RED);
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }
}
