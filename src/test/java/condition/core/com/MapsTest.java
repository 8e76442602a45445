/*
 * Tests for the floor-map screens, run under Robolectric with native graphics and talking to a
 * local `Platform` over HTTP and its hubs. Before each test, `signIn` starts the `Platform`,
 * stores its base URL and a real access token in `MyPreferences`, and turns on both feature flags.
 * Every screen opened through `open` or `start` is recorded in `screens`, so `close` can destroy
 * it before the `Platform` stops. Pins are found as children of `rr_map`, keyed by view id and
 * transition name. `await` advances the main looper so that layout passes, posted work and answers
 * from other threads are applied while the tests check placement, zone lists, details, live
 * movement, the track service, orientation and icon loading.
 */
package condition.core.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import condition.core.com.activities.MapAssetDetailActivity;
import condition.core.com.activities.MapDrawActivity;
import condition.core.com.activities.MapLocationListActivity;
import condition.core.com.adapter.MapLocationPointAdapter;
import condition.core.com.adapter.MapLocationPointInnerAdapter;
import condition.core.com.models.AssetMovement;
import condition.core.com.models.DynamicAsset;
import condition.core.com.models.WidgetData;
import condition.core.com.service.SignalRServiceMap;
import condition.core.com.utils.MyPreferences;
import platform.Maps;
import platform.Platform;

/** Floor maps against the platform stand-in: pins, zone contents, asset details, live movement, orientation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapsTest {
    /**
     * Created fresh for each test. Tests read and change its `data`, `failing`, `calls` and `hubs`
     * to shape what the screens receive.
     */
    private Platform platform;
    /**
     * Holds every controller opened through `open` or `start`, in opening order. `close` walks
     * this list, so a screen opened any other way must be torn down by its own test.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void signIn() throws Exception {
        // The `Platform` must be running before its base URL is stored and before `Host.signIn`
        // posts to it.
        platform = Platform.start(Host.app());
        MyPreferences prefs = new MyPreferences(Host.app());
        prefs.setGETAPI(platform.baseUrl());
        // The token comes from a real login call against the `Platform`, so later requests from
        // the screens carry an accepted token.
        prefs.setAccessToken(Host.signIn(platform));
        prefs.setLoggedIn(true);
        // Both flags are stored as the string "true", not as booleans.
        prefs.setASSETTRACKING("true");
        prefs.setWORKFORCEMANAGEMENT("true");
    }

    /** Closes the screens that a test left open (their receivers would outlive the test). */
    @After
    public void close() {
        for (ActivityController<? extends Activity> screen : screens) {
            // Skips screens that a test already destroyed itself, as
            // `aMovedAssetsPinMovesOnTheOpenMap` does.
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        // Stopped only after the screens are gone, so nothing left open still points at a closed
        // server.
        platform.stop();
    }

    /** Waits with frames passing (layout passes: the spinner's first selection, RecyclerView rows). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // `Host.waitFor` already sleeps and drains the looper; the extra `idleFor` of 20 ms also
        // moves the looper clock forward, so delayed posts fire too. The 10 s bound still comes
        // from `Host.waitFor`.
        Host.waitFor(() -> {
            Host.idle(20);
            return done.getAsBoolean();
        });
    }

    private ActivityController<MapDrawActivity> open(boolean isHuman) {
        // `setup()` drives the activity through create, start, resume and visible. The `isHuman`
        // extra picks the personnel map (true) or the asset map (false).
        ActivityController<MapDrawActivity> map = Robolectric.buildActivity(MapDrawActivity.class,
                new Intent(Host.app(), MapDrawActivity.class).putExtra("isHuman", isHuman)).setup();
        screens.add(map);
        return map;
    }

    private Activity start(Intent intent) throws Exception {
        // `Host.start` loads the class named by the Intent's component, so only explicit Intents
        // work here.
        screens.add(Host.start(intent));
        return screens.get(screens.size() - 1).get();
    }

    /** The map's pin of that kind ("Zone" or "Assets") and id, or null. */
    private static View pin(Activity map, String kind, int id) {
        // Pins are direct children of `rr_map`. The view id holds the zone or asset id, and the
        // transition name holds the kind, so one id can match a Zone and an Assets pin separately.
        ViewGroup layout = map.findViewById(R.id.rr_map);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View child = layout.getChildAt(i);
            if (child.getId() == id && kind.equals(child.getTransitionName())) {
                return child;
            }
        }
        return null;
    }

    /** A pin of the first load: the platform's point scaled by the view's width over the picture's, less the pin offset (normal screen: 50). */
    private static void assertPlaced(View pin, int x, int y, int pictureWidth) {
        // Example: if `rr_map` is 400 px wide and the picture is 800 px, the scale is 0.5. A zone
        // at (200, 150) is then expected at x = 100 − 50 = 50 and y = 75 − 100 = −25, within half
        // a pixel.
        double scale = ((View) pin.getParent()).getWidth() / (double) pictureWidth;
        assertEquals(x * scale - 50, pin.getX(), 0.5);
        assertEquals(y * scale - 100, pin.getY(), 0.5);
    }

    private static String text(Activity screen, int id) {
        // Searches from the content root, so the id is found anywhere in the activity's own
        // layout.
        return text(screen.findViewById(android.R.id.content), id);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static Intent nextActivity() {
        // This call removes the Intent from Robolectric's queue; a second call returns the next
        // one or null.
        return shadowOf(Host.app()).getNextStartedActivity();
    }

    @Test
    public void workforceAndAssetMapsPinZonesAndAssets() throws Exception {
        MapDrawActivity people = open(true).get();   // drawer "Personnel Workflow"
        await(() -> pin(people, "Assets", 9) != null && pin(people, "Zone", 11) != null);
        // The personnel map counts one entry in Bay 1 and shows asset 9, yet it leaves out asset
        // 1, which the asset map does show.
        assertEquals("1", text(pin(people, "Zone", 11), R.id.txt_count_zone));
        assertNull(pin(people, "Assets", 1));

        // Choosing the asset entry in the drawer finishes this screen and asks for a new
        // `MapDrawActivity`. That request is taken from the queue and started by hand.
        people.onNavigationItemSelected(((NavigationView) people.findViewById(R.id.nav_view)).getMenu().findItem(R.id.action_asset));
        assertTrue(people.isFinishing());
        MapDrawActivity map = (MapDrawActivity) start(nextActivity());
        // The default is true, so a missing extra would fail the check just as a wrong one would.
        assertFalse(map.getIntent().getBooleanExtra("isHuman", true));
        // Ward A, the first location, is chosen: its 800x600 picture, then the pins
        await(() -> pin(map, "Zone", 14) != null && pin(map, "Assets", 3) != null);
        // The loaded picture's 800 px width is the `pictureWidth` that every `assertPlaced` call
        // below divides by.
        assertEquals(800, ((BitmapDrawable) ((ImageView) map.findViewById(R.id.img_load_map)).getDrawable()).getBitmap().getWidth());
        assertEquals("Ward A", ((Spinner) map.findViewById(R.id.spin_gateway)).getSelectedItem());
        assertPlaced(pin(map, "Zone", 11), 200, 150, 800);
        assertPlaced(pin(map, "Zone", 14), 400, 450, 800);   // after Store, which has no position
        // Zone 13 gets no pin, while zone 14, listed after it, still does: one unplaced zone does
        // not stop the loop.
        assertNull(pin(map, "Zone", 13));
        assertEquals("2", text(pin(map, "Zone", 14), R.id.txt_count_zone));
        // active, not charging, placed: Bed 01 and the pumps (after Bed 02, which has no position)
        assertPlaced(pin(map, "Assets", 4), 650, 200, 800);
        assertPlaced(pin(map, "Assets", 1), 180, 140, 800);
        assertPlaced(pin(map, "Assets", 3), 620, 160, 800);
        // Asset 9 appears on the personnel map but is absent from the asset map, along with 5, 6
        // and 7.
        for (int none : new int[]{5, 6, 7, 9}) {
            assertNull(pin(map, "Assets", none));
        }
        ImageView icon = (ImageView) ((ViewGroup) pin(map, "Assets", 1)).getChildAt(1);   // the type's icon
        // One pixel of the fetched type icon is compared with a fixed colour, so a wrong or
        // missing picture fails the check.
        assertEquals(0xff2e7d32, ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(5, 5));

        pin(map, "Assets", 1).performClick();
        Intent detail = nextActivity();
        assertEquals(MapAssetDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The asset id travels as a String extra, not an int.
        assertEquals("1", detail.getStringExtra("assetDetail"));
        // PAR from the PAR levels: Bay 1 has three; Pump 01's level (pumps in Bay 1, PAR 2) counts two pumps
        assertEquals(3, MapDrawActivity.trackingZoneAsset.stream().filter(z -> z.getZoneId() == 11).findFirst().get().getParCount());
        Activity pump = start(detail);
        await(() -> "At Par".equals(text(pump.getWindow().getDecorView(), R.id.txt_asset_par)));
        // With two pumps counted, raising the first PAR entry's quantity from 2 to 3 turns "At
        // Par" into "Below Par". A second detail screen is started because the first one already
        // holds its answer.
        platform.data.getJSONArray("par").getJSONObject(0).put("parQty", 3);
        Activity below = start(detail);
        await(() -> "Below Par".equals(text(below.getWindow().getDecorView(), R.id.txt_asset_par)));
        pin(map, "Zone", 12).performClick();
        Intent zone = nextActivity();
        assertEquals(MapLocationListActivity.class.getName(), zone.getComponent().getClassName());
        assertEquals("Bay 2", zone.getStringExtra("zoneName"));
        // The zone screen gets the zone id, its location (1 for Ward A) and the map kind, which is
        // all that the `zone` helper below supplies.
        assertEquals(12, zone.getIntExtra("zoneId", 0));
        assertEquals(1, zone.getIntExtra("locationId", 0));
        assertFalse(zone.getBooleanExtra("isHuman", true));
    }

    private Activity zone(int zoneId, String zoneName) throws Exception {
        // Builds the same extras that a zone pin's click sends, so the list screen can be tested
        // without the map.
        return start(new Intent(Host.app(), MapLocationListActivity.class).putExtra("zoneId", zoneId)
                .putExtra("zoneName", zoneName).putExtra("locationId", 1).putExtra("isHuman", false));
    }

    @Test
    public void zoneContentsOpenDetailsOrTheAssetList() throws Exception {
        Activity bay2 = zone(12, "Bay 2");
        RecyclerView types = bay2.findViewById(R.id.map_recycle);
        // Waits for the RecyclerView rows to be laid out. Bay 2 holds two asset types, so two rows
        // are expected.
        await(() -> types.getChildCount() == 2);
        assertEquals("Zone - Bay 2", bay2.getTitle().toString());
        assertEquals("Infusion pump", text(types.getChildAt(0), R.id.txt_asset_name));
        assertEquals("1", text(types.getChildAt(1), R.id.txt_asset_count));
        // A type with a single asset skips the list. The click leads to a detail screen once its
        // data arrives, hence the wait below. `peekNextStartedActivity` only looks, so
        // `nextActivity` can still take the Intent.
        types.getChildAt(1).findViewById(R.id.tbl_map_row).performClick();   // Bed: one asset
        await(() -> shadowOf(Host.app()).peekNextStartedActivity() != null);
        Activity bed = start(nextActivity());
        // Waits on the dwell time, the last field in the checked list, before reading all the
        // fields.
        await(() -> text(bed, R.id.txt_asset_dwell_time).endsWith("min"));
        int[] ids = {R.id.txt_asset_ownership, R.id.txt_asset_cat, R.id.txt_asset_type, R.id.txt_asset_model,
                R.id.txt_serial_no, R.id.txt_asset_uid, R.id.txt_asset_tags, R.id.txt_asset_workflow, R.id.txt_asset_location,
                R.id.txt_asset_zone, R.id.txt_asset_gateway, R.id.txt_asset_lastseenat, R.id.txt_asset_prev_seenzone,
                R.id.txt_asset_prev_seentime, R.id.txt_asset_dwell_time};
        String[] values = {"Surgery", "Medical equipment", "Bed", "Bed B1", "SN-0004", "UID-0004", "000000000000000000001004",
                "In use", "Ward A", "Bay 2", "Bed 01", "2026-12-16T08:04:00", "Bay 2", "2026-12-15T22:04:00", "10 h 0 min"};
        // `ids` and `values` pair up by index, so the two arrays must keep the same length and
        // order.
        for (int i = 0; i < ids.length; i++) {
            assertEquals(values[i], text(bed, ids[i]));
        }

        // Bay 1 holds one type, two pumps: its asset list opens by itself; a row opens that asset
        Activity bay1 = zone(11, "Bay 1");
        // Bay 1 holds only one type, so its asset list opens as a dialog with no click.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        RecyclerView pumps = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.map_recycle);
        await(() -> pumps.getChildCount() == 2);
        assertEquals("Pump 02", text(pumps.getChildAt(1), R.id.txt_asset_name));
        pumps.getChildAt(1).findViewById(R.id.tbl_row_map_inner).performClick();
        assertEquals("2", nextActivity().getStringExtra("assetDetail"));
        // the type's expand icon lists its models
        RecyclerView type = bay1.findViewById(R.id.map_recycle);
        // The expand icon opens a second dialog listing each model as "name : count".
        type.getChildAt(0).findViewById(R.id.imageView5).performClick();
        AlertDialog models = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Pump P2 : 1", models.getListView().getAdapter().getItem(0));
        assertEquals("Pump P3 : 1", models.getListView().getAdapter().getItem(1));
    }

    @Test
    public void aMovedAssetsPinMovesOnTheOpenMap() throws Exception {
        ActivityController<MapDrawActivity> screen = open(false);
        MapDrawActivity map = screen.get();
        await(() -> pin(map, "Assets", 3) != null);
        // Opening the map starts `SignalRServiceMap`, but Robolectric only records the start. The
        // service is built from that recorded Intent.
        Intent started = shadowOf(Host.app()).getNextStartedService();
        assertEquals(SignalRServiceMap.class.getName(), started.getComponent().getClassName());
        ServiceController<SignalRServiceMap> service = Robolectric.buildService(SignalRServiceMap.class, started).create();
        // The service counts as connected once the `Platform` sees the "track" hub joined to the
        // `AddToTrackGroup` group.
        await(() -> platform.hubs().stream().anyMatch(hub -> hub.name.equals("track") && hub.groups.contains("AddToTrackGroup")));
        ((Spinner) map.findViewById(R.id.spin_gateway)).setSelection(1);   // Ward B: 600x600
        await(() -> pin(map, "Assets", 8) != null && pin(map, "Zone", 21) != null);
        // Expected positions scale the `Platform` point by `side`/600 with no pin offset, and they
        // are compared with `getLeft`/`getTop` rather than `getX`/`getY`. Example: with `side` =
        // 600, the point (450, 120) lands at left 450, top 120.
        int side = map.findViewById(R.id.rr_map).getWidth();

        // The move arrives through the hub and the service, not by a direct call on the activity.
        Maps.moveAsset(platform, 8, 450, 120);
        await(() -> pin(map, "Assets", 8) != null && pin(map, "Assets", 8).getLeft() == (int) (450.0 * side / 600));
        assertEquals((int) (120.0 * side / 600), pin(map, "Assets", 8).getTop());
        Maps.moveAsset(platform, 8, 150, 500);   // the service sleeps 5 s after each event
        // The service's pause between events fits inside the 10 s bound of `await`.
        await(() -> pin(map, "Assets", 8) != null && pin(map, "Assets", 8).getLeft() == (int) (150.0 * side / 600));
        assertEquals((int) (500.0 * side / 600), pin(map, "Assets", 8).getTop());

        // closed, the screen no longer listens
        screen.pause().stop().destroy();
        // The pin is kept by identity: if a receiver were still registered, the broadcast would
        // replace or move it.
        View last = pin(map, "Assets", 8);
        DynamicAsset moved = new DynamicAsset();
        moved.setAssetId(8);
        moved.setLocation(2);
        ArrayList<DynamicAsset> movement = new ArrayList<>();
        movement.add(moved);
        LocalBroadcastManager.getInstance(Host.app()).sendBroadcastSync(new Intent("LSEMapDraw").putExtra("DynamicAssetMovement", movement));
        assertSame(last, pin(map, "Assets", 8));
        // The service is not in `screens`, so it is destroyed here.
        service.destroy();
    }

    @Test
    public void theTrackServiceWaitsForASlowHubOffTheMainThread() throws Exception {
        // try-with-resources closes the link even when an assertion fails.
        try (SlowLink link = new SlowLink(platform.getListeningPort(), 4_000)) {
            new MyPreferences(Host.app()).setGETAPI(link.baseUrl());
            ServiceController<SignalRServiceMap> service = Robolectric.buildService(SignalRServiceMap.class).create();
            // `create()` has returned before the link is opened, so creating the service did not
            // block on the hub.
            assertFalse(link.isOpen());   // created while the hub has not answered yet
            link.open();
            await(() -> platform.hubs().stream().anyMatch(hub -> hub.name.equals("track") && hub.groups.contains("AddToTrackGroup")));
            service.destroy();
        }
    }

    @Test
    public void expandTurnsTheMapLandscapeAndCollapseBack() throws Exception {
        ActivityController<MapDrawActivity> screen = open(false);
        await(() -> pin(screen.get(), "Assets", 3) != null);
        int portrait = screen.get().findViewById(R.id.rr_map).getWidth();
        screen.get().findViewById(R.id.ll_expand_map).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.get().getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        screen.configurationChange().visible();
        MapDrawActivity wide = screen.get();
        int width = wide.getResources().getDisplayMetrics().widthPixels;
        assertTrue(width > portrait);
        assertEquals(width, wide.findViewById(R.id.rr_map).getLayoutParams().width);
        assertEquals(width, wide.findViewById(R.id.rr_map).getLayoutParams().height);
        await(() -> pin(wide, "Zone", 11) != null);
        assertPlaced(pin(wide, "Zone", 11), 200, 150, 800);
        wide.findViewById(R.id.ll_collapse_map).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, wide.getRequestedOrientation());
    }

    private static int pins(Activity map, String kind) {
        ViewGroup layout = map.findViewById(R.id.rr_map);
        int n = 0;
        for (int i = 0; i < layout.getChildCount(); i++) {
            n += kind.equals(layout.getChildAt(i).getTransitionName()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void movementsBeforeAGatewayAZoneReloadAndAFailedDetail() throws Exception {
        // offline: no gateway is ever chosen, and movements arrive
        platform.failing.add("api_getloc");
        // The controller is still recorded in `screens`, so `close` destroys it.
        open(false);
        // The entry in `calls` must match exactly, including the method and the trailing space.
        await(() -> platform.calls.contains("POST api_getloc "));
        DynamicAsset moved = new DynamicAsset();
        moved.setAssetId(8);
        moved.setLocation(2);
        ArrayList<DynamicAsset> movement = new ArrayList<>();
        movement.add(moved);
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(Host.app());
        // Both kinds of movement arrive before any location or gateway is loaded. The test passes
        // if handling them throws nothing.
        broadcasts.sendBroadcastSync(new Intent("LSEMapDraw").putExtra("DynamicAssetMovement", movement));
        broadcasts.sendBroadcastSync(new Intent("LSEMapDraw").putExtra("NonDynamicAssetMovement", new AssetMovement()));
        // The failure is removed before the second map opens, so that map loads normally.
        platform.failing.remove("api_getloc");

        // a zone-only movement replaces the zone pins
        MapDrawActivity map = open(false).get();
        await(() -> pin(map, "Zone", 11) != null && pin(map, "Assets", 3) != null);
        View bay1 = pin(map, "Zone", 11);
        int zones = pins(map, "Zone");
        int listed = MapDrawActivity.trackingZoneAsset.size();
        broadcasts.sendBroadcastSync(new Intent("LSEMapDraw").putExtra("NonDynamicAssetMovement", new AssetMovement()));
        // The Bay 1 pin must be a new view. The unchanged pin count and list size checked below
        // show the pins were replaced, not added a second time.
        await(() -> pin(map, "Zone", 11) != null && pin(map, "Zone", 11) != bay1);
        assertEquals(zones, pins(map, "Zone"));
        assertEquals(listed, MapDrawActivity.trackingZoneAsset.size());

        // Only the detail call fails, so the screen's error handling is what raises the toast.
        platform.failing.add("api_mapAssetDetail");
        start(new Intent(Host.app(), MapAssetDetailActivity.class).putExtra("assetDetail", "1"));
        await(() -> "Server Connection Issue.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Creates and binds row 0 of view type 0 directly, with a throwaway RecyclerView as parent, so
     * no layout pass is needed.
     */
    private static <H extends RecyclerView.ViewHolder> ImageView boundIcon(RecyclerView.Adapter<H> adapter, Activity screen) {
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        H row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, 0);
        return row.itemView.findViewById(R.id.img_map_icon);
    }

    private static Bitmap bitmap(ImageView icon) {
        // Returns null while the icon holds no `BitmapDrawable`, such as before the download has
        // finished.
        return icon.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) icon.getDrawable()).getBitmap() : null;
    }

    @Test
    public void rowIconsAreFetchedOffTheMainThread() throws Exception {
        ArrayList<WidgetData> rows = new ArrayList<>();
        for (String name : new String[]{"Infusion pump", "Bed"}) {
            WidgetData row = new WidgetData();
            row.setName(name);
            // Both rows fetch the same picture from the `Platform`.
            row.setIconSrc(platform.pictureUrl("pump.png"));
            rows.add(row);
        }
        // A plain `Activity` is enough as context for both adapters.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        List<ImageView> icons = List.of(boundIcon(new MapLocationPointAdapter(rows, false, screen, 1, 12), screen),
                boundIcon(new MapLocationPointInnerAdapter(rows, false, screen, false), screen));
        for (ImageView icon : icons) {
            // Binding returns before the picture arrives, so a fetch on the main thread would
            // already have set the bitmap and failed this check.
            assertNull(bitmap(icon));   // the row is drawn at once; its icon comes later
        }
        // `await` drains the main looper, applying the results that the background fetches post
        // back.
        await(() -> icons.stream().allMatch(icon -> bitmap(icon) != null));
    }
}
