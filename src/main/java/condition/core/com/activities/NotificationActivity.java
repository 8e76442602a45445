/*
 * Shows a paged list of alerts fetched from a server in a grid RecyclerView, alongside a
 * navigation drawer whose entries are shown or hidden by stored preference flags. onCreate wires
 * up the toolbar, drawer, swipe-to-refresh and scroll listener, then asks callNotifications for
 * page 0. Each response parses alerts into NotificationModel items appended to notificationList; a
 * first-page call builds the adapter over that list, and a later call only refreshes it.
 * pageIndex, isLoading and totalNotificationCount are shared between the network callbacks and the
 * refresh and scroll listeners, which use them to decide what to request next. Most drawer entries
 * start another screen and finish this one, and logout first asks for confirmation.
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
import condition.core.com.adapter.AlertRecycleAdapter;
import condition.core.com.models.NotificationModel;
import condition.core.com.utils.APICommunicator;
import condition.core.com.utils.GlobalObjects;
import condition.core.com.utils.Logger;
import condition.core.com.utils.MyPreferences;
import condition.core.com.utils.NetworkInformer;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences deprecation warnings for calls used below, such as the single-argument Html.fromHtml
 * and the no-argument Handler constructor.
 */
@SuppressWarnings("deprecation")
public class NotificationActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Anchor view for the no-internet Snackbar; it is assigned in onCreate, so
     * showNoInternetSnackbar depends on onCreate having run first.
     */
    private CoordinatorLayout coordinatorLayout;

    /**
     * Static and reassigned in every onCreate, so it holds the preferences built by the most
     * recently created instance; hideMenuItems and the logout dialog both read it.
     */
    public static MyPreferences myPref;

    private static HashMap<String, String> hash_solution = new HashMap<>();
    ArrayList<String> pendingNames;

    /**
     * Set in onCreate; the first successful page response gives it its layout manager, animator
     * and adapter.
     */
    private RecyclerView recyclerView;
    /**
     * Converts the screen width to dp and rounds the number of columns to the nearest integer.
     * Example: 1080 px at density 3.0 is 360 dp, 360 / 350 = 1.03, plus 0.5 gives 1.53, so 1
     * column; 1600 px at density 2.0 is 800 dp, 2.29 + 0.5 gives 2 columns. The result is 0 when
     * the screen is narrower than half a column.
     */
    public static int calculateNoOfColumns(Context context, float columnWidthDp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
        int noOfColumns = (int) (screenWidthDp / columnWidthDp + 0.5); // +0.5 for correct rounding to int.
        return noOfColumns;
    }

    /**
     * The adapter is built over this same list object, so appended pages appear after
     * notifyDataSetChanged; a swipe refresh empties it before reloading.
     */
    private ArrayList<NotificationModel> notificationList = new ArrayList<>();
    /**
     * Stays null until a first-page response with at least one alert arrives; later pages only
     * call notifyDataSetChanged on it.
     */
    public AlertRecycleAdapter mListAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    String pageToken = null;
    /**
     * Zero-based number of the last page requested: the scroll listener increments it, a refresh
     * resets it to 0, and an error rolls it back by one.
     */
    int pageIndex = 0;
    ProgressBar progressBar;
    ImageView homeImageView;
    /**
     * True for two seconds after a first back press; a second press within that window leaves the
     * screen.
     */
    boolean backPressedOnce = false;
    boolean isLoading = false;


    /**
     * Each feature flag is compared case-insensitively with "true"; any other stored value hides
     * the matching drawer entry, and a visible entry also gets its icon.
     */
    private void hideMenuItems(Menu menu){
        if (myPref.getDASHBOARD().equalsIgnoreCase("true")) {
            menu.findItem(R.id.action_main).setVisible(true).setIcon(R.drawable.dashboard);
        }
        else{
            menu.findItem(R.id.action_main).setVisible(false);
        }
        if (myPref.getALERTS().equalsIgnoreCase("true")) {
            menu.findItem(R.id.action_alert).setVisible(true).setIcon(R.drawable.notification);
        }
        else{
            menu.findItem(R.id.action_alert).setVisible(false);
        }
        if (myPref.getASSETTRACKING().equalsIgnoreCase("true")) {
            menu.findItem(R.id.action_asset).setVisible(true).setIcon(R.drawable.group);
        }
        else{
            menu.findItem(R.id.action_asset).setVisible(false);
        }
        if (myPref.getWORKFORCEMANAGEMENT().equalsIgnoreCase("true")) {
            menu.findItem(R.id.action_workforce).setVisible(true).setIcon(R.drawable.wm);
        }
        else{
            menu.findItem(R.id.action_workforce).setVisible(false);
        }
        if (myPref.getPARSTATUS().equalsIgnoreCase("true")) {
            menu.findItem(R.id.action_par).setVisible(true).setIcon(R.drawable.par);
        }
        else{
            menu.findItem(R.id.action_par).setVisible(false);
        }
        if (myPref.getRFID().equalsIgnoreCase("true")) {
            menu.findItem(R.id.action_scan).setVisible(true).setIcon(R.drawable.rfid);
        }
        else{
            menu.findItem(R.id.action_scan).setVisible(false);
        }

        // No preference governs these two entries: the tag entry is always hidden and logout is
        // always shown.
        menu.findItem(R.id.action_tag).setVisible(false);
        menu.findItem(R.id.action_logout).setVisible(true).setIcon(R.drawable.logout);
    }


    /**
     * Fetches one page and appends its alerts to notificationList. A call with isFirstPageCall
     * false only refreshes mListAdapter, so a first-page call must have built the adapter before
     * it.
     */
    public void callNotifications(final boolean isFirstPageCall, final int page) {

        // Cleared by the response or the error, so the scroll listener asks for one page at a time.
        isLoading = true;
        // The page number and GlobalObjects.PAGE_SIZE select the slice; the other arguments are
        // passed as fixed values. Both callbacks clear isLoading before doing anything else.
        APICommunicator.getGetNotifications(this, 168, 15, page, GlobalObjects.PAGE_SIZE, "[1]", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject alertObj;
                JSONArray alertArray;
                isLoading = false;

                try {
                    // The server's total across all pages, kept so the scroll listener can compare
                    // it with notificationList.size(). Example: with a total of 45 and 20 loaded,
                    // a bottom scroll requests another page; once 45 are loaded it shows "End of
                    // Notifications".
                    totalNotificationCount = response.getInt("totalCount");
                    // With a total of 0, lstAlerts is never read, the list is left unchanged, and
                    // only "No data to display" is shown.
                    if (totalNotificationCount >= 1) {
                        alertArray = response.getJSONArray("lstAlerts");
                        try {
                            Logger.printLog(NotificationActivity.this, "Authorization getAlertData: Success", response.toString());
                            // A non-zero total with an empty page leaves the list and adapter
                            // untouched and shows "No Notifications found." instead.
                            if (alertArray.length() >= 1) {
                                try {
                                    for (int i = 0; i < alertArray.length(); i++) {
                                        NotificationModel mAlert = new NotificationModel();
                                        alertObj = alertArray.getJSONObject(i);
                                        // isNull is true for both absent keys and JSON null, so
                                        // such fields become Java null instead of making getString
                                        // throw.
                                        mAlert.setAlertHistoryIDP(alertObj.isNull("alertHistoryIDP") ? null : alertObj.getString("alertHistoryIDP"));
                                        mAlert.setAlertSeverity(alertObj.isNull("alertSeverity") ? null : alertObj.getString("alertSeverity"));
                                        mAlert.setAlertRuleName(alertObj.isNull("alertRuleName") ? null : alertObj.getString("alertRuleName"));
                                        mAlert.setLocationName(alertObj.isNull("locationName") ? null : alertObj.getString("locationName"));
                                        mAlert.setZoneName(alertObj.isNull("zoneName") ? null : alertObj.getString("zoneName"));
                                        mAlert.setSublocationName(alertObj.isNull("sublocationName") ? null : alertObj.getString("sublocationName"));
                                        mAlert.setAlertTimeStamp(alertObj.isNull("alertTimeStamp") ? null : alertObj.getString("alertTimeStamp"));
                                        mAlert.setName(alertObj.isNull("name") ? null : alertObj.getString("name"));
                                        notificationList.add(mAlert);
                                    }


                                    // Only a first-page call creates the adapter and grid layout,
                                    // which is why a refresh passes true and scrolling passes
                                    // false.
                                    if (isFirstPageCall) {
                                        mListAdapter = new AlertRecycleAdapter(notificationList, NotificationActivity.this);
                                        LinearLayoutManager horizontalLayoutManager = new LinearLayoutManager(getApplicationContext());
                                        // Uses a grid of columns about 350 dp wide; the
                                        // LinearLayoutManager created on the line above is not
                                        // used for the view.
                                        recyclerView.setLayoutManager(new GridLayoutManager(NotificationActivity.this, calculateNoOfColumns(NotificationActivity.this, 350)));
                                        recyclerView.setItemAnimator(new DefaultItemAnimator());
                                        recyclerView.setAdapter(mListAdapter);
                                    } else {
                                        mListAdapter.notifyDataSetChanged();
                                    }
                                    // Reached only when every item parses; if a JSONException
                                    // stops the loop partway, items already added from that page
                                    // stay in the list, and the adapter and loading indicators are
                                    // left as they were.
                                    swipeRefreshLayout.setRefreshing(false);
                                    progressBar.setVisibility(View.GONE);


                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(NotificationActivity.this, "No Notifications found.", Toast.LENGTH_LONG).show();
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(NotificationActivity.this, "No data to display", Toast.LENGTH_LONG).show();
                        swipeRefreshLayout.setRefreshing(false);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The class is compared exactly, so only a plain AuthFailureError is logged. Every
                // error stops the loading indicators, and the failed page is asked for again next.
                isLoading = false;
                // Example: if page 3 fails, pageIndex goes back to 2, so the next bottom scroll
                // increments it to 3 again.
                pageIndex = page - 1;
                swipeRefreshLayout.setRefreshing(false);
                progressBar.setVisibility(View.GONE);
                if (error.getClass() == AuthFailureError.class) {
                    Logger.printLog(NotificationActivity.this, "Authorization calltoken: Error", error.getMessage());
                } else {
                    Toast.makeText(NotificationActivity.this, "Server Connection Issue.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Exit needs two presses: the first shows the app_back_exit toast and sets the flag, and only
     * a second press within 2000 ms reaches super.onBackPressed.
     */
    @Override
    public void onBackPressed() {
        if (backPressedOnce) {
            super.onBackPressed();
            return;
        }
        backPressedOnce = true;
        Toast.makeText(this, R.string.app_back_exit, Toast.LENGTH_SHORT).show();

        // Created on the thread running onBackPressed, so the reset runs on that thread's looper
        // once 2000 ms have passed.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                backPressedOnce = false;
            }
        }, 2000);

    }

    /**
     * Stays 0 until the first response arrives, so a bottom scroll before then compares 0 > 0,
     * which is false, and shows "End of Notifications".
     */
    int totalNotificationCount = 0;

    /**
     * The order matters: myPref must exist before hideMenuItems reads it, and the views and
     * listeners are set up before the first fetch whose callbacks use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_navigation);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.title);
        coordinatorLayout = findViewById(R.id.coordinateHeader);

        // Must come before hideMenuItems, which reads the static myPref.
        myPref = new MyPreferences(this);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.nav_open, R.string.nav_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        Menu nav_Menu = navigationView.getMenu();
        hideMenuItems(nav_Menu);
        // Marks the current screen's drawer entry by colouring its title orange through an HTML
        // font tag.
        MenuItem mMenuItem = nav_Menu.findItem(R.id.action_alert);
        mMenuItem.setEnabled(true);
        mMenuItem.setTitle(Html.fromHtml("<font color='#ff9400'>Notifications</font>"));

        recyclerView = findViewById(R.id.recycler_view_asset);

        View hView = navigationView.getHeaderView(0);
        TextView navVersion = findViewById(R.id.txt_version);
        TextView navName = findViewById(R.id.txt_name);
        TextView navUserTime = findViewById(R.id.txt_time);
        try {
            // getPackageInfo is the only call here that throws NameNotFoundException; because it
            // runs first, the name and login time are skipped if it fails.
            navVersion.setText("Version: " +this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName);
            navName.setText(myPref.getUserName());
            navUserTime.setText(myPref.getUSER_LOGGED_TIME());
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        homeImageView = hView.findViewById(R.id.imageView_home);
        // The header's home image only closes the drawer; it does not navigate anywhere.
        homeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
            }
        });

        try {
            myPref = new MyPreferences(this);
            progressBar = findViewById(R.id.progressBar1);
            progressBar.setVisibility(View.VISIBLE);

            recyclerView = findViewById(R.id.recycler_view_asset);

            swipeRefreshLayout = findViewById(R.id.swipeContainer_asset);
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    if (NetworkInformer.isNetworkConnected(NotificationActivity.this)) {

                        // The list is emptied before the reload, so the first-page call rebuilds
                        // the adapter over fresh data; the adapter is told at once.
                        notificationList.clear();
                        if (mListAdapter != null) mListAdapter.notifyDataSetChanged();
                        // The assignment resets pageIndex and passes 0 as the page in the same
                        // expression.
                        callNotifications(true, pageIndex = 0);
                    }else {
                        swipeRefreshLayout.setRefreshing(false);
                        // When offline, the spinner stops at once and the list is left as it was.
                        showNoInternetSnackbar(NotificationActivity.this);
                    }
                }
            });

            // Loads the next page once the list is scrolled to the bottom
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                    super.onScrollStateChanged(recyclerView, scrollState);

                    // canScrollVertically(1) is false once the list cannot move further down, so
                    // this runs only when it is at the bottom and no page is loading.
                    if (!isLoading && !recyclerView.canScrollVertically(1)) {
                        if (NetworkInformer.isNetworkConnected(NotificationActivity.this)) {


                            // Requests another page only while the server's total is larger than
                            // the number of items already held; otherwise it reports the end
                            // without any network call.
                            if (totalNotificationCount > notificationList.size()) {
                                pageIndex = pageIndex + 1;
                                callNotifications(false,pageIndex);

                            } else {
                                Toast.makeText(NotificationActivity.this, "End of Notifications", Toast.LENGTH_LONG).show();
                            }

                        }else {
                            // Offline scrolling leaves pageIndex unchanged, so the same next page
                            // is requested once the connection returns.
                            showNoInternetSnackbar(NotificationActivity.this);
                        }

                    }
                }
            });


        } catch (Exception e) {
            // Setup failures are printed to standard output and not shown to the user.
            System.out.println(e.getMessage());
            e.printStackTrace(System.out);
        }
        // Called after the try block, so the first fetch is sent even if setup inside the block
        // threw; pageIndex is still 0 here.
        callNotifications(true,pageIndex);
        if (getIntent().hasExtra("data")) {
            // When the intent carries a "data" extra, all of its extras are forwarded to
            // NotificationMapDrawActivity, which opens on top while this screen still loads its
            // list underneath.
            startActivity(new Intent(this, NotificationMapDrawActivity.class).putExtras(getIntent()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Selecting the Notifications entry does nothing, since it is the current screen. Other
     * navigation entries start their screen and finish this one, logout waits for the dialog, the
     * drawer is closed in every case, and returning true marks the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_main) {
            startActivity(new Intent(this, PreviewNavigationActivity.class));
            finish();
        } else if (id == R.id.action_alert) {

        } else if (id == R.id.action_asset) {
            Intent nIntent = new Intent(this, MapDrawActivity.class);
            // Both the asset and workforce entries open MapDrawActivity; only the isHuman extra
            // differs, false here and true for workforce.
            nIntent.putExtra("isHuman", false);
            startActivity(nIntent);
            finish();
        }  else if (id == R.id.action_workforce) {
            Intent nIntent = new Intent(this, MapDrawActivity.class);
            nIntent.putExtra("isHuman", true);
            startActivity(nIntent);
            finish();
        } else if (id == R.id.action_par) {
            startActivity(new Intent(this, ParStatusActivity.class));
            finish();
        } else if (id == R.id.action_scan) {
            startActivity(new Intent(this, TSLScanActivity.class));
            finish();
        } else if (id == R.id.action_tag) {
            startActivity(new Intent(this, DeviceScanActivity.class));
            finish();
        } else if (id == R.id.action_logout) {
            AlertDialog alertDialog = new AlertDialog.Builder(NotificationActivity.this).create();
            alertDialog.setTitle(R.string.logout_msg);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Stored user values are cleared before LoginActivity starts, and this screen
                    // finishes so it is not left in the back stack.
                    myPref.clearUserDefaultValues();
                    startActivity(new Intent(NotificationActivity.this, LoginActivity.class));
                    finish();
                }
            });
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "NO", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * This and the next two lifecycle callbacks only log under the LSE tag.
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
     * The toolbar's up button goes through the same two-press exit logic as the back key.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Anchored to coordinatorLayout; the context parameter is not read. snackbar_text is the
     * message TextView inside the Material Snackbar, which is recoloured yellow here.
     */
    void showNoInternetSnackbar(Context context) {

        Snackbar snackbar = Snackbar.make(coordinatorLayout, "No internet connection!", Snackbar.LENGTH_LONG);
        snackbar.setActionTextColor(Color.RED);
        View snackbarView = snackbar.getView();
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);
        snackbar.show();
    }
}
