// Part of the platform stand-in (see Platform.java): alerts, their incident maps and responses, PAR rows, the alert button's duress alerts and the notification hub's new alerts.
package platform;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import fi.iki.elonen.NanoHTTPD.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class Alerts {
    static final String[] PAR_STATUS = {null, "Below", "Above", "At"};   // PAR status ids 1, 2, 3

    private Alerts() {
    }

    static void register(Platform platform) throws Exception {
        JSONObject given = Platform.load("alerts.json");
        platform.data.put("alerts", given.getJSONArray("alerts"));
        platform.data.put("handheldAlerts", given.getJSONArray("handheldAlerts"));
        platform.data.put("par", Platform.load("par.json").getJSONArray("par"));
        platform.handle("api_parMonitorAlerts", call -> call.user == null ? Platform.unauthorized() : list(platform, call.json()));
        platform.handle("api_parMonitorAlert", call -> call.user == null ? Platform.unauthorized() : detail(platform, call.query.get("id")));
        platform.handle("api_notifications", call -> call.user == null ? Platform.unauthorized() : close(platform, call.json(), call.user));
        platform.handle("api_parStatus", call -> call.user == null ? Platform.unauthorized() : par(platform, call.json()));
        platform.handle("api_sendHandHeld", call -> call.user == null ? Platform.unauthorized() : handHeld(platform, call.json(), call.user));
    }

    /** A new open alert on the asset, sent to the user's group of the notification hub as GeneratedNewAlert; returns its id. */
    public static synchronized int raiseAlert(Platform platform, int userId, int assetId, String ruleName, String severity) throws Exception {
        JSONArray alerts = platform.data.getJSONArray("alerts");
        int id = 0;
        for (int i = 0; i < alerts.length(); i++) {
            id = Math.max(id, alerts.getJSONObject(i).getInt("alertHistoryIDP"));
        }
        JSONObject asset = platform.row("assets", "assetId", assetId);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject alert = new JSONObject().put("alertHistoryIDP", ++id).put("assetId", assetId)
                .put("zoneId", asset.get("zoneId")).put("alertRuleName", ruleName).put("alertSeverity", severity)
                .put("alertTimeStamp", utc.format(new Date())).put("alertGroup", 1).put("alertType", 1)
                .put("isRespondToAlert", true).put("status", 1).put("attributes", new JSONArray());
        alerts.put(alert);
        platform.broadcast("notification", "AddToUserGroup:" + userId, "GeneratedNewAlert", new JSONObject()
                .put("alertId", id).put("alertTimeStamp", alert.getString("alertTimeStamp"))
                .put("notificationMessage", asset.getString("assetName") + ": " + ruleName)
                .put("alertPriority", severity.equals("High") ? 1 : severity.equals("Medium") ? 2 : 3)
                .put("ruleName", ruleName).put("allowUserRespondToAlert", true).put("respondToAlert", false)
                .put("soundNotification", true));
        return id;
    }

    /** The alerts whose status (1 open, 2 closed) is in alertStatus, sorted by sortBy/sortOrder, one page of them. */
    private static synchronized Response list(Platform platform, JSONObject body) throws Exception {
        String statuses = "," + String.valueOf(body.opt("alertStatus")).replaceAll("[\\[\\] ]", "") + ",";
        JSONArray alerts = platform.data.getJSONArray("alerts");
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < alerts.length(); i++) {
            JSONObject alert = alerts.getJSONObject(i);
            if (statuses.equals(",null,") || statuses.contains("," + alert.getInt("status") + ",")) {
                JSONObject zone = platform.row("zones", "zoneId", alert.opt("zoneId"));
                JSONObject location = zone == null ? null : platform.row("locations", "id", zone.get("locationId"));
                rows.add(new JSONObject().put("alertHistoryIDP", alert.getInt("alertHistoryIDP"))
                        .put("alertSeverity", alert.get("alertSeverity")).put("alertRuleName", alert.get("alertRuleName"))
                        .put("locationName", location == null ? JSONObject.NULL : location.get("name"))
                        .put("zoneName", zone == null ? JSONObject.NULL : zone.get("zoneName"))
                        .put("sublocationName", zone == null ? JSONObject.NULL : zone.get("zoneName"))
                        .put("alertTimeStamp", alert.get("alertTimeStamp")).put("name", name(platform, alert)));
            }
        }
        return Platform.json(Platform.page("lstAlerts", rows, body));
    }

    private static Object name(Platform platform, JSONObject alert) throws JSONException {
        return alert.has("name") ? alert.get("name") : platform.row("assets", "assetId", alert.get("assetId")).get("assetName");
    }

    /** One alert: its asset, the incident map (the one it was raised on, else its zone's location map) with the zone outline, and its attributes. */
    private static synchronized Response detail(Platform platform, String id) throws Exception {
        JSONObject alert = platform.row("alerts", "alertHistoryIDP", id);
        if (alert == null) {
            return Platform.text(Response.Status.NOT_FOUND, "no such alert: " + id);
        }
        JSONObject asset = platform.row("assets", "assetId", alert.get("assetId"));
        JSONObject model = platform.row("assetModels", "modelId", asset.get("modelId"));
        JSONObject type = platform.row("assetTypes", "typeId", model.get("typeId"));
        JSONObject zone = platform.row("zones", "zoneId", alert.opt("zoneId"));
        JSONObject location = zone == null ? null : platform.row("locations", "id", zone.get("locationId"));
        JSONObject detail = new JSONObject().put("assetId", asset.getInt("assetId")).put("assetName", asset.get("assetName"))
                .put("locationMapName", zone == null ? "" : platform.pictureUrl(alert.optString("map", location.getString("map"))))
                .put("isTrackShow", zone != null && asset.getBoolean("isActive"))
                .put("serialNumber", asset.get("serialNumber")).put("isRespondToAlert", alert.getBoolean("isRespondToAlert"))
                .put("ownershipName", platform.row("departments", "departmentId", asset.get("departmentId")).get("departmentName"))
                .put("assetCategory", platform.data.get("assetCategoryName")).put("assetType", type.get("typeName"))
                .put("assetModel", model.get("modelName")).put("tracking_Tag", asset.get("tagId"))
                .put("alertRuleName", alert.get("alertRuleName")).put("alertSeverity", alert.get("alertSeverity"))
                .put("alertTimeStamp", alert.get("alertTimeStamp"))
                .put("locationName", location == null ? "" : location.get("name"))
                .put("zoneName", zone == null ? "" : zone.get("zoneName")).put("subLocationName", "")
                .put("alertGroup", alert.getInt("alertGroup")).put("alertType", alert.getInt("alertType"))
                .put("coordinates", zone == null ? "" : zone.get("coordinates"))
                .put("portalX", asset.isNull("posX") && zone != null ? zone.get("posX") : asset.get("posX"))
                .put("portalY", asset.isNull("posY") && zone != null ? zone.get("posY") : asset.get("posY"))
                .put("assetIconName", platform.pictureUrl(type.getString("icon")));
        return Platform.json(new JSONObject().put("alertDetail", detail).put("attributes", alert.getJSONArray("attributes")));
    }

    /** Closes an open alert with the user's response message. */
    private static synchronized Response close(Platform platform, JSONObject body, JSONObject user) throws Exception {
        JSONObject alert = platform.row("alerts", "alertHistoryIDP", body.opt("alertId"));
        if (alert == null || alert.getInt("status") != 1 || body.optString("responseMessage").isEmpty()) {
            return Platform.text(Response.Status.BAD_REQUEST, "no open alert or no message");
        }
        alert.put("status", 2).put("responseMessage", body.getString("responseMessage")).put("respondedBy", user.getInt("userId"));
        return Platform.json(new JSONObject().put("flag", true).put("alertId", alert.getInt("alertHistoryIDP")));
    }

    /** Keeps a duress alert from the alert button (the body as sent) with the user who sent it. */
    private static synchronized Response handHeld(Platform platform, JSONObject body, JSONObject user) throws Exception {
        platform.data.getJSONArray("handheldAlerts").put(new JSONObject().put("sentBy", user.getInt("userId")).put("alert", body));
        return Platform.json(new JSONObject());
    }

    /** The PAR list: every PAR level with its count and status. */
    private static synchronized Response par(Platform platform, JSONObject body) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject level : parLevels(platform)) {
            JSONObject zone = platform.row("zones", "zoneId", level.get("zoneId"));
            JSONObject type = platform.row("assetTypes", "typeId", level.get("typeId"));
            JSONObject model = platform.row("assetModels", "modelId", level.opt("modelId"));
            JSONObject workflow = platform.row("workflowStatuses", "workflowStatus", level.opt("workflowStatus"));
            int count = level.getInt("currentQty");
            rows.add(new JSONObject().put("referenceId", level.getInt("referenceId"))
                    .put("parName", type.getString("typeName") + " in " + zone.getString("zoneName"))
                    .put("assetTypeName", type.get("typeName")).put("modelName", model == null ? JSONObject.NULL : model.get("modelName"))
                    .put("L2", platform.row("locations", "id", zone.get("locationId")).get("name"))
                    .put("zoneId", zone.getInt("zoneId")).put("zoneName", zone.get("zoneName"))
                    .put("wfStatus", workflow == null ? JSONObject.NULL : workflow.get("statusName"))
                    .put("parQty", level.getInt("parQty")).put("replParQty", level.getInt("replParQty")).put("currentQty", count)
                    .put("currentReplQty", Math.max(0, level.getInt("replParQty") - count))
                    .put("parStatusId", level.getInt("parStatusId"))
                    .put("parCurrentStatusDate", level.get("parCurrentStatusDate")));
        }
        return Platform.json(Platform.page("par", rows, body));
    }

    /**
     * The PAR levels of par.json, read here for the PAR list, the PAR widgets and the map answers:
     * each with currentQty, the count of the assets that it covers, and parStatusId, that count
     * against parQty (1 below, 2 above, 3 at; PAR_STATUS words them).
     */
    static synchronized List<JSONObject> parLevels(Platform platform) throws JSONException {
        JSONArray levels = platform.data.getJSONArray("par");
        JSONArray assets = platform.data.getJSONArray("assets");
        List<JSONObject> answer = new ArrayList<>();
        for (int i = 0; i < levels.length(); i++) {
            JSONObject level = new JSONObject(levels.getJSONObject(i).toString());
            int count = 0;
            for (int j = 0; j < assets.length(); j++) {
                count += covers(platform, level, assets.getJSONObject(j)) ? 1 : 0;
            }
            int parQty = level.getInt("parQty");
            answer.add(level.put("currentQty", count).put("parStatusId", count < parQty ? 1 : count > parQty ? 2 : 3));
        }
        return answer;
    }

    /** Whether the level counts the asset: its zone and type, and its model and workflow status where the level sets them. */
    static boolean covers(Platform platform, JSONObject level, JSONObject asset) throws JSONException {
        return asset.getInt("zoneId") == level.getInt("zoneId")
                && platform.row("assetModels", "modelId", asset.get("modelId")).getInt("typeId") == level.getInt("typeId")
                && (level.isNull("modelId") || level.getInt("modelId") == asset.getInt("modelId"))
                && (level.isNull("workflowStatus") || level.getInt("workflowStatus") == asset.getInt("workflowStatus"));
    }
}
