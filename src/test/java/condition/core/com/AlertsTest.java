/*
 * Robolectric tests with native graphics. Each signs in through LoginActivity against a platform
 * server started for that test, then drives the alert list, an alert's map screen, the alert push
 * service and the PAR list. signIn points the API root at the server, performs a real login and
 * sets the licence flags that the screens check, and stopPlatform shuts the server down. Helpers
 * read rows from the recycler_view_asset list, play the user's scrolls, pulls and drags as touch
 * events, count server calls by name and pick entries in the map's spinner. The assertions rely on
 * the platform's alerts, wards and page sizes of ten.
 */
package condition.core.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import condition.core.com.activities.LoginActivity;
import condition.core.com.activities.MapDrawActivity;
import condition.core.com.activities.NotificationActivity;
import condition.core.com.activities.NotificationMapDrawActivity;
import condition.core.com.activities.ParStatusActivity;
import condition.core.com.activities.PreviewNavigationActivity;
import condition.core.com.service.SignalRService;
import condition.core.com.utils.APICommunicator;
import condition.core.com.utils.MyPreferences;
import platform.Alerts;
import platform.Platform;

/** The alert list, an alert's map and its closing, the alert push and the PAR list, against the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlertsTest {
    private Platform platform;

    @Before
    public void signIn() throws Exception {
        // A fresh server for each test, so rows one test changes, such as a closed alert, do not
        // carry into the next.
        platform = Platform.start(Host.app());
        new MyPreferences(Host.app()).setGETAPI(platform.baseUrl());
        // Signs in through the real screen so that the token and preferences are set by the app's
        // own code.
        LoginActivity login = (LoginActivity) Host.start(new Intent(Host.app(), LoginActivity.class)).get();
        ((EditText) login.findViewById(R.id.et_UserName)).setText("nurse");
        ((EditText) login.findViewById(R.id.et_Password)).setText("ward-seven");
        login.findViewById(R.id.btn_SignIn).performClick();
        Host.waitFor(login::isFinishing);
        // Clears the activities that login started so later lookups see only the screens the tests
        // open.
        shadowOf(Host.app()).clearNextStartedActivities();
        MyPreferences prefs = new MyPreferences(Host.app());   // the licensed screens, behind the refused licence
        prefs.setASSETTRACKING("true");
        prefs.setWORKFORCEMANAGEMENT("true");
        prefs.setPARSTATUS("true");
    }

    @After
    public void stopPlatform() {
        platform.stop();
    }

    /**
     * An alertId of 0 means no extra. Any other id goes in the "data" extra that the alert map
     * reads.
     */
    private static <T extends Activity> T start(Class<T> screen, int alertId) throws Exception {
        Intent intent = new Intent(Host.app(), screen);
        return screen.cast(Host.start(alertId == 0 ? intent : intent.putExtra("data", alertId)).get());
    }

    private static int rows(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recycler_view_asset);
        // A list with no adapter yet counts as zero rows, so waitFor can poll before the first
        // answer arrives.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static String text(Activity screen, int row, int id) {
        return str(view(screen, row, id));
    }

    private static String str(View text) {
        return ((TextView) text).getText().toString();
    }

    private static View view(Activity screen, int row, int id) {
        RecyclerView list = screen.findViewById(R.id.recycler_view_asset);
        // A RecyclerView holds view holders only for laid-out rows. Without the scroll,
        // findViewHolderForAdapterPosition gives null for a row off screen.
        list.scrollToPosition(row);
        Host.idle(100);
        return list.findViewHolderForAdapterPosition(row).itemView.findViewById(id);
    }

    /** The user flings the list to its end. */
    private static void scrollToEnd(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recycler_view_asset);
        // Starting from the top and smooth-scrolling to the last row makes the list reach its end
        // the way a user's scroll does. The 3 s of idle lets the scroll finish.
        list.scrollToPosition(0);
        Host.idle(100);
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        Host.idle(3000);
    }

    /** The user pulls the list down from its top. */
    private static void pullToRefresh(Activity screen) {
        ((RecyclerView) screen.findViewById(R.id.recycler_view_asset)).scrollToPosition(0);
        Host.idle(100);
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipeContainer_asset);
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 40 px drag the finger from y 20 to y 420, 400 px down from the top of
            // the list.
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, 20 + 40 * i, 0));
        }
        // held still before letting go: the list does not fling (a device settles a fling at the top within
        // a frame, while here the frames would wait for the answer)
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, 100, 420, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 310, MotionEvent.ACTION_UP, 100, 420, 0));
        // Letting go past the threshold sets refreshing at once, before the spinner has moved in.
        assertTrue(swipe.isRefreshing());
        // the spinner's move-in runs as the window draws frames, and its end starts the refresh
        Animation spin = swipe.getChildAt(1).getAnimation();
        // Moving the start time back by the whole duration means the next draw finds the animation
        // already over.
        spin.setStartTime(swipe.getDrawingTime() - spin.getDuration());
        // No window draws frames here, so drawing into an off-screen bitmap is what advances the
        // animation.
        Canvas frame = new Canvas(Bitmap.createBitmap(swipe.getWidth(), swipe.getHeight(), Bitmap.Config.ARGB_8888));
        swipe.draw(frame);
        swipe.draw(frame);
    }

    /** The user drags the list up at its end and lets go: drag, then idle, both before an answer. */
    private static void dragAtEnd(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.recycler_view_asset);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Host.idle(100);
        long t = SystemClock.uptimeMillis();
        int h = list.getHeight();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, h * 0.8f, 0));
        for (int i = 1; i <= 6; i++) {
            // Six moves of a tenth of the height each take the finger from 80% to 20% of the
            // list's height, an upward drag at the last row.
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, h * (0.8f - 0.1f * i), 0));
        }
        // Held still for 240 ms before release so that no fling follows.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, 100, h * 0.2f, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 310, MotionEvent.ACTION_UP, 100, h * 0.2f, 0));
    }

    private long calls(String api) {
        // Matches the API name with a space on each side, so a name that is a prefix of another is
        // not counted.
        return platform.calls.stream().filter(call -> call.contains(" " + api + " ")).count();
    }

    private static void choose(Activity map, String view) {
        Spinner views = map.findViewById(R.id.spin_gateway);
        for (int i = 0; i < views.getAdapter().getCount(); i++) {
            // Selects the entry whose label equals view. If none matches, nothing is selected.
            if (views.getAdapter().getItem(i).equals(view)) {
                views.setSelection(i);
            }
        }
        // Idling lets the spinner's selection listener run.
        Host.idle(100);
    }

    private static AlertDialog detailDialog(Activity map) throws Exception {
        choose(map, "Detail Data");
        // the detail dialog, not the screen's loading dialog (a ProgressDialog is an AlertDialog too)
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ll_close_alert) != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void alertListPagesRefreshesAndClosesAnAlertFromItsMap() throws Exception {
        NotificationActivity list = start(NotificationActivity.class, 0);
        // The first page holds ten alerts.
        Host.waitFor(() -> rows(list) == 10);
        assertEquals("Pump 01", text(list, 0, R.id.txt_sg_title));   // newest first
        assertEquals("-", text(list, 8, R.id.txt_sg_title));          // an alert without a name
        scrollToEnd(list);
        // Scrolling to the end loads the second page, for twelve rows in all.
        Host.waitFor(() -> rows(list) == 12);
        assertEquals("Left its zone", text(list, 11, R.id.txt_alert_name));
        scrollToEnd(list);
        // Scrolling to the end again adds no rows and shows the end toast.
        assertEquals("End of Notifications", ShadowToast.getTextOfLatestToast());
        pullToRefresh(list);
        // The pull drops the loaded pages and reloads the first ten rows.
        Host.waitFor(() -> rows(list) == 10);
        assertEquals("Pump 01", text(list, 0, R.id.txt_sg_title));

        // the alert's map: the map picture, the zone's outline and the asset's red pin
        view(list, 0, R.id.ll_alert_title).performClick();
        // Tapping the title opens the map screen for that alert.
        NotificationMapDrawActivity map = (NotificationMapDrawActivity) Host.next().get();
        ViewGroup incident = map.findViewById(R.id.rr_map);
        Host.waitFor(() -> incident.getChildCount() == 3);
        assertEquals("Pump 01", map.getTitle());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());   // the progress dialog
        float scale = incident.getLayoutParams().width / 800f;      // Ward A's map is 800 px wide
        // For example, a layout width of 1200 gives a scale of 1.5 and an expected pin x of 180 *
        // 1.5 - 50 = 220.
        assertEquals(180 * scale - 50, incident.getChildAt(2).getX(), 0.5);   // the pin at the asset, less the normal screen's offset

        // closing needs a message
        AlertDialog detail = detailDialog(map);
        // The close section is shown for an open alert.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_close_alert).getVisibility());
        detail.findViewById(R.id.button_close_alert).performClick();
        assertEquals("Please write respond message.", ShadowToast.getTextOfLatestToast());
        // The status stays 1 because closing without a message is refused.
        assertEquals(1, platform.row("alerts", "alertHistoryIDP", 101).getInt("status"));
        // The refused close dismissed the dialog, so it is opened again through the spinner.
        detail = detailDialog(map);
        ((EditText) detail.findViewById(R.id.edit_alert_type)).setText("Pump returned to Bay 1");
        detail.findViewById(R.id.button_close_alert).performClick();
        Host.waitFor(map::isFinishing);
        assertEquals("Notification Closed Successfully!!!", ShadowToast.getTextOfLatestToast());
        // The server's row now holds the typed response.
        assertEquals("Pump returned to Bay 1", platform.row("alerts", "alertHistoryIDP", 101).getString("responseMessage"));
        // Closing returns to a new alert list that no longer shows alert 101.
        NotificationActivity after = (NotificationActivity) Host.next().get();
        Host.waitFor(() -> rows(after) == 10);
        assertEquals("Bed 01", text(after, 0, R.id.txt_sg_title));   // 101 is closed and no longer listed
    }

    @Test
    public void raisedAlertPostsANotificationThatOpensTheAlert() throws Exception {
        PreviewNavigationActivity dashboard = start(PreviewNavigationActivity.class, 0);
        // The dashboard starts the push service. The test builds that service itself from the
        // intent.
        Intent push = shadowOf(Host.app()).getNextStartedService();
        assertEquals(SignalRService.class.getName(), push.getComponent().getClassName());
        ServiceController<SignalRService> service = Robolectric.buildService(SignalRService.class, push).create();
        try {
            // Waits until the service has joined the user's hub group, so the alerts raised next
            // can reach it.
            Host.waitFor(() -> platform.hubs().stream().anyMatch(hub -> hub.groups.contains("AddToUserGroup:7")));
            NotificationManager manager = Host.app().getSystemService(NotificationManager.class);
            int first = Alerts.raiseAlert(platform, 7, 4, "Left its zone", "High");
            Host.waitFor(() -> shadowOf(manager).getAllNotifications().size() == 1);
            Host.idle(1000);   // a notification's id is the uptime when it came
            int second = Alerts.raiseAlert(platform, 7, 1, "Low battery", "Medium");
            Host.waitFor(() -> shadowOf(manager).getAllNotifications().size() == 2);
            Intent open = null;
            for (String title : new String[]{"Pump 01: Low battery", "Bed 01: Left its zone"}) {   // each opens its own alert
                Notification notification = shadowOf(manager).getAllNotifications().stream()
                        .filter(n -> title.equals(shadowOf(n).getContentTitle().toString())).findFirst().get();
                // Sending the content intent opens the alert list, which then starts the alert's
                // map with the alert id in "data".
                notification.contentIntent.send();   // the user taps it
                Host.next();   // the alert list, which opens the alert
                open = shadowOf(Host.app()).getNextStartedActivity();
                assertEquals(NotificationMapDrawActivity.class.getName(), open.getComponent().getClassName());
                // Each notification opens its own alert, not the newest one.
                assertEquals(title.startsWith("Bed") ? first : second, open.getIntExtra("data", 0));
            }
            // The last intent is the Bed 01 alert's, and it is started for real.
            Activity map = Host.start(open).get();
            Host.waitFor(() -> "Bed 01".equals(map.getTitle()));

            // the alert map's drawer
            ((NavigationView) map.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.action_workforce, 0);
            Intent workforce = shadowOf(Host.app()).getNextStartedActivity();
            assertEquals(MapDrawActivity.class.getName(), workforce.getComponent().getClassName());
            assertTrue(workforce.getBooleanExtra("isHuman", false));
            assertTrue(map.isFinishing());
        } finally {
            service.destroy();
            dashboard.finish();
        }
    }

    @Test
    public void theAlertPushWaitsForASlowHubOffTheMainThread() throws Exception {
        PreviewNavigationActivity dashboard = start(PreviewNavigationActivity.class, 0);
        Intent push = shadowOf(Host.app()).getNextStartedService();
        // The push service reaches the server through a link that holds back its answer, given
        // 4_000.
        try (SlowLink link = new SlowLink(platform.getListeningPort(), 4_000)) {
            new MyPreferences(Host.app()).setGETAPI(link.baseUrl());
            ServiceController<SignalRService> service = Robolectric.buildService(SignalRService.class, push).create();
            // Creating the service returned while the link was still closed, which shows the hub
            // connection is not made on the main thread.
            assertFalse(link.isOpen());   // created while the hub has not answered yet
            link.open();
            // Once the link opens, the group join completes.
            Host.waitFor(() -> platform.hubs().stream().anyMatch(hub -> hub.groups.contains("AddToUserGroup:7")));
            service.destroy();
        } finally {
            dashboard.finish();
        }
    }

    @Test
    public void trackViewDetailDataAndAlertsWithoutMapOrTrack() throws Exception {
        NotificationMapDrawActivity map = start(NotificationMapDrawActivity.class, 101);
        Host.waitFor(() -> ((ViewGroup) map.findViewById(R.id.rr_map)).getChildCount() == 3);
        // Track View swaps the incident map for the track map.
        choose(map, "Track View");
        ViewGroup track = map.findViewById(R.id.rr_map_track);
        assertEquals(View.VISIBLE, track.getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.rr_map).getVisibility());
        // the map picture, the asset's red pin, the pins of Bay 1, Bay 2 and Corridor and one other asset
        Host.waitFor(() -> track.getChildCount() == 6);
        View bay1 = null;
        for (int i = 0; i < track.getChildCount(); i++) {
            // Finds the Bay 1 pin by its transition name. If more than one view matches, the last
            // one is kept.
            bay1 = "Bay 1".equals(track.getChildAt(i).getTransitionName()) ? track.getChildAt(i) : bay1;
        }
        assertEquals("0", str(bay1.findViewById(R.id.txt_count_zone)));   // Bay 1's count (1: the code asks with isHuman true) less the alert's own asset

        // The detail dialog of alert 108 shows its tag's labels and attribute values.
        AlertDialog detail = detailDialog(start(NotificationMapDrawActivity.class, 108));
        assertEquals("IP Address", str(detail.findViewById(R.id.txt_tagid_text)));
        // The location joins map and zone, each followed by " / ".
        assertEquals("Ward A / Bay 1 / ", str(detail.findViewById(R.id.txt_locationzone)));
        assertEquals("Button", str(detail.findViewById(R.id.txt_att1_txt)));
        assertEquals("pressed", str(detail.findViewById(R.id.txt_att1)));

        // an inactive tag has no track; an alert without a zone has no map; a retired map lets the screen go
        NotificationMapDrawActivity untracked = start(NotificationMapDrawActivity.class, 109);
        Host.waitFor(() -> ((ViewGroup) untracked.findViewById(R.id.rr_map)).getChildCount() == 3);
        Spinner views = untracked.findViewById(R.id.spin_gateway);
        // An untracked alert offers only two views, without Track View.
        assertEquals(2, views.getAdapter().getCount());
        assertEquals("Detail Data", views.getAdapter().getItem(1));
        // Alert 111 has no zone, so the screen shows a toast instead of a map.
        start(NotificationMapDrawActivity.class, 111);
        Host.waitFor(() -> "Location details not applicable for this alert".equals(ShadowToast.getTextOfLatestToast()));
        // For alert 110, the screen still fetches the map picture and then hides the progress
        // dialog.
        start(NotificationMapDrawActivity.class, 110);
        Host.waitFor(() -> platform.calls.contains("GET picture ward-b-2019.png"));
        Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void parListPagesAndRefreshesFromTheFirstPage() throws Exception {
        NotificationActivity alerts = start(NotificationActivity.class, 0);
        ((NavigationView) alerts.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.action_par, 0);
        ParStatusActivity par = (ParStatusActivity) Host.next().get();
        Host.waitFor(() -> rows(par) == 10);
        assertEquals("At Par", text(par, 0, R.id.txt_par_status));   // two pumps in Bay 1, PAR 2
        assertEquals("Below Par", text(par, 1, R.id.txt_par_status)); // no bed in Bay 1, PAR 1
        assertEquals("Ward A/Bay 2", text(par, 4, R.id.tv_par_loc_zone));
        assertEquals("Bed/Bed B1", text(par, 4, R.id.tv_asset_type_model));
        assertEquals("In use", text(par, 4, R.id.tv_wf_status));
        scrollToEnd(par);
        Host.waitFor(() -> rows(par) == 12);
        assertEquals("Ward B/Theatre", text(par, 10, R.id.tv_par_loc_zone));
        // A pull resets paging to page one, so the next scroll to the end loads page two again and
        // not a third page.
        pullToRefresh(par);
        Host.waitFor(() -> rows(par) == 10);
        scrollToEnd(par);
        Host.waitFor(() -> rows(par) == 12);
        assertEquals("Ward B/Theatre", text(par, 11, R.id.tv_par_loc_zone));
    }

    @Test
    public void alertAndParListsLoadOnePageAtATimeAndGetOverFailures() throws Exception {
        // The same checks run on both paged lists, each against its own API name.
        for (Class<? extends Activity> screen : java.util.Arrays.asList(NotificationActivity.class, ParStatusActivity.class)) {
            String api = screen == NotificationActivity.class ? "api_parMonitorAlerts" : "api_parStatus";
            platform.failing.add(api);
            Activity list = start(screen, 0);
            // With the API failing, the first load ends with the progress bar gone and a server
            // toast shown.
            Host.waitFor(() -> list.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
            assertEquals("Server Connection Issue.", ShadowToast.getTextOfLatestToast());
            platform.failing.remove(api);
            // A pull after the failure loads the first page.
            pullToRefresh(list);
            Host.waitFor(() -> rows(list) == 10);

            // one request however often the scroll state changes; a page that failed is asked for again
            platform.failing.add(api);
            long before = calls(api);
            int toasts = ShadowToast.shownToastCount();
            dragAtEnd(list);
            Host.waitFor(() -> ShadowToast.shownToastCount() > toasts);
            // The extra 300 ms gives a repeated request time to be counted before the single call
            // is checked.
            Thread.sleep(300);
            assertEquals(before + 1, calls(api));
            platform.failing.remove(api);
            // Once the API answers, the same drag asks for the failed page again and the list
            // grows to twelve rows.
            dragAtEnd(list);
            Host.waitFor(() -> rows(list) == 12);

            // a failed refresh stops its spinner and leaves no stale rows
            platform.failing.add(api);
            pullToRefresh(list);
            SwipeRefreshLayout swipe = list.findViewById(R.id.swipeContainer_asset);
            Host.waitFor(() -> !swipe.isRefreshing());
            Host.idle(100);
            // The failed refresh leaves no rows on screen.
            assertEquals(0, ((RecyclerView) list.findViewById(R.id.recycler_view_asset)).getChildCount());
            platform.failing.remove(api);
        }
    }

    @Test
    public void unfilteredAlertListIsStillNewestFirst() throws Exception {
        int raised = Alerts.raiseAlert(platform, 7, 4, "Left its zone", "High");   // the newest, last in the data set
        JSONObject[] answer = new JSONObject[1];
        // Calls the list API directly, with the filter passed as the string "null". The error
        // callback is empty, so a failure shows up only as waitFor timing out.
        APICommunicator.getGetNotifications(Host.app(), 168, 15, 0, 10, "null", response -> answer[0] = (JSONObject) response, error -> { });
        Host.waitFor(() -> answer[0] != null);
        assertEquals(14, answer[0].getInt("totalCount"));   // open and closed
        // The first row of the first page is the alert raised last.
        assertEquals(raised, answer[0].getJSONArray("lstAlerts").getJSONObject(0).getInt("alertHistoryIDP"));
    }
}
