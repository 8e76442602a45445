/*
 * Builds and sends the app's server calls. Each static method turns its arguments into a URL query
 * string or a JSON body, reads the endpoint path from string resources through the Context, and
 * passes both, with the caller's success and error listeners, to a new VolleyClient. Results reach
 * the caller only through those listeners; nothing is returned. Bodies are built inside try
 * blocks, and on any exception the stack trace goes to Logger under TAG while the request is still
 * sent with a null body. Several methods take a list as JSON text and rewrite the serialised body
 * with string replacements, so that value goes out as a raw array or null instead of a quoted
 * string. A single static progress dialog is shared by showProgress and stopProgress.
 */
package condition.core.com.utils;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.Response;

import condition.core.com.R;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static and each request method makes its own VolleyClient, so pDialog is the
 * only state this class keeps between calls.
 */
public class APICommunicator
{
    /**
     * Log tag given to every Logger.printLog call in this class.
     */
    public static final String TAG = "APICommunicator";
    /**
     * The one progress dialog shared through this class. It is non-null from the moment
     * showProgress creates it until stopProgress dismisses a showing dialog, and it holds the
     * Context it was built with for that whole time.
     */
    public static ProgressDialog pDialog;

    /**
     * Posts {"userName":…,"password":…} to the api_login resource through sendPostRequest, not the
     * sendPostWithBearer used by most other POSTs here. callLoginApi targets the same resource and
     * adds two more fields.
     */
    public static void callCredentialsApi(Context context, String username, String password, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("userName", username);
            jsonObject.put("password", password);
        }
        catch (Exception e)
        {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Logger.printLog(context, TAG, errors.toString());
            // A null body does not stop the call: the request below is still dispatched, and
            // whatever follows arrives through the caller's listeners. Every builder in this class
            // handles its catch the same way.
            jsonObject = null;
        }
        // api_login is the same string resource that callLoginApi posts to.
        volleyClient.sendPostRequest(context, context.getString(R.string.api_login), jsonObject, listener, errorListener);
    }

    /**
     * Builds {userName, password, ClientID, agent}, where agent is the user_agent string resource,
     * so every login from this build sends the same agent text. clientId goes out as a JSON
     * number.
     */
    public static void callLoginApi(Context context, String username, String password, int clientId, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("userName", username);
            jsonObject.put("password", password);
            // This key is spelled ClientID, while getOtpVerified uses clientID. JSON keys are
            // case-sensitive, so each spelling must stay as its endpoint reads it.
            jsonObject.put("ClientID", clientId);
            jsonObject.put("agent", context.getString(R.string.user_agent));
        }
        catch (Exception e)
        {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Logger.printLog(context, TAG, errors.toString());
            jsonObject = null;
        }
        volleyClient.sendPostRequest(context, context.getString(R.string.api_login), jsonObject, listener, errorListener);
    }

    /**
     * Requests the api_token resource through sendGetRequestRefreshToken with a null query string.
     * The outcome reaches the caller only through the listeners.
     */
    public static void calltoken(Context context, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();

        volleyClient.sendGetRequestRefreshToken(context, context.getString(R.string.api_token), null, listener, errorListener);
    }

    /**
     * Forwards the caller's JSON body unchanged through sendPostWithBearerData. There is no try
     * block here, so a null jsonObject is passed on as it is.
     */
    public static void sendHandHeld(Context context, JSONObject jsonObject, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();
        volleyClient.sendPostWithBearerData(context, context.getString(R.string.api_sendHandHeld), jsonObject, listener, errorListener);
    }


    /**
     * Filters devices by name substring: id "AB12" gives "name_contains=AB12". This method does no
     * URL encoding, so an id containing & or spaces changes the query's shape.
     */
    public static void getDevicesList(Context context, String id, Response.Listener listener, Response.ErrorListener errorListener)
    {
        String urlQueryString = "name_contains=" + id;
        VolleyClient volleyClient = new VolleyClient();
        volleyClient.sendGetRequestNew(context, context.getString(R.string.api_devicesList), urlQueryString, listener, errorListener);
    }
    /**
     * Queries the same device-list resource as getDevicesList but filters on lastReportedBy. For
     * example, id "42" gives "lastReportedBy=42".
     */
    public static void getDeviceVisibility(Context context, String id, Response.Listener listener, Response.ErrorListener errorListener)
    {
        String urlQueryString = "lastReportedBy="+id;
        VolleyClient volleyClient = new VolleyClient();
        volleyClient.sendGetRequestNew(context, context.getString(R.string.api_devicesList), urlQueryString, listener, errorListener);
    }
    /**
     * Pages through devices oldest first, with _start as the offset and _limit as the page size.
     */
    public static void getDevicesLazyLoad(Context context, String deviceType, int _start, int _limit, Response.Listener listener, Response.ErrorListener errorListener)
    {
        String urlQueryString = "";
        // When deviceType is given it is prepended verbatim, so it must already be a full
        // key=value fragment. For example, "type=gateway" with _start 20 and _limit 10 gives
        // "type=gateway&_start=20&_limit=10&_sort=time:ASC". With null, the query begins at
        // _start.
        if(deviceType==null){
            urlQueryString = "_start="+ _start + "&_limit="+_limit+"&_sort=time:ASC";
        }else{
            urlQueryString = deviceType+"&_start="+ _start + "&_limit="+_limit+"&_sort=time:ASC";
        }
        VolleyClient volleyClient = new VolleyClient();
        volleyClient.sendGetRequestNew(context, context.getString(R.string.api_devicesList), urlQueryString, listener, errorListener);
    }

    /**
     * Uses the same name_contains filter as getDevicesList, applied to the api_assetsList
     * resource. The id is concatenated without encoding.
     */
    public static void getAssetsList(Context context, String id, Response.Listener listener, Response.ErrorListener errorListener)
    {
        String urlQueryString = "name_contains=" + id;
        VolleyClient volleyClient = new VolleyClient();
        volleyClient.sendGetRequestNew(context, context.getString(R.string.api_assetsList), urlQueryString, listener, errorListener);
    }

    /**
     * Despite the get prefix, this issues sendPUTWithBearer against one device record, setting
     * name to assetId and attributes.identifier to deviceName. For example, assetId "A-7",
     * deviceName "D1" and deviceId "15" send {"name":"A-7","attributes":{"identifier":"D1"}} to
     * the device path followed by "/15".
     */
    public static void getLinkAsset(Context context, String assetId, String deviceName, String deviceId, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();

        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("name", assetId);
            JSONObject attribiuteObject = new JSONObject();
            attribiuteObject.put("identifier", deviceName);

            jsonObject.put("attributes", attribiuteObject);
        }
        catch (Exception e)
        {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Logger.printLog(context, TAG, errors.toString());
            jsonObject = null;
        }

        // deviceId is joined after a slash as a path segment. Java string concatenation turns a
        // null deviceId into the text null in the path.
        volleyClient.sendPUTWithBearer(context, context.getString(R.string.api_devicesList) + "/" + deviceId, jsonObject, listener, errorListener);
    }

    /**
     * Fetches a newest-first page of notifications. For example, _start 0 and _limit 25 give
     * "_start=0&_limit=25&_sort=time:desc".
     */
    public static void getAlertData(Context context, int _start, int _limit, Response.Listener listener, Response.ErrorListener errorListener)
    {
        String urlQueryString = "_start="+_start+"&_limit="+_limit+"&_sort=time:desc";
        VolleyClient volleyClient = new VolleyClient();
        volleyClient.sendGetRequestNew(context, context.getString(R.string.api_notifications), urlQueryString, listener, errorListener);
    }

    /**
     * Passes a null query string, so only the count resource path is requested, with no filter.
     */
    public static void getAlertCount(Context context, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();
        volleyClient.sendGetRequestNew(context, context.getString(R.string.api_notifications_count), null, listener, errorListener);
    }

    /**
     * Counts only open notifications in one category. categorydata is inserted unencoded:
     * "battery" gives "status=open&category=battery".
     */
    public static void getAlertCountWidget(Context context, String categorydata, Response.Listener listener, Response.ErrorListener errorListener)
    {
        String urlQueryString = "status=open&category="+categorydata;
        VolleyClient volleyClient = new VolleyClient();
        volleyClient.sendGetRequestNew(context, context.getString(R.string.api_notifications_count), urlQueryString, listener, errorListener);
    }

    /**
     * Builds the paged alert query for api_parMonitorAlerts. It fixes isAllRecords false, isDuress
     * 0 and sorting on alertTimeStamp descending, and sends msTimeZoneOffset under the key
     * duration. filterObject is JSON text: either the word null (any case) or a list such as
     * [1,3].
     */
    public static void getGetNotifications(Context context, int msTimeZoneOffset, int pageId, int pageIndex, int pageSize, String filterObject, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();
        JSONObject jsonObject = new JSONObject();
        String callBody;
        try
        {
            jsonObject.put("isAllRecords", false);
            jsonObject.put("duration", msTimeZoneOffset);
            jsonObject.put("isDuress", 0);
            jsonObject.put("pageId", pageId);
            jsonObject.put("pageIndex", pageIndex);
            jsonObject.put("pageSize", pageSize);
            jsonObject.put("sortBy", "alertTimeStamp");
            jsonObject.put("sortOrder", "desc");
            // alertStatus is first put as a plain string, and the branch below decides how it is
            // re-encoded. A null filterObject removes the key here and then throws at
            // equalsIgnoreCase, which the catch turns into a null body.
            jsonObject.put("alertStatus", filterObject);
            // unquote the status value so it is sent as raw JSON (null or array)
            if(filterObject.equalsIgnoreCase("null")){
                // Replacing the value with JSONObject.NULL makes toString emit "alertStatus":null,
                // a real JSON null rather than the text "null". The result is reparsed just like
                // the other branch.
                callBody = jsonObject.put("alertStatus", JSONObject.NULL).toString();
            }else{
                // Trace for "[1,3]": the body ends …"alertStatus":"[1,3]"}. The first replace
                // turns ":"[ into ":[, and the second turns ]"} into ]}, giving
                // "alertStatus":[1,3]}. The third replace handles an array followed by another
                // key. Each replace rewrites every match, and quotes inside the list text are
                // escaped by toString, so this holds for lists of numbers.
                callBody = jsonObject.toString().replace("\":\"[","\":[").replace("]\"}","]}").replace("]\",\"","],\"");
            }
            // Reparsing turns the edited text back into a JSONObject whose alertStatus is a
            // JSONArray or JSONObject.NULL. Malformed text throws here and falls into the catch,
            // which nulls the body.
            jsonObject = new JSONObject(callBody);

        }
        catch (Exception e)
        {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Logger.printLog(context, TAG, errors.toString());
            jsonObject = null;
        }
        volleyClient.sendPostWithBearer(context, context.getString(R.string.api_parMonitorAlerts), null, jsonObject, listener, errorListener);
    }

    /**
     * Uses the same paging and newest-first order as getAlertData, restricted to one category. For
     * example, "alarm", 10, 10 gives "category=alarm&_start=10&_limit=10&_sort=time:desc".
     */
    public static void getNotificationData(Context context, String categorytype, int _start, int _limit, Response.Listener listener, Response.ErrorListener errorListener)
    {
        String urlQueryString = "category="+categorytype+"&_start="+_start+"&_limit="+_limit+"&_sort=time:desc";
        VolleyClient volleyClient = new VolleyClient();
        volleyClient.sendGetRequestNew(context, context.getString(R.string.api_notifications), urlQueryString, listener, errorListener);
    }

    /**
     * Fetches the latest _limit time-series rows for one device. The sort field here is date, not
     * time as in the notification queries.
     */
    public static void getTSDataCard(Context context, String deviceid, int _limit, Response.Listener listener, Response.ErrorListener errorListener)
    {
        String urlQueryString = "deviceid="+deviceid+"&_limit="+_limit+"&_sort=date:desc";
        VolleyClient volleyClient = new VolleyClient();
        volleyClient.sendGetRequestNew(context, context.getString(R.string.api_tsdata), urlQueryString, listener, errorListener);
    }

    /**
     * Posts {alertId, responseMessage} to the same notifications resource that getAlertData reads
     * with a query string. The status text is sent verbatim.
     */
    public static void getStatusUpdate(Context context, int id, String status, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();

        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("alertId", id);
            jsonObject.put("responseMessage", status);
        }
        catch (Exception e)
        {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Logger.printLog(context, TAG, errors.toString());
            jsonObject = null;
        }

        volleyClient.sendPostWithBearer(context, context.getString(R.string.api_notifications), null, jsonObject, listener, errorListener);
    }

    /**
     * Requests one page of condition-monitoring rows sorted by assetName ascending. The page size
     * is GlobalObjects.PAGE_SIZE rather than a parameter, and pageIndex is sent as given.
     */
    public static void getConditionData(Context context, int pageIndex, String assetCategory, String assetName, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("isAllRecords", false);
            jsonObject.put("sortBy", "assetName");
            jsonObject.put("sortOrder", "asc");
            jsonObject.put("pageIndex", pageIndex);
            jsonObject.put("pageSize", GlobalObjects.PAGE_SIZE);
            // A null assetName leaves the key out entirely, so the body then carries only the
            // paging and sort keys.
            if(assetName!=null)
                jsonObject.put("assetName", assetName);
        }
        catch (Exception e)
        {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Logger.printLog(context, TAG, errors.toString());
            jsonObject = null;
        }

        volleyClient.sendPostWithBearer(context, context.getString(R.string.api_ConditionMonitor), "", jsonObject, listener, errorListener);
    }

    /**
     * Fetches the widgets of one dashboard. For example, dasboardId "4" gives "dashboardId=4".
     */
    public static void getWidget(Context context, String dasboardId, Response.Listener listener, Response.ErrorListener errorListener)
    {
        String urlQueryString = "dashboardId=" + dasboardId;
        VolleyClient volleyClient = new VolleyClient();
        volleyClient.sendGetRequestNew(context, context.getString(R.string.api_widget), urlQueryString, listener, errorListener);
    }

    /**
     * Each argument is either a value or the text null in any case. The text null leaves that
     * parameter out of the query.
     */
    public static void getWorkFlowStatus(Context context, String locationId, String zoneId, Response.Listener listener, Response.ErrorListener errorListener)
    {
        // The & is added only when something comes before it. "3","null" gives "locationId=3";
        // "null","8" gives "zoneId=8"; "3","8" gives "locationId=3&zoneId=8"; both "null" give an
        // empty string. A null reference, rather than the text, throws NullPointerException out of
        // this method because there is no try block.
        StringBuilder strbuilder = new StringBuilder();
        if(!locationId.equalsIgnoreCase("null"))
            strbuilder.append("locationId="+locationId);

        if(!zoneId.equalsIgnoreCase("null"))
            strbuilder.append((strbuilder.length() > 0 ? "&" : "") + "zoneId="+zoneId);

        VolleyClient volleyClient = new VolleyClient();
        volleyClient.sendGetRequestNew(context, context.getString(R.string.api_widgetGetAssetCountByWorkflowStatus), strbuilder.toString(), listener, errorListener);
    }

    /**
     * Produces the same query strings as getWorkFlowStatus, using explicit branches instead of a
     * length check.
     */
    public static void getGetAssetCountByOwnership(Context context, String locid, String zoneid, Response.Listener listener, Response.ErrorListener errorListener)
    {
        StringBuilder strbuilder = new StringBuilder();
        if(!locid.equalsIgnoreCase("null"))
            strbuilder.append("locationId="+locid);

        // The & is added only when locid was written on the line above; otherwise zoneId starts
        // the string. When both are "null" the query is empty, not null.
        if(!locid.equalsIgnoreCase("null") && !zoneid.equalsIgnoreCase("null"))
            strbuilder.append("&zoneId="+zoneid);
        else if(!zoneid.equalsIgnoreCase("null"))
            strbuilder.append("zoneId="+zoneid);

        VolleyClient volleyClient = new VolleyClient();
        volleyClient.sendGetRequestNew(context, context.getString(R.string.api_getAssetCountByOwnership), strbuilder.toString(), listener, errorListener);
    }

    /**
     * operation is turned into decimal text (2 becomes "2") and passed as the third argument of
     * sendGetRequest. getGetAssetTypeCountByZone queries the same resource through
     * sendGetRequestNew.
     */
    public static void getGetAssetDetails(Context context, int operation, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();
        volleyClient.sendGetRequest(context, context.getString(R.string.api_widgetGetAssetTypeCountByZone), operation+"", listener, errorListener);
    }

    /**
     * The query carries assetCount, toDays and deptId in that order. For example, 5, 30, 12 gives
     * "assetCount=5&toDays=30&deptId=12".
     */
    public static void getEndOfLease(Context context, int assetCount, int toDays, int id, Response.Listener listener, Response.ErrorListener errorListener)
    {
        String urlQueryString = "assetCount="+assetCount+"&toDays="+toDays+"&deptId="+id;
        VolleyClient volleyClient = new VolleyClient();
        volleyClient.sendGetRequestNew(context, context.getString(R.string.api_widgetGetLeaseEndAsset), urlQueryString, listener, errorListener);
    }

    /**
     * Builds exactly the same query string as getEndOfLease and sends it to the expiry resource.
     */
    public static void getEndOfLife(Context context, int assetCount, int toDays, int id, Response.Listener listener, Response.ErrorListener errorListener)
    {
        String urlQueryString = "assetCount="+assetCount+"&toDays="+toDays+"&deptId="+id;
        VolleyClient volleyClient = new VolleyClient();
        volleyClient.sendGetRequestNew(context, context.getString(R.string.api_widgetGetExpiryAsset), urlQueryString, listener, errorListener);
    }

    /**
     * Both ids are ints, so both parameters are always present, unlike getWorkFlowStatus where the
     * text null drops one. For example, 3 and 8 give "locationId=3&zoneId=8".
     */
    public static void getStationaryAsset(Context context, int locationId, int zoneId, Response.Listener listener, Response.ErrorListener errorListener)
    {
        String urlQueryString = "locationId="+locationId+"&zoneId="+zoneId;

        VolleyClient volleyClient = new VolleyClient();
        volleyClient.sendGetRequestNew(context, context.getString(R.string.api_widgetGetAssetStationary), urlQueryString, listener, errorListener);
    }

    /**
     * duration is fixed at 1 on every call; only assetId varies.
     */
    public static void getGetTemperatureMonitoring(Context context, int assetId, Response.Listener listener, Response.ErrorListener errorListener)
    {
        String urlQueryString = "assetId="+assetId+"&duration=1";
        VolleyClient volleyClient = new VolleyClient();
        volleyClient.sendGetRequestNew(context, context.getString(R.string.api_widgetGetTemperatureMonitoring), urlQueryString, listener, errorListener);
    }

    /**
     * Sends a single query parameter: assetId 9 gives "assetId=9".
     */
    public static void getGaugeAsset(Context context, int assetId, Response.Listener listener, Response.ErrorListener errorListener)
    {
        String urlQueryString = "assetId="+assetId;
        VolleyClient volleyClient = new VolleyClient();
        volleyClient.sendGetRequestNew(context, context.getString(R.string.api_widgetGaugeAsset), urlQueryString, listener, errorListener);
    }

    /**
     * isHuman is fixed to false in this query. For example, locationId 3 gives
     * "locationId=3&isHuman=false".
     */
    public static void getGetAssetTypeCountByZone(Context context, int locationId, Response.Listener listener, Response.ErrorListener errorListener)
    {
        String urlQueryString = "locationId="+locationId+"&isHuman=false";
        VolleyClient volleyClient = new VolleyClient();
        volleyClient.sendGetRequestNew(context, context.getString(R.string.api_widgetGetAssetTypeCountByZone), urlQueryString, listener, errorListener);
    }

    /**
     * Sends only the location id, e.g. "locationId=3".
     */
    public static void getGetAssetModelCountByZone(Context context, int locationId, Response.Listener listener, Response.ErrorListener errorListener)
    {
        String urlQueryString = "locationId="+locationId;
        VolleyClient volleyClient = new VolleyClient();
        volleyClient.sendGetRequestNew(context, context.getString(R.string.api_widgetGetAssetModelCountByZone), urlQueryString, listener, errorListener);
    }

    /**
     * Posts locationId, zoneId and assetTypes. Both string arguments use the word null (any case)
     * to mean absent.
     */
    public static void getGetAssetCountByZone(Context context, int locationId, String zoneId, String assetTypes, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();
        JSONObject jsonObject = new JSONObject();
        String callBody;
        try
        {
            jsonObject.put("locationId", locationId);
            // With zoneId "null", put receives a null value, which org.json treats as removing the
            // key, so zoneId is left out of the body. Any other value is sent as a string.
            jsonObject.put("zoneId", ((zoneId.equalsIgnoreCase("null"))? null:zoneId));
            jsonObject.put("assetTypes", assetTypes);
            // unquote the asset types value so it is sent as raw JSON (null or array)
            if(assetTypes.equalsIgnoreCase("null")){
                callBody = jsonObject.put("assetTypes", JSONObject.NULL).toString();
            }else{
                // assetTypes was written last, so the body ends with its value and the ]"} replace
                // matches. For example, "[2,5]" becomes "assetTypes":[2,5].
                callBody = jsonObject.toString().replace("\":\"[","\":[").replace("]\"}","]}");
            }
            jsonObject = new JSONObject(callBody);
        }
        catch (Exception e)
        {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Logger.printLog(context, TAG, errors.toString());
            jsonObject = null;
        }
        volleyClient.sendPostWithBearer(context, context.getString(R.string.api_widgetGetAssetCountByZone), null, jsonObject, listener, errorListener);
    }

    /**
     * Reads one alert by id from api_parMonitorAlert, which is separate from the paged
     * api_parMonitorAlerts POST in getGetNotifications.
     */
    public static void getAlertDataDetail(Context context, int id, Response.Listener listener, Response.ErrorListener errorListener)
    {
        String urlQueryString = "id="+id;
        VolleyClient volleyClient = new VolleyClient();
        volleyClient.sendGetRequestNew(context, context.getString(R.string.api_parMonitorAlert), urlQueryString, listener, errorListener);
    }

    /**
     * Posts the category id under assetCategoryID, with isAndroidApp set to true on every call.
     */
    public static void getConditionAsset(Context context, int id, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();

        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("assetCategoryID", id);
            jsonObject.put("isAndroidApp", true);
        }
        catch (Exception e)
        {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Logger.printLog(context, TAG, errors.toString());
            jsonObject = null;
        }

        volleyClient.sendPostWithBearer(context, context.getString(R.string.api_get_cm_asset), "", jsonObject, listener, errorListener);
    }

    /**
     * Uses getJsonArrayRequest with the resource URL alone, sending no query or body.
     */
    public static void getCMCount(Context context, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();
        volleyClient.getJsonArrayRequest(context, context.getString(R.string.api_get_cm_count), listener, errorListener);
    }

    /**
     * Same shape as getCMCount: getJsonArrayRequest with just the category resource URL.
     */
    public static void getAssetCategory(Context context, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();
        volleyClient.getJsonArrayRequest(context, context.getString(R.string.api_cm_asset_category), listener, errorListener);
    }

    /**
     * Posts {totpCode, clientID, userName}, with code and id sent as JSON numbers.
     */
    public static void getOtpVerified(Context context, int code, int id, String userName, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("totpCode", code);
            jsonObject.put("clientID", id);
            jsonObject.put("userName", userName);
        }
        catch (Exception e)
        {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Logger.printLog(context, TAG, errors.toString());
            jsonObject = null;
        }
        volleyClient.sendPostWithBearer(context, context.getString(R.string.api_verifytopt), "", jsonObject, listener, errorListener);
    }

    /**
     * The body is only "id" with a fixed value. getZoneData posts to the same api_getloc resource
     * with a different fixed id plus a location list.
     */
    public static void getLocationData(Context context, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("id", 2);
        }
        catch (Exception e)
        {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Logger.printLog(context, TAG, errors.toString());
            jsonObject = null;
        }
        volleyClient.sendPostWithBearer(context, context.getString(R.string.api_getloc), null, jsonObject, listener, errorListener);
    }

    /**
     * id is a location list as JSON text such as "[1,4]". It is put last so that the ]"} replace
     * finds it.
     */
    public static void getZoneData(Context context, String id, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();
        JSONObject jsonObject = new JSONObject();
        String callBody;
        try
        {
            jsonObject.put("id", 5);
            jsonObject.put("locationId", id);
            // unquote the location id array so it is sent as raw JSON
            callBody = jsonObject.toString().replace("\":\"[", "\":[").toString().replace("]\"}", "]}");
            // For "[1,4]" the body becomes {"id":5,"locationId":[1,4]}. Text that is not a list,
            // such as "3", stays a quoted string because neither pattern matches.
            jsonObject = new JSONObject(callBody);
        }
        catch (Exception e)
        {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Logger.printLog(context, TAG, errors.toString());
            jsonObject = null;
        }
        volleyClient.sendPostWithBearer(context, context.getString(R.string.api_getloc), null, jsonObject, listener, errorListener);
    }

    /**
     * title chooses the key that data is sent under, ignoring case: ownership → departmentId, zone
     * → assetModelId, workflow → workflowStatusId, assetcount → assetTypeId. Any other title sends
     * no data key at all.
     */
    public static void getAssetByParam(Context context, int locId, String zoneId, int data, String title, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();
        JSONObject jsonObject = new JSONObject();
        String callBody;
        try
        {
            jsonObject.put("locationId", locId);

            if(title.equalsIgnoreCase("ownership")) {
                jsonObject.put("departmentId", data);
            } else if(title.equalsIgnoreCase("zone")) {
                jsonObject.put("assetModelId", data);
            } else if(title.equalsIgnoreCase("workflow")) {
                jsonObject.put("workflowStatusId", data);
            } else if(title.equalsIgnoreCase("assetcount")) {
                jsonObject.put("assetTypeId", data);
            }
            // zoneId is written last so the trailing-quote replacements below act on it.
            jsonObject.put("zoneId", zoneId);

            // unquote the zone value so it is sent as raw JSON (null or array)
            if(zoneId.equalsIgnoreCase("null")) {
                // For "null", every ":" becomes ": and the final "} becomes }. This works because
                // zoneId is the only string value in the body:
                // {"locationId":3,"assetModelId":9,"zoneId":"null"} becomes
                // {"locationId":3,"assetModelId":9,"zoneId":null}.
                callBody = jsonObject.toString().replace("\":\"","\":").toString().replace("\"}","}");
            } else {
                // A list such as "[4,7]" is unquoted the same way as in getZoneData, giving
                // "zoneId":[4,7].
                callBody = jsonObject.toString().replace("\":\"[","\":[").toString().replace("]\"}","]}");
            }
            jsonObject = new JSONObject(callBody);
        }
        catch (Exception e)
        {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Logger.printLog(context, TAG, errors.toString());
            jsonObject = null;
        }
        volleyClient.sendPostWithBearer(context, context.getString(R.string.api_widgetGetParam), null, jsonObject, listener, errorListener);
    }

    /**
     * Requests the first page (pageIndex 0) of 10 assets for one location, sorted by assetName
     * ascending, with pageId 3 and operation 1 fixed. isHuman is passed through as a boolean.
     */
    public static void getMapListAsset(Context context, boolean isHuman, int location, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("isAllRecords", false);
            jsonObject.put("isHuman", isHuman);
            jsonObject.put("location", location);
            jsonObject.put("pageId", 3);
            jsonObject.put("operation", 1);
            jsonObject.put("pageIndex", 0);
            jsonObject.put("pageSize", 10);
            jsonObject.put("sortBy", "assetName");
            jsonObject.put("sortOrder", "asc");
        }
        catch (Exception e)
        {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Logger.printLog(context, TAG, errors.toString());
            jsonObject = null;
        }
        volleyClient.sendPostWithBearer(context, context.getString(R.string.api_mapListAssets), null, jsonObject, listener, errorListener);
    }

    /**
     * Posts only the three filters with no paging or sort keys, and sends to the same
     * api_mapAssetList resource as getMapAssetListTrack.
     */
    public static void getMapAssetList(Context context, boolean isHuman, int typeId, int zoneId, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("isHuman", isHuman);
            // typeId goes under "type" and zoneId under "zone".
            jsonObject.put("type", typeId);
            jsonObject.put("zone", zoneId);
        }
        catch (Exception e)
        {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Logger.printLog(context, TAG, errors.toString());
            jsonObject = null;
        }
        volleyClient.sendPostWithBearer(context, context.getString(R.string.api_mapAssetList), null, jsonObject, listener, errorListener);
    }

    /**
     * Uses the same fixed paging as getMapListAsset (pageId 3, operation 1, first page of 10,
     * assetName ascending), but filters by zone and sends assetType under the key model.
     */
    public static void getMapAssetView(Context context, boolean isHuman, int assetType, int zone, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("model", assetType);
            jsonObject.put("isHuman", isHuman);
            jsonObject.put("zone", zone);
            jsonObject.put("pageId", 3);
            jsonObject.put("operation", 1);
            jsonObject.put("pageIndex", 0);
            jsonObject.put("pageSize", 10);
            jsonObject.put("sortBy", "assetName");
            jsonObject.put("sortOrder", "asc");
        } catch (Exception e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Logger.printLog(context, TAG, errors.toString());
            jsonObject = null;
        }
        volleyClient.sendPostWithBearer(context, context.getString(R.string.api_mapAssetView), null, jsonObject, listener, errorListener);
    }

    /**
     * id goes straight to sendGetRequest as its third argument, the same slot getGetAssetDetails
     * fills with operation.
     */
    public static void getMapAssetDetail(Context context, String id, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();
        volleyClient.sendGetRequest(context, context.getString(R.string.api_mapAssetDetail), id, listener, errorListener);
    }

    /**
     * trackPopupType is always "zone"; the zone is sent both by its number and by zoneName.
     */
    public static void getMapTypeModel(Context context, boolean isHuman, int zone, String zoneName, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("trackPopupType", "zone");
            jsonObject.put("isHuman", isHuman);
            jsonObject.put("zone", zone);
            jsonObject.put("zoneName", zoneName);
        } catch (Exception e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Logger.printLog(context, TAG, errors.toString());
            jsonObject = null;
        }
        volleyClient.sendPostWithBearer(context, context.getString(R.string.api_mapTypemodel), null, jsonObject, listener, errorListener);
    }

    /**
     * Requests a first page of 6 rather than the 10 used by getMapListAsset, with pageId 3 and
     * assetName ascending.
     */
    public static void getMapListZone(Context context, boolean isHuman, int location, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();
        JSONObject jsonObject = new JSONObject();
        try
        {
            // Putting null removes the key in org.json, so the body carries no categories entry at
            // all.
            jsonObject.put("categories", null);
            jsonObject.put("isAllRecords", false);
            jsonObject.put("isHuman", isHuman);
            jsonObject.put("location", location);
            jsonObject.put("pageId", 3);
            jsonObject.put("pageIndex", 0);
            jsonObject.put("pageSize", 6);
            jsonObject.put("sortBy", "assetName");
            jsonObject.put("sortOrder", "asc");
        } catch (Exception e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Logger.printLog(context, TAG, errors.toString());
            jsonObject = null;
        }
        volleyClient.sendPostWithBearer(context, context.getString(R.string.api_mapListZone), null, jsonObject, listener, errorListener);
    }

    /**
     * Posts only isHuman, location and operation 1 to the same resource as getMapListAsset,
     * without paging or sort keys.
     */
    public static void getMapListAssetTrack(Context context, boolean isHuman, int location, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isHuman", isHuman);
            jsonObject.put("location", location);
            jsonObject.put("operation", 1);
        } catch (Exception e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Logger.printLog(context, TAG, errors.toString());
            jsonObject = null;
        }
        volleyClient.sendPostWithBearer(context, context.getString(R.string.api_mapListAssets), null, jsonObject, listener, errorListener);
    }

    /**
     * Sends the same three-key body as getMapListAssetTrack to the zone list resource used by
     * getMapListZone.
     */
    public static void getMapListZoneTrack(Context context, boolean isHuman, int location, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isHuman", isHuman);
            jsonObject.put("location", location);
            jsonObject.put("operation", 1);
        } catch (Exception e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Logger.printLog(context, TAG, errors.toString());
            jsonObject = null;
        }
        volleyClient.sendPostWithBearer(context, context.getString(R.string.api_mapListZone), null, jsonObject, listener, errorListener);
    }

    /**
     * Sends the same three-key body as the track calls to the gateway resource.
     * getMapFloorAntennas differs only in the resource it targets.
     */
    public static void getMapFloorGateway(Context context, boolean isHuman, int location, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("isHuman", isHuman);
            jsonObject.put("location", location);
            jsonObject.put("operation", 1);
        }
        catch (Exception e)
        {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Logger.printLog(context, TAG, errors.toString());
            jsonObject = null;
        }
        volleyClient.sendPostWithBearer(context, context.getString(R.string.api_mapFloorGateway), null, jsonObject, listener, errorListener);
    }

    /**
     * Identical body to getMapFloorGateway, sent to the antennas resource.
     */
    public static void getMapFloorAntennas(Context context, boolean isHuman, int location, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("isHuman", isHuman);
            jsonObject.put("location", location);
            jsonObject.put("operation", 1);
        }
        catch (Exception e)
        {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Logger.printLog(context, TAG, errors.toString());
            jsonObject = null;
        }
        volleyClient.sendPostWithBearer(context, context.getString(R.string.api_mapFloorAntennas), null, jsonObject, listener, errorListener);
    }

    /**
     * All six par-status builders post to api_widgetGetPar. parValue is JSON text: either the word
     * null (any case) or a list such as "[1,2]", which becomes "parStatus":[1,2].
     */
    public static void getParStatus(Context context, int zoneId, String parValue, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();
        JSONObject jsonObject = new JSONObject();
        String callBody;
        try
        {
            jsonObject.put("zoneId", zoneId);
            jsonObject.put("parStatus", parValue);
            // unquote the par status value so it is sent as raw JSON (null or array)
            if(parValue.equalsIgnoreCase("null")){
                // Null case trace: {"zoneId":3,"parStatus":"null"}. The first replace drops the
                // opening quote, giving "parStatus":null"}, and the second drops the closing one,
                // giving {"zoneId":3,"parStatus":null}. This depends on parStatus being the only
                // string value and the last key.
                callBody = jsonObject.toString().replace("\":\"","\":").toString().replace("\"}","}");
            }else{
                callBody = jsonObject.toString().replace("\":\"[","\":[").toString().replace("]\"}","]}");
            }
            jsonObject = new JSONObject(callBody);
        }
        catch (Exception e)
        {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Logger.printLog(context, TAG, errors.toString());
            jsonObject = null;
        }

        volleyClient.sendPostWithBearer(context, context.getString(R.string.api_widgetGetPar), null, jsonObject, listener, errorListener);
    }

    /**
     * Same as getParStatus, but keyed by assetTypeId instead of zoneId.
     */
    public static void getParStatusByAsset(Context context, int assetTypeId, String parValue, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();
        JSONObject jsonObject = new JSONObject();
        String callBody;
        try
        {
            jsonObject.put("assetTypeId", assetTypeId);
            // Here the null case puts a null value, which removes the key, so the body is just
            // {"assetTypeId":7}. The replacements below then find nothing to change, and parStatus
            // is absent rather than JSON null.
            jsonObject.put("parStatus", parValue.equalsIgnoreCase("null") ? null : parValue);
            // unquote the par status value so it is sent as raw JSON (null or array)
            if(parValue.equalsIgnoreCase("null")){
                callBody = jsonObject.toString().replace("\":\"","\":").toString().replace("\"}","}");
            }else{
                callBody = jsonObject.toString().replace("\":\"[","\":[").toString().replace("]\"}","]}");
            }
            jsonObject = new JSONObject(callBody);
        }
        catch (Exception e)
        {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Logger.printLog(context, TAG, errors.toString());
            jsonObject = null;
        }

        volleyClient.sendPostWithBearer(context, context.getString(R.string.api_widgetGetPar), null, jsonObject, listener, errorListener);
    }

    /**
     * Same as getParStatusByAsset but with assetModelId. The null case likewise leaves parStatus
     * out of the body.
     */
    public static void getParStatusByAsetModel(Context context, int assetModelId, String parValue, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();
        JSONObject jsonObject = new JSONObject();
        String callBody;
        try
        {
            jsonObject.put("assetModelId", assetModelId);
            jsonObject.put("parStatus", parValue.equalsIgnoreCase("null") ? null : parValue);

            // unquote the par status value so it is sent as raw JSON (null or array)
            if(parValue.equalsIgnoreCase("null")){
                callBody = jsonObject.toString().replace("\":\"","\":").toString().replace("\"}","}");
            }else{
                callBody = jsonObject.toString().replace("\":\"[","\":[").toString().replace("]\"}","]}");
            }
            jsonObject = new JSONObject(callBody);
        }
        catch (Exception e)
        {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Logger.printLog(context, TAG, errors.toString());
            jsonObject = null;
        }

        volleyClient.sendPostWithBearer(context, context.getString(R.string.api_widgetGetPar), null, jsonObject, listener, errorListener);
    }

    /**
     * A list produces the same body as getParStatus. In the null case, though, parStatus is
     * omitted rather than sent as JSON null.
     */
    public static void getParStatusByZone(Context context, int zoneId, String parValue, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();
        JSONObject jsonObject = new JSONObject();
        String callBody;
        try
        {
            jsonObject.put("zoneId", zoneId);
            jsonObject.put("parStatus", parValue.equalsIgnoreCase("null") ? null : parValue);

            // unquote the par status value so it is sent as raw JSON (null or array)
            if(parValue.equalsIgnoreCase("null")){
                callBody = jsonObject.toString().replace("\":\"","\":").toString().replace("\"}","}");
            }else{
                callBody = jsonObject.toString().replace("\":\"[","\":[").toString().replace("]\"}","]}");
            }
            jsonObject = new JSONObject(callBody);
        }
        catch (Exception e)
        {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Logger.printLog(context, TAG, errors.toString());
            jsonObject = null;
        }

        volleyClient.sendPostWithBearer(context, context.getString(R.string.api_widgetGetPar), null, jsonObject, listener, errorListener);
    }

    /**
     * The text is put first, so the null case yields "parStatus":null, matching getParStatus
     * rather than getParStatusByAsetModel.
     */
    public static void getParStatusModel(Context context, int assetModelId, String parValue, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();
        JSONObject jsonObject = new JSONObject();
        String callBody;
        try
        {
            jsonObject.put("assetModelId", assetModelId);
            jsonObject.put("parStatus", parValue);

            // unquote the par status value so it is sent as raw JSON (null or array)
            if(parValue.equalsIgnoreCase("null")){
                callBody = jsonObject.toString().replace("\":\"","\":").toString().replace("\"}","}");
            }else{
                callBody = jsonObject.toString().replace("\":\"[","\":[").toString().replace("]\"}","]}");
            }
            jsonObject = new JSONObject(callBody);
        }
        catch (Exception e)
        {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Logger.printLog(context, TAG, errors.toString());
            jsonObject = null;
        }

        volleyClient.sendPostWithBearer(context, context.getString(R.string.api_widgetGetPar), null, jsonObject, listener, errorListener);
    }

    /**
     * Same as getParStatusModel, keyed by assetTypeId. The null case sends "parStatus":null.
     */
    public static void getParStatusType(Context context, int assetTypeId, String parValue, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();
        JSONObject jsonObject = new JSONObject();
        String callBody;
        try
        {
            jsonObject.put("assetTypeId", assetTypeId);
            jsonObject.put("parStatus", parValue);

            // unquote the par status value so it is sent as raw JSON (null or array)
            if(parValue.equalsIgnoreCase("null")){
                callBody = jsonObject.toString().replace("\":\"","\":").toString().replace("\"}","}");
            }else{
                callBody = jsonObject.toString().replace("\":\"[","\":[").toString().replace("]\"}","]}");
            }
            jsonObject = new JSONObject(callBody);
        }
        catch (Exception e)
        {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Logger.printLog(context, TAG, errors.toString());
            jsonObject = null;
        }

        volleyClient.sendPostWithBearer(context, context.getString(R.string.api_widgetGetPar), null, jsonObject, listener, errorListener);
    }

    public static void getParStatusFull(Context context, boolean allrecord, int pageIndex, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();
        JSONObject jsonObject = new JSONObject();
        try
        {
            // Page pageIndex (from 0) of 10, newest parCurrentStatusDate first. allrecord is passed
            // through as isAllRecords.
            jsonObject.put("isAllRecords", allrecord);
            jsonObject.put("pageId", 13);
            jsonObject.put("pageIndex", pageIndex);
            jsonObject.put("pageSize", 10);
            jsonObject.put("sortBy", "parCurrentStatusDate");
            jsonObject.put("sortOrder", "desc");

        }
        catch (Exception e)
        {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Logger.printLog(context, TAG, errors.toString());
            jsonObject = null;
        }

        // Posts to api_parStatus, a different resource from the api_widgetGetPar calls above.
        volleyClient.sendPostWithBearer(context, context.getString(R.string.api_parStatus), null, jsonObject, listener, errorListener);
    }

    /**
     * Posts only {assetId} to api_service.
     */
    public static void callService(Context context, int assetId, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("assetId", assetId);
        }
        catch (Exception e)
        {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Logger.printLog(context, TAG, errors.toString());
            jsonObject = null;
        }

        volleyClient.sendPostWithBearer(context, context.getString(R.string.api_service), "", jsonObject, listener, errorListener);
    }

    /**
     * Sends location and zone ids, macId under macAddress, and the caller's tag array nested under
     * rfidTagIdList. A null jsonArray removes that key, leaving the other three fields.
     */
    public static void getAssetSync(Context context, int locationid, int zoneId, String macId, JSONArray jsonArray, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("locationId", locationid);
            jsonObject.put("zoneId", zoneId);
            jsonObject.put("macAddress", macId);
            jsonObject.put("rfidTagIdList", jsonArray);
        }
        catch (Exception e)
        {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Logger.printLog(context, TAG, errors.toString());
            jsonObject = null;
        }

        volleyClient.sendPostWithBearer(context, context.getString(R.string.api_getSync), null, jsonObject, listener, errorListener);
    }

    /**
     * The tag array is nested as given under tags, with no text rewriting. A null array leaves
     * only macAddress.
     */
    public static void getAssetByTags(Context context, String macAddress, JSONArray jsonArray, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();
        JSONObject jsonObject = new JSONObject();
        try
        {
            jsonObject.put("macAddress", macAddress);
            jsonObject.put("tags", jsonArray);
        }
        catch (Exception e)
        {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Logger.printLog(context, TAG, errors.toString());
            jsonObject = null;
        }

        volleyClient.sendPostWithBearer(context, context.getString(R.string.api_getAssetByTags), null, jsonObject, listener, errorListener);
    }

    /**
     * locationId is appended as a path segment (12 gives the map list path plus "/12"), and no
     * query string is sent.
     */
    public static void getLocationMap(Context context, int locationId, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();

        volleyClient.sendGetRequestNew(context, context.getString(R.string.api_mapList)+"/"+locationId, null, listener, errorListener);
    }

    /**
     * Requests the dashboard list resource with a null query string.
     */
    public static void getDashboardList(Context context, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();

        volleyClient.sendGetRequestNew(context, context.getString(R.string.api_dashboard_list), null, listener, errorListener);
    }

    /**
     * Sends the query "assetId=" plus id. id is a String here, unlike the int assetId in
     * getGaugeAsset, and is not encoded.
     */
    public static void getAssetMovement5(Context context, String id, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();

        String urlQueryString = "assetId=" + id;
        volleyClient.sendGetRequestNew(context, context.getString(R.string.api_widgetAssetMovement), urlQueryString, listener, errorListener);
    }

    /**
     * Sends operation 2, where the list and floor calls send 1, and puts the asset id under the
     * key asset.
     */
    public static void getMapSingleAssetTrack(Context context, int assetId, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("asset", assetId);
            jsonObject.put("operation", 2);
        } catch (Exception e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Logger.printLog(context, TAG, errors.toString());
            jsonObject = null;
        }
        volleyClient.sendPostWithBearer(context, context.getString(R.string.api_mapSingleAsset), null, jsonObject, listener, errorListener);
    }

    /**
     * Posts to the same api_mapAssetList resource as getMapAssetList. location is written under
     * the key zone, and antenna and gateway are strings, so a null one drops its key.
     */
    public static void getMapAssetListTrack(Context context, boolean isHuman, String antenna, String gateway, int location, Response.Listener listener, Response.ErrorListener errorListener)
    {
        VolleyClient volleyClient = new VolleyClient();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isHuman", isHuman);
            jsonObject.put("antenna", antenna);
            jsonObject.put("gateway", gateway);
            jsonObject.put("zone", location);
        } catch (Exception e) {
            StringWriter errors = new StringWriter();
            e.printStackTrace(new PrintWriter(errors));
            Logger.printLog(context, TAG, errors.toString());
            jsonObject = null;
        }
        volleyClient.sendPostWithBearer(context, context.getString(R.string.api_mapAssetList), null, jsonObject, listener, errorListener);
    }

    /**
     * The first call creates the shared dialog, makes it non-cancelable so the back key cannot
     * dismiss it, and shows it. While pDialog is set, later calls only change the message:
     * overlapping callers share one dialog and the Context passed later is ignored.
     */
    public static void showProgress(Context context, String message)
    {
        if(pDialog == null)
        {
            pDialog = new ProgressDialog(context);
            pDialog.setCancelable(false);
            pDialog.setMessage(message);
            // show() is guarded because Android throws when the Context cannot host a window, such
            // as a finished Activity. The failure is logged and pDialog stays assigned.
            try
            {
                pDialog.show();
            }
            catch (Exception e)
            {
                StringWriter errors = new StringWriter();
                e.printStackTrace(new PrintWriter(errors));
                Logger.printLog(context, TAG, errors.toString());
            }
        }
        else
        {
            pDialog.setMessage(message);
        }
    }

    /**
     * Dismisses and clears pDialog only when it is showing; with no dialog the call does nothing.
     * Exceptions are printed with printStackTrace instead of Logger because no Context is
     * available here.
     */
    public static void stopProgress()
    {
        try
        {
            if (pDialog != null)
            {
                if(pDialog.isShowing())
                {
                    pDialog.dismiss();
                    // Clearing the field releases the Context the dialog held and lets the next
                    // showProgress build a fresh dialog.
                    pDialog = null;
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
