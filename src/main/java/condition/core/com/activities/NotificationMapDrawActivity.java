/*
 * Loads one alert, identified by the int extra "data" in the launching intent, and draws it on a
 * downloaded map image as a translucent red polygon with a pin. A spinner switches between three
 * things: this incident map, a track map of the alert's asset with pins for zones and other
 * assets, and a dialog of alert details where the alert can be closed with a comment. Volley
 * callbacks from APICommunicator store values in fields (assetId, locationId, alertDetailJson, the
 * map sizes) that later steps read. So the order is fixed: callAlertData, then getZoneAsync; and
 * for Track View, the single-asset track request, then the location map request, then
 * getZoneAsyncTrack, which starts the zone and asset tasks. Pins are placed by scaling server
 * coordinates by the layout size divided by the map bitmap's width. The navigation drawer opens
 * other screens, and back exits only on a second press within two seconds.
 */
package condition.core.com.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import condition.core.com.R;
import condition.core.com.adapter.MapLocationPointInnerAdapter;
import condition.core.com.models.WidgetData;
import condition.core.com.utils.APICommunicator;
import condition.core.com.utils.Logger;
import condition.core.com.utils.MyPreferences;
import condition.core.com.utils.NetworkInformer;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the drawer's item listener; as a touch listener it never consumes events.
 */
public class NotificationMapDrawActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnTouchListener {
    /**
     * True for 2000 ms after a first back press; a second press while it is true lets the activity
     * close.
     */
    boolean exitPending = false;
    ImageView mapImage, trackMapImage;
    ImageView markerImage;
    /**
     * Pixel sizes of the downloaded incident and track bitmaps. Every overlay coordinate is
     * divided by the matching width, so these must be set before any pin or polygon is positioned.
     */
    int mapWidth, mapHeight, trackMapWidth, trackMapHeight;
    RelativeLayout mapLayout, trackMapLayout;
    /**
     * alertDataId comes from the intent extra and is reused for the detail dialog. assetId is set
     * by callAlertData and sent with the track request. locationId is set from the track response
     * and read by the zone and asset tasks.
     */
    int locationId, alertDataId, assetId;
    /**
     * isAssetMode starts true and nothing in this class changes it. firstTrackLoad makes the track
     * requests run only on the first "Track View" selection of this activity instance.
     */
    boolean isAssetMode = true, firstTrackLoad = true;
    LinearLayout expandMapLayout, collapseMapLayout;
    String selectedView;
    /**
     * Holds the single-asset track response. getZoneAsyncTrack, getZoneItemsTrack and
     * getAssetItemsTrack read posX, posY, zoneId and assetId from it, and all of them are started
     * only after it is assigned.
     */
    JSONObject alertDetailJson;
    Spinner viewSpinner;
    /**
     * Backing list of the spinner, in a fixed order: "Incident View", "Track View", "Detail Data".
     * callAlertData removes index 1, so the order must not change.
     */
    ArrayList<String> viewOptions;
    private static Handler handler = new Handler();
    private static Runnable pendingRunnable;
    private CoordinatorLayout coordinatorLayout;
    /**
     * Assigned in onCreate and cleared through clearUserDefaultValues on logout.
     */
    public static MyPreferences myPref;
    /**
     * Used as transition names on the pins. Asset and zone pins read them back as labels.
     */
    String assetTransitionName = "Assets", zoneTransitionName = "Zone";

    /**
     * Sends a status update carrying the user's comment. On a non-null reply it shows a toast and
     * replaces this screen with NotificationActivity; finish() removes this activity from the back
     * stack.
     */
    void closeNotification(int statusId, String comments) {
        APICommunicator.getStatusUpdate(getApplicationContext(), statusId, comments, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // A null response does nothing here, so the user stays on this screen with no
                    // message.
                    if (response != null) {
                        Toast.makeText(getApplicationContext(), "Notification Closed Successfully!!!", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(getApplicationContext(), NotificationActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Only authorization failures are logged. Every other error is dropped without
                // feedback.
                if (error.getClass() == AuthFailureError.class) {
                    Logger.printLog(getApplicationContext(), "Authorization calltoken: Error", error.getMessage());
                }
            }
        });
    }

    /**
     * Returning false leaves every touch for other handlers to process.
     */
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Fetches the alert detail and stores its asset id. It sets the activity title to the asset
     * name and, if the alert has a map name, downloads that map and draws the overlay. It also
     * trims the "Track View" option when the alert has no track.
     */
    public void callAlertData(final int alertId) {
        APICommunicator.getAlertDataDetail(this, alertId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject alertJson = new JSONObject(response);
                    JSONObject alertDetail = alertJson.getJSONObject("alertDetail");
                    // Track View later sends this id to getMapSingleAssetTrack. If Track View is
                    // chosen before this response arrives, the id is still 0.
                    assetId = alertDetail.getInt("assetId");
                    setTitle(alertDetail.getString("assetName"));
                    // The map name is used as-is as the download URL in getZoneAsync. An empty
                    // name skips the map entirely.
                    if (alertDetail.getString("locationMapName").length() >= 1) {
                        // The full response is handed over, not just alertDetail, because the
                        // overlay also reads the top-level "sublocationDetail" array.
                        new getZoneAsync(alertJson).execute(alertDetail.getString("locationMapName"));
                        // The track option is removed only when the network is reported connected.
                        // With no connection it stays in the list even if isTrackShow is false.
                        if (NetworkInformer.isNetworkConnected(NotificationMapDrawActivity.this)) {
                            if (!alertDetail.getBoolean("isTrackShow")) {
                                // Index 1 is "Track View" as added in onCreate, so this drops the
                                // track option when the alert has no track. callAlertData is
                                // issued before viewOptions exists, so this relies on the
                                // response arriving after onCreate returns.
                                viewOptions.remove(1);
                            }
                        }
                    } else {
                        // With no map name, the track option is dropped without the network check,
                        // and the user is told location details don't apply.
                        if (!alertDetail.getBoolean("isTrackShow")) {
                            viewOptions.remove(1);
                        }
                        Toast.makeText(NotificationMapDrawActivity.this, "Location details not applicable for this alert", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On an authorization failure the token is refreshed and the result is only
                // logged. The alert request is not retried, so the screen stays empty until it is
                // opened again.
                if (error.getClass() == AuthFailureError.class) {
                    APICommunicator.calltoken(NotificationMapDrawActivity.this, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject object) {
                            Logger.printLog(NotificationMapDrawActivity.this, "Authorization calltoken: Success", object.toString());
                        }

                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.printLog(NotificationMapDrawActivity.this, "Authorization calltoken: Error", error.getMessage());
                        }
                    });
                }
            }
        });
    }


    /**
     * Requests the alert detail again and shows it in a dialog built from asset_alert_detail. Each
     * table row is filled from one JSON field or hidden. Up to eight attribute name/value pairs
     * fill fixed slots. Depending on isRespondToAlert, the dialog offers either closing the alert
     * with a comment or leaving to the notification list.
     */
    public void callAlertDetailData(final int alertId) {
        APICommunicator.getAlertDataDetail(this, alertId, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject alertJson = new JSONObject(response);
                    final JSONObject alertDetail = alertJson.getJSONObject("alertDetail");
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(NotificationMapDrawActivity.this);
                    LayoutInflater inflater = getLayoutInflater();
                    View dialogView = inflater.inflate(R.layout.asset_alert_detail, null);
                    dialogBuilder.setView(dialogView);
                    // The dialog title is the serial number. getString throws if the key is
                    // missing, and the outer catch then stops the whole dialog from appearing.
                    dialogBuilder.setTitle(alertDetail.getString("serialNumber"));

                    // Only one of these two button rows is made visible, chosen by
                    // "isRespondToAlert" below. Both are assumed hidden by default in the layout.
                    final LinearLayout closeAlert = dialogView.findViewById(R.id.ll_close_alert);
                    LinearLayout closeLayout = dialogView.findViewById(R.id.ll_close);
                    final EditText editAlertType = dialogView.findViewById(R.id.edit_alert_type);
                    TableRow tblSirNo = dialogView.findViewById(R.id.tbl_serial_no);
                    TableRow locationZone = dialogView.findViewById(R.id.tbl_locationzone);
                    TableRow tblAssetCat = dialogView.findViewById(R.id.tbl_asset_cat);
                    TableRow tblAssetOwner = dialogView.findViewById(R.id.tbl_asset_ownership);
                    TableRow tblAssetTag = dialogView.findViewById(R.id.tbl_asset_tags);
                    TableRow tblAlertRule = dialogView.findViewById(R.id.tbl_alert_rule);
                    TableRow tblSeverity = dialogView.findViewById(R.id.tbl_alert_severity);
                    TableRow tblTime = dialogView.findViewById(R.id.tbl_alert_time);
                    TableRow tblCategory = dialogView.findViewById(R.id.tbl_alert_category);
                    TableRow tblType = dialogView.findViewById(R.id.tbl_alert_type);

                    TextView txtSirNo = dialogView.findViewById(R.id.txt_serial_no);
                    TextView txtAssetCat = dialogView.findViewById(R.id.txt_asset_cat);
                    TextView txtAssetOwner = dialogView.findViewById(R.id.txt_asset_ownership);
                    TextView txtAssetTag = dialogView.findViewById(R.id.txt_asset_tags);
                    TextView txtAlertRule = dialogView.findViewById(R.id.txt_alert_rule);
                    TextView txtSeverity = dialogView.findViewById(R.id.txt_alert_severity);
                    TextView txtTime = dialogView.findViewById(R.id.txt_alert_time);
                    TextView txtCategory = dialogView.findViewById(R.id.txt_alert_category);
                    TextView txtType = dialogView.findViewById(R.id.txt_alert_type);
                    TextView txtLocationZone = dialogView.findViewById(R.id.txt_locationzone);
                    TextView tvTagValue = dialogView.findViewById(R.id.txt_tagid_text);

                    // Eight fixed value and key views for attributes, matched to the first eight
                    // entries of the "attributes" array by position.
                    final TextView txtAtt1_val = dialogView.findViewById(R.id.txt_att1);
                    final TextView txtAtt2_val = dialogView.findViewById(R.id.txt_att2);
                    final TextView txtAtt3_val = dialogView.findViewById(R.id.txt_att3);
                    final TextView txtAtt4_val = dialogView.findViewById(R.id.txt_att4);
                    final TextView txtAtt5_val = dialogView.findViewById(R.id.txt_att5);
                    final TextView txtAtt6_val = dialogView.findViewById(R.id.txt_att6);
                    final TextView txtAtt7_val = dialogView.findViewById(R.id.txt_att7);
                    final TextView txtAtt8_val = dialogView.findViewById(R.id.txt_att8);
                    final TextView txtAtt1_key = dialogView.findViewById(R.id.txt_att1_txt);
                    final TextView txtAtt2_key = dialogView.findViewById(R.id.txt_att2_txt);
                    final TextView txtAtt3_key = dialogView.findViewById(R.id.txt_att3_txt);
                    final TextView txtAtt4_key = dialogView.findViewById(R.id.txt_att4_txt);
                    final TextView txtAtt5_key = dialogView.findViewById(R.id.txt_att5_txt);
                    final TextView txtAtt6_key = dialogView.findViewById(R.id.txt_att6_txt);
                    final TextView txtAtt7_key = dialogView.findViewById(R.id.txt_att7_txt);
                    final TextView txtAtt8_key = dialogView.findViewById(R.id.txt_att8_txt);
                    Button closeAlertBtn = dialogView.findViewById(R.id.button_close_alert);
                    Button closeBtn = dialogView.findViewById(R.id.button_close);

                    // Leaves for the notification list and finishes, so this alert screen is not
                    // kept behind it.
                    closeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Resetting the spinner to "Incident View" matters because a Spinner
                            // does not report a reselection of the same item. Without this,
                            // choosing "Detail Data" again would not reopen the dialog.
                            viewSpinner.setSelection(0);
                            Intent intent = new Intent(getApplicationContext(), NotificationActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });

                    // Closes the alert only when a comment was typed. The status id sent is this
                    // alert's id.
                    closeAlertBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            viewSpinner.setSelection(0);
                            // An empty comment shows a short toast and leaves the dialog open.
                            if (editAlertType.getText().toString().length() >= 1) {
                                closeNotification(alertId, editAlertType.getText().toString());
                            } else {
                                Toast.makeText(getApplicationContext(), "Please write respond message.", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });

                    // The dialog is shown before its fields are filled. The setText and
                    // setVisibility calls below change the dialog's views in place while it is
                    // showing.
                    AlertDialog detailDialog = dialogBuilder.create();
                    detailDialog.show();

                    // true shows the comment-and-close row; false shows only the plain close row.
                    if (alertDetail.getBoolean("isRespondToAlert")) {
                        closeAlert.setVisibility(View.VISIBLE);
                    } else {
                        closeLayout.setVisibility(View.VISIBLE);
                    }

                    // Replaces the asset name that callAlertData put in the title with the serial
                    // number.
                    setTitle(alertDetail.getString("serialNumber"));
                    // Each row follows the same rule: the key must exist and its string must have
                    // at least one character, otherwise the row is set to GONE.
                    if (alertDetail.has("ownershipName")) {
                        if (alertDetail.getString("ownershipName").length() >= 1) {
                            txtAssetOwner.setText(alertDetail.getString("ownershipName"));
                        } else {
                            tblAssetOwner.setVisibility(View.GONE);
                        }
                    } else {
                        tblAssetOwner.setVisibility(View.GONE);
                    }

                    // The row shows when any of the three keys exists, but only "assetCategory" is
                    // read for its text.
                    if (alertDetail.has("assetCategory") || alertDetail.has("assetType") || alertDetail.has("assetModel")) {
                        if (alertDetail.getString("assetCategory").length() >= 1) {
                            txtAssetCat.setText(alertDetail.getString("assetCategory"));
                        } else {
                            tblAssetCat.setVisibility(View.GONE);
                        }
                    } else {
                        tblAssetCat.setVisibility(View.GONE);
                    }

                    if (alertDetail.has("serialNumber")) {
                        if (alertDetail.getString("serialNumber").length() >= 1) {
                            txtSirNo.setText(alertDetail.getString("serialNumber"));
                        } else {
                            tblSirNo.setVisibility(View.GONE);
                        }
                    } else {
                        tblSirNo.setVisibility(View.GONE);
                    }

                    if (alertDetail.has("tracking_Tag")) {
                        if (alertDetail.getString("tracking_Tag").length() >= 1) {
                            txtAssetTag.setText(alertDetail.getString("tracking_Tag"));
                        } else {
                            tblAssetTag.setVisibility(View.GONE);
                        }
                    } else {
                        tblAssetTag.setVisibility(View.GONE);
                    }

                    if (alertDetail.has("alertRuleName")) {
                        if (alertDetail.getString("alertRuleName").length() >= 1) {
                            txtAlertRule.setText(alertDetail.getString("alertRuleName"));
                        } else {
                            tblAlertRule.setVisibility(View.GONE);
                        }
                    } else {
                        tblAlertRule.setVisibility(View.GONE);
                    }

                    if (alertDetail.has("alertSeverity")) {
                        if (alertDetail.getString("alertSeverity").length() >= 1) {
                            txtSeverity.setText(alertDetail.getString("alertSeverity"));
                        } else {
                            tblSeverity.setVisibility(View.GONE);
                        }
                    } else {
                        tblSeverity.setVisibility(View.GONE);
                    }

                    if (alertDetail.has("alertTimeStamp")) {
                        if (alertDetail.getString("alertTimeStamp").length() >= 1) {
                            txtTime.setText(alertDetail.getString("alertTimeStamp"));
                        } else {
                            tblTime.setVisibility(View.GONE);
                        }
                    } else {
                        tblTime.setVisibility(View.GONE);
                    }

                    if (alertDetail.has("assetCategory")) {
                        if (alertDetail.getString("assetCategory").length() >= 1) {
                            txtCategory.setText(alertDetail.getString("assetCategory"));
                        } else {
                            tblCategory.setVisibility(View.GONE);
                        }
                    } else {
                        tblCategory.setVisibility(View.GONE);
                    }

                    if (alertDetail.has("assetType")) {
                        if (alertDetail.getString("assetType").length() >= 1) {
                            txtType.setText(alertDetail.getString("assetType"));
                        } else {
                            tblType.setVisibility(View.GONE);
                        }
                    } else {
                        tblType.setVisibility(View.GONE);
                    }

                    // Shows the three names joined with " / ", for example "Plant A / Zone 2 / Bay
                    // 4". Only locationName decides whether the row shows, so empty zone or
                    // sub-location names leave empty parts between the slashes.
                    if (alertDetail.has("locationName") || alertDetail.has("zoneName") || alertDetail.has("subLocationName")) {
                        if (alertDetail.getString("locationName").length() >= 1) {
                            txtLocationZone.setText(alertDetail.getString("locationName") +
                                    " / " +
                                    alertDetail.getString("zoneName") +
                                    " / " +
                                    alertDetail.getString("subLocationName"));
                        } else {
                            locationZone.setVisibility(View.GONE);
                        }
                    } else {
                        locationZone.setVisibility(View.GONE);
                    }

                    // For alert group 3 with type 0, the label of the tag row names the kind of
                    // address. It reads "MAC Address" when tracking_Tag matches validateMac's
                    // pattern and "IP Address" otherwise.
                    if (alertDetail.getInt("alertGroup") == 3 && alertDetail.getInt("alertType") == 0) {
                        if (validateMac(alertDetail.getString("tracking_Tag"))) {
                            tvTagValue.setText("MAC Address");
                        } else {
                            tvTagValue.setText("IP Address");
                        }
                    }

                    // Attributes fill the slots by index. With fewer than eight entries the
                    // remaining slots keep their layout text. Entries from index 8 onward are not
                    // shown.
                    JSONArray attributeJson = alertJson.getJSONArray("attributes");
                    for (int index = 0; index < attributeJson.length(); index++) {
                        JSONObject item = attributeJson.getJSONObject(index);
                        // There is no default case, so indexes above 7 fall through silently.
                        switch (index) {
                            case 0:
                                txtAtt1_key.setText(item.getString("attributeName"));
                                txtAtt1_val.setText(item.getString("attributeValue"));
                                break;
                            case 1:
                                txtAtt2_key.setText(item.getString("attributeName"));
                                txtAtt2_val.setText(item.getString("attributeValue"));
                                break;
                            case 2:
                                txtAtt3_key.setText(item.getString("attributeName"));
                                txtAtt3_val.setText(item.getString("attributeValue"));
                                break;
                            case 3:
                                txtAtt4_key.setText(item.getString("attributeName"));
                                txtAtt4_val.setText(item.getString("attributeValue"));
                                break;
                            case 4:
                                txtAtt5_key.setText(item.getString("attributeName"));
                                txtAtt5_val.setText(item.getString("attributeValue"));
                                break;
                            case 5:
                                txtAtt6_key.setText(item.getString("attributeName"));
                                txtAtt6_val.setText(item.getString("attributeValue"));
                                break;
                            case 6:
                                txtAtt7_key.setText(item.getString("attributeName"));
                                txtAtt7_val.setText(item.getString("attributeValue"));
                                break;
                            case 7:
                                txtAtt8_key.setText(item.getString("attributeName"));
                                txtAtt8_val.setText(item.getString("attributeValue"));
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.getClass() == AuthFailureError.class) {
                    APICommunicator.calltoken(NotificationMapDrawActivity.this, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject object) {
                            Logger.printLog(NotificationMapDrawActivity.this, "Authorization calltoken: Success", object.toString());
                        }

                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.printLog(NotificationMapDrawActivity.this, "Authorization calltoken: Error", error.getMessage());
                        }
                    });
                }
            }
        });
    }

    /**
     * Fills one polygon over the incident map. Its corners are "a,b" strings scaled from map-image
     * pixels to the map layout's size. It reads the outer mapLayout and mapWidth at draw time, so
     * mapWidth must be set before the view is added.
     */
    public class DrawView extends View {
        List<String> coordinates;

        public DrawView(Context context, List<String> coordinates) {
            super(context);
            this.coordinates = coordinates;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Red at alpha 100 of 255, so the map stays visible under the shape.
            int color = Color.argb(100, 255, 0, 0);
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            Path path = new Path();
            for (int l = 0; l < coordinates.size(); l++) {
                // Each entry is split on ","; the first number feeds the value named y and the
                // second the value named x.
                String point[] = coordinates.get(l).split(",");
                // Both factors divide by mapWidth. onCreate makes mapLayout square, so the two
                // factors are equal. Example: a 1080 px layout over a 2000 px wide map gives 0.54,
                // so "500,300" becomes y = 270 and x = 162.
                double y = ((double) mapLayout.getHeight() / (double) mapWidth) *
                        Float.parseFloat(point[0]);
                double x = ((double) mapLayout.getWidth() / (double) mapWidth) *
                        Float.parseFloat(point[1]);
                // The value named y is passed as the path's horizontal coordinate and x as its
                // vertical one. With the example above, the first corner is moveTo(270, 162).
                if (l == 0) {
                    path.moveTo(Float.parseFloat(String.valueOf(y)), Float.parseFloat(String.valueOf(x)));
                } else if (l == (coordinates.size() - 1)) {
                    // The last corner is joined with lineTo. The extra moveTo and lineTo to the
                    // same point start a zero-length contour that adds no filled area. FILL closes
                    // the open outline back to the first corner.
                    path.lineTo(Float.parseFloat(String.valueOf(y)), Float.parseFloat(String.valueOf(x)));
                    path.moveTo(Float.parseFloat(String.valueOf(y)), Float.parseFloat(String.valueOf(x)));
                    path.lineTo(Float.parseFloat(String.valueOf(y)), Float.parseFloat(String.valueOf(x)));
                } else {
                    path.lineTo(Float.parseFloat(String.valueOf(y)), Float.parseFloat(String.valueOf(x)));
                }
            }
            // An empty list leaves an empty path, and nothing is drawn.
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Downloads the incident map image in the background. It then draws the polygon and the alert
     * pin over it, using the alert response passed to the constructor.
     */
    private class getZoneAsync extends AsyncTask<String, String, Bitmap> {
        private ProgressDialog dialog;
        JSONObject alertJson = null;

        public getZoneAsync(JSONObject response) {
            alertJson = response;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            // This class has no onProgressUpdate, so this progress message has no visible effect.
            publishProgress("Sleeping...");
            String link = params[0];
            Bitmap image = null;
            try {
                URL url = new URL(link);
                // Any failure, such as a bad URL, an I/O error or undecodable data, is logged and
                // returns null, which onPostExecute treats as "no map".
                image = BitmapFactory.decodeStream(url.openStream());
            } catch (Exception e) {
                Log.println(Log.ASSERT, "error", "" + e);
                e.printStackTrace();
            }
            return image;

        }

        /**
         * A non-cancelable "Please wait..." dialog covers the download; onPostExecute dismisses
         * it.
         */
        protected void onPreExecute() {
            dialog = new ProgressDialog(NotificationMapDrawActivity.this);
            dialog.setCancelable(false);
            dialog.setMessage("Please wait...");
            dialog.show();

        }

        /**
         * Runs on the main thread. It records the bitmap size, rebuilds the layout with the map
         * image first, then adds the polygon and the pin above it. Later children of a
         * RelativeLayout draw on top of earlier ones.
         */
        protected void onPostExecute(Bitmap result) {
            if (result != null) {
                try {
                    // These sizes are the divisors for every later coordinate. A 2000×1500 image
                    // with a 1080 px layout scales coordinates by 0.54.
                    mapWidth = result.getWidth();
                    mapHeight = result.getHeight();
                    mapImage.setImageBitmap(result);
                    if (mapLayout != null) {
                        // Removes overlays from any earlier run, and the map image too. The next
                        // line adds the image back so it is the bottom child again.
                        mapLayout.removeAllViews();
                    }
                    mapLayout.addView(mapImage);
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    // onPostExecute is already on the main thread, so runOnUiThread runs this
                    // block immediately rather than queueing it.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                JSONObject alertDetail = alertJson.getJSONObject("alertDetail");
                                // Without sub-location data the polygon comes from alertDetail's
                                // "coordinates". Otherwise it comes from the first sub-location
                                // only, and any further entries are ignored. The corners are
                                // separated by ";".
                                if (alertJson.isNull("sublocationDetail")) {
                                    List<String> coordinates = Arrays.asList(alertDetail.getString("coordinates").split(";"));
                                    DrawView drawView = new DrawView(getApplicationContext(), coordinates);
                                    mapLayout.addView(drawView);
                                } else {
                                    JSONArray subLocDetail = alertJson.getJSONArray("sublocationDetail");
                                    List<String> coordinates = Arrays.asList(((JSONObject) subLocDetail.get(0)).getString("coordinates").split(";"));
                                    DrawView drawView = new DrawView(getApplicationContext(), coordinates);
                                    mapLayout.addView(drawView);
                                }
                                // Same scaling as the polygon. With a 1080 px layout, a 2000 px
                                // map, portalX 1000 and portalY 400, the pin anchor is x = 540, y
                                // = 216.
                                double y = ((double) mapLayout.getHeight() / (double) mapWidth) * alertDetail.getInt("portalY");
                                double x = ((double) mapLayout.getWidth() / (double) mapWidth) * alertDetail.getInt("portalX");
                                LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                final View pinView = mInflater.inflate(R.layout.map_pin, mapLayout, false);
                                ImageView pinImageView = pinView.findViewById(R.id.img_pin);
                                Drawable drawable = getResources().getDrawable(R.drawable.pin_red);
                                pinImageView.setBackground(drawable);
                                final ImageView pinImageZone = pinView.findViewById(R.id.img_zone);
                                TextView txtCountView = pinView.findViewById(R.id.txt_count_zone);
                                txtCountView.setTextColor(getResources().getColor(R.color.white));
                                ImageView pinImageCircle = pinView.findViewById(R.id.img_circle);
                                pinImageCircle.setVisibility(View.GONE);
                                // The incident pin carries the zone label. Its circle and count
                                // are hidden because it marks a single alert.
                                pinView.setTransitionName(zoneTransitionName);
                                pinImageCircle.setVisibility(View.GONE);
                                txtCountView.setVisibility(View.GONE);

                                // The icon is downloaded synchronously on the main thread. That
                                // works because onCreate relaxed StrictMode. A failed download
                                // leaves the zone image as the layout default.
                                if (alertDetail.getString("assetIconName") != null && alertDetail.getString("assetIconName").length() >= 1) {
                                    try {
                                        Bitmap image = null;
                                        URL urlImage = new URL(alertDetail.getString("assetIconName"));
                                        image = BitmapFactory.decodeStream(urlImage.openStream());
                                        // The icon view takes the asset id as its view id.
                                        pinImageZone.setId(alertDetail.getInt("assetId"));
                                        pinImageZone.setImageBitmap(image);
                                    } catch (Exception e) {
                                        Log.println(Log.ASSERT, "error", "" + e);
                                        e.printStackTrace();
                                    }
                                } else {
                                    // With no icon URL the generic group image is shown.
                                    pinImageZone.setImageResource(R.drawable.group);
                                }
                                // Shifts the pin left by the offset and up by twice the offset. On
                                // a normal-size screen (offset 50), the anchor (540, 216) puts the
                                // pin's corner at (490, 116).
                                int offset = getSizeOffset();
                                pinView.setX((float) x - offset);
                                pinView.setY((float) y - (offset * 2));
                                mapLayout.addView(pinView);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // With no bitmap, only the progress dialog is closed. No polygon or pin is drawn.
                dialog.dismiss();
            }
        }
    }

    /**
     * Matches six two-digit hex groups split by ':' or '-', with anchors at both ends.
     * "AA:bb:01:23:45:67" matches, and so does a mix such as "AA-bb:01:23:45:67". Seven groups or
     * a missing digit do not match.
     */
    public boolean validateMac(String mac) {
        return Pattern.compile("^([a-fA-F0-9]{2}[:-]){5}[a-fA-F0-9]{2}$").matcher(mac).find();
    }

    /**
     * Chooses a pin offset in raw pixels from the screen size class: 100 for small, 50 for normal,
     * 10 for large. Extra-large or undefined sizes keep 0, so those pins sit at the exact scaled
     * point.
     */
    int getSizeOffset() {
        int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        int offset = 0;
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                offset = 100;
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                offset = 50;
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                offset = 10;
                break;
        }
        return offset;
    }

    @Override
    public void onBackPressed() {
        // The second press inside the window exits through the default back behaviour.
        if (exitPending) {
            super.onBackPressed();
        } else {
            exitPending = true;
            Toast.makeText(this, R.string.app_back_exit, Toast.LENGTH_SHORT).show();

            // Clears the flag after 2000 ms, so a second press later than that counts as a new
            // first press and shows the toast again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_map);
        // permitAll lets the main thread do network I/O. The icon downloads in onPostExecute and
        // in the Volley response callbacks depend on this.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's navigation icon finishes this activity directly, without the two-press
        // rule.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        coordinatorLayout = findViewById(R.id.coordinateHeader);
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);
        mapImage = findViewById(R.id.img_load_map);
        mapLayout = findViewById(R.id.rr_map);
        trackMapImage = findViewById(R.id.img_load_map_track);
        trackMapLayout = findViewById(R.id.rr_map_track);
        expandMapLayout = findViewById(R.id.ll_expand_map);
        collapseMapLayout = findViewById(R.id.ll_collapse_map);
        // Only the screen width is used below; the height is just logged.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        Log.println(Log.ASSERT, "== height device ", "" + height);
        Log.println(Log.ASSERT, "== width device ", "" + width);
        // Both map layouts become squares as wide as the screen. That is why height over mapWidth
        // and width over mapWidth give the same scale everywhere.
        mapLayout.getLayoutParams().height = width;
        mapLayout.getLayoutParams().width = width;
        trackMapLayout.getLayoutParams().height = width;
        trackMapLayout.getLayoutParams().width = width;
        // Stored in the static field so the logout handler can clear the saved user values.
        myPref = new MyPreferences(this);

        try {
            // A missing extras bundle throws here. The catch prints it, and the screen then shows
            // no alert.
            alertDataId = getIntent().getExtras().getInt("data");
            callAlertData(alertDataId);
        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace(System.out);
        }

        // Resets the spinner to the incident view and forces landscape. The collapse button below
        // does the same with portrait.
        expandMapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewSpinner.setSelection(0);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });

        collapseMapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewSpinner.setSelection(0);
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });

        viewSpinner = findViewById(R.id.spin_gateway);
        // Fires on first layout with position 0 and again whenever the selection changes. It shows
        // one of the two map layouts or opens the detail dialog.
        viewSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                selectedView = viewSpinner.getSelectedItem().toString();
                // Hides the track map and shows the incident map. The request from callAlertData
                // already filled it.
                if (selectedView.equalsIgnoreCase("Incident View")) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            mapImage.setVisibility(View.VISIBLE);
                            mapLayout.setVisibility(View.VISIBLE);
                            trackMapImage.setVisibility(View.GONE);
                            trackMapLayout.setVisibility(View.GONE);
                        }
                    });
                } else if (selectedView.equalsIgnoreCase("Track View")) {
                    //code for Track View
                    runOnUiThread(new Runnable() {
                        public void run() {
                            mapImage.setVisibility(View.GONE);
                            mapLayout.setVisibility(View.GONE);
                            trackMapImage.setVisibility(View.VISIBLE);
                            trackMapLayout.setVisibility(View.VISIBLE);
                        }
                    });
                    // Only the first Track View selection starts the request chain. Later
                    // selections just switch visibility and reuse the pins already drawn.
                    if (firstTrackLoad) {
                        firstTrackLoad = false;
                        APICommunicator.getMapSingleAssetTrack(NotificationMapDrawActivity.this, assetId, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // Stored before anything else because the track tasks started
                                    // later read this response's position, zone and asset ids.
                                    alertDetailJson = response;
                                    locationId = response.getInt("locationId");
                                    // Looks up the map for the tracked asset's location. Its
                                    // "mapUrl" is the image that getZoneAsyncTrack downloads.
                                    APICommunicator.getLocationMap(NotificationMapDrawActivity.this, response.getInt("locationId"), new Response.Listener<String>() {
                                        @Override
                                        public void onResponse(String response) {
                                            try {
                                                final JSONObject mapJson = new JSONObject(response);
                                                // A missing or empty URL stops the chain with a
                                                // toast; no zone or asset pins are requested.
                                                if (mapJson.has("mapUrl") && mapJson.getString("mapUrl").length() >= 1) {
                                                    new getZoneAsyncTrack().execute(mapJson.getString("mapUrl"));
                                                } else {
                                                    Toast.makeText(getApplicationContext(), "No Map URL found.", Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            if (error.getClass() == AuthFailureError.class) {

                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (error.getClass() == AuthFailureError.class) {

                                }
                            }
                        });
                    }
                } else if (selectedView.equalsIgnoreCase("Detail Data")) {
                    // Opens the detail dialog. Its buttons reset the spinner to index 0 so this
                    // option can be chosen again.
                    callAlertDetailData(alertDataId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The order here defines the indexes. callAlertData relies on "Track View" being at index
        // 1.
        viewOptions = new ArrayList<String>();
        viewOptions.add("Incident View");
        viewOptions.add("Track View");
        viewOptions.add("Detail Data");
        // The adapter is given this list itself, so a later removal from viewOptions changes the
        // spinner's backing data.
        ArrayAdapter<String> viewAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_text_mac, viewOptions);
        viewSpinner.setAdapter(viewAdapter);
    }

    /**
     * Downloads the track map image. It then starts the zone and asset pin tasks and adds a red
     * pin for the tracked asset from alertDetailJson.
     */
    private class getZoneAsyncTrack extends AsyncTask<String, String, Bitmap> {
        private ProgressDialog dialog;

        public getZoneAsyncTrack() {
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            publishProgress("Sleeping...");
            String link = params[0];
            Bitmap image = null;
            try {
                URL url = new URL(link);
                image = BitmapFactory.decodeStream(url.openStream());
            } catch (Exception e) {
                Log.println(Log.ASSERT, "error", "" + e);
                e.printStackTrace();
            }
            return image;
        }

        protected void onPreExecute() {
            dialog = new ProgressDialog(NotificationMapDrawActivity.this);
            dialog.setCancelable(false);
            dialog.setMessage("Please wait...");
            dialog.show();
        }

        /**
         * On the main thread, once the download finishes. The image is made the first child of the
         * cleared layout, so all pins draw over it.
         */
        protected void onPostExecute(Bitmap result) {
            // The map image could not be loaded
            if (result == null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                return;
            }
            // Divisors for every pin position on the track map. The zone and asset tasks read
            // these too, so both tasks are started only after this line.
            trackMapWidth = result.getWidth();
            trackMapHeight = result.getHeight();
            trackMapImage.setImageBitmap(result);
            if (trackMapLayout != null) {
                trackMapLayout.removeAllViews();
            }
            trackMapLayout.addView(trackMapImage);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // These tasks only queue requests, and their pins are added whenever each response
            // arrives, so the zone pins, the asset pins and the red pin below can land in any
            // order.
            new getZoneItemsTrack().execute();

            try {
                // Blocks the main thread for 500 ms between starting the two tasks.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            new getAssetItemsTrack().execute();

            try {
                // Scales the tracked asset's posX and posY the same way as the incident pin. For
                // example, with a 1080 px layout over a 2000 px map, posX 800 becomes 432.
                double y = ((double) trackMapLayout.getHeight() / (double) trackMapWidth) *
                        alertDetailJson.getInt("posY");
                double x = ((double) trackMapLayout.getWidth() / (double) trackMapWidth) *
                        alertDetailJson.getInt("posX");
                LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                final View pinView = mInflater.inflate(R.layout.map_pin, trackMapLayout, false);
                // The pin's view id is the tracked asset's zone id, the same id the matching zone
                // pin gets in getZoneItemsTrack.
                pinView.setId(alertDetailJson.getInt("zoneId"));
                pinView.setTransitionName(alertDetailJson.getString("assetName"));
                ImageView pinImageView = pinView.findViewById(R.id.img_pin);
                Drawable drawable = getResources().getDrawable(R.drawable.pin_red);
                pinImageView.setBackground(drawable);
                final ImageView pinImageZone = pinView.findViewById(R.id.img_zone);
                ImageView pinImageCircle = pinView.findViewById(R.id.img_circle);
                TextView txtCount = pinView.findViewById(R.id.txt_count_zone);
                pinImageCircle.setVisibility(View.GONE);
                txtCount.setVisibility(View.GONE);
                // This replaces the asset name set just above, so the tap toast below shows the
                // value of zoneTransitionName.
                pinView.setTransitionName(zoneTransitionName);
                // Downloads the icon on the main thread. With an empty URL the zone image keeps
                // its layout default; this pin has no fallback image.
                if (alertDetailJson.getString("iconUrl") != null && alertDetailJson.getString("iconUrl").length() >= 1) {
                    try {
                        Bitmap image = null;
                        URL urlImage = new URL(alertDetailJson.getString("iconUrl"));
                        image = BitmapFactory.decodeStream(urlImage.openStream());
                        pinImageZone.setId(alertDetailJson.getInt("assetId"));
                        pinImageZone.setImageBitmap(image);
                    } catch (Exception e) {
                        Log.println(Log.ASSERT, "error", "" + e);
                        e.printStackTrace();
                    }
                }
                // A tap shows the pin's current transition name as a short toast.
                pinView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(NotificationMapDrawActivity.this, "" + pinView.getTransitionName(), Toast.LENGTH_SHORT).show();
                    }
                });

                // Same offset rule as every other pin: left by the offset and up by twice the
                // offset.
                int offset = getSizeOffset();
                pinView.setX((float) x - offset);
                pinView.setY((float) y - (offset * 2));
                trackMapLayout.addView(pinView);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Queues the zone list request for locationId and adds an inactive-style pin for each placed
     * zone. Each pin shows an asset count, and a tap opens a list of that zone's assets.
     */
    private class getZoneItemsTrack extends AsyncTask<String, String, Bitmap> {
        private ProgressDialog dialog;
        Bitmap result = null;

        public getZoneItemsTrack() {
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            publishProgress("Sleeping...");
            // Only queues the request and returns at once. The listener runs later on the main
            // thread, where it inflates and adds views.
            APICommunicator.getMapListZoneTrack(NotificationMapDrawActivity.this, isAssetMode, locationId, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject result) {
                    try {
                        JSONArray zones = result.getJSONArray("zones");
                        if (zones.length() >= 1) {
                            try {
                                for (int i = 0; i < zones.length(); i++) {
                                    JSONObject zone = zones.getJSONObject(i);
                                    // Zones whose posX or posY is JSON null (its string form is
                                    // "null") are skipped, so unplaced zones get no pin.
                                    if (!zone.get("posX").toString().equalsIgnoreCase("null") && !zone.get("posY").toString().equalsIgnoreCase("null")) {
                                        // Uses the track map's scale. For example, a 1080 px
                                        // layout over a 2000 px map turns zone posY 600 into 324.
                                        double y = ((double) trackMapLayout.getHeight() / (double) trackMapWidth) * zone.getInt("posY");
                                        double x = ((double) trackMapLayout.getWidth() / (double) trackMapWidth) * zone.getInt("posX");
                                        LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                        final View pinView = mInflater.inflate(R.layout.map_pin, trackMapLayout, false);
                                        pinView.setId(zone.getInt("zoneId"));
                                        ImageView pinImageView = pinView.findViewById(R.id.img_pin);
                                        Drawable drawable = getResources().getDrawable(R.drawable.pin_inactive);
                                        pinImageView.setBackground(drawable);
                                        ImageView pinImageZone = pinView.findViewById(R.id.img_zone);
                                        ImageView pinImageCircle = pinView.findViewById(R.id.img_circle);
                                        TextView txtCount = pinView.findViewById(R.id.txt_count_zone);
                                        txtCount.setTextColor(getResources().getColor(R.color.white));
                                        // In the tracked asset's zone, the count is one less than
                                        // assetCount (an assetCount of 4 shows 3). Every other
                                        // zone shows assetCount as sent.
                                        if (alertDetailJson.getInt("zoneId") == zone.getInt("zoneId")) {
                                            txtCount.setText("" + (zone.getInt("assetCount") - 1));
                                        } else {
                                            txtCount.setText(zone.getString("assetCount"));
                                        }
                                        pinView.setTransitionName(zone.getString("zoneName"));
                                        pinView.setId(zone.getInt("zoneId"));
                                        int offset = getSizeOffset();
                                        pinView.setX((float) x - offset);
                                        pinView.setY((float) y - (offset * 2));
                                        // isAssetMode is true throughout this class, so zone pins
                                        // show the people image.
                                        if (isAssetMode) {
                                            pinImageZone.setImageResource(R.drawable.people);
                                        } else {
                                            pinImageZone.setImageResource(R.drawable.group);
                                        }
                                        trackMapLayout.addView(pinView);
                                        // A tap asks for the assets in the zone whose id is the
                                        // pin's view id, which is set to zoneId above. The answer
                                        // is shown in a dialog titled with the zone name.
                                        pinView.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    // The two null arguments are passed unchanged to
                                                    // getMapAssetListTrack.
                                                    APICommunicator.getMapAssetListTrack(getApplicationContext(), isAssetMode, null, null, pinView.getId(), new Response.Listener<JSONObject>() {
                                                        @Override
                                                        public void onResponse(JSONObject result) {
                                                            try {
                                                                LayoutInflater inflater = LayoutInflater.from(NotificationMapDrawActivity.this);
                                                                View dialogView = inflater.inflate(R.layout.map_location_list, null);
                                                                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(NotificationMapDrawActivity.this);
                                                                alertBuilder.setTitle(pinView.getTransitionName());
                                                                alertBuilder.setView(dialogView);
                                                                RecyclerView pRecyclerView = dialogView.findViewById(R.id.map_recycle);
                                                                CoordinatorLayout coordinatorLayout = dialogView.findViewById(R.id.toolbarCordinator);
                                                                coordinatorLayout.setVisibility(View.GONE);
                                                                JSONArray assets = result.getJSONArray("assets");
                                                                // With no assets, the dialog still opens, but its
                                                                // list has no adapter and stays empty.
                                                                if (assets.length() >= 1) {
                                                                    try {
                                                                        ArrayList<WidgetData> widgetList = new ArrayList<WidgetData>();
                                                                        for (int i = 0; i < assets.length(); i++) {
                                                                            JSONObject asset = assets.getJSONObject(i);
                                                                            WidgetData widgetData = new WidgetData();
                                                                            widgetData.setName(asset.getString("assetName"));
                                                                            // Each row keeps the asset id in typeid and its icon
                                                                            // URL for the adapter to display.
                                                                            widgetData.setTypeid(asset.getString("assetId"));
                                                                            widgetData.setIconSrc("" + asset.getString("iconUrl"));
                                                                            widgetList.add(widgetData);
                                                                        }
                                                                        MapLocationPointInnerAdapter adapter = new MapLocationPointInnerAdapter(widgetList, isAssetMode, getApplicationContext(), false);
                                                                        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
                                                                        pRecyclerView.setLayoutManager(mLayoutManager);
                                                                        pRecyclerView.setItemAnimator(new DefaultItemAnimator());
                                                                        pRecyclerView.setAdapter(adapter);
                                                                    } catch (
                                                                            JSONException e)

                                                                    {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                                alertBuilder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int id) {
                                                                        dialog.cancel();
                                                                    }
                                                                });
                                                                AlertDialog alert = alertBuilder.create();
                                                                alert.show();
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }, new Response.ErrorListener() {
                                                        @Override
                                                        public void onErrorResponse(VolleyError error) {
                                                            if (error.getClass() == AuthFailureError.class) {

                                                            }
                                                        }
                                                    });
                                                } catch (Exception e) {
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
                    if (error.getClass() == AuthFailureError.class) {

                    }
                }
            });
            // Always returns null; the pins come from the request's listener, not from this task's
            // result.
            return result;
        }

        protected void onPreExecute() {
            dialog = new ProgressDialog(NotificationMapDrawActivity.this);
            dialog.setCancelable(false);
            dialog.setMessage("Please wait...");
            dialog.show();
        }

        /**
         * The request is only queued in doInBackground, so the progress dialog closes right away,
         * usually before the zone response arrives.
         */
        protected void onPostExecute(Bitmap result) {

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Queues the asset list request for locationId and adds a gray pin for each placed asset other
     * than the tracked one. These pins have no click action.
     */
    private class getAssetItemsTrack extends AsyncTask<String, String, Bitmap> {
        private ProgressDialog dialog;
        Bitmap result = null;

        public getAssetItemsTrack() {
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            publishProgress("Sleeping...");
            APICommunicator.getMapListAssetTrack(NotificationMapDrawActivity.this, isAssetMode, locationId, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject result) {
                    try {
                        JSONArray assets = result.getJSONArray("assets");
                        if (assets.length() >= 1) {
                            try {
                                for (int i = 0; i < assets.length(); i++) {
                                    JSONObject asset = assets.getJSONObject(i);
                                    // Skips entries without an assetId, the tracked asset itself
                                    // (it already has the red pin), and any asset whose posX or
                                    // posY is JSON null.
                                    if (asset.has("assetId") && asset.getInt("assetId") != alertDetailJson.getInt("assetId") && !(asset.get("posX").toString().equalsIgnoreCase("null")) && !(asset.get("posY").toString().equalsIgnoreCase("null"))) {
                                        double y = ((double) trackMapLayout.getHeight() / (double) trackMapWidth) * asset.getInt("posY");
                                        double x = ((double) trackMapLayout.getWidth() / (double) trackMapWidth) * asset.getInt("posX");
                                        // Logs the scaled position and the raw server position of
                                        // each pin at ASSERT level.
                                        Log.println(Log.ASSERT, "==", "==3h Fixed " + y + " Width: " + x);
                                        Log.println(Log.ASSERT, "==", "==4h WS " + asset.getInt("posY") + " Width: " + asset.getInt("posX"));
                                        LayoutInflater mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                                        final View pinView = mInflater.inflate(R.layout.map_pin, trackMapLayout, false);
                                        pinView.setId(asset.getInt("assetId"));
                                        ImageView pinImageView = pinView.findViewById(R.id.img_pin);
                                        // Gray pins mark the other assets; red is kept for the
                                        // tracked asset.
                                        Drawable drawable = getResources().getDrawable(R.drawable.pin_gray);
                                        pinImageView.setBackground(drawable);
                                        ImageView pinImageZone = pinView.findViewById(R.id.img_zone);
                                        ImageView pinImageCircle = pinView.findViewById(R.id.img_circle);
                                        TextView txtCount = pinView.findViewById(R.id.txt_count_zone);
                                        pinImageCircle.setVisibility(View.GONE);
                                        txtCount.setVisibility(View.GONE);
                                        // Downloads each icon synchronously on the main thread. A
                                        // failure is logged and leaves that pin's zone image as
                                        // the layout default.
                                        if (asset.getString("iconUrl") != null && asset.getString("iconUrl").length() >= 1) {
                                            try {
                                                Bitmap image = null;
                                                URL urlImage = new URL(asset.getString("iconUrl"));
                                                image = BitmapFactory.decodeStream(urlImage.openStream());
                                                pinImageZone.setId(asset.getInt("assetId"));
                                                pinImageZone.setImageBitmap(image);
                                            } catch (Exception e) {
                                                Log.println(Log.ASSERT, "error", "" + e);
                                                e.printStackTrace();
                                            }
                                        }
                                        // Every asset pin gets the same label,
                                        // assetTransitionName.
                                        pinView.setTransitionName(assetTransitionName);
                                        int offset = getSizeOffset();
                                        pinView.setX((float) x - offset);
                                        pinView.setY((float) y - (offset * 2));
                                        trackMapLayout.addView(pinView);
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
                    if (error.getClass() == AuthFailureError.class) {

                    }
                }
            });
            return result;
        }

        protected void onPreExecute() {
            dialog = new ProgressDialog(NotificationMapDrawActivity.this);
            dialog.setCancelable(false);
            dialog.setMessage("Please wait...");
            dialog.show();
        }

        protected void onPostExecute(Bitmap result) {

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }


    /**
     * Adds nothing to the default teardown. Tasks and requests that are still running are not
     * cancelled here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_main) {
            Intent intent = new Intent(NotificationMapDrawActivity.this, PreviewNavigationActivity.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.action_alert) {
            Intent intent = new Intent(NotificationMapDrawActivity.this, NotificationActivity.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.action_asset) {
            Intent intent = new Intent(NotificationMapDrawActivity.this, MapDrawActivity.class);
            // Both the asset and the workforce items open MapDrawActivity; the boolean "isHuman"
            // extra chooses between them.
            intent.putExtra("isHuman", false);
            startActivity(intent);
            finish();
        } else if (id == R.id.action_workforce) {
            Intent intent = new Intent(NotificationMapDrawActivity.this, MapDrawActivity.class);
            intent.putExtra("isHuman", true);
            startActivity(intent);
            finish();
        } else if (id == R.id.action_par) {
            Intent intent = new Intent(NotificationMapDrawActivity.this, ParStatusActivity.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.action_scan) {
            Intent intent = new Intent(NotificationMapDrawActivity.this, TSLScanActivity.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.action_tag) {
            Intent intent = new Intent(NotificationMapDrawActivity.this, DeviceScanActivity.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.action_logout) {
            // Asks for confirmation. YES clears the stored user values, opens LoginActivity and
            // finishes; NO only closes the dialog.
            AlertDialog logoutDialog = new AlertDialog.Builder(this).create();
            logoutDialog.setTitle(R.string.logout_msg);
            logoutDialog.setButton(DialogInterface.BUTTON_POSITIVE, "YES", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    myPref.clearUserDefaultValues();
                    Intent intent = new Intent(NotificationMapDrawActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
            logoutDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "NO",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            logoutDialog.show();
        }
        // Runs for every item, including logout while its dialog is still open.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    protected void onRestart() {
        // onRestart, onStart and onStop only log under the "LSE" tag after calling the base
        // method.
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
     * The up action goes through onBackPressed, so it follows the same two-press rule as the back
     * key.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Shows a long "No internet connection!" snackbar with yellow text on the coordinator layout
     * found in onCreate, so it can only be called after onCreate.
     */
    void showNoInternetSnackbar(Context context) {
        Snackbar snackbar = Snackbar.make(coordinatorLayout, "No internet connection!", Snackbar.LENGTH_LONG);

        // Changing action button text color
        snackbar.setActionTextColor(Color.RED);

        // Changing message text color
        View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.YELLOW);

        snackbar.show();

    }

}
