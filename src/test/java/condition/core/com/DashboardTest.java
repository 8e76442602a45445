/*
 * Signs in through the login screen against a Platform server started before each test, then
 * checks the dashboard that sign-in opens: its dashboard spinner, the cards built for each widget
 * type, drill-down from charts and row arrows to the dwell list, the navigation drawer and the
 * SignalR service start. Helpers find cards by title, rebuild RecyclerView rows by creating and
 * binding view holders straight from the adapter, and render charts as label=value strings, so
 * each test compares plain text. Later tests drive adapters, the condition list's time handling
 * and APICommunicator requests directly. After each test the platform is stopped and the real
 * spinner selection property is cleared, because some tests switch it on.
 */
package condition.core.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NetworkDispatcher;
import com.github.lzyzsd.circleprogress.ArcProgress;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;

import fi.iki.elonen.NanoHTTPD;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.stream.Collectors;

import condition.core.com.activities.LoginActivity;
import condition.core.com.activities.MapDrawActivity;
import condition.core.com.activities.NotificationActivity;
import condition.core.com.activities.ParStatusActivity;
import condition.core.com.activities.PreviewNavigationActivity;
import condition.core.com.activities.TSLScanActivity;
import condition.core.com.adapter.AssetMovementAdapter;
import condition.core.com.adapter.ConditionAdapter;
import condition.core.com.adapter.ConditionRecycleAdapter;
import condition.core.com.adapter.ExpandableListAdapter;
import condition.core.com.adapter.Top10AssetMusteringAdapter;
import condition.core.com.models.ConditionModel;
import condition.core.com.models.WidgetData;
import condition.core.com.service.SignalRService;
import condition.core.com.utils.APICommunicator;
import condition.core.com.utils.MyPreferences;
import platform.Platform;

/** The dashboard against the platform stand-in: its list, its widgets, the drill-down, the drawer and the alert push. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * Views read from each PAR row: asset name, status and quantity, joined in that order.
     */
    private static final int[] PAR = {R.id.txt_asset_name, R.id.txt_asset_status, R.id.txt_asset_qty};
    private Platform platform;

    @Before
    public void startPlatform() throws Exception {
        platform = Platform.start(Host.app());
    }

    @After
    public void stopPlatform() {
        platform.stop();
        // Tests that switch robolectric.useRealSpinnerSelection on rely on this to give later
        // tests the default behaviour back.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Signs in on the login screen and opens the dashboard that sign-in starts. */
    private PreviewNavigationActivity signIn(String user, String password) throws Exception {
        MyPreferences prefs = new MyPreferences(Host.app());
        prefs.clearUserDefaultValues();   // the one before signed out
        // Points the app's API calls at this test's platform server.
        prefs.setGETAPI(platform.baseUrl());
        LoginActivity login = (LoginActivity) Host.start(new Intent(Host.app(), LoginActivity.class)).get();
        ((EditText) login.findViewById(R.id.et_UserName)).setText(user);
        ((EditText) login.findViewById(R.id.et_Password)).setText(password);
        // Sign-in finishes the login screen; Host.next then gives the next activity started, which
        // the cast expects to be the dashboard.
        login.findViewById(R.id.btn_SignIn).performClick();
        Host.waitFor(login::isFinishing);
        return (PreviewNavigationActivity) Host.next().get();
    }

    private static Spinner spinner(Activity dashboard) {
        return dashboard.findViewById(R.id.spin_navigation);
    }

    private static LinearLayout cards(Activity dashboard) {
        return dashboard.findViewById(R.id.child_linear);
    }

    private static void waitForCards(Activity dashboard, int count) throws InterruptedException {
        // Waits for an exact child count rather than a minimum.
        Host.waitFor(() -> cards(dashboard).getChildCount() == count);
        Host.idle(100);   // the temperature chart is filled 50 ms later
    }

    /** The card with that title. */
    private static View card(Activity dashboard, String title) {
        // A card carries either txt_dt_title or txt_sg_title, and whichever is present is
        // compared; the first card whose title matches is returned.
        for (int i = 0; i < cards(dashboard).getChildCount(); i++) {
            View card = cards(dashboard).getChildAt(i);
            if (title.equals(text(card, card.findViewById(R.id.txt_dt_title) != null ? R.id.txt_dt_title : R.id.txt_sg_title))) {
                return card;
            }
        }
        // Fails the test instead of returning null when no card has that title.
        throw new AssertionError("no card " + title);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The rows of a list (a card's, or the dwell list screen's) as its adapter makes and fills them. */
    @SuppressWarnings("unchecked")
    private static List<View> rowViews(View view) {
        // Uses paired_devices when the view has it, and recycler_view_asset otherwise.
        RecyclerView list = view.findViewById(view.findViewById(R.id.paired_devices) != null ? R.id.paired_devices : R.id.recycler_view_asset);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each row gets a fresh holder of its item's view type and is bound directly, so every
            // item is filled even if the RecyclerView never laid it out.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            rows.add(row.itemView);
        }
        return rows;
    }

    /** Each row as the texts of those views (name and dwell time when none is named). */
    private static List<String> rows(View view, int... ids) {
        List<String> rows = new ArrayList<>();
        for (View row : rowViews(view)) {
            List<String> cells = new ArrayList<>();
            // With no ids given, a row named Bay 1 with dwell 35 becomes "Bay 1 35".
            for (int id : ids.length > 0 ? ids : new int[] {R.id.txt_asset_name, R.id.txt_asset_dwell}) {
                cells.add(text(row, id));
            }
            rows.add(String.join(" ", cells));
        }
        return rows;
    }

    /** A bar chart as "x label=value" per bar, a pie as "legend label=value" per slice. */
    private static String chart(View card) {
        Chart<?> chart = card.findViewById(card.findViewById(R.id.wid_bar_chart) != null ? R.id.wid_bar_chart : R.id.wid_pie_chart);
        // Only the first data set is read; value i is paired with x-axis label i on a bar chart or
        // legend entry i on a pie, and Y is cut to an int, so Surgery at 5.0 shows as Surgery=5.
        List<? extends Entry> values = chart.getData().getDataSetByIndex(0).getValues();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < values.size(); i++) {
            items.add((chart instanceof BarChart ? ((BarChart) chart).getXAxis().getValueFormatter().getFormattedValue(i, null)
                    : chart.getLegend().getEntries().get(i).label) + "=" + (int) values.get(i).getY());
        }
        return String.join(", ", items);
    }

    @Test
    public void dashboardListAndTheWidgetsOfAllFourteenTypes() throws Exception {
        // no dashboard for the porter: the disabled placeholder, and no widget is asked for
        PreviewNavigationActivity dashboard = signIn("porter", "lift-eight");
        // The spinner gets an adapter even with no dashboards; its single "No items found" entry
        // and the disabled state show the empty case, and no widget request reaches the platform.
        Host.waitFor(() -> spinner(dashboard).getAdapter() != null);
        Host.idle(100);
        assertEquals("1 No items found false", spinner(dashboard).getCount() + " " + spinner(dashboard).getSelectedItem() + " " + spinner(dashboard).isEnabled());
        assertFalse(platform.calls.contains("GET api_widget "));

        // the nurse's three dashboards; the first one opens by itself with its fourteen cards
        PreviewNavigationActivity ward = signIn("nurse", "ward-seven");
        // Waits for all three dashboard names, since the list fills after sign-in.
        Host.waitFor(() -> spinner(ward).getCount() == 3);
        assertEquals("Ward A, Ward A charts, Ward A pairs true", spinner(ward).getItemAtPosition(0) + ", " + spinner(ward).getItemAtPosition(1)
                + ", " + spinner(ward).getItemAtPosition(2) + " " + spinner(ward).isEnabled());
        // The first dashboard is selected without a tap, and its fourteen cards arrive with no
        // further action.
        waitForCards(ward, 14);

        View count = card(ward, "Pumps and beds in Bay 1");   // type 1
        assertEquals("2 Ward A Bay 1", text(count, R.id.txt_att_count) + " " + text(count, R.id.bottom_title) + " " + text(count, R.id.bottom_subtitle));
        assertEquals("Infusion pump=3, Bed=2, Wheelchair=2", chart(card(ward, "Asset types")));   // type 2: Ward A, no people
        View models = card(ward, "Asset models");   // type 3
        assertEquals("Asset Model", text(models, R.id.txt_dt_asset_name));
        assertEquals(List.of("Pump P2 2", "Pump P3 1", "Bed B1 2", "Chair C1 2", "Badge T1 1"), rows(models));
        assertEquals("Available=1, In use=2", chart(card(ward, "Workflow in Bay 1")));   // type 4
        assertEquals(List.of("Bay 1 35", "Corridor 20", "Bay 2 75"), rows(card(ward, "Pump 01 movement")));   // type 5: now, then before
        assertEquals(List.of("Pump 02 Bay 1 120", "Ann Lee Bay 1 50", "Pump 01 Bay 1 35"),   // type 6: 30 minutes or more
                rows(card(ward, "Stationary in Bay 1"), R.id.txt_asset_name, R.id.txt_asset_subLoc, R.id.txt_asset_dwell));
        assertEquals("Surgery=5, Radiology=3", chart(card(ward, "Ownership")));   // type 7
        assertEquals(List.of("Pump 01 01/03/2027", "Pump 02 01/03/2027", "Bed 01 01/03/2027"), rows(card(ward, "End of life")));   // type 8: Surgery's first 3
        View lease = card(ward, "End of lease");   // type 9: Radiology, first two, marked within 200 days
        assertEquals(List.of("Pump 03 2027-06-30", "Bed 02 2027-06-30"), rows(lease));
        // The lease date is sky-coloured only within 200 days of today and dark grey 0xFF333333
        // beyond, so the expected colour is worked out from the current date rather than fixed.
        int mark = LocalDate.parse("2027-06-30").isAfter(LocalDate.now().plusDays(200)) ? 0xFF333333 : ContextCompat.getColor(ward, R.color.sky);
        assertEquals(mark, ((TextView) rowViews(lease).get(0).findViewById(R.id.txt_asset_dwell)).getCurrentTextColor());
        LineChart temperature = card(ward, "Bed 01 temperature").findViewById(R.id.line_chart);   // type 10: the last day's, oldest first
        assertEquals(List.of(21.0f, 21.5f, 22.5f), temperature.getData().getDataSetByIndex(0).getValues().stream().map(Entry::getY).collect(Collectors.toList()));
        assertEquals(List.of("Infusion pump Below 1", "Infusion pump Below 0", "Infusion pump Below 0"), rows(card(ward, "PAR of pumps"), PAR));   // type 11: below or above (Bay 2, Store, Corridor)
        assertEquals("Bed B1=1", chart(card(ward, "PAR of Bed B1")));   // type 12: the level of Bed B1 in use in Bay 2
        BarChart parBars = card(ward, "PAR of Bed B1").findViewById(R.id.wid_bar_chart);   // no colour attribute: dark grey
        assertEquals(ContextCompat.getColor(ward, R.color.darkGray), (int) parBars.getData().getDataSetByIndex(0).getColors().get(0));
        assertEquals(List.of("Bay 1 At 2", "Bay 1 Below 0", "Bay 1 Below 0"), rows(card(ward, "PAR in Bay 1"), PAR));
        View gauge = card(ward, "Bed 01 humidity");   // type 14: the humidity, not the last attribute sent
        assertEquals("Humidity 45 %RH", text(gauge, R.id.textGauge_title) + " " + text(gauge, R.id.txt_gauge_unit));
        assertEquals(45, ((ArcProgress) gauge.findViewById(R.id.arc_progress)).getProgress());

        // the server is gone: the code's toast
        platform.stop();
        // A new dashboard started with the platform stopped fails its requests; the test waits for
        // the toast text instead of a fixed delay.
        Host.start(new Intent(Host.app(), PreviewNavigationActivity.class));
        Host.waitFor(() -> "Server Connection Issue.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the chart entry (or clicks the view), checks the Intent, and opens the dwell list it names. */
    private void drillDown(Runnable tap, String kind, int typeId, String zone, String title, String... rows) throws Exception {
        tap.run();
        // The started Intent is flattened into one string; substring(12) drops the first 12
        // characters of the short class name, leaving the bare class name, and a missing extra
        // prints as null or -1.
        Intent intent = shadowOf(Host.app()).getNextStartedActivity();
        assertEquals("AssetDwellListActivity " + kind + " " + typeId + " 1 " + zone + " " + title, intent.getComponent().getShortClassName().substring(12)
                + " " + intent.getStringExtra("ownership") + " " + intent.getIntExtra("typeId", -1) + " " + intent.getIntExtra("locationId", -1)
                + " " + intent.getStringExtra("zonId") + " " + intent.getStringExtra("title"));
        // The Intent is then started as a real activity; the list's adapter appears once its data
        // arrives, and its title and rows must match the group that was tapped.
        Activity list = Host.start(intent).get();
        Host.waitFor(() -> ((RecyclerView) list.findViewById(R.id.paired_devices)).getAdapter() != null);
        assertEquals(title, list.getTitle().toString());
        assertEquals(List.of(rows), rows(list.getWindow().getDecorView()));
    }

    @Test
    public void barPieAndRowArrowOpenTheDwellListOfTheirGroup() throws Exception {
        PreviewNavigationActivity ward = signIn("nurse", "ward-seven");
        waitForCards(ward, 14);
        Chart<?> types14 = card(ward, "Asset types").findViewById(R.id.wid_bar_chart);
        // highlightValue(1, 0) picks the second bar, Bed, which opens the assetcount list for type
        // 2 with zone "null".
        drillDown(() -> types14.highlightValue(1, 0), "assetcount", 2, "null", "Bed", "Bed 01 600", "Bed 02 45");
        View pumpP2 = rowViews(card(ward, "Asset models")).get(0);   // the model table's arrow: that model's assets
        drillDown(() -> pumpP2.findViewById(R.id.img_right).performClick(), "zone", 101, "null", "Pump P2", "Pump 01 35", "Pump 03 15");
        System.setProperty("robolectric.useRealSpinnerSelection", "true");   // the pick is told once, on layout, as on Android
        spinner(ward).setSelection(1);   // "Ward A charts"
        Host.idle(100);
        // Waits for the second dashboard's four cards in place of the fourteen.
        waitForCards(ward, 4);
        assertEquals("Pump P2=2, Pump P3=1, Bed B1=2, Chair C1=2, Badge T1=1", chart(card(ward, "Asset models")));
        assertEquals("Available=3, In use=3, Cleaning=2", chart(card(ward, "Workflow")));
        assertEquals("Surgery=1, Radiology=1", chart(card(ward, "Ownership in Bay 2")));
        View types = card(ward, "Asset types");
        assertEquals(List.of("Infusion pump 3", "Bed 2", "Wheelchair 2"), rows(types));

        Chart<?> models = card(ward, "Asset models").findViewById(R.id.wid_bar_chart);
        // Bar 0 is Pump P2, model 101, the same list the model row's arrow opened above.
        drillDown(() -> models.highlightValue(0, 0), "zone", 101, "null", "Pump P2", "Pump 01 35", "Pump 03 15");
        Chart<?> workflow = card(ward, "Workflow").findViewById(R.id.wid_bar_chart);
        drillDown(() -> workflow.highlightValue(2, 0), "workflow", 3, "null", "Cleaning", "Pump 03 15", "Chair 02 10");
        Chart<?> ownership = card(ward, "Ownership in Bay 2").findViewById(R.id.wid_pie_chart);
        // The pie's second slice, Radiology, carries this card's zone "12" instead of "null".
        drillDown(() -> ownership.highlightValue(1, 0), "ownership", 2, "12", "Radiology", "Pump 03 15");
        View bedRow = rowViews(types).get(1);
        // The types card on this dashboard also passes zone "12", and its Bed list holds only Bed
        // 01.
        drillDown(() -> bedRow.findViewById(R.id.img_right).performClick(), "assetcount", 2, "12", "Bed", "Bed 01 600");
    }

    /** Taps the first bar or slice of the card's chart: the dwell list it asks for, as "kind typeId title". */
    private static String tapFirst(View card) {
        // Takes the first bar or slice; the started Intent is read but never launched.
        Chart<?> chart = card.findViewById(card.findViewById(R.id.wid_bar_chart) != null ? R.id.wid_bar_chart : R.id.wid_pie_chart);
        chart.highlightValue(0, 0);
        Intent intent = shadowOf(Host.app()).getNextStartedActivity();
        return intent.getStringExtra("ownership") + " " + intent.getIntExtra("typeId", -1) + " " + intent.getStringExtra("title");
    }

    @Test
    public void twoWidgetsOfOneKindEachKeepTheirOwnData() throws Exception {
        // The asset row with assetId 8 is changed in the platform's data before sign-in, so the
        // dashboard reads the changed model.
        platform.row("assets", "assetId", 8).put("modelId", 301);   // Ward B's pump taken for a wheelchair: Ward B's first type differs from Ward A's
        PreviewNavigationActivity ward = signIn("nurse", "ward-seven");
        waitForCards(ward, 14);
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        spinner(ward).setSelection(2);   // "Ward A pairs": two charts of each kind, answered in either order
        Host.idle(100);
        // Nineteen cards: the eight titles below, each as a bar and as a pie, plus the two
        // temperature charts and the pressure gauge.
        waitForCards(ward, 19);
        String[][] taps = {{"Types in Ward A", "assetcount 1 Infusion pump"}, {"Types in Ward B", "assetcount 3 Wheelchair"},
                {"Models in Ward A", "zone 101 Pump P2"}, {"Models in Ward B", "zone 301 Chair C1"},
                {"Workflow in Ward A", "workflow 1 Available"}, {"Workflow in Bay 2", "workflow 2 In use"},
                {"Ownership in Ward A", "ownership 1 Surgery"}, {"Ownership in Store", "ownership 2 Radiology"}};
        for (String chart : new String[] {" bar", " pie"}) {
            for (String[] tap : taps) {
                // The message names the card, so when two widgets of one kind swap their data the
                // failure shows which card got the wrong answer.
                assertEquals(tap[0] + chart, tap[1], tapFirst(card(ward, tap[0] + chart)));
            }
        }
        // Each bed's line chart must hold its own readings, and tapping its first point puts that
        // reading's first four characters, e.g. "21.0" from "[21.0, ...", above that bed's time as
        // UTCToLocalSSSZ converts it.
        for (String[] bed : new String[][] {{"Bed 01", "[21.0, 21.5, 22.5]", "2026-12-16T06:00:00.000Z"}, {"Bed 02", "[18.0, 18.5]", "2026-12-16T07:00:00.000Z"}}) {   // each its own readings and times
            LineChart temperature = card(ward, bed[0] + " temperature").findViewById(R.id.line_chart);
            assertEquals(bed[1], temperature.getData().getDataSetByIndex(0).getValues().stream().map(Entry::getY).collect(Collectors.toList()).toString());
            temperature.highlightValue(0, 0);
            assertEquals(bed[1].substring(1, 5) + "\n" + PreviewNavigationActivity.UTCToLocalSSSZ(bed[2]),
                    ((TextView) temperature.getMarker().findViewById(R.id.tvContent)).getText().toString());
        }
        View gauge = card(ward, "Bed 01 pressure");   // no colour attribute: shown in the layout's colours
        assertEquals("Pressure 1013 Pa 50", text(gauge, R.id.textGauge_title) + " " + text(gauge, R.id.txt_gauge_unit)
                + " " + ((ArcProgress) gauge.findViewById(R.id.arc_progress)).getProgress());
    }

    @Test
    public void drawerOpensTheShownEntriesAndDoubleBackExits() throws Exception {
        PreviewNavigationActivity porter = signIn("porter", "lift-eight");
        assertFalse(((NavigationView) porter.findViewById(R.id.nav_view)).getMenu().findItem(R.id.action_alert).isVisible());   // hidden for him
        // After 2.1 s the two-second window has passed, so the next press is only a hint again and
        // the one after it finishes the activity.
        porter.onBackPressed();   // a hint first; a second press within 2 s leaves
        assertEquals(porter.getString(R.string.app_back_exit), ShadowToast.getTextOfLatestToast());
        Host.idle(2100);
        porter.onBackPressed();
        assertFalse(porter.isFinishing());
        porter.onBackPressed();
        assertTrue(porter.isFinishing());

        Menu refused = ((NavigationView) signIn("nurse", "ward-seven").findViewById(R.id.nav_view)).getMenu();
        for (int licensed : new int[]{R.id.action_asset, R.id.action_workforce, R.id.action_par, R.id.action_scan}) {
            assertFalse(refused.findItem(licensed).isVisible());   // the platform stand-in grants no licence
        }
        MyPreferences prefs = new MyPreferences(Host.app());   // the licensed entries, behind the refused licence
        prefs.setASSETTRACKING("true");
        prefs.setWORKFORCEMANAGEMENT("true");
        prefs.setPARSTATUS("true");
        prefs.setRFID("true");
        // A new dashboard is started after the four flags are set, and that one shows all four
        // entries.
        PreviewNavigationActivity nurse = (PreviewNavigationActivity) Host.start(new Intent(Host.app(), PreviewNavigationActivity.class)).get();
        Menu menu = ((NavigationView) nurse.findViewById(R.id.nav_view)).getMenu();
        assertFalse(menu.findItem(R.id.action_tag).isVisible());   // never shown
        menu.performIdentifierAction(R.id.action_main, 0);   // this screen: nothing happens
        assertNull(shadowOf(Host.app()).getNextStartedActivity());
        assertFalse(nurse.isFinishing());
        // Each entry holds a menu id, the activity class expected to start and the expected
        // isHuman extra; null means the Intent has no extras or no such key, and the two
        // MapDrawActivity entries differ only in that flag.
        Object[][] entries = {{R.id.action_alert, NotificationActivity.class, null}, {R.id.action_asset, MapDrawActivity.class, false},
                {R.id.action_workforce, MapDrawActivity.class, true}, {R.id.action_par, ParStatusActivity.class, null},
                {R.id.action_scan, TSLScanActivity.class, null}, {R.id.action_logout, LoginActivity.class, null}};
        for (Object[] entry : entries) {
            assertTrue(menu.findItem((int) entry[0]).isVisible());
            menu.performIdentifierAction((int) entry[0], 0);
            if (entry[1] == LoginActivity.class) {   // logout asks first
                ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                // Idling runs the dialog's click handling, so the login Intent has been started
                // before it is read.
                Host.idle(0);
            }
            Intent intent = shadowOf(Host.app()).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), intent.getComponent().getClassName());
            assertEquals(entry[2], intent.getExtras() == null ? null : intent.getExtras().get("isHuman"));
            // Every entry, logout included, leaves the dashboard finishing.
            assertTrue(nurse.isFinishing());
        }
        // Logout, the last entry, clears the signed-in state kept in preferences.
        assertFalse(new MyPreferences(Host.app()).isLoggedIn());
    }

    @Test
    public void theDashboardStartsTheAlertPushWhichJoinsTheUsersGroup() throws Exception {
        signIn("nurse", "ward-seven");
        // The dashboard started SignalRService during sign-in; the test takes that Intent and runs
        // the service itself.
        Intent started = shadowOf(Host.app()).getNextStartedService();
        assertEquals(SignalRService.class.getName(), started.getComponent().getClassName());
        // Android creates the service on the main thread; its start waits for the hub on its own thread, then joins
        ServiceController<SignalRService> service = Robolectric.buildService(SignalRService.class, started).create().startCommand(0, 1);
        try {
            // Waits until the platform records the notification hub joining group
            // AddToUserGroup:7; destroy runs in finally, so the service is stopped even when the
            // wait fails.
            Host.waitFor(() -> platform.hubs().stream().anyMatch(h -> h.name.equals("notification") && h.groups.contains("AddToUserGroup:7")));
        } finally {
            service.destroy();
        }
    }

    /** The row's view of the first item, bound again for the second, as a scrolled list recycles it. */
    private static <H extends RecyclerView.ViewHolder> View rebound(RecyclerView.Adapter<H> adapter, Activity screen) {
        // A throwaway RecyclerView with a linear layout manager serves as parent; binding position
        // 0 and then 1 on one holder copies reuse, so anything set for position 0 that position 1
        // does not reset stays visible.
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        H row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        return row.itemView;
    }

    @Test
    public void recycledRowsAndGroupHeadersShowTheirOwnItem() throws Exception {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        WidgetData lit = new WidgetData(), plain = new WidgetData();
        lit.setName("Pump 01");
        lit.setHighlited(true);
        plain.setName("Bed 01");
        ArrayList<WidgetData> rows = new ArrayList<>(List.of(lit, plain));
        View movement = rebound(new AssetMovementAdapter(rows, screen, "End of lease", true), screen);
        // The highlighted first item must not leave its colour on the plain second row; 0xFF333333
        // is the plain text colour expected.
        assertEquals(0xFF333333, ((TextView) movement.findViewById(R.id.txt_asset_name)).getCurrentTextColor());
        View mustering = rebound(new Top10AssetMusteringAdapter(rows, screen, null, new ArrayList<>(List.of("Pump 01")), false), screen);
        // Pump 01 is in the name list passed as the fourth argument; after rebinding to Bed 01 the
        // row must have no background and the plain text colour.
        assertNull(mustering.getBackground());
        assertEquals(0xFF333333, ((TextView) mustering.findViewById(R.id.txt_asset_group_count)).getCurrentTextColor());
        Gson gson = new Gson();
        // Gson's fromJson reads these unquoted keys and single-quoted strings; only the second tag
        // sets serviceEmail, and its rebound row must show img_msg at alpha exactly 1.0.
        List<ConditionModel> tags = List.of(gson.fromJson("{content:true,lastUpdatedOn:'null'}", ConditionModel.class),
                gson.fromJson("{content:true,serviceEmail:true,lastUpdatedOn:'null'}", ConditionModel.class));
        assertEquals(1.0f, rebound(new ConditionRecycleAdapter(tags, screen), screen).findViewById(R.id.img_msg).getAlpha(), 0);

        // a group's header is its first entry's name
        HashMap<ArrayList<WidgetData>, ArrayList<WidgetData>> children = new HashMap<>();
        List<ArrayList<WidgetData>> headers = List.of(new ArrayList<>(List.of(lit)), new ArrayList<>(List.of(plain)));
        // A null convertView and parent make the adapter inflate a new header for group 1, whose
        // list holds only Bed 01; the children map stays empty.
        View header = new ExpandableListAdapter(screen, headers, children).getGroupView(1, false, null, null);
        assertEquals("Bed 01", text(header, R.id.lblListHeader));
    }

    @Test
    public void conditionRowsShowEachReadingInLocalTimeAndALiveReadingRedrawsItsOwnRow() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            // With the default zone fixed at UTC+2, the 10:00 reading formats as 12:00; finally
            // puts the original zone back.
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
            Gson gson = new Gson();
            String pump = "{assetName:'Pump 01',batteryLevel:%d,temperatureConfigured:true,temperature:'21.5',humidityConfigured:true,humidity:'40',"
                    + "pressureConfigured:true,pressure:'1013',vibrationConfigured:true,rms:'1.5',lastUpdatedOn:'2026-12-16T10:00:00'}";
            List<ConditionModel> items = new ArrayList<>(List.of(gson.fromJson(String.format(pump, 40), ConditionModel.class),
                    gson.fromJson("{assetName:'Tag 02',lastUpdatedOn:'null'}", ConditionModel.class)));   // no sensor: its sections hidden
            Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
            // The adapter runs inside a real ListView so that getChildAt returns laid-out rows;
            // the idle lets layout finish.
            ListView list = new ListView(screen);
            screen.setContentView(list);
            ConditionAdapter adapter = new ConditionAdapter(screen, items);
            list.setAdapter(adapter);
            Host.idle(100);
            View row = list.getChildAt(0), tag = list.getChildAt(1);
            // rms "1.5" is shown with three decimals as 1.500 m/s².
            assertEquals("1.500 m/s²", text(row, R.id.tv_row4_blank));
            assertEquals("16/12/2026 12:00:00", text(row, R.id.tv_row7_update));   // 10:00 UTC at UTC+2

            items.set(0, gson.fromJson(String.format(pump, 80), ConditionModel.class));   // a live reading of the first row
            // updateFeed is static and given only the position, yet row 0 shows the replaced
            // item's battery of 80, while the tag row, with no battery level set, shows 0 %.
            ConditionAdapter.updateFeed(0);
            Host.idle(10);
            assertEquals("80 % 0 %", text(row, R.id.tv_battery_level) + " " + text(tag, R.id.tv_battery_level));

            // Rebinding the tag's view to the pump must show all four sensor sections again,
            // undoing the hidden state the tag left on that view.
            adapter.getView(0, tag, list);   // the sensorless row's view, scrolled to the pump
            for (int section : new int[]{R.id.ll_row1_temp, R.id.ll_row2_humi, R.id.ll_row3_press, R.id.ll_row4_vibr}) {
                assertEquals(View.VISIBLE, tag.findViewById(section).getVisibility());
            }

            long now = System.currentTimeMillis();   // 00:03 local: 1 minute used is a third of the day so far
            // The offset is 3 minutes minus the milliseconds since UTC midnight, which puts local
            // time at 00:03 whatever the current time.
            TimeZone.setDefault(new SimpleTimeZone((int) (3 * 60_000 - now % 86_400_000), "00:03"));
            assertEquals("33.33", ConditionAdapter.getUtilisation(1));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void assetCountOfAZoneOverAllTypesSendsTheZoneAsGiven() throws Exception {
        new MyPreferences(Host.app()).setGETAPI(platform.baseUrl());
        JSONObject[] sent = new JSONObject[1];
        // The handler keeps the request body and answers "{}"; the one-element array lets the
        // lambda store it.
        platform.handle("api_widgetGetAssetCountByZone", call -> {
            sent[0] = call.json();
            return NanoHTTPD.newFixedLengthResponse("{}");
        });
        // locationId 1 goes out as a number, zone "11" as the string "11", and the asset types
        // given as the string "null" as JSON null.
        APICommunicator.getGetAssetCountByZone(Host.app(), 1, "11", "null", response -> { }, error -> { });
        Host.waitFor(() -> sent[0] != null);
        assertEquals("{\"locationId\":1,\"zoneId\":\"11\",\"assetTypes\":null}", sent[0].toString());
    }

    private static long networkThreads() {
        // Counts live Volley NetworkDispatcher threads in the whole JVM; every started
        // RequestQueue runs its own dispatchers.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }

    @Test
    public void arrayRequestsUseTheOneRequestQueue() throws Exception {
        new MyPreferences(Host.app()).setGETAPI(platform.baseUrl());
        APICommunicator.getCMCount(Host.app(), response -> { }, error -> { });   // the app's queue, if none ran yet
        // Any new queue built by the later calls would add dispatcher threads, so equal counts
        // show that getCMCount and getAssetCategory share the first queue.
        long threads = networkThreads();
        APICommunicator.getCMCount(Host.app(), response -> { }, error -> { });
        APICommunicator.getAssetCategory(Host.app(), response -> { }, error -> { });
        assertEquals(threads, networkThreads());
    }
}
