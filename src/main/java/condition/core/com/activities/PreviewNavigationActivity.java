/*
 * Shows an analytics dashboard chosen from a spinner inside a navigation-drawer screen, building
 * one card per configured widget at run time. onCreate fetches the dashboard list. Each spinner
 * selection clears every shared list, map and counter, fetches that dashboard's widgets and
 * dispatches on each widgetTypeId to a builder method. Each builder calls an APICommunicator
 * endpoint and, in the response callback, inflates a layout, appends it to widgetContainer and
 * fills a list, bar chart, line chart, gauge or value card from the JSON, reading its options
 * through the attribute lookups at the end. Live builders also record their card's child index in
 * static maps keyed by that index, and subscribe to socket events named after the widget's sensor
 * tag, so later events can find the matching card and redraw it.
 */
package condition.core.com.activities;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IFillFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.interfaces.dataprovider.LineDataProvider;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.material.navigation.NavigationView;

import condition.core.com.R;
import condition.core.com.adapter.AssetMovementAdapter;
import condition.core.com.adapter.AssetTypeCountByZoneAdapter;
import condition.core.com.adapter.InventoryByZoneAdapter;
import condition.core.com.adapter.StationaryAssetAdapter;
import condition.core.com.models.AssetDwell;
import condition.core.com.models.DashboardWidget;
import condition.core.com.models.NotificationModel;
import condition.core.com.models.Top10AssetDwellModel;
import condition.core.com.models.Top10AssetGroupModel;
import condition.core.com.models.WidgetAttributes;
import condition.core.com.models.WidgetData;
import condition.core.com.service.SignalRService;
import condition.core.com.utils.APICommunicator;
import condition.core.com.utils.Logger;
import condition.core.com.utils.MyMarkerView;
import condition.core.com.utils.MyMarkerViewCombined;
import condition.core.com.utils.MyMarkerViewMultiLine;
import condition.core.com.utils.MyPreferences;
import condition.core.com.utils.NetworkChangeReceiver;
import condition.core.com.utils.NetworkInformer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own drawer listener: onNavigationItemSelected below handles every drawer tap,
 * switching screens or asking about logout. Most state is held in fields and static maps that the
 * builders write and the socket handlers read, so the reset in the spinner listener in onCreate is
 * what keeps one dashboard's state from leaking into the next.
 */
public class PreviewNavigationActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    public static String TAG = "PreviewNavigationActivity";

    /**
     * Assigned in onCreate and read by hideMenuItems, by the real-time checks in cardLayout2,
     * combinedTimeSeries6 and gaugeLayout3, and by the logout action. None of those may run before
     * onCreate has created it.
     */
    public static MyPreferences myPref;
    /**
     * Registered for connectivity broadcasts in onCreate and unregistered in onDestroy, so its
     * lifetime matches this screen's.
     */
    NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver();

    /**
     * True during the two seconds after a first back press; a second press inside that window
     * leaves the screen, and the posted reset clears it otherwise.
     */
    boolean exitPending = false;
    /**
     * Parent of every widget card. Each card sits inside its own LinearLayout wrapper, and the
     * socket handlers reach a card by that wrapper's position in this container, so the child
     * order must match the indexes stored in the cardLayout maps.
     */
    LinearLayout widgetContainer;
    ImageView headerImage, topImage;
    /**
     * Static, made visible before most builders start and hidden in every response callback's
     * finally block. It therefore disappears when the first response of a batch is handled, not
     * the last one.
     */
    static ProgressBar loadingProgress;
    ArrayList<WidgetData> stationaryAssetList;
    ArrayList<AssetDwell> assetDwellList;
    ArrayList<WidgetAttributes> widgetAttributeList;
    ArrayList<WidgetData> assetMovementList;
    ArrayList<WidgetData> assetTypeTableData;
    ArrayList<WidgetData> assetTypeBarData;
    ArrayList<WidgetData> assetTypePieData;
    ArrayList<WidgetData> modelTableData;
    ArrayList<WidgetData> widgetDataX;
    ArrayList<WidgetData> widgetDataY;
    ArrayList<WidgetData> widgetDataZ;

    public StationaryAssetAdapter mListStationaryAdapter;
    public AssetMovementAdapter mListAdapter;
    public AssetTypeCountByZoneAdapter mListAssetTCBZ;
    public InventoryByZoneAdapter mListInventoryBZAdapter;
    public InventoryByZoneAdapter mListInventoryBAAdapter;

    /**
     * Maps dashboard name to dashboard id. callListData fills it and the spinner listener reads
     * it. Names are the keys, so two dashboards with the same name keep only the id of the later
     * one.
     */
    private static HashMap<String, String> hash_array1 = new HashMap<>();
    private static HashMap<String, String> hash_topag = new HashMap<>();
    private static HashMap<String, String> hash_topadwell = new HashMap<>();
    private static HashMap<String, String> hash_tophsc = new HashMap<>();
    static HashMap<String, String> hash_topgv = new HashMap<>();
    private static HashMap<String, String> hash_attendance = new HashMap<>();
    private static HashMap<String, String> hash_must = new HashMap<>();

    private static HashMap<String, Integer> cardLayout1Hash = new HashMap<>();
    private static HashMap<String, String> cardLayout1Refer = new HashMap<>();
    private static HashMap<String, Integer> cardLayout1Graph = new HashMap<>();

    /**
     * Combined time-series widgets: child index, as a string, to the slot in valueSeries6Y and
     * valueSeries6Z that holds that chart's points.
     */
    private static HashMap<String, Integer> cardLayout6Graph = new HashMap<>();
    /**
     * Combined time-series widgets: child index to the sensor tag whose socket events update that
     * chart.
     */
    private static HashMap<String, String> cardLayout6Hash = new HashMap<>();
    /**
     * Child index to the key read from each live payload for the left-axis series;
     * cardLayout6ReferZ holds the key for the right-axis series.
     */
    private static HashMap<String, String> cardLayout6ReferY = new HashMap<>();
    private static HashMap<String, String> cardLayout6ReferZ = new HashMap<>();
    /**
     * Value cards: child index to sensor tag. cardLayout2Refer maps the same index to the
     * attribute key read from each socket payload for that card.
     */
    private static HashMap<String, String> cardLayout2Hash = new HashMap<>();
    private static HashMap<String, String> cardLayout2Refer = new HashMap<>();
    /**
     * Gauges: child index to sensor tag, with cardLayout3Refer holding the attribute key for the
     * same index.
     */
    private static HashMap<String, String> cardLayout3Hash = new HashMap<>();
    private static HashMap<String, String> cardLayout3Refer = new HashMap<>();
    private static HashMap<String, Integer> cardLayout20Hash = new HashMap<>();
    private static HashMap<String, ArrayList<String>> cardLayout20Refer = new HashMap<>();

    private static HashMap<String, Integer> cardLayout22Graph = new HashMap<>();
    private static HashMap<String, Integer> cardLayout22Hash = new HashMap<>();
    private static HashMap<String, String> cardLayout22Refer = new HashMap<>();
    private static HashMap<Integer, String> cardLayout22ALT = new HashMap<>();

    private ArrayList<Top10AssetGroupModel> top10agCount = new ArrayList<>();
    private ArrayList<Top10AssetDwellModel> top10asdtCount = new ArrayList<>();
    private ArrayList<Top10AssetDwellModel> top10hs = new ArrayList<>();
    private ArrayList<Top10AssetDwellModel> top10gv = new ArrayList<>();
    private ArrayList<Top10AssetDwellModel> top10must = new ArrayList<>();
    private ArrayList<NotificationModel> notificationCount = new ArrayList<>();
    ArrayList<WidgetData> extraWidgetDataE;
    ArrayList<WidgetData> assetTypeStatusData;
    ArrayList<WidgetData> extraWidgetDataG;
    ArrayList<WidgetData> sublocationStatusData;
    /**
     * Formatted timestamps appended by combined time-series widgets, from both history and live
     * events. It is shared by all such widgets and cleared only when a dashboard is selected or
     * the dashboard list comes back empty.
     */
    public static ArrayList<String> timeDisplay6 = new ArrayList<>();
    /**
     * Refilled by each temperature widget's draw task, which clears it first. MyMarkerView gets a
     * copy of it, so a later widget refilling it does not change the times an earlier chart's
     * marker holds.
     */
    public static ArrayList<String> timeDisplay1 = new ArrayList<>();
    public static ArrayList<String> timeDisplay22 = new ArrayList<>();
    ArrayList<DashboardWidget> dashboardWidgets;
    Spinner dashboardSpinner;
    ArrayList<String> dashboardNames;
    ArrayList<WidgetData> modelWidgetData;
    ArrayList<WidgetData> assetTypeWidgetData;
    ArrayList<WidgetData> groupWidgetData;
    ArrayList<WidgetData> typeWidgetData;
    /**
     * Spinner text of the current selection, used as the key into hash_array1 to get the dashboard
     * id.
     */
    String selectedDashboard;
    Switch toggleSwitch;
    int shortColorPalette[] = {Color.parseColor("#6191FE"), Color.parseColor("#11B3CF"), Color.parseColor("#407EC2"),
            Color.parseColor("#6555C5"), Color.parseColor("#9B67C6"), Color.parseColor("#69737B")};

    int colorPalette[] = {Color.parseColor("#6191FE"), Color.parseColor("#11B3CF"), Color.parseColor("#407EC2"),
            Color.parseColor("#6555C5"), Color.parseColor("#9B67C6"), Color.parseColor("#69737B"),
            Color.parseColor("#3B4148"), Color.parseColor("#0A379B"), Color.parseColor("#0C96C5"),
            Color.parseColor("#6666FF"), Color.parseColor("#66FFFF"), Color.parseColor("#66FF66"),
            Color.parseColor("#00C4E3"), Color.parseColor("#811BB6"), Color.parseColor("#72D8C8"),
            Color.parseColor("#00A78D"), Color.parseColor("#11B3CF")};

    /**
     * Index of the most recently appended card. It starts at -1, and each builder raises it just
     * before adding its card in the same callback, so for the card just added it equals that
     * card's index in widgetContainer; after three cards it is 2. The spinner listener resets it
     * to -1 together with removeAllViews.
     */
    int flagWidgetCounter = -1;
    private int flagWidgetCounter22 = 0;

    //graph1***
    ArrayList<ArrayList<String>> timeLabelsSeries1 = new ArrayList<>();
    /**
     * One entry list per temperature chart, in the order their draw tasks run; flag1Counter names
     * the next slot.
     */
    ArrayList<ArrayList<Entry>> valueSeries1 = new ArrayList<>();
    /**
     * Scratch list that a temperature draw task clears and refills; the chart and its slot each
     * receive a copy of it.
     */
    ArrayList<Entry> currentValues1 = new ArrayList<>();
    /**
     * Next free slot in valueSeries1 and timeLabelsSeries1. Each temperature draw task inserts at
     * this index and then raises it, so it stays equal to the list size and add(index, …) acts as
     * an append. Reset to 0 whenever those lists are cleared.
     */
    private int flag1Counter = 0;

    //graph6***
    ArrayList<ArrayList<Entry>> valueSeries6Y = new ArrayList<>();
    /**
     * Right-axis counterpart of valueSeries6Y. Both are indexed by the slot stored in
     * cardLayout6Graph, and live events append one point to the list in that slot.
     */
    ArrayList<ArrayList<Entry>> valueSeries6Z = new ArrayList<>();
    /**
     * Scratch lists that the combined draw task clears and refills for the left-axis and
     * right-axis series.
     */
    ArrayList<Entry> currentValues6Y = new ArrayList<>();
    ArrayList<Entry> currentValues6Z = new ArrayList<>();
    /**
     * Slot used by the combined time-series draw task and stored in cardLayout6Graph; reset to 0
     * together with the series lists on each dashboard selection.
     */
    private int flag6Counter = 0;


    /**
     * Static handlers bound to the looper of the thread that first loads this class. The builders
     * use them to run chart and gauge drawing 50 ms after setup, and to move socket updates off
     * the socket client's own thread.
     */
    private static Handler handler1 = new Handler();
    private static Handler handGauge3 = new Handler();
    private static Handler handler6 = new Handler();

    /**
     * Each field holds only the most recently built task of its kind. A new widget or socket event
     * overwrites it after posting, and an earlier task still runs because the handler keeps its
     * own reference.
     */
    private static Runnable refreshChartTask1;
    private static Runnable refreshGaugeTask3;
    private static Runnable refreshChartTask6;


    private SignalRService mService;
    private boolean mBound = false;

    public static String notificationsRoom = "notifs";
    /**
     * Socket whose events, named after sensor tags, drive the live updates. connectSocket connects
     * it and joins the devices room; cardLayout2, combinedTimeSeries6 and gaugeLayout3 register
     * listeners on it.
     */
    private Socket mSocket;

    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            SignalRService.LocalBinder binder = (SignalRService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };


    /**
     * Turns a server timestamp shaped like yyyy-MM-ddTHH:mm:ss into local-time text dd-MM-yyyy
     * hh:mm:ss followed by AM or PM. The T is replaced by a space, the result is read as UTC and
     * written in the device's default zone. DateFormat.parse(String) stops once the pattern is
     * matched, so a trailing fraction or zone suffix after the seconds is ignored. Any failure,
     * including a null input, is caught and the method returns null.
     */
    public static String UTCToLocal(String dateStr) {
        String time = null;
        try {
            String stripDate = null;
            // Without a T, stripDate stays null, parse throws, and the caught exception makes the
            // method return null.
            if (dateStr.contains("T")) {
                stripDate = dateStr.replace("T", " ");
            }
            DateFormat readFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            // Reading in UTC is what makes the output a local-time conversion: the parsed instant
            // is then printed in the writer's default zone.
            readFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            // No zone is set on this writer, so output uses the device default zone. hh with aa
            // gives a 12-hour clock, unlike UTCToLocalSSSZ.
            DateFormat writeFormat = new SimpleDateFormat("dd-MM-yyyy hh:mm:ss aa");
            Date date = null;
            date = readFormat.parse(stripDate);
            if (date != null) {
                time = writeFormat.format(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }


    /**
     * Same conversion for timestamps that carry milliseconds and a literal Z, printed on a 24-hour
     * clock as dd-MM-yyyy HH:mm:ss. The reading pattern requires the .SSS part, so a timestamp
     * that ends at whole seconds fails to parse and null is returned; text after the Z is ignored.
     */
    public static String UTCToLocalSSSZ(String dateStr) {
        String time = null;
        try {
            String stripDate = null;
            if (dateStr.contains("T")) {
                stripDate = dateStr.replace("T", " ");
            }
            DateFormat readFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS'Z'", Locale.ENGLISH);
            readFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            // HH gives a 24-hour clock. History points in combinedTimeSeries6 and
            // temperatureMonitor10 use this format, while live points in combinedTimeSeries6 use
            // UTCToLocal's 12-hour one.
            DateFormat writeFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
            Date date = null;
            date = readFormat.parse(stripDate);

            if (date != null) {
                time = writeFormat.format(date);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }


    private void addItemsRunTime(NavigationView navigationView) {
        try {
            JSONArray menuJSonArray = new JSONArray(myPref.getMENU());
            Menu nemuItems = navigationView.getMenu();
            for (int i = 1; i <= menuJSonArray.length(); i++) {
                JSONObject menuJSonObj = menuJSonArray.getJSONObject(i);
                if (!menuJSonObj.getString("title").equalsIgnoreCase("Devices") &&
                        !menuJSonObj.getString("title").equalsIgnoreCase("Reports") &&
                        !menuJSonObj.getString("title").equalsIgnoreCase("Configuration")) {
                    nemuItems.add(menuJSonObj.getString("title"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared setup for single-series temperature line charts: white background, touch, drag and
     * pinch zoom on both axes, a MyMarkerView pop-up, a bottom x axis with labels turned off, only
     * the left y axis, and a 1.5 s animation along x. Data arrives later from
     * temperatureMonitor10's draw task, which also replaces this marker with one holding the
     * chart's own times.
     */
    private void callmChart(LineChart mLineChart) {
        mLineChart.setBackgroundColor(Color.WHITE);

        // no description text
        mLineChart.getDescription().setEnabled(false);

        // enable touch gestures
        mLineChart.setTouchEnabled(true);

        mLineChart.setDrawGridBackground(false);

        // create a custom MarkerView (extend MarkerView) and specify the layout
        // to use for it
        MarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);
        // The marker is told which chart it belongs to before being attached, so it can place
        // itself within that chart's bounds.
        mv.setChartView(mLineChart); // For bounds control
        mLineChart.setMarker(mv); // Set the marker to the chart

        // enable scaling and dragging
        mLineChart.setDragEnabled(true);
        mLineChart.setScaleEnabled(true);

        // force pinch zoom along both axis
        mLineChart.setPinchZoom(true);

        XAxis xAxis = mLineChart.getXAxis();
        // Granularity 1 keeps the x axis from labelling fractional positions between whole point
        // indexes when zoomed in.
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(false);
        xAxis.setCenterAxisLabels(true);
        xAxis.setGranularity(1f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelRotationAngle(90f);
        xAxis.setTextSize(10f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(true);
        // The amber colour is set last, so it is the one the axis keeps; its labels stay hidden
        // while setDrawLabels is false.
        xAxis.setTextColor(Color.rgb(255, 192, 56));

        YAxis leftAxis = mLineChart.getAxisLeft();

        YAxis rightAxis = mLineChart.getAxisRight();

        // Only the left axis is shown, so every value in the single series is read against one
        // scale drawn outside the plot area.
        rightAxis.setEnabled(false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);

        mLineChart.animateX(1500);

        // configure the legend
        mLineChart.getLegend().setEnabled(false);
        // The legend ends up enabled, since setEnabled(true) below comes after the disable; its
        // entries are drawn with a short line form.
        Legend l = mLineChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setEnabled(true);

        mLineChart.invalidate(); // refresh


    }

    private void callmChart22(LineChart mLineChart) {
        mLineChart.setBackgroundColor(Color.WHITE);

        // no description text
        mLineChart.getDescription().setEnabled(false);

        // enable touch gestures
        mLineChart.setTouchEnabled(true);

        mLineChart.setDrawGridBackground(false);

        // create a custom MarkerView (extend MarkerView) and specify the layout
        // to use for it
        MyMarkerViewMultiLine mv22 = new MyMarkerViewMultiLine(this, R.layout.custom_marker_view);
        mv22.setChartView(mLineChart); // For bounds control
        mLineChart.setMarker(mv22); // Set the marker to the chart

        // enable scaling and dragging
        mLineChart.setDragEnabled(true);
        mLineChart.setScaleEnabled(true);

        // force pinch zoom along both axis
        mLineChart.setPinchZoom(true);

        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(false);
        xAxis.setCenterAxisLabels(true);
        xAxis.setGranularity(1f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelRotationAngle(90f);
        xAxis.setTextSize(10f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(true);
        xAxis.setTextColor(Color.rgb(255, 192, 56));

        YAxis leftAxis = mLineChart.getAxisLeft();

        YAxis rightAxis = mLineChart.getAxisRight();

        rightAxis.setEnabled(false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);

        mLineChart.animateX(1500);

        // configure the legend
        mLineChart.getLegend().setEnabled(false);
        Legend l = mLineChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setEnabled(true);

        mLineChart.invalidate(); // refresh


    }


    /**
     * Bar value labels as whole numbers. The cast truncates toward zero, so 12.8 shows as 12 and
     * -3.6 as -3; the bar builders attach it while keeping value drawing off.
     */
    public class IntValueFormatter implements IValueFormatter {
        @Override
        public String getFormattedValue(float value, Entry entry, int i, ViewPortHandler viewPortHandler) {
            return String.valueOf((int) value);
        }
    }

    /**
     * Setup for the two-series chart in combinedTimeSeries6. It follows callmChart, but uses a
     * MyMarkerViewCombined pop-up and turns the right axis on so the second series can use its own
     * scale. The left axis keeps its labels while its axis line and grid lines are turned off.
     */
    private void callmChartCombinedTS(LineChart mLineChart) {
        mLineChart.setBackgroundColor(Color.WHITE);

        // no description text
        mLineChart.getDescription().setEnabled(false);

        // enable touch gestures
        mLineChart.setTouchEnabled(true);

        mLineChart.setDrawGridBackground(false);

        // create a custom MarkerView (extend MarkerView) and specify the layout
        // to use for it
        MyMarkerViewCombined mv = new MyMarkerViewCombined(this, R.layout.custom_marker_view);
        mv.setChartView(mLineChart); // For bounds control
        mLineChart.setMarker(mv); // Set the marker to the chart

        // enable scaling and dragging
        mLineChart.setDragEnabled(true);
        mLineChart.setScaleEnabled(true);

        // force pinch zoom along both axis
        mLineChart.setPinchZoom(true);

        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawLabels(false);
        xAxis.setCenterAxisLabels(true);
        xAxis.setGranularity(1f);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setLabelRotationAngle(90f);
        xAxis.setTextSize(10f);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(true);
        xAxis.setTextColor(Color.rgb(255, 192, 56));

        YAxis leftAxis = mLineChart.getAxisLeft();

        YAxis rightAxis = mLineChart.getAxisRight();

        rightAxis.setEnabled(true);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);


        // Neither axis is inverted, so larger values plot higher on both scales.
        mLineChart.getAxisLeft().setInverted(false);
        mLineChart.getAxisRight().setInverted(false);

        mLineChart.animateX(1500);

        // configure the legend
        mLineChart.getLegend().setEnabled(false);
        Legend l = mLineChart.getLegend();
        l.setForm(Legend.LegendForm.LINE);
        l.setEnabled(true);
        // The legend is drawn inside the chart area; combinedTimeSeries6 later fills it with one
        // custom entry per series.
        l.setDrawInside(true);
        mLineChart.invalidate(); // refresh


    }

    /**
     * Shows a drawer item, with its icon, only when the matching preference string equals true
     * ignoring case; any other value hides it. The tag item is always hidden and logout is always
     * shown, whatever the preferences hold. onCreate calls this before tinting the Analytics
     * title.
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

    /**
     * Back must be pressed twice within two seconds to leave. The first press only sets
     * exitPending, shows a toast and posts a task that clears the flag after 2000 ms; a press
     * while the flag is set goes to the default back handling.
     */
    @Override
    public void onBackPressed() {
        if (exitPending) {
            super.onBackPressed();
        } else {
            exitPending = true;
            Toast.makeText(this, R.string.app_back_exit, Toast.LENGTH_SHORT).show();
            // A Handler created here binds to the main looper, since back presses arrive there, so
            // the reset runs on the same thread that reads the flag.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2 * 1000);
        }

    }

    /**
     * Requests asset counts by ownership for the widget's location and zone, passed as text. The
     * response goes to DepartmentResponseListener together with the chart type and the widget.
     */
    public void assetByOwnership7(DashboardWidget data, String chartType) {

        Response.Listener<JSONObject> jsonListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (chartType.equalsIgnoreCase("bar")) {

                    try {
                        flagWidgetCounter = flagWidgetCounter + 1;
                        LinearLayout layout = new LinearLayout(getApplicationContext());
                        layout.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        layout.setId(flagWidgetCounter);


                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View dynamicView = inflater.inflate(R.layout.widget_barchart, widgetContainer, false);
                        TextView widgetTitle = dynamicView.findViewById(R.id.txt_dt_title);
                        BarChart barChart = dynamicView.findViewById(R.id.wid_bar_chart);

                        widgetTitle.setText(data.getTitle());


                        layout.addView(dynamicView);
                        widgetContainer.addView(layout);


                        JSONArray tagKPIArray = jsonObject.getJSONArray("own");
                        if (tagKPIArray.length() >= 1) {

                            JSONObject tagKPIObject;

                            try {

                                String label[] = new String[tagKPIArray.length()];
                                ArrayList<BarEntry> statCenterKPICount = new ArrayList<>();
                                modelWidgetData = new ArrayList<WidgetData>();

                                for (int i = 0; i < tagKPIArray.length(); i++) {
                                    tagKPIObject = tagKPIArray.getJSONObject(i);
                                    label[i] = tagKPIObject.getString("ownershipName");


                                }

                                for (int i = 0; i < tagKPIArray.length(); i++) {
                                    tagKPIObject = tagKPIArray.getJSONObject(i);
                                    statCenterKPICount.add(new BarEntry(i, tagKPIObject.getInt("assetCount")));


                                }


                                BarDataSet set = new BarDataSet(statCenterKPICount, "Assets");


                                set.setHighLightAlpha(0);

                                if (getDefaultColor(data) != null) {
                                    set.setColor(Color.parseColor(getDefaultColor(data)));
                                } else {
                                    set.setColor(getResources().getColor(R.color.darkGray));
                                }
                                set.setValueFormatter(new IntValueFormatter());
                                set.setDrawValues(false);
                                BarData barData = new BarData(set);

                                XAxis xAxis = barChart.getXAxis();
                                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                                if (tagKPIArray.length() >= 5) {
                                    xAxis.setLabelRotationAngle(-25f);
                                }

                                IndexAxisValueFormatter formatter = new IndexAxisValueFormatter(label);
                                xAxis.setGranularity(1f);
                                xAxis.setValueFormatter(formatter);

                                YAxis leftAxis = barChart.getAxisLeft();
                                leftAxis.setStartAtZero(true);
                                leftAxis.setGranularityEnabled(true);
                                leftAxis.setValueFormatter(new IAxisValueFormatter() {
                                    public String getFormattedValue(float value, AxisBase axis) {
                                        return "" + (int) value;
                                    }
                                });
                                YAxis rightAxis = barChart.getAxisRight();

                                rightAxis.setEnabled(false);

                                barChart.setData(barData);
                                barChart.setFitBars(true);
                                barChart.animateXY(1000, 1000);
                                Description description = new Description();
                                description.setText("");
                                barChart.setDescription(description);
                                barChart.invalidate();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        loadingProgress.setVisibility(View.GONE);
                    }


                } else {
                    try {
                        flagWidgetCounter = flagWidgetCounter + 1;
                        LinearLayout layout = new LinearLayout(getApplicationContext());
                        layout.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        layout.setId(flagWidgetCounter);


                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View dynamicView = inflater.inflate(R.layout.widget_pie_chart, widgetContainer, false);
                        TextView widgetTitle = dynamicView.findViewById(R.id.txt_dt_title);
                        PieChart pieChart = dynamicView.findViewById(R.id.piechart);

                        widgetTitle.setText(data.getTitle());

                        layout.addView(dynamicView);
                        widgetContainer.addView(layout);


                        JSONArray tagKPIArray = jsonObject.getJSONArray("own");
                        if (tagKPIArray.length() >= 1) {
                            JSONObject tagKPIObject;

                            try {

                                ArrayList<PieEntry> statCenterKPICount = new ArrayList<>();

                                pieChart.setUsePercentValues(true);
                                Description description = new Description();
                                description.setText("");
                                pieChart.setDescription(description);
                                pieChart.getDescription().setEnabled(false);
                                pieChart.setExtraOffsets(5, 10, 5, 5);
                                pieChart.setDragDecelerationFrictionCoef(0.95f);
                                pieChart.setDrawHoleEnabled(true);
                                pieChart.setHoleColor(Color.WHITE);
                                pieChart.setTransparentCircleRadius(58f);
                                pieChart.setRotationEnabled(false);
                                pieChart.getLegend().setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
                                pieChart.getLegend().setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
                                pieChart.getLegend().setOrientation(Legend.LegendOrientation.VERTICAL);
                                pieChart.getLegend().setDrawInside(false);
                                pieChart.getLegend().setXEntrySpace(7f);
                                pieChart.getLegend().setYEntrySpace(0f);
                                pieChart.getLegend().setYOffset(0f);
                                pieChart.getLegend().setEnabled(true);
                                pieChart.getLegend().setFormSize(9);
                                pieChart.setUsePercentValues(true);

                                // Setting Data
                                for (int i = 0; i < tagKPIArray.length(); i++) {
                                    tagKPIObject = tagKPIArray.getJSONObject(i);
                                    statCenterKPICount.add(new PieEntry(tagKPIObject.getInt("assetCount"), tagKPIObject.getString("ownershipName")));
                                }

                                PieDataSet dataSet = new PieDataSet(statCenterKPICount, "");
                                dataSet.setSliceSpace(3f);
                                dataSet.setSelectionShift(5f);
                                dataSet.setColors(colorPalette);

                                PieData data = new PieData(dataSet);
                                data.setValueFormatter(new MyValueFormatter());
                                data.setValueTextSize(11f);
                                data.setValueTextColor(Color.WHITE);
                                pieChart.setData(data);

                                pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        loadingProgress.setVisibility(View.GONE);
                    }
                }
            }
        };
        APICommunicator.getGetAssetCountByOwnership(this, getLocation(data), getZone(data), new DepartmentResponseListener(this, chartType, data), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.getClass();
            }
        });
    }

    /**
     * Requests asset-model counts for the widget's location. The location is parsed to int before
     * the request, so the widget must carry a numeric location attribute or NumberFormatException
     * is thrown and nothing is sent. The response goes to ModelResponseListener with the chart
     * type and the widget.
     */
    public void assetModelByZone3(DashboardWidget data, String chartType) {

        Response.Listener<JSONObject> jsonListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (chartType.equalsIgnoreCase("table")) {
                    try {
                        flagWidgetCounter = flagWidgetCounter + 1;
                        LinearLayout layout = new LinearLayout(getApplicationContext());
                        layout.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        layout.setId(flagWidgetCounter);
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        View dynamicView = inflater.inflate(R.layout.widget_listview, widgetContainer, false);
                        TextView widgetTitle = dynamicView.findViewById(R.id.txt_sg_title);
                        RecyclerView recyclerView = dynamicView.findViewById(R.id.recycler_view_asset);

                        widgetTitle.setText(data.getTitle());

                        layout.addView(dynamicView);
                        widgetContainer.addView(layout);


                        JSONArray tagKPIArray = jsonObject.getJSONArray("asset");
                        if (tagKPIArray.length() >= 1) {

                            try {

                                modelWidgetData = new ArrayList<WidgetData>();
                                for (int i = 0; i < tagKPIArray.length(); i++) {
                                    JSONObject countkpiObject = tagKPIArray.getJSONObject(i);

                                    WidgetData allCounts = new WidgetData();
                                    allCounts.setName(countkpiObject.getString("modelName"));
                                    allCounts.setCount(countkpiObject.getInt("assetCount") + "");
                                    modelWidgetData.add(allCounts);
                                }

                                mListAssetTCBZ = new AssetTypeCountByZoneAdapter(modelWidgetData, PreviewNavigationActivity.this, getDefaultColor(data), false, Integer.parseInt(getLocation(data)), getZone(data));
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                                recyclerView.setLayoutManager(mLayoutManager);
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(mListAssetTCBZ);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        loadingProgress.setVisibility(View.GONE);
                    }
                } else if (chartType.equalsIgnoreCase("bar")) {
                    try {
                        flagWidgetCounter = flagWidgetCounter + 1;
                        LinearLayout layout = new LinearLayout(getApplicationContext());
                        layout.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        layout.setId(flagWidgetCounter);


                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View dynamicView = inflater.inflate(R.layout.widget_barchart, widgetContainer, false);
                        TextView widgetTitle = dynamicView.findViewById(R.id.txt_dt_title);
                        BarChart barChart = dynamicView.findViewById(R.id.wid_bar_chart);

                        widgetTitle.setText(data.getTitle());


                        layout.addView(dynamicView);
                        widgetContainer.addView(layout);


                        JSONArray tagKPIArray = jsonObject.getJSONArray("asset");
                        if (tagKPIArray.length() >= 1) {

                            JSONObject tagKPIObject;

                            try {

                                String label[] = new String[tagKPIArray.length()];
                                ArrayList<BarEntry> statCenterKPICount = new ArrayList<>();
                                modelWidgetData = new ArrayList<WidgetData>();

                                for (int i = 0; i < tagKPIArray.length(); i++) {
                                    tagKPIObject = tagKPIArray.getJSONObject(i);
                                    label[i] = tagKPIObject.getString("modelName");
                                    statCenterKPICount.add(new BarEntry(i, tagKPIObject.getInt("assetCount")));
                                    WidgetData allCounts = new WidgetData();
                                    allCounts.setName(tagKPIObject.getString("modelName"));
                                    allCounts.setCount(tagKPIObject.getInt("assetCount") + "");
                                    modelWidgetData.add(allCounts);

                                }


                                BarDataSet set = new BarDataSet(statCenterKPICount, "Assets");


                                set.setHighLightAlpha(0);

                                if (getDefaultColor(data) != null) {
                                    set.setColor(Color.parseColor(getDefaultColor(data)));
                                } else {
                                    set.setColor(getResources().getColor(R.color.darkGray));
                                }
                                set.setValueFormatter(new IntValueFormatter());
                                set.setDrawValues(false);
                                BarData barData = new BarData(set);

                                XAxis xAxis = barChart.getXAxis();
                                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                                if (tagKPIArray.length() >= 5) {
                                    xAxis.setLabelRotationAngle(-25f);
                                }
                                final IndexAxisValueFormatter formatter = new IndexAxisValueFormatter(label);
                                xAxis.setGranularity(1f);
                                xAxis.setValueFormatter(formatter);

                                YAxis leftAxis = barChart.getAxisLeft();
                                leftAxis.setStartAtZero(true);
                                leftAxis.setGranularityEnabled(true);
                                leftAxis.setValueFormatter(new IAxisValueFormatter() {
                                    public String getFormattedValue(float value, AxisBase axis) {
                                        return "" + (int) value;
                                    }
                                });
                                YAxis rightAxis = barChart.getAxisRight();

                                rightAxis.setEnabled(false);
                                barChart.setData(barData);
                                barChart.setFitBars(true);
                                barChart.animateXY(1000, 1000);
                                Description description = new Description();
                                description.setText("");
                                barChart.setDescription(description);
                                barChart.invalidate();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        loadingProgress.setVisibility(View.GONE);
                    }


                } else {
                    try {
                        flagWidgetCounter = flagWidgetCounter + 1;
                        LinearLayout layout = new LinearLayout(getApplicationContext());
                        layout.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        layout.setId(flagWidgetCounter);


                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View dynamicView = inflater.inflate(R.layout.widget_pie_chart, widgetContainer, false);
                        TextView widgetTitle = dynamicView.findViewById(R.id.txt_dt_title);
                        PieChart pieChart = dynamicView.findViewById(R.id.piechart);

                        widgetTitle.setText(data.getTitle());

                        layout.addView(dynamicView);
                        widgetContainer.addView(layout);


                        JSONArray tagKPIArray = jsonObject.getJSONArray("asset");
                        if (tagKPIArray.length() >= 1) {
                            JSONObject tagKPIObject;

                            try {

                                ArrayList<PieEntry> statCenterKPICount = new ArrayList<>();

                                pieChart.setUsePercentValues(true);
                                Description description = new Description();
                                description.setText("");
                                pieChart.setDescription(description);
                                pieChart.getDescription().setEnabled(false);
                                pieChart.setExtraOffsets(5, 10, 5, 5);
                                pieChart.setDragDecelerationFrictionCoef(0.95f);
                                pieChart.setDrawHoleEnabled(true);
                                pieChart.setHoleColor(Color.WHITE);
                                pieChart.setTransparentCircleRadius(58f);
                                pieChart.setRotationEnabled(false);
                                pieChart.getLegend().setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
                                pieChart.getLegend().setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
                                pieChart.getLegend().setOrientation(Legend.LegendOrientation.VERTICAL);
                                pieChart.getLegend().setDrawInside(false);
                                pieChart.getLegend().setXEntrySpace(7f);
                                pieChart.getLegend().setYEntrySpace(0f);
                                pieChart.getLegend().setYOffset(0f);
                                pieChart.getLegend().setEnabled(true);
                                pieChart.getLegend().setFormSize(9);
                                pieChart.setUsePercentValues(true);

                                // Setting Data
                                for (int i = 0; i < tagKPIArray.length(); i++) {
                                    tagKPIObject = tagKPIArray.getJSONObject(i);
                                    statCenterKPICount.add(new PieEntry(tagKPIObject.getInt("assetCount"), tagKPIObject.getString("modelName")));
                                }

                                PieDataSet dataSet = new PieDataSet(statCenterKPICount, "");
                                dataSet.setSliceSpace(3f);
                                dataSet.setSelectionShift(5f);
                                dataSet.setColors(colorPalette);

                                PieData data = new PieData(dataSet);
                                data.setValueFormatter(new MyValueFormatter());
                                data.setValueTextSize(11f);
                                data.setValueTextColor(Color.WHITE);
                                pieChart.setData(data);

                                pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        loadingProgress.setVisibility(View.GONE);
                    }
                }

            }
        };
        APICommunicator.getGetAssetModelCountByZone(this, Integer.parseInt(getLocation(data)), new ModelResponseListener(this, chartType, data), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.getClass();
            }
        });
    }

    /**
     * Table of zones with dwell times for the widget's asset attribute. On response it appends a
     * titled card, then parses the zones array and binds one row per zone through
     * AssetMovementAdapter, each row tagged with this widget's id.
     */
    public void assetMovement5(DashboardWidget data) {

        // The asset value is passed as stored; the response is a JSON string whose zones array
        // holds zoneName and dwellTime for each row.
        APICommunicator.getAssetMovement5(this, getDefaultAsset(data), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Raising the counter and adding the wrapper in the same callback keeps
                    // flagWidgetCounter equal to this wrapper's child index; the wrapper also
                    // takes that index as its view id.
                    flagWidgetCounter = flagWidgetCounter + 1;
                    LinearLayout layout = new LinearLayout(getApplicationContext());
                    layout.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    layout.setId(flagWidgetCounter);

                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    // The card and its headers are added before the zones are parsed, so an empty
                    // or unreadable zones array still leaves a titled card with an empty list.
                    View dynamicView = inflater.inflate(R.layout.widget_dwell_listview, widgetContainer, false);
                    TextView widgetTitle = dynamicView.findViewById(R.id.txt_dt_title);
                    TextView assettName = dynamicView.findViewById(R.id.txt_dt_asset_name);

                    RecyclerView recyclerView = dynamicView.findViewById(R.id.recycler_view_asset);

                    widgetTitle.setText(data.getTitle());
                    assettName.setText("Zone Name");
                    layout.addView(dynamicView);
                    widgetContainer.addView(layout);


                    JSONArray dwellJsonArray = null;
                    try {
                        JSONObject tagKPIObject = new JSONObject(response);
                        dwellJsonArray = tagKPIObject.getJSONArray("zones");
                        // With zero zones no adapter is created and the list stays empty.
                        if (dwellJsonArray.length() >= 1) {

                            JSONObject dwellAssetObject;

                            try {
                                assetMovementList = new ArrayList<WidgetData>();
                                for (int i = 0; i < dwellJsonArray.length(); i++) {
                                    dwellAssetObject = dwellJsonArray.getJSONObject(i);
                                    WidgetData dwellAsset = new WidgetData();
                                    dwellAsset.setName(dwellAssetObject.getString("zoneName"));
                                    dwellAsset.setDwellTime(dwellAssetObject.getString("dwellTime"));
                                    // Each row carries the widget id, so every row in this table
                                    // knows which dashboard widget produced it.
                                    dwellAsset.setWidgetId(data.getId());
                                    assetMovementList.add(dwellAsset);
                                }


                                // The widget colour and a true flag go to the adapter, as in
                                // endOfLease9; endOfLife8 passes false.
                                mListAdapter = new AssetMovementAdapter(assetMovementList, PreviewNavigationActivity.this, getDefaultColor(data), true);
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                                recyclerView.setLayoutManager(mLayoutManager);
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(mListAdapter);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success and on any exception alike, so the progress bar hides as
                    // soon as this widget's response has been handled.
                    loadingProgress.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.getClass();
            }
        });
    }

    /**
     * Single-number card: the asset count for one location, zone and asset type, with the location
     * and zone names shown underneath.
     */
    public void assetTypeCount1(DashboardWidget data) {

        // The location is parsed to int here, so the widget needs a numeric location attribute or
        // the request is never sent; zone and asset type are passed as text.
        APICommunicator.getGetAssetCountByZone(this, Integer.parseInt(getLocation(data)), getZone(data), getAssetType(data), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    flagWidgetCounter = flagWidgetCounter + 1;
                    LinearLayout layout = new LinearLayout(getApplicationContext());
                    layout.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    layout.setId(flagWidgetCounter);


                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    View dynamicView = inflater.inflate(R.layout.widget_attendance, widgetContainer, false);
                    TextView widgetTitle = dynamicView.findViewById(R.id.txt_dt_title);
                    TextView cardCount = dynamicView.findViewById(R.id.txt_att_count);
                    TextView tv_bot_t = dynamicView.findViewById(R.id.bottom_title);
                    TextView tv_bot_s = dynamicView.findViewById(R.id.bottom_subtitle);


                    widgetTitle.setText(data.getTitle());
                    layout.addView(dynamicView);
                    widgetContainer.addView(layout);
                    // The count takes the widget colour, so a color attribute is required here;
                    // without it parseColor throws and the outer catch ends the fill after the
                    // card was added.
                    cardCount.setTextColor(Color.parseColor(getDefaultColor(data)));

                    try {
                        // All three values come from the single asset object in the response; a
                        // missing key stops the remaining fields but leaves the card in place.
                        cardCount.setText("" + response.getJSONObject("asset").getInt("assetCount"));
                        tv_bot_t.setText(response.getJSONObject("asset").getString("locationName"));
                        tv_bot_s.setText(response.getJSONObject("asset").getString("zoneName"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    loadingProgress.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.getClass();
            }
        });
    }

    /**
     * Requests asset-type counts for the widget's location, parsed to int first, and passes the
     * response to AssetTypeResponseListener along with the chart type and the widget.
     */
    public void assetTypeCount2(DashboardWidget data, String chartType) {

        Response.Listener<JSONObject> jsonListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (chartType.equalsIgnoreCase("table")) {

                    try {
                        flagWidgetCounter = flagWidgetCounter + 1;
                        LinearLayout layout = new LinearLayout(getApplicationContext());
                        layout.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        layout.setId(flagWidgetCounter);
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        View dynamicView = inflater.inflate(R.layout.widget_listview, widgetContainer, false);
                        TextView widgetTitle = dynamicView.findViewById(R.id.txt_sg_title);
                        RecyclerView recyclerView = dynamicView.findViewById(R.id.recycler_view_asset);

                        widgetTitle.setText(data.getTitle());

                        layout.addView(dynamicView);
                        widgetContainer.addView(layout);


                        JSONArray tagKPIArray = jsonObject.getJSONArray("type");
                        if (tagKPIArray.length() >= 1) {

                            try {
                                assetTypeWidgetData = new ArrayList<WidgetData>();
                                for (int i = 0; i < tagKPIArray.length(); i++) {
                                    JSONObject countkpiObject = tagKPIArray.getJSONObject(i);

                                    WidgetData allCounts = new WidgetData();
                                    allCounts.setName(countkpiObject.getString("assetTypeName"));
                                    allCounts.setCount(countkpiObject.getString("assetCount"));
                                    assetTypeWidgetData.add(allCounts);
                                }

                                mListAssetTCBZ = new AssetTypeCountByZoneAdapter(assetTypeWidgetData, PreviewNavigationActivity.this, getDefaultColor(data), false, Integer.parseInt(getLocation(data)), getZone(data));
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                                recyclerView.setLayoutManager(mLayoutManager);
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(mListAssetTCBZ);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        loadingProgress.setVisibility(View.GONE);
                    }


                } else if (chartType.equalsIgnoreCase("bar")) {
                    try {
                        flagWidgetCounter = flagWidgetCounter + 1;
                        LinearLayout layout = new LinearLayout(getApplicationContext());
                        layout.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        layout.setId(flagWidgetCounter);


                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View dynamicView = inflater.inflate(R.layout.widget_barchart, widgetContainer, false);
                        TextView widgetTitle = dynamicView.findViewById(R.id.txt_dt_title);
                        BarChart barChart = dynamicView.findViewById(R.id.wid_bar_chart);

                        widgetTitle.setText(data.getTitle());


                        layout.addView(dynamicView);
                        widgetContainer.addView(layout);

                        JSONArray tagKPIArray = jsonObject.getJSONArray("type");
                        if (tagKPIArray.length() >= 1) {

                            JSONObject tagKPIObject;

                            try {


                                String label[] = new String[tagKPIArray.length()];
                                ArrayList<BarEntry> statCenterKPICount = new ArrayList<>();
                                assetTypeWidgetData = new ArrayList<WidgetData>();

                                for (int i = 0; i < tagKPIArray.length(); i++) {
                                    tagKPIObject = tagKPIArray.getJSONObject(i);
                                    label[i] = tagKPIObject.getString("assetTypeName");
                                    statCenterKPICount.add(new BarEntry(i, tagKPIObject.getInt("assetCount")));
                                    WidgetData allCounts = new WidgetData();
                                    allCounts.setName(tagKPIObject.getString("assetTypeName"));
                                    allCounts.setCount(tagKPIObject.getInt("assetCount") + "");
                                    assetTypeWidgetData.add(allCounts);

                                }


                                BarDataSet set = new BarDataSet(statCenterKPICount, "");


                                set.setHighLightAlpha(0);

                                if (getDefaultColor(data) != null) {
                                    set.setColor(Color.parseColor(getDefaultColor(data)));
                                } else {
                                    set.setColor(getResources().getColor(R.color.darkGray));
                                }
                                set.setValueFormatter(new IntValueFormatter());
                                set.setDrawValues(false);
                                BarData barData = new BarData(set);

                                XAxis xAxis = barChart.getXAxis();
                                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                                if (tagKPIArray.length() >= 5) {
                                    xAxis.setLabelRotationAngle(-25f);
                                }
                                final IndexAxisValueFormatter formatter = new IndexAxisValueFormatter(label);
                                xAxis.setGranularity(1f);
                                xAxis.setValueFormatter(formatter);

                                YAxis leftAxis = barChart.getAxisLeft();
                                leftAxis.setStartAtZero(true);
                                leftAxis.setGranularityEnabled(true);
                                leftAxis.setValueFormatter(new IAxisValueFormatter() {
                                    public String getFormattedValue(float value, AxisBase axis) {
                                        return "" + (int) value;
                                    }
                                });
                                YAxis rightAxis = barChart.getAxisRight();

                                rightAxis.setEnabled(false);

                                barChart.setData(barData);
                                barChart.setFitBars(true);
                                barChart.animateXY(1000, 1000);
                                Description description = new Description();
                                description.setText("");
                                barChart.setDescription(description);
                                barChart.invalidate();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        loadingProgress.setVisibility(View.GONE);
                    }

                } else {
                    //Pie Chart
                    try {
                        flagWidgetCounter = flagWidgetCounter + 1;
                        LinearLayout layout = new LinearLayout(getApplicationContext());
                        layout.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        layout.setId(flagWidgetCounter);

                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View dynamicView = inflater.inflate(R.layout.widget_pie_chart, widgetContainer, false);
                        TextView widgetTitle = dynamicView.findViewById(R.id.txt_dt_title);
                        PieChart pieChart = dynamicView.findViewById(R.id.piechart);

                        widgetTitle.setText(data.getTitle());
                        layout.addView(dynamicView);
                        widgetContainer.addView(layout);


                        JSONArray tagKPIArray = jsonObject.getJSONArray("type");
                        if (tagKPIArray.length() >= 1) {
                            JSONObject tagKPIObject;

                            try {
                                ArrayList<PieEntry> statCenterKPICount = new ArrayList<>();

                                pieChart.setUsePercentValues(true);
                                Description description = new Description();
                                description.setText("");
                                pieChart.setDescription(description);
                                pieChart.getDescription().setEnabled(false);
                                pieChart.setExtraOffsets(5, 10, 5, 5);
                                pieChart.setDragDecelerationFrictionCoef(0.95f);
                                pieChart.setDrawHoleEnabled(true);
                                pieChart.setHoleColor(Color.WHITE);
                                pieChart.setTransparentCircleRadius(58f);
                                pieChart.setRotationEnabled(false);
                                pieChart.getLegend().setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
                                pieChart.getLegend().setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
                                pieChart.getLegend().setOrientation(Legend.LegendOrientation.VERTICAL);
                                pieChart.getLegend().setDrawInside(false);
                                pieChart.getLegend().setXEntrySpace(7f);
                                pieChart.getLegend().setYEntrySpace(0f);
                                pieChart.getLegend().setYOffset(0f);
                                pieChart.getLegend().setEnabled(true);
                                pieChart.getLegend().setFormSize(9);
                                pieChart.setUsePercentValues(true);

                                // Setting Data
                                for (int i = 0; i < tagKPIArray.length(); i++) {
                                    tagKPIObject = tagKPIArray.getJSONObject(i);
                                    statCenterKPICount.add(new PieEntry(tagKPIObject.getInt("assetCount"), tagKPIObject.getString("assetTypeName")));
                                }

                                PieDataSet dataSet = new PieDataSet(statCenterKPICount, "");
                                dataSet.setSliceSpace(3f);
                                dataSet.setSelectionShift(5f);
                                dataSet.setColors(colorPalette);

                                PieData data = new PieData(dataSet);
                                data.setValueFormatter(new MyValueFormatter());
                                data.setValueTextSize(11f);
                                data.setValueTextColor(Color.WHITE);
                                pieChart.setData(data);

                                pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        loadingProgress.setVisibility(View.GONE);
                    }
                }
            }

        };
        APICommunicator.getGetAssetTypeCountByZone(this, Integer.parseInt(getLocation(data)), new AssetTypeResponseListener(this, chartType, data), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.getClass();
            }
        });
    }

    /**
     * Fetches the dashboard list and rebuilds the spinner from it. With at least one dashboard it
     * records each name's id in hash_array1 and enables the spinner; with none it clears the
     * widget area and part of the shared state and shows a single disabled No items found entry.
     * Setting the adapter is what starts widget loading, since the spinner then reports its first
     * item through onItemSelected.
     */
    public void callListData() {
        APICommunicator.getDashboardList(this, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A fresh list on each call, so the adapter never mixes names from an earlier
                    // fetch.
                    dashboardNames = new ArrayList<>();
                    dashboardNames.clear();
                    JSONObject tagKPIObject = new JSONObject(response);
                    JSONArray dashboardArray = tagKPIObject.getJSONArray("dashboards");
                    if (dashboardArray.length() >= 1) {
                        // The toast appears as soon as the list arrives; the widgets themselves
                        // load later, after the spinner reports a selection.
                        showToast("Please Wait, data is loading");
                        try {
                            JSONObject assetCountObject;
                            for (int i = 0; i < dashboardArray.length(); i++) {
                                assetCountObject = dashboardArray.getJSONObject(i);
                                dashboardNames.add(assetCountObject.getString("dashboardName"));
                                // A repeated name overwrites the earlier id, so only the last
                                // dashboard with that name can be opened.
                                hash_array1.put(assetCountObject.getString("dashboardName"), assetCountObject.getString("dashboardId"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Full opacity and enabled state are restored here because the empty
                        // branch below dims and disables the spinner.
                        dashboardSpinner.setEnabled(true);
                        dashboardSpinner.setAlpha(1.0f);

                    } else {

                        top10agCount.clear();
                        top10asdtCount.clear();
                        top10hs.clear();
                        top10gv.clear();
                        widgetContainer.removeAllViews();
                        hash_topag.clear();
                        hash_topadwell.clear();
                        hash_topgv.clear();
                        hash_tophsc.clear();
                        hash_attendance.clear();
                        hash_must.clear();
                        timeDisplay1.clear();
                        timeDisplay6.clear();
                        cardLayout2Hash.clear();
                        cardLayout3Hash.clear();
                        // Reset to -1 alongside removeAllViews so that, if widgets are added
                        // again, the first card's index is 0.
                        flagWidgetCounter = -1;
                        // The placeholder has an id only if that exact name is already a key in
                        // hash_array1, so selecting it normally fetches no widgets.
                        dashboardNames.add("No items found");
                        dashboardSpinner.setEnabled(false);
                        dashboardSpinner.setAlpha(0.4f);

                    }
                    ArrayAdapter<String> assetSpinner = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_text_mac, dashboardNames);
                    dashboardSpinner.setAdapter(assetSpinner);

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed list request shows a toast and leaves the spinner as it was.
                showToast("Server Connection Issue.");
            }
        });
    }

    /**
     * Formats a value as its truncated integer followed by one space; 37.6 gives "37 " and -1.2
     * gives "-1 ".
     */
    public class MyValueFormatter implements IValueFormatter {

        @Override
        public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
            return (int) value + " ";
        }
    }

    /**
     * Current-value card for one sensor attribute. It fetches the latest record for the widget's
     * sensor tag and shows that attribute's value, unit and recorded time. It then stores the
     * card's child index in cardLayout2Hash and cardLayout2Refer and, when live data is on,
     * listens on the socket for events named by the tag so later readings refresh the same views.
     */
    public void cardLayout2(DashboardWidget data) {
        String referenceTag = getDefaultValueSensor(data);
        // Passes 1 where combinedTimeSeries6 passes 30; only element 0 of the returned array is
        // read below.
        APICommunicator.getTSDataCard(this, referenceTag, 1, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    flagWidgetCounter = flagWidgetCounter + 1;
                    LinearLayout layout = new LinearLayout(getApplicationContext());
                    layout.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    layout.setId(flagWidgetCounter);


                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dynamicView = inflater.inflate(R.layout.widget_card, widgetContainer, false);
                    TextView widgetTitle = dynamicView.findViewById(R.id.txt_dt_title);
                    TextView cardName = dynamicView.findViewById(R.id.txt_card_head);
                    TextView cardCount = dynamicView.findViewById(R.id.txt_card_count);
                    TextView cardUnit = dynamicView.findViewById(R.id.txt_card_unit);
                    TextView lastDate = dynamicView.findViewById(R.id.txt_card_date);

                    widgetTitle.setText(data.getTitle());
                    // The attribute name serves twice: capitalised as the card heading and used as
                    // the key into each record's data object and each live payload.
                    String value2 = getDefaultDeviceAttributes(data);


                    // capitalise each word of the attribute name
                    String[] words = value2.split(" ");
                    StringBuilder strBuilder = new StringBuilder();

                    // Each word keeps its remainder unchanged and gains a trailing space, so inlet
                    // temp becomes Inlet Temp with a space after it. An empty word, as two spaces
                    // in a row produce, makes substring(0, 1) throw, which the outer catch
                    // absorbs.
                    for (String s : words) {
                        String firstLetter = s.substring(0, 1);
                        String remainder = s.substring(1);
                        String capitalized = firstLetter.toUpperCase() + remainder;
                        strBuilder.append(capitalized + " ");
                    }
                    cardName.setText("Current " + strBuilder.toString());

                    // Needs a color attribute; parseColor expects a string such as #6191FE.
                    cardCount.setTextColor(Color.parseColor(getDefaultColor(data)));

                    layout.addView(dynamicView);
                    widgetContainer.addView(layout);

                    // The response is a JSON array of records, each with a data object of
                    // attribute values and a date string.
                    JSONArray tagHistoryKPIObject = new JSONArray(response);
                    int tagHistorylength = tagHistoryKPIObject.length();
                    if (tagHistorylength >= 1) {
                        try {
                            int j = 0;
                            JSONObject tagValueKPIObject = tagHistoryKPIObject.getJSONObject(j);
                            String propertyValue1S = tagValueKPIObject.getJSONObject("data").getString(value2);
                            // Decimal strings are shown with three places in the default locale,
                            // so 21.4567 becomes 21.457 and 3.5 becomes 3.500; whole numbers are
                            // shown as received and centred. The unit appears unless its text is
                            // the word null, and only the whole-number branch hides the unit view
                            // in that case.
                            if (propertyValue1S.contains(".")) {
                                cardCount.setText(String.format("%.03f", Float.parseFloat(propertyValue1S)));
                                String unit = getUnitLabel(data);
                                if (!unit.equalsIgnoreCase("null")) {
                                    cardUnit.setText(unit);
                                }

                            } else {
                                cardCount.setText("" + propertyValue1S);
                                cardCount.setGravity(Gravity.CENTER_HORIZONTAL);
                                String unit = getUnitLabel(data);
                                if (!unit.equalsIgnoreCase("null")) {
                                    cardUnit.setText(unit);
                                } else {
                                    cardUnit.setVisibility(View.GONE);
                                }
                            }
                            // The date goes through UTCToLocal, so a value without a T yields null
                            // and the label reads Last Recorded: null.
                            String stamptime = UTCToLocal(tagValueKPIObject.getString("date"));
                            lastDate.setText("Last Recorded: " + stamptime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Keys are the child index as a string; the socket handler below turns them
                    // back into indexes for getChildAt.
                    cardLayout2Hash.put("" + flagWidgetCounter, referenceTag);
                    cardLayout2Refer.put("" + flagWidgetCounter, value2);

                    // Live updates are subscribed only when the real-time preference is on. The
                    // listener stays on the socket and finds cards through the maps, so once the
                    // maps are cleared by a new dashboard selection it updates nothing.
                    if (myPref.getRealTimeData()) {
                        // The event name is the sensor tag itself, so every card built on the same
                        // tag adds another listener for the same event.
                        mSocket.on(referenceTag, new Emitter.Listener() {
                            @Override
                            public void call(final Object... args) {
                                try {
                                    // The payload is the first event argument, turned into text
                                    // and parsed as a flat JSON object.
                                    JSONObject mSocketResponse = new JSONObject(args[0].toString());
                                    Log.i("== mSocket", "==2=" + mSocketResponse.getString("deviceid") + " D " + mSocketResponse.getString("ts"));
                                    // Payloads with fewer than four top-level keys are skipped.
                                    if (mSocketResponse.length() >= 4) {
                                        // Every card whose stored tag equals the payload's
                                        // deviceid is updated, not only the card that registered
                                        // this listener.
                                        for (Map.Entry<String, String> entry : cardLayout2Hash.entrySet()) {
                                            String value = entry.getValue();
                                            if (value.equals(mSocketResponse.getString("deviceid"))) {
                                                String graphKey = entry.getKey();
                                                String graphReference = cardLayout2Refer.get(entry.getKey());
                                                // The stored key is parsed back to an index into
                                                // widgetContainer, which depends on the counter and
                                                // the child order still matching.
                                                LinearLayout currentLayout = (LinearLayout) widgetContainer.getChildAt(Integer.parseInt(graphKey));
                                                TextView lastDate = currentLayout.findViewById(R.id.txt_card_date);
                                                TextView cardCount = currentLayout.findViewById(R.id.txt_card_count);
                                                TextView cardUnit = currentLayout.findViewById(R.id.txt_card_unit);
                                                // The socket client calls back on its own thread, so
                                                // the view changes are posted to the main thread.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            // In live payloads the attribute key and ts sit at
                                                            // the top level, not under a data object as in the
                                                            // history records.
                                                            String value2New = mSocketResponse.getString(graphReference);
                                                            if (lastDate != null && cardCount != null) {

                                                                String stamptimeNew = mSocketResponse.getString("ts");

                                                                lastDate.setText("Last Recorded: " + UTCToLocal(stamptimeNew));
                                                                // Live values always get three decimal places, so a
                                                                // payload value of 17 shows as 17.000, while the
                                                                // first fill showed 17.
                                                                cardCount.setText(String.format("%.03f", Float.parseFloat(value2New)));
                                                                String unit = getUnitLabel(data);
                                                                if (!unit.equalsIgnoreCase("null")) {
                                                                    cardUnit.setText(unit);
                                                                }
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    loadingProgress.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.getClass();
            }
        });
    }

    /**
     * Two-series line chart for one sensor tag. It fetches 30 history records and plots the
     * yDeviceAttribute values on the left axis and the zDeviceAttribute values on the right,
     * oldest point first. The chart is filled by a task posted 50 ms later through handler6. With
     * live data on, each socket event for the tag posts another task that appends one point to
     * each series of every chart on that tag.
     */
    public void combinedTimeSeries6(DashboardWidget data) {
        String referenceTag = getDefaultValueSensor(data);
        APICommunicator.getTSDataCard(this, referenceTag, 30, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    flagWidgetCounter = flagWidgetCounter + 1;
                    LinearLayout layout = new LinearLayout(getApplicationContext());
                    layout.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    layout.setId(flagWidgetCounter);

                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    View dynamicView = inflater.inflate(R.layout.widget_linechart, widgetContainer, false);
                    TextView widgetTitle = dynamicView.findViewById(R.id.txt_dt_title);
                    LineChart lineChart = dynamicView.findViewById(R.id.line_chart);

                    widgetTitle.setText(data.getTitle());


                    // Key names into each record's data object and each live payload; Y drives the
                    // left-axis series and Z the right.
                    final String referenceTagY = getYDeviceAttributes(data);
                    final String referenceTagZ = getZDeviceAttributes(data);

                    // Chart setup runs before any data exists; the posted task later supplies
                    // data, legend entries and colours.
                    callmChartCombinedTS(lineChart);

                    layout.addView(dynamicView);
                    widgetContainer.addView(layout);

                    final JSONArray tagHistoryKPIObject = new JSONArray(response);

                    // With an empty history no draw task is posted and the chart stays empty.
                    if (tagHistoryKPIObject.length() >= 1) {

                        refreshChartTask6 = new Runnable() {
                            @Override
                            public void run() {

                                try {
                                    // The scratch lists are shared fields, so each run clears them
                                    // before refilling.
                                    currentValues6Y.clear();
                                    currentValues6Z.clear();

                                    final List<LegendEntry> legendEntries = new ArrayList<>();

                                    final Legend legend = lineChart.getLegend();

                                    // The legend is built by hand, with one entry per series
                                    // labelled with its attribute name and coloured with color and
                                    // color1. setCustom copies the entries present when it is
                                    // called, so the second call is the one that shows both.
                                    final LegendEntry entry = new LegendEntry();
                                    entry.label = getYDeviceAttributes(data);
                                    entry.formColor = Color.parseColor(getDefaultColor(data));
                                    legendEntries.add(entry);

                                    legend.setCustom(legendEntries);

                                    final LegendEntry entry1 = new LegendEntry();
                                    entry1.label = getZDeviceAttributes(data);
                                    entry1.formColor = Color.parseColor(getDefaultColor1(data));
                                    legendEntries.add(entry1);

                                    legend.setCustom(legendEntries);

                                    // history arrives newest first; plot it oldest first
                                    int count = 0;
                                    // With 30 records the loop reads index 29 down to 0 and
                                    // assigns x 0 to 29, so x increases with time. Each record's
                                    // date also goes into timeDisplay6 through UTCToLocalSSSZ.
                                    for (int j = tagHistoryKPIObject.length() - 1; j >= 0; j--) {

                                        JSONObject tagValueKPIObject = tagHistoryKPIObject.getJSONObject(j);
                                        JSONObject valueObject = tagValueKPIObject.getJSONObject("data");
                                        String propertyValue1S = tagValueKPIObject.getString("date");

                                        String stampTime = UTCToLocalSSSZ(propertyValue1S);
                                        timeDisplay6.add(stampTime);

                                        // Values are read as strings and parsed; a missing key or
                                        // non-numeric value throws, and the catch below skips the
                                        // rest of the draw.
                                        currentValues6Y.add(new Entry(count, Float.valueOf(valueObject.getString(getYDeviceAttributes(data)))));
                                        count++;
                                    }
                                    // add(index, …) inserts at flag6Counter, shifting any list
                                    // already in that slot one position right.
                                    valueSeries6Y.add(flag6Counter, currentValues6Y);

                                    count = 0;

                                    // A second pass over the same records for the right-axis
                                    // series; it does not touch timeDisplay6, so each record
                                    // contributes one timestamp.
                                    for (int j = tagHistoryKPIObject.length() - 1; j >= 0; j--) {

                                        JSONObject valueObject = tagHistoryKPIObject.getJSONObject(j).getJSONObject("data");

                                        currentValues6Z.add(new Entry(count, Float.valueOf(valueObject.getString(getZDeviceAttributes(data)))));
                                        count++;
                                    }
                                    valueSeries6Z.add(flag6Counter, currentValues6Z);

                                    lineChart.getLegend().setDrawInside(true);
                                    ArrayList<ILineDataSet> dataSets = new ArrayList<>();

                                    ArrayList<Entry> itemEntries62 = new ArrayList<>(currentValues6Y);
                                    // List.set returns the element it replaces, so the data set is
                                    // built on currentValues6Y itself while the slot now holds the
                                    // copy itemEntries62. Live events append to the list in the
                                    // slot and then hand it to the data set through setValues.
                                    LineDataSet lineDataSet62 = new LineDataSet(valueSeries6Y.set(flag6Counter, itemEntries62), "");

                                    lineDataSet62.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                                    // HORIZONTAL_BEZIER is set last, so it is the mode in effect,
                                    // with the cubic intensity set after it.
                                    lineDataSet62.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
                                    lineDataSet62.setCubicIntensity(0.2f);
                                    lineDataSet62.setDrawIcons(false);

                                    lineDataSet62.setColor(-23296);
                                    lineDataSet62.setDrawFilled(true);
                                    lineDataSet62.setDrawCircles(true);
                                    lineDataSet62.setCircleColor(Color.parseColor(getDefaultColor(data)));
                                    lineDataSet62.setLineWidth(1f);
                                    // A zero circle radius keeps points from appearing as dots
                                    // even though circle drawing is on.
                                    lineDataSet62.setCircleRadius(0f);
                                    lineDataSet62.setDrawCircleHole(false);
                                    lineDataSet62.setFormLineWidth(1f);
                                    lineDataSet62.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
                                    lineDataSet62.setFormSize(15.f);
                                    lineDataSet62.setValueTextSize(9f);
                                    lineDataSet62.enableDashedHighlightLine(10f, 5f, 0f);

                                    lineDataSet62.setDrawFilled(true);
                                    // The area under the left-axis series fills down to the left
                                    // axis minimum; the right-axis series below uses the right
                                    // axis minimum, so each fill ends at the bottom of its own
                                    // scale.
                                    lineDataSet62.setFillFormatter(new IFillFormatter() {
                                        @Override
                                        public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                                            return lineChart.getAxisLeft().getAxisMinimum();
                                        }
                                    });
                                    lineDataSet62.setFillColor(Color.parseColor(getDefaultColor(data)));
                                    // Binding this set to LEFT and the next to RIGHT gives each
                                    // attribute its own y scale, which is why callmChartCombinedTS
                                    // turned the right axis on.
                                    lineDataSet62.setAxisDependency(YAxis.AxisDependency.LEFT);

                                    dataSets.add(lineDataSet62);

                                    ArrayList<Entry> values3 = new ArrayList<>(currentValues6Z);

                                    // Same List.set pattern as the left series: the data set gets
                                    // currentValues6Z and the slot keeps the copy values3.
                                    LineDataSet lineDataSet63 = new LineDataSet(valueSeries6Z.set(flag6Counter, values3), "");

                                    lineDataSet63.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                                    lineDataSet63.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
                                    lineDataSet63.setCubicIntensity(0.2f);
                                    lineDataSet63.setDrawIcons(false);

                                    lineDataSet63.setColor(-23296);
                                    lineDataSet63.setDrawFilled(true);
                                    lineDataSet63.setDrawCircles(true);
                                    lineDataSet63.setCircleColor(Color.parseColor(getDefaultColor1(data)));

                                    lineDataSet63.setLineWidth(1f);
                                    lineDataSet63.setCircleRadius(0f);
                                    lineDataSet63.setDrawCircleHole(false);
                                    lineDataSet63.setFormLineWidth(1f);
                                    lineDataSet63.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
                                    lineDataSet63.setFormSize(15.f);
                                    lineDataSet63.setValueTextSize(9f);
                                    lineDataSet63.enableDashedHighlightLine(10f, 5f, 0f);

                                    lineDataSet63.setDrawFilled(true);
                                    lineDataSet63.setFillFormatter(new IFillFormatter() {
                                        @Override
                                        public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                                            return lineChart.getAxisRight().getAxisMinimum();
                                        }
                                    });
                                    lineDataSet63.setFillColor(Color.parseColor(getDefaultColor1(data)));
                                    lineDataSet63.setAxisDependency(YAxis.AxisDependency.RIGHT);
                                    dataSets.add(lineDataSet63);

                                    // create a data object with the data sets
                                    LineData lineData = new LineData(dataSets);
                                    lineData.setValueTextSize(9f);
                                    // Point values are not drawn as text on the chart.
                                    lineData.setDrawValues(false);

                                    // The description was disabled in callmChartCombinedTS, so
                                    // this text is not drawn.
                                    lineChart.getDescription().setText("Description of my chart");

                                    // set data
                                    lineChart.setData(lineData);

                                    lineChart.invalidate();
                                    // Hides the progress bar once the chart has data, in addition
                                    // to the response callback's own finally block.
                                    loadingProgress.setVisibility(View.GONE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        // Posting defers the draw until after the rest of this callback, including
                        // the map entries below.
                        handler6.postDelayed(refreshChartTask6, 50);
                    }
                    // The maps record, by child index as a string, the series slot, the sensor tag
                    // and both attribute keys that the live handler needs.
                    cardLayout6Graph.put("" + flagWidgetCounter, flag6Counter);
                    cardLayout6Hash.put("" + flagWidgetCounter, referenceTag);
                    cardLayout6ReferY.put("" + flagWidgetCounter, referenceTagY);
                    cardLayout6ReferZ.put("" + flagWidgetCounter, referenceTagZ);

                    if (myPref.getRealTimeData()) {
                        // Each event replaces refreshChartTask6 with a new task and posts it;
                        // parsing and chart changes happen inside that task on the handler's
                        // thread.
                        mSocket.on(referenceTag, new Emitter.Listener() {
                            @Override
                            public void call(final Object... args) {
                                try {
                                    refreshChartTask6 = new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                JSONObject mSocketResponse = new JSONObject(args[0].toString());
                                                Log.i("== mSocket", "==6=" + mSocketResponse.getString("deviceid") + " D " + mSocketResponse.getString("ts"));
                                                // Every combined chart whose tag matches the
                                                // payload's deviceid is updated.
                                                for (Map.Entry<String, String> entry : cardLayout6Hash.entrySet()) {
                                                    String value = entry.getValue();
                                                    if (value.equals(mSocketResponse.getString("deviceid"))) {
                                                        String graphKey = entry.getKey();
                                                        final String graphReferenceY = cardLayout6ReferY.get(entry.getKey());
                                                        final String graphReferenceZ = cardLayout6ReferZ.get(entry.getKey());
                                                        LinearLayout currentLayout = (LinearLayout) widgetContainer.getChildAt(Integer.parseInt(graphKey));
                                                        int graphIndex = cardLayout6Graph.get("" + graphKey);
                                                        LineChart lineChart = currentLayout.findViewById(R.id.line_chart);
                                                        // Live timestamps use UTCToLocal's 12-hour format,
                                                        // while history entries were written through
                                                        // UTCToLocalSSSZ.
                                                        String propertyValue1S = UTCToLocal(mSocketResponse.getString("ts"));
                                                        timeDisplay6.add(propertyValue1S);

                                                        String value2 = mSocketResponse.getString(graphReferenceY);
                                                        // The new x is the current size plus one: after 30
                                                        // history points at x 0 to 29, the first live point
                                                        // gets x 31 and the next x 32.
                                                        valueSeries6Y.get(graphIndex).add(new Entry(valueSeries6Y.get(graphIndex).size() + 1, Float.valueOf(value2)));
                                                        String value3 = mSocketResponse.getString(graphReferenceZ);
                                                        valueSeries6Z.get(graphIndex).add(new Entry(valueSeries6Z.get(graphIndex).size() + 1, Float.valueOf(value3)));
                                                        // Clears any highlighted point before the data sets
                                                        // change.
                                                        lineChart.highlightValue(null);


                                                        // Index 0 is the left-axis set and index 1 the
                                                        // right-axis set, the order the draw task added them
                                                        // in.
                                                        LineDataSet set1 = (LineDataSet) lineChart.getData()
                                                                .getDataSetByIndex(0);
                                                        set1.setValues(valueSeries6Y.get(graphIndex));
                                                        set1.notifyDataSetChanged();

                                                        LineDataSet set2 = (LineDataSet) lineChart.getData()
                                                                .getDataSetByIndex(1);
                                                        set2.setValues(valueSeries6Z.get(graphIndex));
                                                        set2.notifyDataSetChanged();


                                                        // Shows at most 30 x units at once and moves the
                                                        // view's left edge to x 30.
                                                        lineChart.setVisibleXRangeMaximum(30);
                                                        lineChart.moveViewToX(30);

                                                        // The data and then the chart are told of the change
                                                        // before redrawing, so axis ranges follow the new
                                                        // points.
                                                        lineChart.getData().notifyDataChanged();
                                                        lineChart.notifyDataSetChanged();
                                                        lineChart.invalidate();
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    };
                                    handler6.postDelayed(refreshChartTask6, 50);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    loadingProgress.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.getClass();
            }
        });
    }


    /**
     * Table of assets nearing lease end, driven by the noOfAsset, highlightWhen and ownership
     * attributes, each parsed as int and 0 when absent. Each row shows the asset name and
     * leasedEndDate and carries the isHighlight flag from the server plus this widget's id.
     */
    public void endOfLease9(DashboardWidget data) {

        APICommunicator.getEndOfLease(this, getDefaultNoOfAsset(data), getDefaultHighliteWhen(data), getDefaultOwnership(data), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    flagWidgetCounter = flagWidgetCounter + 1;
                    LinearLayout layout = new LinearLayout(getApplicationContext());
                    layout.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    layout.setId(flagWidgetCounter);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    View dynamicView = inflater.inflate(R.layout.widget_dwell_listview, widgetContainer, false);
                    RecyclerView recyclerView = dynamicView.findViewById(R.id.recycler_view_asset);
                    TextView widgetTitle = dynamicView.findViewById(R.id.txt_dt_title);
                    TextView widgetName = dynamicView.findViewById(R.id.txt_dt_asset_name);
                    TextView widgetValue = dynamicView.findViewById(R.id.txt_dt_asset_count);
                    // Column headers are set on the inflated view before it is added to the
                    // container.
                    widgetValue.setText("Lease End Date");
                    widgetTitle.setText(data.getTitle());
                    widgetName.setText("Asset Name");
                    layout.addView(dynamicView);
                    widgetContainer.addView(layout);


                    JSONArray dwellJsonArray = null;
                    try {
                        JSONObject tagKPIObject = new JSONObject(response);
                        dwellJsonArray = tagKPIObject.getJSONArray("assets");
                        // With zero assets no adapter is created and the card shows only its
                        // headers.
                        if (dwellJsonArray.length() >= 1) {

                            JSONObject dwellAssetObject;

                            try {
                                assetMovementList = new ArrayList<WidgetData>();
                                for (int i = 0; i < dwellJsonArray.length(); i++) {
                                    dwellAssetObject = dwellJsonArray.getJSONObject(i);
                                    WidgetData dwellAsset = new WidgetData();
                                    dwellAsset.setName(dwellAssetObject.getString("assetName"));
                                    dwellAsset.setDwellTime(dwellAssetObject.getString("leasedEndDate"));
                                    // getBoolean accepts a boolean or the strings true and false;
                                    // any other value throws, and the catch stops the rows from
                                    // being built.
                                    dwellAsset.setHighlited(dwellAssetObject.getBoolean("isHighlight"));
                                    dwellAsset.setWidgetId(data.getId());
                                    assetMovementList.add(dwellAsset);
                                }


                                mListAdapter = new AssetMovementAdapter(assetMovementList, PreviewNavigationActivity.this, getDefaultColor(data), true);
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                                recyclerView.setLayoutManager(mLayoutManager);
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(mListAdapter);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    loadingProgress.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.getClass();
            }
        });

    }

    /**
     * Same table as endOfLease9 but listing expiryDate, with no highlight flag and the adapter's
     * last argument false.
     */
    public void endOfLife8(DashboardWidget data) {

        APICommunicator.getEndOfLife(this, getDefaultNoOfAsset(data), getDefaultHighliteWhen(data), getDefaultOwnership(data), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    flagWidgetCounter = flagWidgetCounter + 1;
                    LinearLayout layout1 = new LinearLayout(getApplicationContext());
                    layout1.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    layout1.setId(flagWidgetCounter);


                    LayoutInflater inflater1 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    View dynamicView1 = inflater1.inflate(R.layout.widget_dwell_listview, widgetContainer, false);
                    RecyclerView recyclerView1 = dynamicView1.findViewById(R.id.recycler_view_asset);
                    TextView widgetTitle1 = dynamicView1.findViewById(R.id.txt_dt_title);
                    TextView widgetName1 = dynamicView1.findViewById(R.id.txt_dt_asset_name);
                    TextView widgetValue1 = dynamicView1.findViewById(R.id.txt_dt_asset_count);
                    widgetValue1.setText("Expiry Date");
                    widgetTitle1.setText(data.getTitle());

                    widgetName1.setText("Asset Name");

                    layout1.addView(dynamicView1);
                    widgetContainer.addView(layout1);


                    JSONArray dwellJsonArray1 = null;
                    try {
                        JSONObject tagKPIObject1 = new JSONObject(response);
                        dwellJsonArray1 = tagKPIObject1.getJSONArray("assets");
                        if (dwellJsonArray1.length() >= 1) {

                            JSONObject dwellAssetObject1;

                            try {
                                assetMovementList = new ArrayList<WidgetData>();
                                for (int i = 0; i < dwellJsonArray1.length(); i++) {
                                    dwellAssetObject1 = dwellJsonArray1.getJSONObject(i);
                                    WidgetData dwellAsset1 = new WidgetData();
                                    dwellAsset1.setName(dwellAssetObject1.getString("assetName"));
                                    dwellAsset1.setDwellTime(dwellAssetObject1.getString("expiryDate"));
                                    dwellAsset1.setWidgetId(data.getId());
                                    assetMovementList.add(dwellAsset1);
                                }


                                mListAdapter = new AssetMovementAdapter(assetMovementList, PreviewNavigationActivity.this, getDefaultColor(data), false);
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                                recyclerView1.setLayoutManager(mLayoutManager);
                                recyclerView1.setItemAnimator(new DefaultItemAnimator());
                                recyclerView1.setAdapter(mListAdapter);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    loadingProgress.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only authorization failures are logged, through Logger, using the error's
                // message; other errors are not reported.
                if (error.getClass() == AuthFailureError.class) {
                    Logger.printLog(PreviewNavigationActivity.this, "Authorization calltoken: Error", error.getMessage());
                }
            }
        });

    }

    /**
     * Temperature line or area chart. It fetches the property history for the widget's
     * temperatureAsset and, in a task posted 50 ms later through handler1, plots propertyValue1
     * oldest first and installs a marker holding this chart's timestamps. Line mode leaves the
     * area unfilled with a green highlight line; any other chart type fills it. No socket listener
     * is registered for this widget.
     */
    public void temperatureMonitor10(DashboardWidget data, String chartType) {

        APICommunicator.getGetTemperatureMonitoring(this, getTemperatureAsset(data), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    flagWidgetCounter = flagWidgetCounter + 1;
                    LinearLayout layout = new LinearLayout(getApplicationContext());
                    layout.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    layout.setId(flagWidgetCounter);

                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    View dynamicView = inflater.inflate(R.layout.widget_linechart, widgetContainer, false);
                    TextView widgetTitle = dynamicView.findViewById(R.id.txt_dt_title);
                    LineChart lineChart = dynamicView.findViewById(R.id.line_chart);

                    widgetTitle.setText(data.getTitle());

                    callmChart(lineChart);

                    layout.addView(dynamicView);
                    widgetContainer.addView(layout);

                    getDefaultDeviceAttributes(data);

                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(response);
                        // History is read from properties; an empty array posts no task and leaves
                        // the chart blank.
                        final JSONArray jsonArray = jsonObject.getJSONArray("properties");
                        // The colour is read once and captured by the task; every parseColor below
                        // needs it to be present.
                        String color = getDefaultColor(data);

                        if (jsonArray.length() >= 1) {
                            try {
                                refreshChartTask1 = new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            currentValues1.clear();
                                            // Both shared lists are cleared first, so this run
                                            // does not carry points or times from an earlier
                                            // temperature widget.
                                            timeDisplay1.clear();
                                            // history arrives newest first; plot it oldest first
                                            int count = 0;
                                            for (int j = jsonArray.length() - 1; j >= 0; j--) {

                                                JSONObject tagValueKPIObject = jsonArray.getJSONObject(j);
                                                String propertyValue1S = tagValueKPIObject.getString("propertyValue1");
                                                String stampTime = UTCToLocalSSSZ(tagValueKPIObject.getString("propertyTimeStamp"));
                                                timeDisplay1.add(stampTime);
                                                // x runs 0 to n-1 in time order, so position j of
                                                // timeDisplay1 holds the time of the point at x j.
                                                currentValues1.add(new Entry(count, Float.valueOf(propertyValue1S)));
                                                count++;
                                            }

                                            // Both lists insert at flag1Counter, which equals
                                            // their size, so these calls act as appends.
                                            timeLabelsSeries1.add(flag1Counter, timeDisplay1);
                                            valueSeries1.add(flag1Counter, currentValues1);

                                            ArrayList<Entry> itemEntries61 = new ArrayList<>(currentValues1);
                                            // The slot and the data set both keep the copy
                                            // itemEntries61: the next temperature widget clears
                                            // and refills currentValues1.
                                            valueSeries1.set(flag1Counter, itemEntries61);
                                            LineDataSet lineDataSet = new LineDataSet(itemEntries61, "Time");
                                            // Raised straight after use so the next temperature
                                            // widget's task gets the next slot.
                                            flag1Counter = flag1Counter + 1;

                                            lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
                                            lineDataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);
                                            lineDataSet.setCubicIntensity(0.2f);
                                            lineDataSet.setDrawIcons(false);
                                            lineDataSet.setDrawFilled(true);
                                            lineDataSet.setDrawCircles(true);
                                            lineDataSet.setCircleColor(Color.parseColor(color));
                                            lineDataSet.setLineWidth(1f);
                                            lineDataSet.setCircleRadius(0f);
                                            lineDataSet.setDrawCircleHole(false);
                                            lineDataSet.setFormLineWidth(1f);
                                            lineDataSet.setFormLineDashEffect(new DashPathEffect(new float[]{10f, 5f}, 0f));
                                            lineDataSet.setFormSize(15.f);
                                            lineDataSet.setValueTextSize(9f);
                                            lineDataSet.enableDashedHighlightLine(10f, 5f, 0f);

                                            // Fill reaches down to the left axis minimum; it shows
                                            // only when filling is on, which depends on the chart
                                            // type below.
                                            lineDataSet.setFillFormatter(new IFillFormatter() {
                                                @Override
                                                public float getFillLinePosition(ILineDataSet dataSet, LineDataProvider dataProvider) {
                                                    return lineChart.getAxisLeft().getAxisMinimum();
                                                }
                                            });
                                            // Case-insensitive match; onCreate passes Line or
                                            // Area.
                                            if (chartType.equalsIgnoreCase("Line")) {
                                                lineDataSet.setDrawFilled(false);

                                                lineDataSet.setHighLightColor(getResources().getColor(R.color.green));

                                                lineDataSet.setColor(Color.parseColor(color));
                                                lineDataSet.setFillColor(Color.parseColor(color));
                                            } else {
                                                lineDataSet.setDrawFilled(true);
                                                lineDataSet.setColor(Color.parseColor(color));
                                                lineDataSet.setFillColor(Color.parseColor(color));
                                            }


                                            ArrayList<ILineDataSet> dataSets = new ArrayList<>();
                                            dataSets.add(lineDataSet);


                                            // The LineData is built from the single data set
                                            // directly.
                                            LineData data = new LineData(lineDataSet);
                                            data.setValueTextSize(9f);
                                            data.setDrawValues(false);
                                            //Setting Data
                                            lineChart.setData(data);
                                            // The pop-up keeps this widget's own times too.
                                            MarkerView marker = new MyMarkerView(PreviewNavigationActivity.this, R.layout.custom_marker_view, new ArrayList<>(timeDisplay1));
                                            // The new marker replaces the one callmChart
                                            // installed, because it must carry this widget's own
                                            // times.
                                            marker.setChartView(lineChart);
                                            lineChart.setMarker(marker);
                                            lineChart.invalidate();
                                            loadingProgress.setVisibility(View.GONE);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                };
                                handler1.postDelayed(refreshChartTask1, 50);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    loadingProgress.setVisibility(View.GONE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.getClass();
            }
        });


    }

    /**
     * Connects the live-data socket when a network is present, otherwise hides the progress bar
     * and shows a toast. The join for the devices room is emitted in both cases.
     */
    public void connectSocket() {
        if (NetworkInformer.isNetworkConnected(this)) {
            mSocket.connect();
        } else {
            loadingProgress.setVisibility(View.GONE);
            showToast("No Internet Available!!!");
        }
        try {
            // org.json accepts unquoted keys and single-quoted strings, so this parses to an
            // object whose room key holds devices.
            String createRoom = "{room: '" + "devices" + "'}";
            JSONObject roomObj = new JSONObject(createRoom);
            mSocket.emit("join", roomObj);
        } catch (JSONException e) {
            Log.d("me", "error send message " + e.getMessage());
        }
    }

    /**
     * Gauge for one attribute of a temperature asset. It fetches the asset's attributes, shows the
     * one whose code matches assetAttribute with its unit and name, and sets the arc to that value
     * as a percentage of lowThreshold plus highThreshold.
     */
    public void gaugeCapacityVsRate14(DashboardWidget data) {
        APICommunicator.getGaugeAsset(this, getTemperatureAsset(data), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    flagWidgetCounter = flagWidgetCounter + 1;
                    LinearLayout layout = new LinearLayout(getApplicationContext());
                    layout.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    layout.setId(flagWidgetCounter);


                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dynamicView = inflater.inflate(R.layout.widget_gauge, widgetContainer, false);
                    TextView widgetTitle = dynamicView.findViewById(R.id.txt_dt_title);
                    TextView textGaugeTitle = dynamicView.findViewById(R.id.textGauge_title);
                    TextView textGaugeValue = dynamicView.findViewById(R.id.txt_gauge_unit);
                    TextView textGaugeRange = dynamicView.findViewById(R.id.textGauge_high_low);
                    TextView textGaugeDate = dynamicView.findViewById(R.id.textGauge_date);

                    widgetTitle.setText(data.getTitle());
                    textGaugeTitle.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                    // Value, title and range texts take the widget colour only when one is set;
                    // the arc falls back to colorAccent below.
                    if (getDefaultColor(data) != null) {
                        textGaugeTitle.setTextColor(Color.parseColor(getDefaultColor(data)));
                        textGaugeValue.setTextColor(Color.parseColor(getDefaultColor(data)));
                        textGaugeTitle.setTextColor(Color.parseColor(getDefaultColor(data)));
                        textGaugeRange.setTextColor(Color.parseColor(getDefaultColor(data)));
                    }
                    // Low and high thresholds are shown side by side, separated by spaces; absent
                    // thresholds show as 0.
                    textGaugeRange.setText(getLowThreshold(data) + "      " + getHighThreshold(data));
                    getDefaultDeviceAttributes(data);

                    widgetTitle.setText(data.getTitle());
                    ArcProgress arcProgress = dynamicView.findViewById(R.id.arc_progress);
                    if (getDefaultColor(data) != null) {
                        arcProgress.setFinishedStrokeColor(Color.parseColor(getDefaultColor(data)));
                    } else {
                        arcProgress.setFinishedStrokeColor(getResources().getColor(R.color.colorAccent));
                    }

                    layout.addView(dynamicView);
                    arcProgress.setSuffixText("");
                    widgetContainer.addView(layout);

                    try {
                        JSONObject jMainObject = new JSONObject(response);

                        final JSONArray jAttributeArray = jMainObject.getJSONArray("attributes");
                        // With no attributes the title reads Not Available and no progress is set.
                        if (jAttributeArray.length() < 1) {
                            textGaugeTitle.setText("Not Available");
                        } else {
                            try {
                                int attribute = getAssetAttribute(data);
                                JSONObject jAttributeObject = null;
                                for (int i = 0; i < jAttributeArray.length(); i++) {
                                    jAttributeObject = jAttributeArray.getJSONObject(i);
                                    // Codes 1, 2 and 4 set the value text with C, %RH or Pa and a
                                    // matching title; a matching code outside those three leaves
                                    // the texts unset. The break after the switch leaves the loop
                                    // at the first match.
                                    if (attribute == jAttributeObject.getInt("attribute")) {
                                        switch (attribute) {
                                            case 1:
                                                textGaugeValue.setText(jAttributeObject.getString("attributeValue") + " C");
                                                textGaugeTitle.setText("Temperature");
                                                break;
                                            case 2:
                                                textGaugeValue.setText(jAttributeObject.getString("attributeValue") + " %RH");
                                                textGaugeTitle.setText("Humidity");
                                                break;

                                            case 4:
                                                // Pressure is read with getInt, so a fractional
                                                // value is truncated, while temperature and humidity
                                                // keep the server's text.
                                                textGaugeValue.setText(jAttributeObject.getInt("attributeValue") + " Pa");
                                                textGaugeTitle.setText("Pressure");
                                                break;
                                        }
                                        break;
                                    }
                                }

                                // After the loop jAttributeObject is the match, or the last
                                // attribute when nothing matched. With low 10 and high 40 the
                                // scale is 50, so a value of 25 gives 0.5 and progress 50.
                                String value = jAttributeObject.getString("attributeValue");
                                int maxValue = getLowThreshold(data) + getHighThreshold(data);
                                double percentage = Double.parseDouble(value) / maxValue;
                                arcProgress.setProgress((int) (percentage * 100));
                            } catch (JSONException je) {
                                je.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    loadingProgress.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.getClass();
            }
        });
    }

    /**
     * Gauge for one sensor attribute. It fetches the latest record for the sensor tag and, in a
     * task posted through handGauge3, sets the arc to the value divided by maxValue when the value
     * lies within minValue and maxValue, otherwise to 0. With live data on, socket events for the
     * tag post tasks that update the date text and the arc.
     */
    public void gaugeLayout3(DashboardWidget data) {
        final String referenceTag = getDefaultValueSensor(data);
        APICommunicator.getTSDataCard(this, referenceTag, 1, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    flagWidgetCounter = flagWidgetCounter + 1;
                    LinearLayout layout = new LinearLayout(getApplicationContext());
                    layout.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    layout.setId(flagWidgetCounter);

                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    View dynamicView = inflater.inflate(R.layout.widget_gauge, widgetContainer, false);
                    TextView widgetTitle = dynamicView.findViewById(R.id.txt_dt_title);
                    TextView textGaugeTitle = dynamicView.findViewById(R.id.textGauge_title);
                    TextView textGaugeValue = dynamicView.findViewById(R.id.txt_gauge_unit);
                    TextView textGaugeRange = dynamicView.findViewById(R.id.textGauge_high_low);
                    TextView textGaugeDate = dynamicView.findViewById(R.id.textGauge_date);


                    widgetTitle.setText(data.getTitle());
                    textGaugeTitle.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                    if (getDefaultColor(data) != null) {
                        textGaugeTitle.setTextColor(Color.parseColor(getDefaultColor(data)));
                        textGaugeValue.setTextColor(Color.parseColor(getDefaultColor(data)));
                        textGaugeTitle.setTextColor(Color.parseColor(getDefaultColor(data)));
                        textGaugeRange.setTextColor(Color.parseColor(getDefaultColor(data)));
                    }
                    // Thresholds are only displayed here; the arc below is scaled by minValue and
                    // maxValue instead.
                    textGaugeRange.setText(getLowThreshold(data) + "    " + getHighThreshold(data));

                    // The device attribute names both the gauge title, capitalised word by word as
                    // in cardLayout2, and the key into each record's data object.
                    String referenceTag1 = getDefaultDeviceAttributes(data);

                    // capitalise each word of the attribute name
                    String[] words = referenceTag1.split(" ");
                    StringBuilder strBuilder = new StringBuilder();

                    for (String s : words) {
                        String firstLetter = s.substring(0, 1);
                        String remainder = s.substring(1);
                        String capitalized = firstLetter.toUpperCase() + remainder;
                        strBuilder.append(capitalized + " ");
                    }

                    // The title keeps the trailing space added after the last word.
                    textGaugeTitle.setText(strBuilder.toString());

                    ArcProgress arcProgress3 = dynamicView.findViewById(R.id.arc_progress);
                    if (getDefaultColor(data) != null) {
                        arcProgress3.setFinishedStrokeColor(Color.parseColor(getDefaultColor(data)));
                    } else {
                        arcProgress3.setFinishedStrokeColor(getResources().getColor(R.color.colorAccent));
                    }

                    layout.addView(dynamicView);
                    arcProgress3.setSuffixText("");
                    widgetContainer.addView(layout);

                    final JSONArray tagHistoryKPIObject;


                    tagHistoryKPIObject = new JSONArray(response);
                    int tagHistorylength = tagHistoryKPIObject.length();

                    if (tagHistorylength >= 1) {

                        refreshGaugeTask3 = new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    // Only the first record is used; the response array comes from
                                    // a request for a single record.
                                    JSONObject tagValueObject = tagHistoryKPIObject.getJSONObject(0);
                                    JSONObject valueObject = tagValueObject.getJSONObject("data");
                                    String s = valueObject.getString(referenceTag1);

                                    // The range check is inclusive at both ends. With min 0 and
                                    // max 200, a reading of 50 gives 50 / 200 = 0.25 and progress
                                    // 25, while 250 falls outside and sets progress 0.
                                    if (Float.parseFloat(s) >= getDefaultMinValue(data) && Float.parseFloat(s) <= getDefaultMaxValue(data)) {
                                        // The value text shows the unit label only; the reading
                                        // itself is shown by the arc.
                                        textGaugeValue.setText("" + getUnitLabel(data));
                                        String stamptime = UTCToLocal(tagValueObject.getString("date"));
                                        textGaugeDate.setText("Last Recorded: " + stamptime);
                                        double percentage = (Double.parseDouble(valueObject.getString(referenceTag1)) / getDefaultMaxValue(data));
                                        arcProgress3.setProgress((int) (percentage * 100));
                                    } else {
                                        String stamptime = UTCToLocal(tagValueObject.getString("date"));
                                        textGaugeDate.setText("Last Recorded: " + stamptime);
                                        arcProgress3.setProgress(0);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        };
                        // Posting defers the first fill until after this callback has added the
                        // card and stored its map entries.
                        handGauge3.postDelayed(refreshGaugeTask3, 50);
                    }

                    // Child index to sensor tag and to attribute key, as in cardLayout2, for the
                    // live handler below.
                    cardLayout3Hash.put("" + flagWidgetCounter, referenceTag);
                    cardLayout3Refer.put("" + flagWidgetCounter, referenceTag1);

                    if (myPref.getRealTimeData()) {
                        mSocket.on(referenceTag, new Emitter.Listener() {
                            @Override
                            public void call(final Object... args) {
                                try {
                                    JSONObject mSocketResponse = new JSONObject(args[0].toString());
                                    Log.i("== mSocket", "==" + mSocketResponse.getString("deviceid") + " D " + mSocketResponse.getString("ts"));

                                    // Any payload with at least one key is processed.
                                    if (mSocketResponse.length() >= 1) {
                                        for (Map.Entry<String, String> entry : cardLayout3Hash.entrySet()) {
                                            String value = entry.getValue();
                                            if (value.equals(mSocketResponse.getString("deviceid"))) {
                                                String gaugeKey = entry.getKey();
                                                String gaugeReference = cardLayout3Refer.get(entry.getKey());

                                                // The stored index locates the card so its date view
                                                // can be updated.
                                                LinearLayout currentLayout = (LinearLayout) widgetContainer.getChildAt(Integer.parseInt(gaugeKey));
                                                TextView guageDate = currentLayout.findViewById(R.id.textGauge_date);

                                                refreshGaugeTask3 = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        try {
                                                            // Live dates are written without the Last Recorded
                                                            // prefix used in the first fill.
                                                            guageDate.setText(UTCToLocal(mSocketResponse.getString("ts")));
                                                            mSocketResponse.getString(gaugeReference);
                                                            // The live arc uses value over maxValue without the
                                                            // range check of the first fill; a reading of 150
                                                            // with max 200 gives progress 75.
                                                            double percentage = (Double.parseDouble(mSocketResponse.getString(referenceTag1)) / getDefaultMaxValue(data));
                                                            arcProgress3.setProgress((int) (percentage * 100));
                                                        } catch (JSONException je) {
                                                            je.printStackTrace();
                                                        }
                                                    }
                                                };

                                                handGauge3.postDelayed(refreshGaugeTask3, 50);
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    loadingProgress.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.getClass();
            }
        });
    }


    /**
     * Requests workflow counts for the widget's location and zone, passed as text, and hands the
     * response to WorkflowResponseListener with the chart type and the widget.
     */
    public void workflowStatus4(DashboardWidget data, String chartType) {

        Response.Listener<JSONObject> jsonListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (chartType.equalsIgnoreCase("bar")) {

                    try {
                        flagWidgetCounter = flagWidgetCounter + 1;
                        LinearLayout layout = new LinearLayout(getApplicationContext());
                        layout.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        layout.setId(flagWidgetCounter);


                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View dynamicView = inflater.inflate(R.layout.widget_barchart, widgetContainer, false);
                        TextView widgetTitle = dynamicView.findViewById(R.id.txt_dt_title);
                        BarChart barChart = dynamicView.findViewById(R.id.wid_bar_chart);

                        widgetTitle.setText(data.getTitle());


                        layout.addView(dynamicView);
                        widgetContainer.addView(layout);


                        JSONArray tagKPIArray = jsonObject.getJSONArray("work");
                        if (tagKPIArray.length() >= 1) {

                            JSONObject tagKPIObject;

                            try {

                                String label[] = new String[tagKPIArray.length()];
                                ArrayList<BarEntry> statCenterKPICount = new ArrayList<>();
                                modelWidgetData = new ArrayList<WidgetData>();

                                for (int i = 0; i < tagKPIArray.length(); i++) {
                                    tagKPIObject = tagKPIArray.getJSONObject(i);
                                    label[i] = tagKPIObject.getString("workFlowName");
                                }

                                for (int i = 0; i < tagKPIArray.length(); i++) {
                                    tagKPIObject = tagKPIArray.getJSONObject(i);
                                    statCenterKPICount.add(new BarEntry(i, tagKPIObject.getInt("count")));
                                }


                                BarDataSet set = new BarDataSet(statCenterKPICount, "Assets");


                                set.setHighLightAlpha(0);

                                if (getDefaultColor(data) != null) {
                                    set.setColor(Color.parseColor(getDefaultColor(data)));
                                } else {
                                    set.setColor(getResources().getColor(R.color.darkGray));
                                }
                                set.setValueFormatter(new IntValueFormatter());
                                set.setDrawValues(false);
                                BarData barData = new BarData(set);

                                XAxis xAxis = barChart.getXAxis();
                                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                                if (tagKPIArray.length() >= 5) {
                                    xAxis.setLabelRotationAngle(-25f);
                                }

                                IndexAxisValueFormatter formatter = new IndexAxisValueFormatter(label);
                                xAxis.setGranularity(1f);
                                xAxis.setValueFormatter(formatter);

                                YAxis leftAxis = barChart.getAxisLeft();
                                leftAxis.setStartAtZero(true);
                                leftAxis.setGranularityEnabled(true);
                                leftAxis.setValueFormatter(new IAxisValueFormatter() {
                                    public String getFormattedValue(float value, AxisBase axis) {
                                        return "" + (int) value;
                                    }
                                });
                                YAxis rightAxis = barChart.getAxisRight();

                                rightAxis.setEnabled(false);

                                barChart.setData(barData);
                                barChart.setFitBars(true);
                                barChart.animateXY(1000, 1000);
                                Description description = new Description();
                                description.setText("");
                                barChart.setDescription(description);
                                barChart.invalidate();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        loadingProgress.setVisibility(View.GONE);
                    }


                } else {
                    try {
                        flagWidgetCounter = flagWidgetCounter + 1;
                        LinearLayout layout = new LinearLayout(getApplicationContext());
                        layout.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        layout.setId(flagWidgetCounter);


                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View dynamicView = inflater.inflate(R.layout.widget_pie_chart, widgetContainer, false);
                        TextView widgetTitle = dynamicView.findViewById(R.id.txt_dt_title);
                        PieChart pieChart = dynamicView.findViewById(R.id.piechart);

                        widgetTitle.setText(data.getTitle());

                        layout.addView(dynamicView);
                        widgetContainer.addView(layout);


                        JSONArray tagKPIArray = jsonObject.getJSONArray("work");
                        if (tagKPIArray.length() >= 1) {
                            JSONObject tagKPIObject;

                            try {

                                ArrayList<PieEntry> statCenterKPICount = new ArrayList<>();

                                pieChart.setUsePercentValues(true);
                                Description description = new Description();
                                description.setText("");
                                pieChart.setDescription(description);
                                pieChart.getDescription().setEnabled(false);
                                pieChart.setExtraOffsets(5, 10, 5, 5);
                                pieChart.setDragDecelerationFrictionCoef(0.95f);
                                pieChart.setDrawHoleEnabled(true);
                                pieChart.setHoleColor(Color.WHITE);
                                pieChart.setTransparentCircleRadius(58f);
                                pieChart.setRotationEnabled(false);
                                pieChart.getLegend().setVerticalAlignment(Legend.LegendVerticalAlignment.CENTER);
                                pieChart.getLegend().setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
                                pieChart.getLegend().setOrientation(Legend.LegendOrientation.VERTICAL);
                                pieChart.getLegend().setDrawInside(false);
                                pieChart.getLegend().setXEntrySpace(7f);
                                pieChart.getLegend().setYEntrySpace(0f);
                                pieChart.getLegend().setYOffset(0f);
                                pieChart.getLegend().setEnabled(true);
                                pieChart.getLegend().setFormSize(9);
                                pieChart.setUsePercentValues(true);

                                // Setting Data
                                for (int i = 0; i < tagKPIArray.length(); i++) {
                                    tagKPIObject = tagKPIArray.getJSONObject(i);
                                    statCenterKPICount.add(new PieEntry(tagKPIObject.getInt("count"), tagKPIObject.getString("workFlowName")));
                                }

                                PieDataSet dataSet = new PieDataSet(statCenterKPICount, "");
                                dataSet.setSliceSpace(3f);
                                dataSet.setSelectionShift(5f);
                                dataSet.setColors(colorPalette);

                                PieData data = new PieData(dataSet);
                                data.setValueFormatter(new MyValueFormatter());
                                data.setValueTextSize(11f);
                                data.setValueTextColor(Color.WHITE);
                                pieChart.setData(data);

                                pieChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        loadingProgress.setVisibility(View.GONE);
                    }
                }
            }

        };
        APICommunicator.getWorkFlowStatus(this, getLocation(data), getZone(data), new WorkflowResponseListener(this, chartType, data), new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.getClass();
            }
        });
    }

    /**
     * Table of stationary assets for one location and zone, both parsed as ints before the
     * request. Each row carries the asset name, sublocation name and dwell time and is bound
     * through StationaryAssetAdapter in the widget colour.
     */
    public void stationaryAsset6(final DashboardWidget data, String chartType) {

        APICommunicator.getStationaryAsset(this, Integer.parseInt(getLocation(data)), Integer.parseInt(getZone(data)), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    flagWidgetCounter = flagWidgetCounter + 1;
                    LinearLayout layout = new LinearLayout(getApplicationContext());
                    layout.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT));
                    layout.setId(flagWidgetCounter);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                    View dynamicView = inflater.inflate(R.layout.widget_listview, widgetContainer, false);
                    TextView widgetTitle = dynamicView.findViewById(R.id.txt_sg_title);
                    RecyclerView recyclerView1 = dynamicView.findViewById(R.id.recycler_view_asset);

                    widgetTitle.setText(data.getTitle());

                    layout.addView(dynamicView);
                    widgetContainer.addView(layout);

                    JSONArray dwellJsonArray = null;
                    try {
                        JSONObject tagKPIObject = new JSONObject(response);
                        dwellJsonArray = tagKPIObject.getJSONArray("assets");
                        // With zero assets no adapter is set and only the title shows.
                        if (dwellJsonArray.length() >= 1) {

                            JSONObject dwellAssetObject;

                            try {
                                stationaryAssetList = new ArrayList<WidgetData>();
                                for (int i = 0; i < dwellJsonArray.length(); i++) {
                                    dwellAssetObject = dwellJsonArray.getJSONObject(i);
                                    WidgetData dwellAsset = new WidgetData();
                                    dwellAsset.setName(dwellAssetObject.getString("assetName"));
                                    dwellAsset.setSubLocation(dwellAssetObject.getString("subLocationName"));
                                    dwellAsset.setDwellTime(dwellAssetObject.getString("dwellTime"));
                                    stationaryAssetList.add(dwellAsset);
                                }


                                mListStationaryAdapter = new StationaryAssetAdapter(stationaryAssetList, PreviewNavigationActivity.this, getDefaultColor(data), false);
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                                recyclerView1.setLayoutManager(mLayoutManager);
                                recyclerView1.setItemAnimator(new DefaultItemAnimator());
                                recyclerView1.setAdapter(mListStationaryAdapter);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    loadingProgress.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.getClass();
            }
        });
    }

    /**
     * PAR status filtered by one asset type and status value. A bar chart plots currentQty per
     * model name; any other chart type, including the Table that onCreate passes, gives a list of
     * model name, current status, current quantity and reset quantity.
     */
    public void inventoryByZone11(DashboardWidget data, String chartType) {

        // The asset type must parse as an int; the par status is passed as text.
        APICommunicator.getParStatusByAsset(this, Integer.parseInt(getAssetType(data)), getParStatus(data), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Case-insensitive, so the Bar passed by onCreate matches here.
                if (chartType.equalsIgnoreCase("bar")) {

                    try {
                        flagWidgetCounter = flagWidgetCounter + 1;
                        LinearLayout layout = new LinearLayout(getApplicationContext());
                        layout.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        layout.setId(flagWidgetCounter);


                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View dynamicView = inflater.inflate(R.layout.widget_barchart, widgetContainer, false);
                        TextView widgetTitle = dynamicView.findViewById(R.id.txt_dt_title);
                        BarChart barChart = dynamicView.findViewById(R.id.wid_bar_chart);

                        widgetTitle.setText(data.getTitle());


                        layout.addView(dynamicView);
                        widgetContainer.addView(layout);

                        JSONArray tagKPIArray = jsonObject.getJSONArray("par");
                        if (tagKPIArray.length() >= 1) {

                            JSONObject tagKPIObject;

                            try {

                                String label[] = new String[tagKPIArray.length()];
                                ArrayList<BarEntry> statCenterKPICount = new ArrayList<>();
                                modelWidgetData = new ArrayList<WidgetData>();

                                for (int i = 0; i < tagKPIArray.length(); i++) {
                                    tagKPIObject = tagKPIArray.getJSONObject(i);
                                    label[i] = tagKPIObject.getString("modelName");
                                    // Bars sit at x 0, 1, 2 and so on, so the label array lines up
                                    // with them by index.
                                    statCenterKPICount.add(new BarEntry(i, tagKPIObject.getInt("currentQty")));
                                    WidgetData allCounts = new WidgetData();
                                    allCounts.setName(tagKPIObject.getString("modelName"));
                                    allCounts.setCount(tagKPIObject.getInt("currentQty") + "");
                                    modelWidgetData.add(allCounts);

                                }


                                BarDataSet set = new BarDataSet(statCenterKPICount, "Assets");


                                // A zero highlight alpha makes a tapped bar show no highlight.
                                set.setHighLightAlpha(0);

                                // Falls back to darkGray when the widget has no color attribute.
                                if (getDefaultColor(data) != null) {
                                    set.setColor(Color.parseColor(getDefaultColor(data)));
                                } else {
                                    set.setColor(getResources().getColor(R.color.darkGray));
                                }
                                set.setValueFormatter(new IntValueFormatter());
                                set.setDrawValues(false);
                                BarData barData = new BarData(set);

                                XAxis xAxis = barChart.getXAxis();
                                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                                // Five or more bars tilt the labels by -25 degrees; four bars keep
                                // them level.
                                if (tagKPIArray.length() >= 5) {
                                    xAxis.setLabelRotationAngle(-25f);
                                }

                                // IndexAxisValueFormatter turns bar index i into label[i], and
                                // granularity 1 keeps the axis from labelling fractional positions
                                // between bars when zoomed.
                                IndexAxisValueFormatter formatter = new IndexAxisValueFormatter(label);
                                xAxis.setGranularity(1f);
                                xAxis.setValueFormatter(formatter);

                                YAxis leftAxis = barChart.getAxisLeft();
                                // Counts start at zero and the left axis shows whole numbers by
                                // truncating each tick value.
                                leftAxis.setStartAtZero(true);
                                leftAxis.setGranularityEnabled(true);
                                leftAxis.setValueFormatter(new IAxisValueFormatter() {
                                    public String getFormattedValue(float value, AxisBase axis) {
                                        return "" + (int) value;
                                    }
                                });
                                YAxis rightAxis = barChart.getAxisRight();

                                rightAxis.setEnabled(false);


                                // setFitBars pads the x range by half a bar width on each side so
                                // the end bars are drawn whole.
                                barChart.setData(barData);
                                barChart.setFitBars(true);
                                barChart.animateXY(1000, 1000);
                                Description description = new Description();
                                description.setText("");
                                barChart.setDescription(description);
                                barChart.invalidate();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        loadingProgress.setVisibility(View.GONE);
                    }

                } else {
                    try {

                        flagWidgetCounter = flagWidgetCounter + 1;
                        LinearLayout layout = new LinearLayout(getApplicationContext());
                        layout.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        layout.setId(flagWidgetCounter);

                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        View dynamicView = inflater.inflate(R.layout.widget_inv_byzone, widgetContainer, false);
                        TextView widgetTitle = dynamicView.findViewById(R.id.txt_dt_title);

                        RecyclerView recyclerView = dynamicView.findViewById(R.id.recycler_view_asset);

                        widgetTitle.setText(data.getTitle());

                        layout.addView(dynamicView);
                        widgetContainer.addView(layout);


                        JSONArray dwellJsonArray = jsonObject.getJSONArray("par");
                        if (dwellJsonArray.length() >= 1) {

                            JSONObject dwellAssetObject;

                            try {
                                assetTypeWidgetData = new ArrayList<WidgetData>();
                                for (int i = 0; i < dwellJsonArray.length(); i++) {
                                    dwellAssetObject = dwellJsonArray.getJSONObject(i);
                                    WidgetData dwellAsset = new WidgetData();
                                    dwellAsset.setName(dwellAssetObject.getString("modelName"));
                                    dwellAsset.setCurrentStatus(dwellAssetObject.getString("currentStatus"));
                                    dwellAsset.setCurrentQuantity(dwellAssetObject.getString("currentQty"));
                                    // The JSON key is resetQty; it is stored through
                                    // setRestQuantity.
                                    dwellAsset.setRestQuantity(dwellAssetObject.getString("resetQty"));
                                    assetTypeWidgetData.add(dwellAsset);
                                }


                                mListInventoryBZAdapter = new InventoryByZoneAdapter(assetTypeWidgetData, PreviewNavigationActivity.this, getDefaultColor(data), false);
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                                recyclerView.setLayoutManager(mLayoutManager);
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(mListInventoryBZAdapter);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        loadingProgress.setVisibility(View.GONE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.getClass();
            }
        });
    }

    /**
     * Same as inventoryByZone11 but filtered by zone, which must parse as an int; list rows are
     * named by sublocationName.
     */
    public void inventoryByZone13(DashboardWidget data, String chartType) {

        APICommunicator.getParStatusByZone(this, Integer.parseInt(getZone(data)), getParStatus(data), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (chartType.equalsIgnoreCase("bar")) {

                    try {
                        flagWidgetCounter = flagWidgetCounter + 1;
                        LinearLayout layout = new LinearLayout(getApplicationContext());
                        layout.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        layout.setId(flagWidgetCounter);


                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View dynamicView = inflater.inflate(R.layout.widget_barchart, widgetContainer, false);
                        TextView widgetTitle = dynamicView.findViewById(R.id.txt_dt_title);
                        BarChart barChart = dynamicView.findViewById(R.id.wid_bar_chart);

                        widgetTitle.setText(data.getTitle());


                        layout.addView(dynamicView);
                        widgetContainer.addView(layout);

                        JSONArray tagKPIArray = jsonObject.getJSONArray("par");

                        // Bar data is built only when the par array has at least one entry;
                        // otherwise the chart has no data.
                        if (tagKPIArray.length() >= 1) {

                            JSONObject tagKPIObject;

                            try {

                                String label[] = new String[tagKPIArray.length()];
                                ArrayList<BarEntry> statCenterKPICount = new ArrayList<>();
                                modelWidgetData = new ArrayList<WidgetData>();

                                for (int i = 0; i < tagKPIArray.length(); i++) {
                                    tagKPIObject = tagKPIArray.getJSONObject(i);
                                    label[i] = tagKPIObject.getString("modelName");
                                    statCenterKPICount.add(new BarEntry(i, tagKPIObject.getInt("currentQty")));
                                    WidgetData allCounts = new WidgetData();
                                    allCounts.setName(tagKPIObject.getString("modelName"));
                                    allCounts.setCount(tagKPIObject.getInt("currentQty") + "");
                                    modelWidgetData.add(allCounts);

                                }


                                BarDataSet set = new BarDataSet(statCenterKPICount, "Assets");


                                set.setHighLightAlpha(0);

                                if (getDefaultColor(data) != null) {
                                    set.setColor(Color.parseColor(getDefaultColor(data)));
                                } else {
                                    set.setColor(getResources().getColor(R.color.darkGray));
                                }

                                set.setValueFormatter(new IntValueFormatter());
                                set.setDrawValues(false);
                                BarData barData = new BarData(set);

                                XAxis xAxis = barChart.getXAxis();
                                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                                if (tagKPIArray.length() >= 5) {
                                    xAxis.setLabelRotationAngle(-25f);
                                }

                                IndexAxisValueFormatter formatter = new IndexAxisValueFormatter(label);
                                xAxis.setGranularity(1f);
                                xAxis.setValueFormatter(formatter);

                                YAxis leftAxis = barChart.getAxisLeft();
                                leftAxis.setStartAtZero(true);
                                leftAxis.setGranularityEnabled(true);
                                leftAxis.setValueFormatter(new IAxisValueFormatter() {
                                    public String getFormattedValue(float value, AxisBase axis) {
                                        return "" + (int) value;
                                    }
                                });
                                YAxis rightAxis = barChart.getAxisRight();

                                rightAxis.setEnabled(false);


                                barChart.setData(barData);
                                barChart.setFitBars(true);
                                barChart.animateXY(1000, 1000);
                                Description description = new Description();
                                description.setText("");
                                barChart.setDescription(description);
                                barChart.invalidate();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        loadingProgress.setVisibility(View.GONE);
                    }

                } else {
                    try {
                        flagWidgetCounter = flagWidgetCounter + 1;
                        LinearLayout layout = new LinearLayout(getApplicationContext());
                        layout.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        layout.setId(flagWidgetCounter);
                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        View dynamicView = inflater.inflate(R.layout.widget_inv_byzone, widgetContainer, false);
                        TextView widgetTitle = dynamicView.findViewById(R.id.txt_dt_title);

                        RecyclerView recyclerView = dynamicView.findViewById(R.id.recycler_view_asset);

                        widgetTitle.setText(data.getTitle());

                        layout.addView(dynamicView);
                        widgetContainer.addView(layout);


                        JSONArray dwellJsonArray = jsonObject.getJSONArray("par");
                        if (dwellJsonArray.length() >= 1) {

                            JSONObject dwellAssetObject;

                            try {
                                // A fresh list per response, so the adapter holds only this
                                // widget's rows.
                                sublocationStatusData = new ArrayList<WidgetData>();
                                for (int i = 0; i < dwellJsonArray.length(); i++) {
                                    dwellAssetObject = dwellJsonArray.getJSONObject(i);
                                    WidgetData dwellAsset = new WidgetData();
                                    dwellAsset.setName(dwellAssetObject.getString("sublocationName"));
                                    dwellAsset.setCurrentStatus(dwellAssetObject.getString("currentStatus"));
                                    dwellAsset.setCurrentQuantity(dwellAssetObject.getString("currentQty"));
                                    dwellAsset.setRestQuantity(dwellAssetObject.getString("resetQty"));
                                    sublocationStatusData.add(dwellAsset);
                                }


                                mListInventoryBZAdapter = new InventoryByZoneAdapter(sublocationStatusData, PreviewNavigationActivity.this, getDefaultColor(data), false);
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                                recyclerView.setLayoutManager(mLayoutManager);
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(mListInventoryBZAdapter);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        loadingProgress.setVisibility(View.GONE);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.getClass();
            }
        });
    }

    /**
     * Same pattern filtered by asset model, which must parse as an int. List rows are named by
     * assetTypeName and bound through mListInventoryBAAdapter, leaving the zone list's adapter
     * field untouched.
     */
    public void inventoryByModel12(DashboardWidget data, String chartType) {

        APICommunicator.getParStatusByAsetModel(this, Integer.parseInt(getAssetModel(data)), getParStatus(data), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (chartType.equalsIgnoreCase("bar")) {

                    try {
                        flagWidgetCounter = flagWidgetCounter + 1;
                        LinearLayout layout = new LinearLayout(getApplicationContext());
                        layout.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        layout.setId(flagWidgetCounter);


                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View dynamicView = inflater.inflate(R.layout.widget_barchart, widgetContainer, false);
                        TextView widgetTitle = dynamicView.findViewById(R.id.txt_dt_title);
                        BarChart barChart = dynamicView.findViewById(R.id.wid_bar_chart);

                        widgetTitle.setText(data.getTitle());


                        layout.addView(dynamicView);
                        widgetContainer.addView(layout);

                        JSONArray tagKPIArray = jsonObject.getJSONArray("par");
                        if (tagKPIArray.length() >= 1) {

                            JSONObject tagKPIObject;

                            try {

                                String label[] = new String[tagKPIArray.length()];
                                ArrayList<BarEntry> statCenterKPICount = new ArrayList<>();
                                modelWidgetData = new ArrayList<WidgetData>();

                                for (int i = 0; i < tagKPIArray.length(); i++) {
                                    tagKPIObject = tagKPIArray.getJSONObject(i);
                                    label[i] = tagKPIObject.getString("modelName");
                                    statCenterKPICount.add(new BarEntry(i, tagKPIObject.getInt("currentQty")));
                                    WidgetData allCounts = new WidgetData();
                                    allCounts.setName(tagKPIObject.getString("modelName"));
                                    allCounts.setCount(tagKPIObject.getInt("currentQty") + "");
                                    modelWidgetData.add(allCounts);

                                }


                                BarDataSet set = new BarDataSet(statCenterKPICount, "Assets");


                                set.setHighLightAlpha(0);

                                if (getDefaultColor(data) != null) {
                                    set.setColor(Color.parseColor(getDefaultColor(data)));
                                } else {
                                    set.setColor(getResources().getColor(R.color.darkGray));
                                }
                                set.setValueFormatter(new IntValueFormatter());
                                set.setDrawValues(false);
                                BarData barData = new BarData(set);

                                XAxis xAxis = barChart.getXAxis();
                                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                                if (tagKPIArray.length() >= 5) {
                                    xAxis.setLabelRotationAngle(-25f);
                                }

                                IndexAxisValueFormatter formatter = new IndexAxisValueFormatter(label);
                                xAxis.setGranularity(1f);
                                xAxis.setValueFormatter(formatter);

                                YAxis leftAxis = barChart.getAxisLeft();
                                leftAxis.setStartAtZero(true);
                                leftAxis.setGranularityEnabled(true);
                                leftAxis.setValueFormatter(new IAxisValueFormatter() {
                                    public String getFormattedValue(float value, AxisBase axis) {
                                        return "" + (int) value;
                                    }
                                });
                                YAxis rightAxis = barChart.getAxisRight();

                                rightAxis.setEnabled(false);


                                barChart.setData(barData);
                                barChart.setFitBars(true);
                                barChart.animateXY(1000, 1000);
                                Description description = new Description();
                                description.setText("");
                                barChart.setDescription(description);
                                barChart.invalidate();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        loadingProgress.setVisibility(View.GONE);
                    }

                } else {
                    try {
                        flagWidgetCounter = flagWidgetCounter + 1;
                        LinearLayout layout = new LinearLayout(getApplicationContext());
                        layout.setLayoutParams(new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                        layout.setId(flagWidgetCounter);

                        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                        View dynamicView = inflater.inflate(R.layout.widget_inv_byzone, widgetContainer, false);
                        TextView widgetTitle = dynamicView.findViewById(R.id.txt_dt_title);

                        RecyclerView recyclerView = dynamicView.findViewById(R.id.recycler_view_asset);

                        widgetTitle.setText(data.getTitle());

                        layout.addView(dynamicView);
                        widgetContainer.addView(layout);


                        JSONArray dwellJsonArray = jsonObject.getJSONArray("par");
                        if (dwellJsonArray.length() >= 1) {

                            JSONObject dwellAssetObject;

                            try {
                                assetTypeStatusData = new ArrayList<WidgetData>();
                                for (int i = 0; i < dwellJsonArray.length(); i++) {
                                    dwellAssetObject = dwellJsonArray.getJSONObject(i);
                                    WidgetData dwellAsset = new WidgetData();
                                    dwellAsset.setName(dwellAssetObject.getString("assetTypeName"));
                                    dwellAsset.setCurrentStatus(dwellAssetObject.getString("currentStatus"));
                                    dwellAsset.setCurrentQuantity(dwellAssetObject.getString("currentQty"));
                                    dwellAsset.setRestQuantity(dwellAssetObject.getString("resetQty"));
                                    assetTypeStatusData.add(dwellAsset);
                                }


                                mListInventoryBAAdapter = new InventoryByZoneAdapter(assetTypeStatusData, PreviewNavigationActivity.this, getDefaultColor(data), false);
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                                recyclerView.setLayoutManager(mLayoutManager);
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(mListInventoryBAAdapter);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        loadingProgress.setVisibility(View.GONE);
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.getClass();
            }
        });
    }


    /**
     * Builds the drawer screen, fills the header from package info and preferences, starts
     * SignalRService, registers the connectivity receiver and requests the dashboard list. The
     * spinner listener attached at the end does the per-dashboard work.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preview_navigation);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar shows the title drawable as its icon instead of a text title.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.title);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.nav_open, R.string.nav_close);
        drawer.addDrawerListener(toggle);
        // syncState sets the toggle icon to match the drawer's current open or closed state.
        toggle.syncState();

        // Preferences must exist before hideMenuItems, the header texts and callListData use them.
        myPref = new MyPreferences(this);

        loadingProgress = findViewById(R.id.prog_bar_condition);
        TextView toolbarVersion = findViewById(R.id.txt_version);
        TextView toolbarName = findViewById(R.id.txt_name);
        TextView toolbarTime = findViewById(R.id.txt_time);

        PackageInfo pInfo;
        try {
            // The versionName of this package fills the header; the catch covers only an unknown
            // package name.
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            toolbarVersion.setText("Version: " + version);
            toolbarName.setText(myPref.getUserName());
            toolbarTime.setText(myPref.getUSER_LOGGED_TIME());

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        Menu menu = navigationView.getMenu();
        hideMenuItems(menu);

        MenuItem analytics = menu.findItem(R.id.action_main);
        analytics.setEnabled(true);
        // Html.fromHtml tints the Analytics title; selecting it calls onNavigationItemSelected,
        // which takes no action for this item beyond closing the drawer.
        analytics.setTitle(Html.fromHtml("<font color='#ff9400'>Analytics</font>"));

        navigationView.getHeaderView(0);

        widgetContainer = findViewById(R.id.child_linear);
        // Replaces the earlier lookup of loadingProgress; this bar is the one every widget
        // callback shows and hides.
        loadingProgress = findViewById(R.id.progressBar1);
        dashboardSpinner = findViewById(R.id.spin_navigation);

        int mScreenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // The list arrives asynchronously after onCreate returns, so the spinner listener attached
        // below is in place before the adapter is set.
        callListData();

        startService(new Intent(this, SignalRService.class));

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(networkReceiver, filter);
        dashboardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // The selected text is the dashboard name, looked up in hash_array1 below.
                selectedDashboard = dashboardSpinner.getSelectedItem().toString();

                top10agCount.clear();
                top10asdtCount.clear();
                top10hs.clear();
                top10gv.clear();

                // Every card is removed and every per-widget map, list and counter is reset
                // together, so new cards start again at child index 0 and no stored index points
                // into the new layout.
                widgetContainer.removeAllViews();
                hash_topag.clear();
                hash_topadwell.clear();
                hash_topgv.clear();
                hash_tophsc.clear();
                hash_attendance.clear();
                hash_must.clear();
                timeDisplay6.clear();
                timeDisplay1.clear();
                timeDisplay22.clear();
                timeLabelsSeries1.clear();
                valueSeries1.clear();
                currentValues1.clear();
                if (assetTypeTableData != null) {
                    assetTypeTableData.clear();
                }
                if (assetTypeBarData != null) {
                    assetTypeBarData.clear();
                }
                if (assetTypePieData != null) {
                    assetTypePieData.clear();
                }
                if (modelTableData != null) {
                    modelTableData.clear();
                }
                if (widgetDataX != null) {
                    widgetDataX.clear();
                }
                if (widgetDataY != null) {
                    widgetDataY.clear();
                }
                if (groupWidgetData != null) {
                    groupWidgetData.clear();
                }
                if (typeWidgetData != null) {
                    typeWidgetData.clear();
                }
                valueSeries6Y.clear();
                valueSeries6Z.clear();
                currentValues6Y.clear();
                currentValues6Z.clear();
                cardLayout1Hash.clear();
                cardLayout1Refer.clear();
                cardLayout1Graph.clear();
                cardLayout2Hash.clear();
                cardLayout2Refer.clear();
                cardLayout3Hash.clear();
                cardLayout3Refer.clear();
                cardLayout6Hash.clear();
                cardLayout6ReferY.clear();
                cardLayout6ReferZ.clear();
                cardLayout6Graph.clear();
                cardLayout20Hash.clear();
                cardLayout20Refer.clear();
                cardLayout22ALT.clear();
                cardLayout22Hash.clear();
                cardLayout22Refer.clear();
                cardLayout22Graph.clear();
                flag1Counter = 0;
                flag6Counter = 0;
                // Back to -1 so that the next card's increment gives index 0.
                flagWidgetCounter = -1;

                // Only names that came from the dashboard list have ids, so the No items found
                // placeholder fetches nothing.
                if (hash_array1.get(selectedDashboard) != null) {

                    APICommunicator.getWidget(PreviewNavigationActivity.this, hash_array1.get(selectedDashboard), new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject dashObject = new JSONObject(response);
                                // A dashboard with no widgets leaves the container empty.
                                JSONArray dashboardWidgets = dashObject.getJSONArray("widgets");

                                if (dashboardWidgets.length() >= 1) {

                                    JSONObject dashboardObject;

                                    try {
                                        // Widgets are kept in their listed order, but each one
                                        // starts its own request at once, so cards appear in
                                        // response order, which need not match this order.
                                        PreviewNavigationActivity.this.dashboardWidgets = new ArrayList<>();
                                        for (int i = 0; i < dashboardWidgets.length(); i++) {
                                            dashboardObject = dashboardWidgets.getJSONObject(i);
                                            DashboardWidget dashWidget = new DashboardWidget();
                                            dashWidget.setId(dashboardObject.getString("widgetId"));
                                            dashWidget.setTitle(dashboardObject.getString("title"));

                                            //Attributes
                                            JSONArray attributes = new JSONArray(dashboardObject.getString("attributes"));
                                            // The attributes field is read as a string and parsed
                                            // again, which works whether the server sends a JSON
                                            // array or its text form.
                                            widgetAttributeList = new ArrayList<WidgetAttributes>();
                                            for (int k = 0; k < attributes.length(); k++) {
                                                JSONObject attributeObject = attributes.getJSONObject(k);
                                                WidgetAttributes attribute = new WidgetAttributes();
                                                // Entries without a controlType, and separators, are
                                                // dropped before any field is read.
                                                if (!attributeObject.has("controlType") || attributeObject.getString("controlType").equalsIgnoreCase("separator")) {
                                                    continue;
                                                }

                                                // Each optional key becomes null when absent, with
                                                // has() guarding every read.
                                                attribute.setControlType(attributeObject.has("controlType") ? attributeObject.getString("controlType") : null);
                                                attribute.setControlId(attributeObject.has("controlId") ? attributeObject.getString("controlId") : null);
                                                attribute.setAttributeType(attributeObject.has("attributeType") ? attributeObject.getString("attributeType") : null);
                                                attribute.setDefaultValue(attributeObject.has("defaultValue") ? attributeObject.getString("defaultValue") : null);
                                                attribute.setLabel(attributeObject.has("label") ? attributeObject.getString("label") : null);
                                                attribute.setChartType(attributeObject.has("chartType") ? attributeObject.getString("chartType") : null);
                                                attribute.setLocation(attributeObject.has("location") ? attributeObject.getString("location") : null);
                                                attribute.setZone(attributeObject.has("zone") ? attributeObject.getString("zone") : null);
                                                attribute.setxAxisLabel(attributeObject.has("xAxisLabel") ? attributeObject.getString("xAxisLabel") : null);
                                                attribute.setyAxisLabel(attributeObject.has("yAxisLabel") ? attributeObject.getString("yAxisLabel") : null);
                                                attribute.setColor(attributeObject.has("color") ? attributeObject.getString("color") : null);
                                                attribute.setNoOfAssets(attributeObject.has("noOfAsset") ? attributeObject.getString("noOfAsset") : null);
                                                attribute.setHighlightedWhen(attributeObject.has("highlightWhen") ? attributeObject.getString("highlightWhen") : null);
                                                attribute.setOwnership(attributeObject.has("ownership") ? attributeObject.getString("ownership") : null);
                                                attribute.setTemperatureAsset(attributeObject.has("temperatureAsset") ? attributeObject.getString("temperatureAsset") : null);
                                                attribute.setAssetAttribute(attributeObject.has("assetAttribute") ? attributeObject.getString("assetAttribute") : null);
                                                attribute.setUnit(attributeObject.has("unit") ? attributeObject.getString("unit") : null);
                                                attribute.setLowThreshold(attributeObject.has("lowThreshold") ? attributeObject.getString("lowThreshold") : null);
                                                attribute.setHighThreshold(attributeObject.has("highThreshold") ? attributeObject.getString("highThreshold") : null);

                                                widgetAttributeList.add(attribute);

                                                // setAttributes runs after each addition with the
                                                // same list object, so the widget ends up holding
                                                // the full list.
                                                dashWidget.setAttributes(widgetAttributeList);
                                            }
                                            PreviewNavigationActivity.this.dashboardWidgets.add(dashWidget);

                                            // widgetTypeId is parsed to pick the builder; ids
                                            // outside 1 to 14 are skipped.
                                            switch (Integer.parseInt(dashboardObject.getString("widgetTypeId"))) {
                                                case 1://asset count
                                                    loadingProgress.setVisibility(View.VISIBLE);
                                                    assetTypeCount1(dashWidget);
                                                    break;
                                                case 2://asset type count by zone
                                                    loadingProgress.setVisibility(View.VISIBLE);
                                                    // Chart types other than Table and Bar fall through
                                                    // to Pie.
                                                    if (getDefaultChartType(dashWidget).equalsIgnoreCase("Table")) {
                                                        assetTypeCount2(dashWidget, "Table");
                                                    } else if (getDefaultChartType(dashWidget).equalsIgnoreCase("Bar")) {
                                                        assetTypeCount2(dashWidget, "Bar");
                                                    } else {
                                                        assetTypeCount2(dashWidget, "Pie");
                                                    }
                                                    break;
                                                case 3://asset model count by zone
                                                    loadingProgress.setVisibility(View.VISIBLE);
                                                    if (getDefaultChartType(dashWidget).equalsIgnoreCase("Table")) {
                                                        assetModelByZone3(dashWidget, "Table");
                                                    } else if (getDefaultChartType(dashWidget).equalsIgnoreCase("Bar")) {
                                                        assetModelByZone3(dashWidget, "Bar");
                                                    } else {
                                                        assetModelByZone3(dashWidget, "Pie");
                                                    }
                                                    break;
                                                case 4://workflow status
                                                    if (getDefaultChartType(dashWidget).equalsIgnoreCase("Bar")) {
                                                        workflowStatus4(dashWidget, "Bar");
                                                    } else {
                                                        workflowStatus4(dashWidget, "Pie");
                                                    }
                                                    break;
                                                case 5://Asset Movement
                                                    assetMovement5(dashWidget);
                                                    break;
                                                case 6://Stationary Asset
                                                    loadingProgress.setVisibility(View.VISIBLE);
                                                    stationaryAsset6(dashWidget, "Table");
                                                    break;
                                                case 7://Asset By Ownership Chart
                                                    loadingProgress.setVisibility(View.VISIBLE);
                                                    if (getDefaultChartType(dashWidget).equalsIgnoreCase("Bar")) {
                                                        assetByOwnership7(dashWidget, "Bar");
                                                    } else {
                                                        assetByOwnership7(dashWidget, "Pie");
                                                    }
                                                    break;
                                                case 8://End of Life
                                                    endOfLife8(dashWidget);
                                                    break;
                                                case 9://End of Lease
                                                    loadingProgress.setVisibility(View.VISIBLE);
                                                    endOfLease9(dashWidget);
                                                    break;
                                                case 10://temperatureMonitor10
                                                    loadingProgress.setVisibility(View.VISIBLE);
                                                    // Only Line and Area build a temperature chart;
                                                    // other values add no card.
                                                    if (getDefaultChartType(dashWidget).equalsIgnoreCase("Line")) {
                                                        temperatureMonitor10(dashWidget, "Line");
                                                    } else if (getDefaultChartType(dashWidget).equalsIgnoreCase("Area")) {
                                                        temperatureMonitor10(dashWidget, "Area");
                                                    }
                                                    break;
                                                case 11://inventoryByZone11
                                                    loadingProgress.setVisibility(View.VISIBLE);
                                                    // Types 11 to 13 build only Table or Bar variants;
                                                    // other chart types add no card.
                                                    if (getDefaultChartType(dashWidget).equalsIgnoreCase("table")) {
                                                        inventoryByZone11(dashWidget, "Table");
                                                    } else if (getDefaultChartType(dashWidget).equalsIgnoreCase("Bar")) {
                                                        inventoryByZone11(dashWidget, "Bar");
                                                    }
                                                    break;
                                                case 12://inventoryByModel12
                                                    loadingProgress.setVisibility(View.VISIBLE);
                                                    if (getDefaultChartType(dashWidget).equalsIgnoreCase("table")) {
                                                        inventoryByModel12(dashWidget, "Table");
                                                    } else if (getDefaultChartType(dashWidget).equalsIgnoreCase("Bar")) {
                                                        inventoryByModel12(dashWidget, "Bar");
                                                    }
                                                    break;
                                                case 13://inventoryByZone13
                                                    loadingProgress.setVisibility(View.VISIBLE);
                                                    if (getDefaultChartType(dashWidget).equalsIgnoreCase("table")) {
                                                        inventoryByZone13(dashWidget, "Table");
                                                    } else if (getDefaultChartType(dashWidget).equalsIgnoreCase("Bar")) {
                                                        inventoryByZone13(dashWidget, "Bar");
                                                    }
                                                    break;
                                                case 14://gaugeCapacityVsRate14
                                                    gaugeCapacityVsRate14(dashWidget);
                                                    break;
                                                default:
                                                    break;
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
                            error.getClass();
                        }
                    });
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Unregisters the connectivity receiver after the framework's own teardown; any exception is
     * printed rather than thrown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            Log.i("LSE", "== onDestroy ");
            if (networkReceiver != null) {
                unregisterReceiver(networkReceiver);
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace(System.out);
        }
    }

    /**
     * Each drawer item except Analytics and logout starts its screen and finishes this one, so
     * back does not return here. The drawer is closed in every case, and returning true marks the
     * item as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_main) {

        } else if (id == R.id.action_alert) {
            startActivity(new Intent(PreviewNavigationActivity.this, NotificationActivity.class));
            finish();
        } else if (id == R.id.action_asset) {
            Intent intent = new Intent(PreviewNavigationActivity.this, MapDrawActivity.class);
            // isHuman false opens the map for assets; the workforce item below opens the same
            // activity with true.
            intent.putExtra("isHuman", false);
            startActivity(intent);
            finish();
        } else if (id == R.id.action_workforce) {
            Intent intent = new Intent(PreviewNavigationActivity.this, MapDrawActivity.class);
            intent.putExtra("isHuman", true);
            startActivity(intent);
            finish();
        } else if (id == R.id.action_par) {
            startActivity(new Intent(PreviewNavigationActivity.this, ParStatusActivity.class));
            finish();
        } else if (id == R.id.action_scan) {
            startActivity(new Intent(PreviewNavigationActivity.this, TSLScanActivity.class));
            finish();
        } else if (id == R.id.action_tag) {
            startActivity(new Intent(PreviewNavigationActivity.this, DeviceScanActivity.class));
            finish();
        } else if (id == R.id.action_logout) {

            // Logout asks first: YES clears the stored user values before opening LoginActivity
            // and finishing, NO only dismisses the dialog.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.setTitle(R.string.logout_msg);
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    myPref.clearUserDefaultValues();
                    startActivity(new Intent(PreviewNavigationActivity.this, LoginActivity.class));
                    finish();
                }
            });
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "NO", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            alertDialog.show();
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * The attribute lookups below share one pattern: scan the widget's attributes in order, match
     * attributeType ignoring case, and return the first match's defaultValue, or null (0 for the
     * int versions) when none matches. This one reads displayLabel.
     */
    public String getDefaultTitle(DashboardWidget data) {
        String defaultTitle = null;
        ArrayList<WidgetAttributes> listAttribute = data.getAttributes();
        for (WidgetAttributes widgetAttributes : listAttribute) {
            if (widgetAttributes.getAttributeType().equalsIgnoreCase("displayLabel")) {
                defaultTitle = widgetAttributes.getDefaultValue();
                break;
            }
        }
        return defaultTitle;
    }

    /**
     * Reads sensor: the tag used for time-series requests and as the socket event name in the live
     * widgets.
     */
    public String getDefaultValueSensor(DashboardWidget data) {
        String defaultValueSensor = null;
        ArrayList<WidgetAttributes> listAttribute = data.getAttributes();
        for (WidgetAttributes widgetAttributes : listAttribute) {
            if (widgetAttributes.getAttributeType().equalsIgnoreCase("sensor")) {
                defaultValueSensor = widgetAttributes.getDefaultValue();
                break;
            }
        }
        return defaultValueSensor;
    }

    /**
     * Parses the sensor value as a JSON array of strings. Returns null when there is no sensor
     * attribute and an empty list when the value is not valid JSON; a non-string element makes the
     * cast throw ClassCastException, which these catches do not handle.
     */
    public ArrayList<String> getDefaultValueSensorList(DashboardWidget data) {
        ArrayList<String> defaultValueSensor = null;
        ArrayList<WidgetAttributes> listAttribute = data.getAttributes();

        for (WidgetAttributes widgetAttributes : listAttribute) {
            if (widgetAttributes.getAttributeType().equalsIgnoreCase("sensor")) {
                defaultValueSensor = new ArrayList<>();
                JSONArray defaultValueSensorJSonArray = null;
                try {
                    defaultValueSensorJSonArray = new JSONArray(widgetAttributes.getDefaultValue());
                    try {
                        for (int i = 0; i < defaultValueSensorJSonArray.length(); i++) {
                            defaultValueSensor.add((String) defaultValueSensorJSonArray.get(i));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        return defaultValueSensor;
    }

    /**
     * Reads sensorGroup as one raw string.
     */
    public String getDefaultValueSensorGroup(DashboardWidget data) {
        String defaultValueSensor = null;
        ArrayList<WidgetAttributes> listAttribute = data.getAttributes();
        for (WidgetAttributes widgetAttributes : listAttribute) {
            if (widgetAttributes.getAttributeType().equalsIgnoreCase("sensorGroup")) {
                defaultValueSensor = widgetAttributes.getDefaultValue();
                break;
            }
        }
        return defaultValueSensor;
    }

    /**
     * Reads sensorGroups as one raw string, without parsing it.
     */
    public String getDefaultValueSensorGroups(DashboardWidget data) {
        String defaultValueSensorList = null;
        ArrayList<WidgetAttributes> listAttribute = data.getAttributes();
        for (WidgetAttributes widgetAttributes : listAttribute) {
            if (widgetAttributes.getAttributeType().equalsIgnoreCase("sensorGroups")) {
                defaultValueSensorList = widgetAttributes.getDefaultValue();
                break;
            }
        }
        return defaultValueSensorList;
    }

    /**
     * Reads deviceGroup.
     */
    public String getDefaultValue(DashboardWidget data) {
        String defaultValueSensor = null;
        ArrayList<WidgetAttributes> listAttribute = data.getAttributes();
        for (WidgetAttributes widgetAttributes : listAttribute) {
            if (widgetAttributes.getAttributeType().equalsIgnoreCase("deviceGroup")) {
                defaultValueSensor = widgetAttributes.getDefaultValue();
                break;
            }
        }
        return defaultValueSensor;
    }

    /**
     * Reads chartType; onCreate compares the result with Table, Bar, Pie, Line and Area, ignoring
     * case.
     */
    public String getDefaultChartType(DashboardWidget data) {
        String defaultChartType = null;
        ArrayList<WidgetAttributes> listAttribute = data.getAttributes();
        for (WidgetAttributes widgetAttributes : listAttribute) {
            if (widgetAttributes.getAttributeType().equalsIgnoreCase("chartType")) {
                defaultChartType = widgetAttributes.getDefaultValue();
                break;
            }
        }
        return defaultChartType;
    }

    /**
     * Reads color: a colour string for Color.parseColor, such as #6191FE. Several builders fall
     * back to a resource colour when it is null.
     */
    public String getDefaultColor(DashboardWidget data) {
        String defaultColor = null;
        ArrayList<WidgetAttributes> listAttribute = data.getAttributes();
        for (WidgetAttributes widgetAttributes : listAttribute) {
            if (widgetAttributes.getAttributeType().equalsIgnoreCase("color")) {
                defaultColor = widgetAttributes.getDefaultValue();
                break;
            }
        }
        return defaultColor;
    }

    /**
     * Reads color1: the colour of the right-axis series and its legend entry in
     * combinedTimeSeries6.
     */
    public String getDefaultColor1(DashboardWidget data) {
        String defaultColor = null;
        ArrayList<WidgetAttributes> listAttribute = data.getAttributes();
        for (WidgetAttributes widgetAttributes : listAttribute) {
            if (widgetAttributes.getAttributeType().equalsIgnoreCase("color1")) {
                defaultColor = widgetAttributes.getDefaultValue();
                break;
            }
        }
        return defaultColor;
    }

    /**
     * Reads subTitle.
     */
    public String getDefaultSubTitle(DashboardWidget data) {
        String defaultSubTitle = null;
        ArrayList<WidgetAttributes> listAttribute = data.getAttributes();
        for (WidgetAttributes widgetAttributes : listAttribute) {
            if (widgetAttributes.getAttributeType().equalsIgnoreCase("subTitle")) {
                defaultSubTitle = widgetAttributes.getDefaultValue();
                break;
            }
        }
        return defaultSubTitle;
    }

    /**
     * Reads asset, passed to the asset movement request as stored.
     */
    public String getDefaultAsset(DashboardWidget data) {
        String defaultAssetZone = null;
        ArrayList<WidgetAttributes> listAttribute = data.getAttributes();
        for (WidgetAttributes widgetAttributes : listAttribute) {
            if (widgetAttributes.getAttributeType().equalsIgnoreCase("asset")) {
                defaultAssetZone = widgetAttributes.getDefaultValue();
                break;
            }
        }
        return defaultAssetZone;
    }


    /**
     * Reads deviceAttributes parsed as a JSON array, with the same null and empty-list cases as
     * getDefaultValueSensorList.
     */
    public ArrayList<String> getDefaultAttributeType(DashboardWidget data) {
        ArrayList<String> defaultSensorList = null;
        ArrayList<WidgetAttributes> listAttribute = data.getAttributes();
        for (WidgetAttributes widgetAttributes : listAttribute) {
            if (widgetAttributes.getAttributeType().equalsIgnoreCase("deviceAttributes")) {
                defaultSensorList = new ArrayList<>();
                JSONArray defaultValueSensorJSonArray = null;
                try {
                    defaultValueSensorJSonArray = new JSONArray(widgetAttributes.getDefaultValue());
                    try {
                        for (int i = 0; i < defaultValueSensorJSonArray.length(); i++) {
                            defaultSensorList.add((String) defaultValueSensorJSonArray.get(i));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
        return defaultSensorList;
    }

    /**
     * Reads assemblyGroup parsed as a JSON array of strings, with the same null and empty-list
     * cases.
     */
    public ArrayList<String> getDefaultAssemblyGroup(DashboardWidget data) {
        ArrayList<String> defaultassemblyList = null;
        ArrayList<WidgetAttributes> listAttribute = data.getAttributes();
        for (WidgetAttributes widgetAttributes : listAttribute) {
            if (widgetAttributes.getAttributeType().equalsIgnoreCase("assemblyGroup")) {
                defaultassemblyList = new ArrayList<>();
                JSONArray defaultValueSensorJSonArray = null;
                try {
                    defaultValueSensorJSonArray = new JSONArray(widgetAttributes.getDefaultValue());
                    try {
                        for (int i = 0; i < defaultValueSensorJSonArray.length(); i++) {
                            defaultassemblyList.add((String) defaultValueSensorJSonArray.get(i));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }

        }
        return defaultassemblyList;
    }

    /**
     * Reads gateway.
     */
    public String getDefaultGateway(DashboardWidget data) {
        String defaultGateWay = null;
        ArrayList<WidgetAttributes> listAttribute = data.getAttributes();

        for (WidgetAttributes widgetAttributes : listAttribute) {
            if (widgetAttributes.getAttributeType().equalsIgnoreCase("gateway")) {
                defaultGateWay = widgetAttributes.getDefaultValue();
                break;
            }
        }
        return defaultGateWay;
    }

    /**
     * Reads deviceAttributes as one raw string; cardLayout2 and gaugeLayout3 use it as the key
     * into record data and live payloads.
     */
    public String getDefaultDeviceAttributes(DashboardWidget data) {
        String defaultTagAttributesID = null;
        ArrayList<WidgetAttributes> listAttribute = data.getAttributes();
        for (WidgetAttributes widgetAttributes : listAttribute) {
            if (widgetAttributes.getAttributeType().equalsIgnoreCase("deviceAttributes")) {
                defaultTagAttributesID = widgetAttributes.getDefaultValue();
                break;
            }
        }
        return defaultTagAttributesID;
    }

    /**
     * The int lookups parse with Integer.parseInt, so a present but non-numeric value throws
     * NumberFormatException to the caller instead of giving 0. Reads noOfAsset.
     */
    public int getDefaultNoOfAsset(DashboardWidget data) {
        int defaultNoOfAsset = 0;
        ArrayList<WidgetAttributes> listAttribute = data.getAttributes();
        for (WidgetAttributes widgetAttributes : listAttribute) {
            if (widgetAttributes.getAttributeType().equalsIgnoreCase("noOfAsset")) {
                defaultNoOfAsset = Integer.parseInt(widgetAttributes.getDefaultValue());
                break;
            }
        }
        return defaultNoOfAsset;
    }

    /**
     * Reads highlightWhen as an int for the end-of-life and end-of-lease requests.
     */
    public int getDefaultHighliteWhen(DashboardWidget data) {
        int defaultHighliteWhen = 0;
        ArrayList<WidgetAttributes> listAttribute = data.getAttributes();
        for (WidgetAttributes widgetAttributes : listAttribute) {
            if (widgetAttributes.getAttributeType().equalsIgnoreCase("highlightWhen")) {
                defaultHighliteWhen = Integer.parseInt(widgetAttributes.getDefaultValue());
                break;
            }
        }
        return defaultHighliteWhen;
    }

    /**
     * Reads ownership as an int for the end-of-life and end-of-lease requests.
     */
    public int getDefaultOwnership(DashboardWidget data) {
        int defaultOwnership = 0;
        ArrayList<WidgetAttributes> listAttribute = data.getAttributes();
        for (WidgetAttributes widgetAttributes : listAttribute) {
            if (widgetAttributes.getAttributeType().equalsIgnoreCase("ownership")) {
                defaultOwnership = Integer.parseInt(widgetAttributes.getDefaultValue());
                break;
            }
        }
        return defaultOwnership;
    }

    /**
     * Reads zoneCapacity as text.
     */
    public String getDefaultzoneCapacity(DashboardWidget data) {
        String defaultzoneCapacity = null;
        ArrayList<WidgetAttributes> listAttribute = data.getAttributes();
        for (WidgetAttributes widgetAttributes : listAttribute) {
            if (widgetAttributes.getAttributeType().equalsIgnoreCase("zoneCapacity")) {
                defaultzoneCapacity = widgetAttributes.getDefaultValue();
                break;
            }
        }
        return defaultzoneCapacity;
    }

    /**
     * Reads maxValue, the divisor for gauge percentages in gaugeLayout3 and the top of its range
     * check; 0 when absent.
     */
    public int getDefaultMaxValue(DashboardWidget data) {
        int defaultMaxValue = 0;
        ArrayList<WidgetAttributes> listAttribute = data.getAttributes();
        for (WidgetAttributes widgetAttributes : listAttribute) {
            if (widgetAttributes.getAttributeType().equalsIgnoreCase("maxValue")) {
                defaultMaxValue = Integer.parseInt(widgetAttributes.getDefaultValue());
                break;
            }
        }
        return defaultMaxValue;
    }

    /**
     * Reads minValue, the bottom of gaugeLayout3's inclusive range check; 0 when absent.
     */
    public int getDefaultMinValue(DashboardWidget data) {
        int defaultMinValue = 0;
        ArrayList<WidgetAttributes> listAttribute = data.getAttributes();
        for (WidgetAttributes widgetAttributes : listAttribute) {
            if (widgetAttributes.getAttributeType().equalsIgnoreCase("minValue")) {
                defaultMinValue = Integer.parseInt(widgetAttributes.getDefaultValue());
                break;
            }
        }
        return defaultMinValue;
    }

    /**
     * Reads parStatus, passed as the status filter in the three inventory requests.
     */
    public String getParStatus(DashboardWidget data) {
        String currentStatus = null;
        ArrayList<WidgetAttributes> listAttribute = data.getAttributes();
        for (WidgetAttributes widgetAttributes : listAttribute) {
            if (widgetAttributes.getAttributeType().equalsIgnoreCase("parStatus")) {
                currentStatus = widgetAttributes.getDefaultValue();
                break;
            }
        }
        return currentStatus;
    }

    /**
     * Reads notification.
     */
    public String getNotification(DashboardWidget data) {
        String notification = null;
        ArrayList<WidgetAttributes> listAttribute = data.getAttributes();
        for (WidgetAttributes widgetAttributes : listAttribute) {
            if (widgetAttributes.getAttributeType().equalsIgnoreCase("notification")) {
                notification = widgetAttributes.getDefaultValue();
                break;
            }
        }
        return notification;
    }

    /**
     * Reads assetModel, which inventoryByModel12 parses as an int.
     */
    public String getAssetModel(DashboardWidget data) {
        String currentStatus = null;
        ArrayList<WidgetAttributes> listAttribute = data.getAttributes();
        for (WidgetAttributes widgetAttributes : listAttribute) {
            if (widgetAttributes.getAttributeType().equalsIgnoreCase("assetModel")) {
                if (!widgetAttributes.getAttributeType().equalsIgnoreCase("null")) {
                    currentStatus = widgetAttributes.getDefaultValue();
                    break;
                }
            }
        }
        return currentStatus;
    }

    /**
     * Reads assetType; inventoryByZone11 parses it as an int, while assetTypeCount1 passes it as
     * text.
     */
    public String getAssetType(DashboardWidget data) {
        String assetType = null;
        ArrayList<WidgetAttributes> listAttribute = data.getAttributes();
        for (WidgetAttributes widgetAttributes : listAttribute) {
            if (widgetAttributes.getAttributeType().equalsIgnoreCase("assetType")) {
                if (!widgetAttributes.getAttributeType().equalsIgnoreCase("null")) {
                    assetType = widgetAttributes.getDefaultValue();
                    break;
                }
            }
        }
        return assetType;
    }

    /**
     * Reads highThreshold; gaugeCapacityVsRate14 adds it to lowThreshold to form the gauge scale.
     */
    public int getHighThreshold(DashboardWidget data) {
        int highthreshold = 0;
        for (WidgetAttributes widgetAttributes : data.getAttributes()) {
            if (widgetAttributes.getAttributeType().equalsIgnoreCase("highThreshold")) {
                highthreshold = Integer.parseInt(widgetAttributes.getDefaultValue());
                break;
            }
        }
        return highthreshold;
    }

    /**
     * Reads lowThreshold, shown in the gauge range text and added to highThreshold for the scale.
     */
    public int getLowThreshold(DashboardWidget data) {
        int lowThreshold = 0;
        for (WidgetAttributes widgetAttributes : data.getAttributes()) {
            if (widgetAttributes.getAttributeType().equalsIgnoreCase("lowThreshold")) {
                lowThreshold = Integer.parseInt(widgetAttributes.getDefaultValue());
                break;
            }
        }
        return lowThreshold;
    }

    /**
     * Reads temperatureAsset, the asset id for the temperature history and gauge requests.
     */
    public int getTemperatureAsset(DashboardWidget data) {
        int temperatureAsset = 0;
        for (WidgetAttributes widgetAttributes : data.getAttributes()) {
            if (widgetAttributes.getAttributeType().equalsIgnoreCase("temperatureAsset")) {
                temperatureAsset = Integer.parseInt(widgetAttributes.getDefaultValue());
                break;
            }
        }
        return temperatureAsset;
    }

    /**
     * Reads location as text; most callers parse it to int, while assetByOwnership7 and
     * workflowStatus4 pass it as stored.
     */
    public String getLocation(DashboardWidget data) {
        String LocationValue = null;
        ArrayList<WidgetAttributes> listAttribute = data.getAttributes();
        for (WidgetAttributes widgetAttributes : listAttribute) {
            if (widgetAttributes.getAttributeType().equalsIgnoreCase("location")) {
                LocationValue = widgetAttributes.getDefaultValue();
                break;
            }
        }
        return LocationValue;
    }

    /**
     * Reads yDeviceAttribute, the left-axis key in combinedTimeSeries6.
     */
    public String getYDeviceAttributes(DashboardWidget data) {
        String deviceAttributes = null;
        ArrayList<WidgetAttributes> listAttribute = data.getAttributes();
        for (WidgetAttributes widgetAttributes : listAttribute) {
            if (widgetAttributes.getAttributeType().equalsIgnoreCase("yDeviceAttribute")) {
                deviceAttributes = widgetAttributes.getDefaultValue();
                break;
            }
        }
        return deviceAttributes;
    }

    /**
     * Reads zDeviceAttribute, the right-axis key in combinedTimeSeries6.
     */
    public String getZDeviceAttributes(DashboardWidget data) {
        String deviceAttributes = null;
        ArrayList<WidgetAttributes> listAttribute = data.getAttributes();
        for (WidgetAttributes widgetAttributes : listAttribute) {
            if (widgetAttributes.getAttributeType().equalsIgnoreCase("zDeviceAttribute")) {
                deviceAttributes = widgetAttributes.getDefaultValue();
                break;
            }
        }
        return deviceAttributes;
    }

    /**
     * Reads assetAttribute as an int code, matched against each attribute's code in
     * gaugeCapacityVsRate14.
     */
    public int getAssetAttribute(DashboardWidget data) {
        int assetAttribute = 0;
        for (WidgetAttributes widgetAttributes : data.getAttributes()) {
            if (widgetAttributes.getAttributeType().equalsIgnoreCase("assetAttribute")) {
                assetAttribute = Integer.parseInt(widgetAttributes.getDefaultValue());
                break;
            }
        }
        return assetAttribute;
    }

    /**
     * Reads unitLabel; callers compare the result with the word null, so a stored text null hides
     * the unit.
     */
    public String getUnitLabel(DashboardWidget data) {
        String unit = null;
        ArrayList<WidgetAttributes> listAttribute = data.getAttributes();
        for (WidgetAttributes widgetAttributes : listAttribute) {
            if (widgetAttributes.getAttributeType().equalsIgnoreCase("unitLabel")) {
                unit = widgetAttributes.getDefaultValue();
                break;
            }
        }
        return unit;
    }

    /**
     * Collects every unitLabel value in attribute order, returning an empty list when there is
     * none.
     */
    public ArrayList<String> getUnitLabelList(DashboardWidget data) {
        ArrayList<String> unitList = new ArrayList<>();
        ArrayList<WidgetAttributes> listAttribute = data.getAttributes();
        for (WidgetAttributes widgetAttributes : listAttribute) {
            if (widgetAttributes.getAttributeType().equalsIgnoreCase("unitLabel")) {
                unitList.add(widgetAttributes.getDefaultValue());
            }
        }
        return unitList;
    }

    /**
     * Reads zone as text; some callers parse it to int and others pass it as stored.
     */
    public String getZone(DashboardWidget data) {
        ArrayList<WidgetAttributes> listAttribute = data.getAttributes();
        String zone = null;
        for (WidgetAttributes widgetAttributes : listAttribute) {
            if (widgetAttributes.getAttributeType().equalsIgnoreCase("zone")) {
                if (!widgetAttributes.getAttributeType().equalsIgnoreCase("null")) {
                    zone = widgetAttributes.getDefaultValue();
                    break;
                }
            }
        }
        return zone;

    }


    /**
     * Short toast in this activity's context, used for loading, network and server messages.
     */
    void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }


}
