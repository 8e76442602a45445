// Part of the platform stand-in (see Platform.java): the dashboards, their widgets and the widget
// endpoints. The dashboards, PAR levels, movement history and sensor readings are in
// dashboards.json beside it; every count and list is computed from data.json's assets, filtered by
// what the request names (location, zone, type, model, status, department).
package platform;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fi.iki.elonen.NanoHTTPD.Response;

final class Dashboards {
    private final Platform platform;
    private final JSONObject own;

    private Dashboards(Platform platform) throws Exception {
        this.platform = platform;
        own = Platform.load("dashboards.json");
    }

    static void register(Platform platform) throws Exception {
        Dashboards d = new Dashboards(platform);
        d.on("api_dashboard_list", d::dashboards);
        d.on("api_widget", d::widgets);
        d.on("api_widgetGetAssetCountByZone", d::assetCount);
        d.on("api_widgetGetAssetTypeCountByZone", call -> d.group(call, "types", "assetTypes", "typeId", "typeName"));
        d.on("api_widgetGetAssetModelCountByZone", call -> d.group(call, "models", "assetModels", "modelId", "modelName"));
        d.on("api_widgetGetAssetCountByWorkflowStatus", call -> d.group(call, "workflows", "workflowStatuses", "workflowStatus", "statusName"));
        d.on("api_getAssetCountByOwnership", call -> d.group(call, "ownerships", "departments", "departmentId", "departmentName"));
        d.on("api_widgetAssetMovement", d::movement);
        d.on("api_widgetGetAssetStationary", d::stationary);
        d.on("api_widgetGetExpiryAsset", call -> d.ending(call, "expiryDate"));
        d.on("api_widgetGetLeaseEndAsset", call -> d.ending(call, "leasedEndDate"));
        d.on("api_widgetGetTemperatureMonitoring", d::temperature);
        d.on("api_widgetGaugeAsset", d::gauge);
        d.on("api_widgetGetPar", d::par);
        d.on("api_widgetGetParam", d::assetsByParam);
    }

    /** Every widget endpoint wants the signed-in user's token. */
    private void on(String api, Platform.Handler handler) {
        platform.handle(api, call -> call.user == null ? Platform.unauthorized() : handler.handle(call));
    }

    // ---- the request's values: query (GET) or body (POST) ----

    private static Object param(Platform.Call call, String key) throws Exception {
        return "POST".equals(call.method) ? call.json().opt(key) : call.query.get(key);
    }

    /** The ids a value names ("3", "[3,4]", 3, [3]); null (no filter) for null, "null" or none. */
    private static Set<Integer> ids(Object value) {
        Set<Integer> ids = new LinkedHashSet<>();
        Matcher m = Pattern.compile("-?\\d+").matcher(value == null ? "" : String.valueOf(value));
        while (m.find()) {
            ids.add(Integer.parseInt(m.group()));
        }
        return ids.isEmpty() ? null : ids;
    }

    private static int number(Platform.Call call, String key) throws Exception {
        Set<Integer> ids = ids(param(call, key));
        return ids == null ? 0 : ids.iterator().next();
    }

    // ---- the data ----

    private int typeOf(JSONObject asset) {
        return platform.row("assetModels", "modelId", asset.optInt("modelId")).optInt("typeId");
    }

    private String zoneName(int zoneId) {
        return platform.row("zones", "zoneId", zoneId).optString("zoneName");
    }

    private static List<JSONObject> rows(JSONArray array) {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            rows.add(array.optJSONObject(i));
        }
        return rows;
    }

    /** The assets that stand in the named locations and zones (null: any). */
    private List<JSONObject> assets(Set<Integer> locations, Set<Integer> zones, Predicate<JSONObject> also) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject asset : rows(platform.data.optJSONArray("assets"))) {
            int location = platform.row("zones", "zoneId", asset.optInt("zoneId")).optInt("locationId");
            if ((locations == null || locations.contains(location)) && (zones == null || zones.contains(asset.optInt("zoneId")))
                    && also.test(asset)) {
                found.add(asset);
            }
        }
        return found;
    }

    // ---- dashboards ----

    private List<JSONObject> dashboardsOf(JSONObject user) {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject dashboard : rows(own.optJSONArray("dashboards"))) {
            if (ids(dashboard.opt("userIds")).contains(user.optInt("userId"))) {
                mine.add(dashboard);
            }
        }
        return mine;
    }

    private Response dashboards(Platform.Call call) throws Exception {
        JSONArray list = new JSONArray();
        for (JSONObject dashboard : dashboardsOf(call.user)) {
            list.put(new JSONObject().put("dashboardId", dashboard.getInt("dashboardId")).put("dashboardName", dashboard.getString("dashboardName")));
        }
        return Platform.json(new JSONObject().put("dashboards", list));
    }

    /** ?dashboardId=N: the dashboard's widgets, each with its type and attributes. */
    private Response widgets(Platform.Call call) throws Exception {
        for (JSONObject dashboard : dashboardsOf(call.user)) {
            if (String.valueOf(dashboard.getInt("dashboardId")).equals(call.query.get("dashboardId"))) {
                return Platform.json(new JSONObject().put("widgets", dashboard.getJSONArray("widgets")));
            }
        }
        return Platform.text(Response.Status.NOT_FOUND, "no such dashboard");
    }

    // ---- counts ----

    /** Type 1: {locationId, zoneId?, assetTypes: [ids] | null}: how many assets, and where. */
    private Response assetCount(Platform.Call call) throws Exception {
        Set<Integer> locations = ids(param(call, "locationId"));
        Set<Integer> zones = ids(param(call, "zoneId"));
        Set<Integer> types = ids(param(call, "assetTypes"));
        int count = assets(locations, zones, a -> types == null || types.contains(typeOf(a))).size();
        List<String> locationNames = new ArrayList<>();
        for (int id : locations) {
            locationNames.add(platform.row("locations", "id", id).getString("name"));
        }
        List<String> zoneNames = new ArrayList<>();
        if (zones != null) {
            for (int id : zones) {
                zoneNames.add(zoneName(id));
            }
        }
        return Platform.json(new JSONObject().put("asset", new JSONObject().put("assetCount", count)
                .put("locationName", String.join(", ", locationNames))
                .put("zoneName", zones == null ? "All zones" : String.join(", ", zoneNames))));
    }

    /**
     * Types 2, 3, 4 and 7: the assets of the location (and zone, and isHuman when asked) counted by
     * the table's rows (asset type, model, workflow status, department); rows with none are left out.
     */
    private Response group(Platform.Call call, String answer, String table, String id, String name) throws Exception {
        Object human = param(call, "isHuman");
        List<JSONObject> assets = assets(ids(param(call, "locationId")), ids(param(call, "zoneId")),
                a -> human == null || a.optBoolean("isHuman") == Boolean.parseBoolean(String.valueOf(human)));
        JSONArray groups = new JSONArray();
        for (JSONObject row : rows(platform.data.getJSONArray(table))) {
            int count = 0;
            for (JSONObject asset : assets) {
                if ((id.equals("typeId") ? typeOf(asset) : asset.optInt(id)) == row.getInt(id)) {
                    count++;
                }
            }
            if (count > 0) {
                groups.put(new JSONObject().put(id, row.getInt(id)).put(name, row.getString(name)).put("assetCount", count));
            }
        }
        return Platform.json(new JSONObject().put(answer, groups));
    }

    /** Drill-down: {locationId, one of the group keys, zoneId}: the group's assets and dwell times. */
    private Response assetsByParam(Platform.Call call) throws Exception {
        JSONObject body = call.json();
        List<JSONObject> assets = assets(ids(body.opt("locationId")), ids(body.opt("zoneId")), a ->
                (!body.has("assetTypeId") || typeOf(a) == body.optInt("assetTypeId"))
                        && (!body.has("assetModelId") || a.optInt("modelId") == body.optInt("assetModelId"))
                        && (!body.has("workflowStatusId") || a.optInt("workflowStatus") == body.optInt("workflowStatusId"))
                        && (!body.has("departmentId") || a.optInt("departmentId") == body.optInt("departmentId")));
        JSONArray list = new JSONArray();
        for (JSONObject asset : assets) {
            list.put(new JSONObject().put("assetName", asset.getString("assetName")).put("dwellTime", asset.getInt("dwellTime")));
        }
        return Platform.json(new JSONObject().put("assets", list));
    }

    // ---- lists ----

    /** Type 5, ?assetId=N: the zones the asset stayed in, the current stay first. */
    private Response movement(Platform.Call call) throws Exception {
        int assetId = number(call, "assetId");
        JSONObject asset = platform.row("assets", "assetId", assetId);
        JSONArray zones = new JSONArray();
        zones.put(new JSONObject().put("zoneName", zoneName(asset.getInt("zoneId"))).put("dwellTime", asset.getInt("dwellTime")));
        for (JSONObject stay : rows(own.getJSONArray("movements"))) {
            if (stay.getInt("assetId") == assetId) {
                zones.put(new JSONObject().put("zoneName", zoneName(stay.getInt("zoneId"))).put("dwellTime", stay.getInt("dwellTime")));
            }
        }
        return Platform.json(new JSONObject().put("zones", zones));
    }

    /** Type 6: the assets of the location and zone that stayed at least stationaryMinutes, longest first. */
    private Response stationary(Platform.Call call) throws Exception {
        int minutes = own.getInt("stationaryMinutes");
        List<JSONObject> assets = assets(ids(param(call, "locationId")), ids(param(call, "zoneId")), a -> a.optInt("dwellTime") >= minutes);
        assets.sort(Comparator.comparingInt((JSONObject a) -> a.optInt("dwellTime")).reversed());
        JSONArray list = new JSONArray();
        for (JSONObject asset : assets) {
            list.put(new JSONObject().put("assetName", asset.getString("assetName"))
                    .put("subLocationName", zoneName(asset.getInt("zoneId"))).put("dwellTime", asset.getInt("dwellTime")));
        }
        return Platform.json(new JSONObject().put("assets", list));
    }

    /**
     * Types 8 and 9, ?assetCount=N&toDays=D&deptId=K (0: any department): the first N assets by the
     * date. End of life lists only those that expire within D days (sent as UTC noon); end of lease
     * lists the nearest and marks those that end within D days.
     */
    private Response ending(Platform.Call call, String field) throws Exception {
        int department = number(call, "deptId");
        LocalDate limit = LocalDate.now().plusDays(number(call, "toDays"));
        boolean expiry = field.equals("expiryDate");
        List<JSONObject> assets = assets(null, null, a -> (department == 0 || a.optInt("departmentId") == department)
                && (!expiry || !LocalDate.parse(a.optString(field)).isAfter(limit)));
        assets.sort(Comparator.comparing((JSONObject a) -> a.optString(field)).thenComparingInt(a -> a.optInt("assetId")));
        JSONArray list = new JSONArray();
        for (JSONObject asset : assets.subList(0, Math.min(number(call, "assetCount"), assets.size()))) {
            String date = asset.getString(field);
            JSONObject row = new JSONObject().put("assetName", asset.getString("assetName"));
            if (expiry) {
                row.put(field, date + "T12:00:00");
            } else {
                row.put(field, date).put("isHighlight", !LocalDate.parse(date).isAfter(limit));
            }
            list.put(row);
        }
        return Platform.json(new JSONObject().put("assets", list));
    }

    /** The asset's readings of one attribute (1 temperature, 2 humidity, 4 pressure), newest first. */
    private List<JSONObject> readings(int assetId, int attribute) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject reading : rows(own.optJSONArray("readings"))) {
            if (reading.optInt("assetId") == assetId && reading.optInt("attribute") == attribute) {
                found.add(reading);
            }
        }
        found.sort(Comparator.comparing((JSONObject r) -> Instant.parse(r.optString("time"))).reversed());
        return found;
    }

    /** Type 10, ?assetId=N&duration=D: the temperatures of the D days up to the newest, newest first. */
    private Response temperature(Platform.Call call) throws Exception {
        List<JSONObject> readings = readings(number(call, "assetId"), 1);
        JSONArray properties = new JSONArray();
        for (JSONObject reading : readings) {
            Instant time = Instant.parse(reading.getString("time"));
            if (!time.isBefore(Instant.parse(readings.get(0).getString("time")).minus(Duration.ofDays(number(call, "duration"))))) {
                properties.put(new JSONObject().put("propertyValue1", reading.get("value")).put("propertyTimeStamp", reading.getString("time")));
            }
        }
        return Platform.json(new JSONObject().put("properties", properties));
    }

    /** Type 14, ?assetId=N: the newest reading of each of the asset's attributes. */
    private Response gauge(Platform.Call call) throws Exception {
        JSONArray attributes = new JSONArray();
        for (int attribute = 1; attribute <= 4; attribute++) {
            List<JSONObject> readings = readings(number(call, "assetId"), attribute);
            if (!readings.isEmpty()) {
                attributes.put(new JSONObject().put("attribute", attribute).put("attributeValue", String.valueOf(readings.get(0).get("value"))));
            }
        }
        return Platform.json(new JSONObject().put("attributes", attributes));
    }

    /**
     * Types 11 to 13, {assetTypeId | assetModelId | zoneId, parStatus: [ids]?}: the PAR levels of
     * that type, model (levels that set it) or zone, each with its count and status; a level that
     * sets no model is named by its type.
     */
    private Response par(Platform.Call call) throws Exception {
        JSONObject body = call.json();
        Set<Integer> statuses = ids(body.opt("parStatus"));
        JSONArray list = new JSONArray();
        for (JSONObject level : Alerts.parLevels(platform)) {
            JSONObject type = platform.row("assetTypes", "typeId", level.getInt("typeId"));
            JSONObject model = platform.row("assetModels", "modelId", level.opt("modelId"));
            if ((body.has("assetTypeId") && level.getInt("typeId") != body.getInt("assetTypeId"))
                    || (body.has("assetModelId") && (model == null || model.getInt("modelId") != body.getInt("assetModelId")))
                    || (body.has("zoneId") && level.getInt("zoneId") != body.getInt("zoneId"))) {
                continue;
            }
            int status = level.getInt("parStatusId");
            if (statuses == null || statuses.contains(status)) {
                list.put(new JSONObject().put("modelName", model == null ? type.getString("typeName") : model.getString("modelName"))
                        .put("assetTypeName", type.getString("typeName"))
                        .put("sublocationName", zoneName(level.getInt("zoneId")))
                        .put("currentQty", level.getInt("currentQty")).put("currentStatus", Alerts.PAR_STATUS[status])
                        .put("resetQty", level.getInt("parQty")));
            }
        }
        return Platform.json(new JSONObject().put("par", list));
    }
}
