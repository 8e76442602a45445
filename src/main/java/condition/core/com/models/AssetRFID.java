/*
 * Links an RFID tag to an asset, with the tag's bank ID and the location and zone names. All six
 * fields have setters. Only name, tag, location and zone have getters.
 */
package condition.core.com.models;

public class AssetRFID {
    /**
     * Set by setAssetId and setRfidBankId, but no method in this class reads these two values
     * back.
     */
    int assetId;
    int rfidBankId;
    String assetName;
    String tagId;
    String locationName;
    String zoneName;

    public String getAssetName() {
        return assetName;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getTagId() {
        return tagId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setAssetId(int assetId) {
        this.assetId = assetId;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public void setRfidBankId(int rfidBankId) {
        this.rfidBankId = rfidBankId;
    }

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }
}
