/*
 * Wraps one private SharedPreferences file as a typed key-value store for account, session,
 * device, messaging and module settings. Each getter reads its key with a fixed default, mostly
 * the empty string. Each setter writes through the single Editor held for the object's lifetime
 * and then flushes with either commit or apply. Saved contacts are kept as one JSON array string,
 * which getSavedContacts reads back and addSavedContacts rebuilds when a contact is appended.
 * clearUserDefaultValues chains many setters to reset user-related state while leaving other keys
 * in place.
 */
package condition.core.com.utils;

import android.content.Context;
import android.content.SharedPreferences;

import condition.core.com.models.SavedContactBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MyPreferences {

    /**
     * File name passed to getSharedPreferences; every key below lives in this one file, so
     * separate MyPreferences instances built from any Context in the process read and write the
     * same values.
     */
    private static final String PREFERENCES_NAME = "ecsg_CoreSOS_pref";

    /**
     * Keys for the signed-in user's identity and login flag; all five are reset by
     * clearUserDefaultValues.
     */
    private static final String USER_ID = "user_id";
    private static final String USER_NAME = "user_name";
    private static final String FIRST_NAME = "first_name";
    private static final String LAST_NAME = "last_name";
    private static final String IS_LOGGED_IN = "is_logged_in";

    /**
     * The two token keys are reset by clearUserDefaultValues, while CLIENT_CONFIGURED keeps its
     * value.
     */
    private static final String ACCESS_TOKEN = "access_token";
    private static final String REFRESH_TOKEN = "refresh_token";
    private static final String CLIENT_CONFIGURED = "client_configured";


    private static final String REPORTING_TIME = "reporting_time";
    private static final String REALTIMEDATA = "real_time_date";
    private static final String SELECTED_BT_DEVICE = "selected_bt_device";
    private static final String BLE = "ble";

    private static final String IS_CALL_ENABLED = "is_call_enabled";
    private static final String IS_FALL_DETECT_ENABLED = "is_fall_detect_enabled";
    private static final String IS_FIRST_LAUNCH = "is_first_launch";
    private static final String IS_DISCONNECT_SMS_ENABLED = "is_disconnect_sms_enabled";
    private static final String IS_DISCONNECT_CALL_ENABLED = "is_disconnect_call_enabled";

    private static final String SAVED_CONTACTS = "saved_contacts";
    private static final String LAST_CONNECTION_TIME = "last_connection_time";

    private static final String USER_LOGGED_TIME = "user_logged_time";
    private static final String PARSTATUS = "parstatus";
    private static final String RFID = "rfid";

    /**
     * MQTT connection settings; of these, clearUserDefaultValues resets only the topic, so URL,
     * port, user and password stay in storage.
     */
    private static final String MQTT_URL = "mqtt_url";
    private static final String MQTT_PORT = "mqtt_port";
    private static final String MQTT_TOPIC = "mqtt_topic";
    private static final String MQTT_USER = "mqtt_user";
    private static final String MQTT_PASSWORD = "mqtt_password";

    private static final String STARTUP = "startup";

    private static final String ACTIVE_SOLUTION = "active_solution";
    private static final String SOLUTION_ID = "solution_id";
    private static final String GETDATA = "data";
    private static final String GETAPI = "api";
    private static final String GETSOCKET = "socket";
    private static final String DEFAULT_X = "defaultPosX";
    private static final String DEFAULT_Y = "defaultPosY";
    private static final String ANTENNAS = "antennas";
    private static final String ASSET_CATEGORY = "asset_category";
    private static final String ASSET_CATEGORY_DETAILS = "asset_category_details";
    private static final String LICENCE_DATE = "licence_date";
    private static final String SET_MENU = "set_menu";
    private static final String APP_VERSION = "app_version";
    private static final String DASHBOARD = "dashboard";
    private static final String ALERTS = "alerts";
    private static final String ASSETTRACKING = "assettracking";
    private static final String WORKFORCEMANAGEMENT = "workforcemanagement";
    private static final String WORKFLOWSTATUS = "WorkflowStatusIDF";
    private static final String POWER_SEEKBAR = "power_seekbar";
    private static final String POWER_SEEKBAR2 = "power_seekbar2";

    private SharedPreferences preferences;
    /**
     * One Editor is created in the constructor and reused by every setter; puts accumulate on it
     * until the next commit or apply, so a flush triggered by one setter also writes any change
     * still pending from another.
     */
    private SharedPreferences.Editor editor;
    private Context context;

    /**
     * The Context must be non-null, since getSharedPreferences is called on it immediately; the
     * file is opened in MODE_PRIVATE.
     */
    public MyPreferences(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        this.editor = preferences.edit();
        editor.commit();
    }

    public boolean isLoggedIn() {
        return preferences.getBoolean(IS_LOGGED_IN, false);
    }

    public void setLoggedIn(boolean isLoggedIn) {
        editor.putBoolean(IS_LOGGED_IN, isLoggedIn);
        // commit writes synchronously on the calling thread and returns a success flag, which is
        // ignored here.
        editor.commit();
    }

    public String getRefreshToken() {
        return preferences.getString(REFRESH_TOKEN, "");
    }

    public String getClientConfigured() {
        return preferences.getString(CLIENT_CONFIGURED, "");
    }

    public void setClientConfigured(String value) {
        editor.putString(CLIENT_CONFIGURED, value);
        editor.commit();
    }

    public String getAccessToken() {
        return preferences.getString(ACCESS_TOKEN, "");
    }

    public void setAccessToken(String accessToken) {
        editor.putString(ACCESS_TOKEN, accessToken);
        // apply updates the in-memory values at once, so a following getAccessToken sees the new
        // token, and writes to disk in the background.
        editor.apply();
    }

    public String getUserId() {
        return preferences.getString(USER_ID, "");
    }

    public void setUserId(String userId) {
        editor.putString(USER_ID, userId);
        editor.commit();
    }

    public String getUserName() {
        return preferences.getString(USER_NAME, "");
    }

    public void setUserName(String userName) {
        editor.putString(USER_NAME, userName);
        editor.commit();
    }

    public String getFirstName() {
        return preferences.getString(FIRST_NAME, "");
    }

    public void setFirstName(String firstName) {
        editor.putString(FIRST_NAME, firstName);
        editor.commit();
    }

    public String getLastName() {
        return preferences.getString(LAST_NAME, "");
    }

    public void setLastName(String lastName) {
        editor.putString(LAST_NAME, lastName);
        editor.commit();
    }

    public void setLastConnectionTime(long time) {
        editor.putLong(LAST_CONNECTION_TIME, time);
        editor.apply();
    }

    /**
     * Returns 0 when no time has been stored; clearUserDefaultValues also writes 0, so 0 means no
     * recorded connection either way.
     */
    public long getLastConnectionTime() {
        return preferences.getLong(LAST_CONNECTION_TIME, 0);
    }

    public void setFirstLaunch(boolean isFirst) {
        editor.putBoolean(IS_FIRST_LAUNCH, isFirst);
        editor.commit();
    }

    /**
     * Defaults to true, so a fresh install reports a first launch until setFirstLaunch(false)
     * runs, which both contact setters do.
     */
    public boolean isFirstLaunch() {
        return preferences.getBoolean(IS_FIRST_LAUNCH, true);
    }

    public void setCallEnabled(boolean callEnabled) {
        editor.putBoolean(IS_CALL_ENABLED, callEnabled);
        editor.apply();
    }

    public boolean isCallEnabled() {
        return preferences.getBoolean(IS_CALL_ENABLED, false);
    }

    public void setFallDetectionOn(boolean isEnabled) {
        editor.putBoolean(IS_FALL_DETECT_ENABLED, isEnabled);
        editor.apply();
    }

    public boolean isFallDetectionOn() {
        return preferences.getBoolean(IS_FALL_DETECT_ENABLED, false);
    }

    public void setDisconnectSmsEnabled(boolean isEnabled) {
        editor.putBoolean(IS_DISCONNECT_SMS_ENABLED, isEnabled);
        editor.apply();
    }

    public boolean isDisconnectSmsEnabled() {
        return preferences.getBoolean(IS_DISCONNECT_SMS_ENABLED, false);
    }

    public void setDisconnectCallEnabled(boolean isCallEnabled) {
        editor.putBoolean(IS_DISCONNECT_CALL_ENABLED, isCallEnabled);
        editor.apply();
    }

    public boolean isDisconnectCallEnabled() {
        return preferences.getBoolean(IS_DISCONNECT_CALL_ENABLED, false);
    }

    /**
     * Replaces the whole stored contact list with the array's JSON text; a null argument stores
     * the text of an empty array, "[]".
     */
    public void setSavedContacts(JSONArray savedContacts) {
        if (savedContacts == null) {
            savedContacts = new JSONArray();
        }

        // Storing contacts counts as having finished the first launch; this flag is committed on
        // its own before the contact string is put and applied.
        setFirstLaunch(false);
        editor.putString(SAVED_CONTACTS, savedContacts.toString());
        editor.apply();
    }

    /**
     * Appends one contact by reading the current list, converting it with
     * SavedContactBean.fromJsonArray, adding the contact at the end and writing the re-serialised
     * list back; no duplicate check is made here.
     */
    public void addSavedContacts(SavedContactBean contact) {
        setFirstLaunch(false);
        // getSavedContacts yields an empty JSONArray rather than null when nothing is saved, so
        // the conversion always receives an array.
        ArrayList<SavedContactBean> contacts = SavedContactBean.fromJsonArray(getSavedContacts());
        contacts.add(contact);
        editor.putString(SAVED_CONTACTS, SavedContactBean.toJsonArray(contacts).toString());
        editor.apply();
    }

    /**
     * Parses the stored text on every call and hands back a new JSONArray, so changing the result
     * does not change storage until setSavedContacts is called.
     */
    public JSONArray getSavedContacts() {
        try {
            // With no saved value, the default empty string is rejected by the JSONArray
            // constructor with a JSONException; the catch turns that, and any malformed text, into
            // an empty array, so this method never returns null.
            return new JSONArray(preferences.getString(SAVED_CONTACTS, ""));
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONArray();
        }
    }

    /**
     * Returns "" both when nothing was chosen and after clearUserDefaultValues removes the key by
     * storing null.
     */
    public String getSelectedBluetoothDevices() {
        return preferences.getString(SELECTED_BT_DEVICE, "");
    }

    public void setSelectedBluetoothDevices(String selectedBtDevice) {
        editor.putString(SELECTED_BT_DEVICE, selectedBtDevice);
        editor.apply();
    }

    public boolean getRealTimeData() {
        return preferences.getBoolean(REALTIMEDATA, false);
    }

    public void setRealTimeData(boolean realTimeData) {
        editor.putBoolean(REALTIMEDATA, realTimeData);
        editor.commit();
    }

    /**
     * Reporting time is stored and returned as raw text with no parsing or validation here; the
     * getter yields "" when it is unset.
     */
    public void setREPORTING_TIME(String value) {
        editor.putString(REPORTING_TIME, value);
        editor.commit();
    }

    public String getREPORTING_TIME() {
        return preferences.getString(REPORTING_TIME, "");
    }

    public void setUSER_LOGGED_TIME(String value) {
        editor.putString(USER_LOGGED_TIME, value);
        editor.commit();
    }

    public String getUSER_LOGGED_TIME() {
        return preferences.getString(USER_LOGGED_TIME, "");
    }

    public void setPARSTATUS(String value) {
        editor.putString(PARSTATUS, value);
        editor.commit();
    }

    public String getPARSTATUS() {
        return preferences.getString(PARSTATUS, "");
    }

    public void setRFID(String value) {
        editor.putString(RFID, value);
        editor.commit();
    }

    public String getRFID() {
        return preferences.getString(RFID, "");
    }

    public void setBLE(String value) {
        editor.putString(BLE, value);
        editor.commit();
    }

    public String getBLE() {
        return preferences.getString(BLE, "");
    }

    /**
     * Writes empty strings, false or 0 over each listed key; the MQTT URL, port, user and
     * password, client configuration, the call, fall-detection and disconnect switches, saved
     * contacts, API and socket values and the app version keep their values.
     */
    public void clearUserDefaultValues() {
        // Each of the twenty-two calls flushes on its own, and they mix commit and apply, so some
        // writes reach disk synchronously and others in the background.
        setLoggedIn(false);
        setUserId("");
        setFirstName("");
        setLastName("");
        setUserName("");
        setRefreshToken("");
        setLicenceDate("");
        setMqtt_Topic("");
        setPowerSeekbar("");
        setLastConnectionTime(0);
        setStartup("");
        // Passing null to putString removes the key, so getSelectedBluetoothDevices then falls
        // back to "".
        setSelectedBluetoothDevices(null);
        setAccessToken("");
        setSolutionId("");
        setActiveSolution("");
        setDASHBOARD("");
        setALERTS("");
        setASSETTRACKING("");
        setWORKFORCEMANAGEMENT("");
        setPARSTATUS("");
        setRFID("");
        setBLE("");
    }

    /**
     * Applied rather than committed, like setAccessToken; the in-memory value still updates
     * immediately.
     */
    public void setRefreshToken(String value) {
        editor.putString(REFRESH_TOKEN, value);
        editor.apply();
    }

    public void setMqttUrl(String value) {
        editor.putString(MQTT_URL, value);
        editor.commit();
    }

    public String getMqttUrl() {
        return preferences.getString(MQTT_URL, "");
    }

    public void setMqttPort(String value) {
        editor.putString(MQTT_PORT, value);
        editor.commit();
    }

    public String getMqttPort() {
        return preferences.getString(MQTT_PORT, "");
    }

    public void setMqtt_Topic(String value) {
        editor.putString(MQTT_TOPIC, value);
        editor.commit();
    }

    public String getMqtt_Topic() {
        return preferences.getString(MQTT_TOPIC, "");
    }

    public void setMqttUser(String value) {
        editor.putString(MQTT_USER, value);
        editor.commit();
    }

    public String getMqttUser() {
        return preferences.getString(MQTT_USER, "");
    }

    public void setMqttPassword(String value) {
        editor.putString(MQTT_PASSWORD, value);
        editor.commit();
    }

    public String getMqttPassword() {
        return preferences.getString(MQTT_PASSWORD, "");
    }

    public void setStartup(String value) {
        editor.putString(STARTUP, value);
        editor.commit();
    }

    public String getStartup() {
        return preferences.getString(STARTUP, "");
    }

    public void setActiveSolution(String value) {
        editor.putString(ACTIVE_SOLUTION, value);
        editor.apply();
    }

    public String getActiveSolution() {
        return preferences.getString(ACTIVE_SOLUTION, "");
    }

    /**
     * Both solution keys are applied rather than committed and are cleared to "" by
     * clearUserDefaultValues.
     */
    public void setSolutionId(String value) {
        editor.putString(SOLUTION_ID, value);
        editor.apply();
    }

    public String getSolutionId() {
        return preferences.getString(SOLUTION_ID, "");
    }

    public void setGETDATA(String value) {
        editor.putString(GETDATA, value);
        editor.commit();
    }

    public String getGETDATA() {
        return preferences.getString(GETDATA, "");
    }

    public void setGETAPI(String value) {
        editor.putString(GETAPI, value);
        editor.commit();
    }

    /**
     * Unlike every other string getter here, this one defaults to null, so callers must check for
     * null rather than for an empty string.
     */
    public String getGETAPI() {
        return preferences.getString(GETAPI, null);
    }

    public void setGETSOCKET(String value) {
        editor.putString(GETSOCKET, value);
        editor.commit();
    }

    public String getGETSOCKET() {
        return preferences.getString(GETSOCKET, "");
    }

    public void setLicenceDate(String value) {
        editor.putString(LICENCE_DATE, value);
        editor.commit();
    }

    public String getLicenceDate() {
        return preferences.getString(LICENCE_DATE, "");
    }

    public void setMENU(String value) {
        editor.putString(SET_MENU, value);
        editor.apply();
    }

    public String getMENU() {
        return preferences.getString(SET_MENU, "");
    }

    public String getAPP_VERSION() {
        return preferences.getString(APP_VERSION, "");
    }

    public void setAPP_VERSION(String value) {
        editor.putString(APP_VERSION, value);
        editor.commit();
    }

    public void setDASHBOARD(String value) {
        editor.putString(DASHBOARD, value);
        editor.commit();
    }

    public String getDASHBOARD() {
        return preferences.getString(DASHBOARD, "");
    }

    public void setALERTS(String value) {
        editor.putString(ALERTS, value);
        editor.commit();
    }

    public String getALERTS() {
        return preferences.getString(ALERTS, "");
    }

    public void setASSETTRACKING(String value) {
        editor.putString(ASSETTRACKING, value);
        editor.commit();
    }

    public String getASSETTRACKING() {
        return preferences.getString(ASSETTRACKING, "");
    }

    public void setWORKFORCEMANAGEMENT(String value) {
        editor.putString(WORKFORCEMANAGEMENT, value);
        editor.commit();
    }

    public String getWORKFORCEMANAGEMENT() {
        return preferences.getString(WORKFORCEMANAGEMENT, "");
    }

    public void setWORKFLOWSTATUS(String value) {
        editor.putString(WORKFLOWSTATUS, value);
        editor.commit();
    }

    public String getWORKFLOWSTATUS() {
        return preferences.getString(WORKFLOWSTATUS, "");
    }

    /**
     * Seekbar value kept as a string; clearUserDefaultValues resets this key to "" but leaves the
     * key written by setPowerSeekbar2 untouched.
     */
    public void setPowerSeekbar(String value) {
        editor.putString(POWER_SEEKBAR, value);
        editor.commit();
    }

    public String getPowerSeekbar() {
        return preferences.getString(POWER_SEEKBAR, "");
    }

    public void setAssetCategory(String value) {
        editor.putString(ASSET_CATEGORY, value);
        editor.commit();
    }

    public String getAssetCategory() {
        return preferences.getString(ASSET_CATEGORY, "");
    }


    public void setAssetCategoryDetails(String value) {
        editor.putString(ASSET_CATEGORY_DETAILS, value);
        editor.commit();
    }

    public String getAssetCategoryDetails() {
        return preferences.getString(ASSET_CATEGORY_DETAILS, "");
    }

    public void setDefaultY(String value) {
        editor.putString(DEFAULT_Y, value);
        editor.commit();
    }

    public String getDefaultY() {
        return preferences.getString(DEFAULT_Y, "");
    }

    public void setPowerSeekbar2(String value) {
        editor.putString(POWER_SEEKBAR2, value);
        editor.commit();
    }

    public String getPowerSeekbar2() {
        return preferences.getString(POWER_SEEKBAR2, "");
    }


}
