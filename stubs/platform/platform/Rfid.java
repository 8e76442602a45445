// Part of the platform stand-in (see Platform.java): gateways, zones, assets by RFID tag and syncs.
package platform;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class Rfid {
    private static final Map<Platform, List<JSONObject>> syncs = new WeakHashMap<>();

    private Rfid() {
    }

    static void register(Platform platform) {
        syncs.put(platform, new java.util.concurrent.CopyOnWriteArrayList<>());
        platform.handle("api_getAssetByTags", call -> assetsByTags(platform, call));
        platform.handle("api_getSync", call -> sync(platform, call));
    }

    /** The syncs the platform accepted, as sent: locationId, zoneId, macAddress, rfidTagIdList. */
    public static List<JSONObject> syncs(Platform platform) {
        return syncs.get(platform);
    }

    /** {"macAddress":..,"tags":["1001",..]}: one entry a tag, its asset's fields or a null assetId. */
    private static Platform.Response assetsByTags(Platform platform, Platform.Call call) throws Exception {
        if (call.user == null) {
            return Platform.unauthorized();
        }
        JSONArray tags = call.json().getJSONArray("tags");
        JSONArray answer = new JSONArray();
        for (int i = 0; i < tags.length(); i++) {
            JSONObject asset = assetOfTag(platform, tags.getString(i));
            if (asset == null) {
                answer.put(new JSONObject().put("tagId", tags.getString(i)).put("assetId", JSONObject.NULL));
                continue;
            }
            JSONObject zone = platform.row("zones", "zoneId", asset.get("zoneId"));
            answer.put(new JSONObject().put("assetId", asset.getInt("assetId")).put("rfidBankId", asset.getInt("rfidBankId"))
                    .put("assetName", asset.getString("assetName")).put("tagId", asset.getString("tagId"))
                    .put("zoneName", zone.getString("zoneName"))
                    .put("locationName", platform.row("locations", "id", zone.get("locationId")).getString("name")));
        }
        return Platform.json(new JSONObject().put("assets", answer));
    }

    /** Decimal tags are compared as numbers, so a tag read with leading zeros matches its bank id. */
    private static JSONObject assetOfTag(Platform platform, String tag) throws Exception {
        JSONArray assets = platform.data.getJSONArray("assets");
        for (int i = 0; i < assets.length(); i++) {
            String tagId = assets.getJSONObject(i).optString("tagId");
            if (tag.matches("\\d+") && tagId.matches("\\d+") && new java.math.BigInteger(tag).equals(new java.math.BigInteger(tagId))) {
                return assets.getJSONObject(i);
            }
        }
        return null;
    }

    /** Accepted (flag true) when the zone is in the location and every entry names an asset by its bank id. */
    private static Platform.Response sync(Platform platform, Platform.Call call) throws Exception {
        if (call.user == null) {
            return Platform.unauthorized();
        }
        JSONObject body = call.json();
        JSONObject zone = platform.row("zones", "zoneId", body.optInt("zoneId"));
        boolean valid = zone != null && zone.getInt("locationId") == body.optInt("locationId");
        JSONArray list = body.optJSONArray("rfidTagIdList");
        for (int i = 0; valid && list != null && i < list.length(); i++) {
            JSONObject asset = platform.row("assets", "assetId", list.getJSONObject(i).optInt("assetId"));
            valid = asset != null && asset.getInt("rfidBankId") == list.getJSONObject(i).optInt("rfidBankId");
        }
        if (valid) {
            syncs(platform).add(body);
        }
        return Platform.json(new JSONObject().put("flag", valid));
    }
}
