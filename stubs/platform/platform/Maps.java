// Part of the platform stand-in (see Platform.java): locations, floor maps, zones, assets on the maps and the track hub's movements.
package platform;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import fi.iki.elonen.NanoHTTPD;

/**
 * Registers the map endpoints on the platform and answers them from its shared data set, with 401
 * for any call that names no signed-in user and paging by Platform.page for the two list
 * endpoints. Asset filtering in assets() joins each asset through its zone (for the location), its
 * model and its type rows. moveAsset writes the new position into the data set and moves the asset
 * into another zone only when a ray-casting test puts the point inside an outline of a zone of the
 * same location. It then sends every active, non-charging asset that has a position to the track
 * hub's AddToTrackGroup group.
 */
public final class Maps {
    private Maps() {
    }

    static void register(Platform platform) {
        platform.handle("api_mapListZone", call -> call.user == null ? Platform.unauthorized()
                : Platform.json(Platform.page("zones", zones(platform, call.json()), call.json())));
        platform.handle("api_mapListAssets", call -> call.user == null ? Platform.unauthorized()
                : Platform.json(Platform.page("assets", mapAssets(platform, call.json()), call.json())));
        platform.handle("api_mapAssetList", call -> call.user == null ? Platform.unauthorized()
                : Platform.json(new JSONObject().put("assets", zoneAssets(platform, call.json()))));
        platform.handle("api_mapTypemodel", call -> call.user == null ? Platform.unauthorized()
                : Platform.json(new JSONObject().put("typeModel", typeModels(platform, call.json()))));
        platform.handle("api_mapAssetDetail", call -> {
            JSONObject asset = platform.row("assets", "assetId", call.rest.replace("/", ""));
            return call.user == null ? Platform.unauthorized() : asset == null
                    ? Platform.text(NanoHTTPD.Response.Status.NOT_FOUND, "no such asset") : Platform.json(detail(platform, asset));
        });
        platform.handle("api_mapSingleAsset", call -> {
            JSONObject asset = platform.row("assets", "assetId", call.json().opt("asset"));
            return call.user == null ? Platform.unauthorized() : asset == null
                    ? Platform.text(NanoHTTPD.Response.Status.NOT_FOUND, "no such asset") : Platform.json(single(platform, asset));
        });
    }

    /** The asset moves to (x, y) of its location's map: it takes the zone whose outline holds the point and the track hub tells it. */
    public static void moveAsset(Platform platform, int assetId, int x, int y) throws Exception {
        JSONObject asset = platform.row("assets", "assetId", assetId);
        JSONObject zone = zoneAt(platform, zoneOf(platform, asset).getInt("locationId"), x, y);
        if (zone != null && zone.getInt("zoneId") != asset.getInt("zoneId")) {
            asset.put("prevZoneId", asset.getInt("zoneId")).put("zoneId", zone.getInt("zoneId")).put("dwellTime", 0);
        }
        asset.put("posX", x).put("posY", y).put("lastSeenTime", utc().format(new Date()));
        JSONArray moving = new JSONArray();
        for (JSONObject tracked : assets(platform, new JSONObject())) {
            if (tracked.getBoolean("isActive") && !tracked.getBoolean("isCharging") && !tracked.isNull("posX")) {
                moving.put(movement(platform, tracked));
            }
        }
        platform.broadcast("track", "AddToTrackGroup", "DynamicAssetMovement", moving);
    }

    /** The assets that the request's isHuman, location, zone and type keep, in the data set's order. */
    private static List<JSONObject> assets(Platform platform, JSONObject body) throws JSONException {
        List<JSONObject> kept = new ArrayList<>();
        JSONArray all = platform.data.getJSONArray("assets");
        for (int i = 0; i < all.length(); i++) {
            JSONObject asset = all.getJSONObject(i);
            if ((!body.has("isHuman") || asset.getBoolean("isHuman") == body.getBoolean("isHuman"))
                    && (!body.has("location") || zoneOf(platform, asset).getInt("locationId") == body.getInt("location"))
                    && (!body.has("zone") || asset.getInt("zoneId") == body.getInt("zone"))
                    && (!body.has("type") || typeOf(platform, asset).getInt("typeId") == body.getInt("type"))) {
                kept.add(asset);
            }
        }
        return kept;
    }

    private static JSONObject zoneOf(Platform platform, JSONObject asset) throws JSONException {
        return platform.row("zones", "zoneId", asset.getInt("zoneId"));
    }

    private static JSONObject modelOf(Platform platform, JSONObject asset) throws JSONException {
        return platform.row("assetModels", "modelId", asset.getInt("modelId"));
    }

    private static JSONObject typeOf(Platform platform, JSONObject asset) throws JSONException {
        return platform.row("assetTypes", "typeId", modelOf(platform, asset).getInt("typeId"));
    }

    private static String iconUrl(Platform platform, JSONObject asset) throws JSONException {
        return platform.pictureUrl(typeOf(platform, asset).getString("icon"));
    }

    /** The location's zones with the count of their assets of the asked kind. */
    private static List<JSONObject> zones(Platform platform, JSONObject body) throws JSONException {
        List<JSONObject> answer = new ArrayList<>();
        JSONArray zones = platform.data.getJSONArray("zones");
        List<JSONObject> levels = Alerts.parLevels(platform);
        for (int i = 0; i < zones.length(); i++) {
            JSONObject zone = zones.getJSONObject(i);
            if (zone.getInt("locationId") == body.getInt("location")) {
                JSONObject inZone = new JSONObject().put("zone", zone.getInt("zoneId")).put("isHuman", body.getBoolean("isHuman"));
                answer.add(new JSONObject().put("zoneId", zone.getInt("zoneId")).put("zoneName", zone.getString("zoneName"))
                        .put("zoneType", zone.getInt("zoneType")).put("posX", zone.get("posX")).put("posY", zone.get("posY"))
                        .put("assetCount", assets(platform, inZone).size())
                        .put("parCount", parCount(levels, zone.getInt("zoneId")))
                        .put("isDeleted", false).put("coordinates", zone.getString("coordinates")));
            }
        }
        return answer;
    }

    /** The location's assets as the map pins them. */
    private static List<JSONObject> mapAssets(Platform platform, JSONObject body) throws JSONException {
        List<JSONObject> answer = new ArrayList<>();
        for (JSONObject asset : assets(platform, body)) {
            answer.add(new JSONObject().put("assetId", asset.getInt("assetId")).put("assetName", asset.getString("assetName"))
                    .put("posX", asset.get("posX")).put("posY", asset.get("posY")).put("iconUrl", iconUrl(platform, asset))
                    .put("tagType", tagType(asset)).put("isHuman", asset.getBoolean("isHuman"))
                    .put("isActive", asset.getBoolean("isActive")).put("isCharging", asset.getBoolean("isCharging"))
                    .put("isDeleted", false).put("locationId", zoneOf(platform, asset).getInt("locationId")));
        }
        return answer;
    }

    /** 1: an RFID tag (every asset of the data set with a tag id), 0: none. */
    private static int tagType(JSONObject asset) {
        return asset.optString("tagId").isEmpty() ? 0 : 1;
    }

    /** The zone's assets (of one type when asked): names and icons. */
    private static JSONArray zoneAssets(Platform platform, JSONObject body) throws JSONException {
        JSONArray answer = new JSONArray();
        for (JSONObject asset : assets(platform, body)) {
            answer.put(new JSONObject().put("assetName", asset.getString("assetName"))
                    .put("assetId", asset.getInt("assetId")).put("iconUrl", iconUrl(platform, asset)));
        }
        return answer;
    }

    /** The zone's asset types with their counts and their models' counts. */
    private static JSONArray typeModels(Platform platform, JSONObject body) throws JSONException {
        JSONArray answer = new JSONArray();
        JSONArray types = platform.data.getJSONArray("assetTypes");
        for (int t = 0; t < types.length(); t++) {
            JSONObject type = types.getJSONObject(t);
            List<JSONObject> ofType = assets(platform, new JSONObject(body.toString()).put("type", type.getInt("typeId")));
            if (ofType.isEmpty()) {
                continue;
            }
            JSONArray models = new JSONArray();
            JSONArray allModels = platform.data.getJSONArray("assetModels");
            for (int m = 0; m < allModels.length(); m++) {
                int count = 0;
                for (JSONObject asset : ofType) {
                    count += asset.getInt("modelId") == allModels.getJSONObject(m).getInt("modelId") ? 1 : 0;
                }
                if (count > 0) {
                    models.put(new JSONObject().put("modelName", allModels.getJSONObject(m).getString("modelName")).put("assetCount", count));
                }
            }
            answer.put(new JSONObject().put("typeName", type.getString("typeName")).put("typeId", type.getInt("typeId"))
                    .put("assetCount", ofType.size()).put("iconUrl", platform.pictureUrl(type.getString("icon"))).put("models", models));
        }
        return answer;
    }

    private static JSONObject detail(Platform platform, JSONObject asset) throws Exception {
        JSONObject zone = zoneOf(platform, asset);
        long seen = utc().parse(asset.getString("lastSeenTime")).getTime();
        int dwell = asset.getInt("dwellTime");
        return new JSONObject()
                .put("ownershipName", platform.row("departments", "departmentId", asset.getInt("departmentId")).getString("departmentName"))
                .put("assetCategoryName", platform.data.getString("assetCategoryName"))
                .put("assetTypeName", typeOf(platform, asset).getString("typeName"))
                .put("assetModelName", modelOf(platform, asset).getString("modelName"))
                .put("serialNumber", asset.getString("serialNumber")).put("uid", asset.getString("uid"))
                .put("tagDesc", asset.getString("tagId"))
                .put("statusName", platform.row("workflowStatuses", "workflowStatus", asset.getInt("workflowStatus")).getString("statusName"))
                .put("parStatus", parStatus(platform, asset))
                .put("location", platform.row("locations", "id", zone.getInt("locationId")).getString("name"))
                .put("zone", zone.getString("zoneName")).put("assetName", asset.getString("assetName"))
                .put("lastSeenTime", asset.getString("lastSeenTime"))
                .put("lastSeenPeriod", period((System.currentTimeMillis() - seen) / 60_000))
                .put("prevSeenZone", platform.row("zones", "zoneId", asset.getInt("prevZoneId")).getString("zoneName"))
                // it left the previous zone when it came into this one
                .put("prevSublocationLastDetection", utc().format(new Date(seen - dwell * 60_000L)))
                .put("dwellTime", period(dwell));
    }

    /** The number of PAR levels of the zone. */
    private static int parCount(List<JSONObject> levels, int zoneId) throws JSONException {
        int count = 0;
        for (JSONObject level : levels) {
            count += level.getInt("zoneId") == zoneId ? 1 : 0;
        }
        return count;
    }

    /** The status of the PAR level that counts the asset, worded as the PAR list shows it. */
    private static String parStatus(Platform platform, JSONObject asset) throws JSONException {
        for (JSONObject level : Alerts.parLevels(platform)) {
            if (Alerts.covers(platform, level, asset)) {
                return Alerts.PAR_STATUS[level.getInt("parStatusId")] + " Par";
            }
        }
        return "No PAR level";
    }

    private static String period(long minutes) {
        return minutes >= 60 ? minutes / 60 + " h " + minutes % 60 + " min" : minutes + " min";
    }

    private static SimpleDateFormat utc() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /** The asset's place for the alert's track view. */
    private static JSONObject single(Platform platform, JSONObject asset) throws JSONException {
        return new JSONObject().put("locationId", zoneOf(platform, asset).getInt("locationId"))
                .put("posX", asset.get("posX")).put("posY", asset.get("posY")).put("zoneId", asset.getInt("zoneId"))
                .put("assetName", asset.getString("assetName")).put("assetId", asset.getInt("assetId"))
                .put("iconUrl", iconUrl(platform, asset));
    }

    /** One entry of DynamicAssetMovement, as the app's DynamicAsset reads it. */
    private static JSONObject movement(Platform platform, JSONObject asset) throws JSONException {
        JSONObject zone = zoneOf(platform, asset);
        return new JSONObject().put("assetId", asset.getInt("assetId")).put("assetName", asset.getString("assetName"))
                .put("category", platform.data.getJSONArray("assetCategories").getJSONObject(0).getInt("assetCategoryIDP"))
                .put("location", zone.getInt("locationId")).put("model", asset.getInt("modelId"))
                .put("ownership", asset.getInt("departmentId")).put("posX", asset.getInt("posX")).put("posY", asset.getInt("posY"))
                .put("rtlsSublocation", zone.getInt("zoneId")).put("tagType", tagType(asset))
                .put("type", typeOf(platform, asset).getInt("typeId")).put("workflowStatus", asset.getInt("workflowStatus"))
                .put("zone", zone.getInt("zoneId")).put("zoneType", zone.getInt("zoneType")).put("iconUrl", iconUrl(platform, asset));
    }

    /** The location's zone whose outline ("x,y;x,y;...") holds the point, or null. */
    private static JSONObject zoneAt(Platform platform, int locationId, int x, int y) throws JSONException {
        JSONArray zones = platform.data.getJSONArray("zones");
        for (int i = 0; i < zones.length(); i++) {
            JSONObject zone = zones.getJSONObject(i);
            String[] corners = zone.getString("coordinates").split(";");
            boolean inside = false;
            for (int a = 0, b = corners.length - 1; a < corners.length; b = a++) {
                String[] p = corners[a].split(","), q = corners[b].split(",");
                double ax = Double.parseDouble(p[0]), ay = Double.parseDouble(p[1]), bx = Double.parseDouble(q[0]), by = Double.parseDouble(q[1]);
                if ((ay > y) != (by > y) && x < (bx - ax) * (y - ay) / (by - ay) + ax) {
                    inside = !inside;
                }
            }
            if (inside && zone.getInt("locationId") == locationId) {
                return zone;
            }
        }
        return null;
    }
}
