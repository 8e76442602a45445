/*
 * Mutable bean for one zone: an id, name, type, position, asset and par counts, a coordinates
 * string, and selected and deleted flags. Each accessor reads or writes a single field directly,
 * with no validation or derived values.
 */
package condition.core.com.models;

public class TrackingZone {
    /**
     * Fields are package-private, so code in this package can set them without the setters; unset
     * ints read as 0 and the flags as false.
     */
    int zoneId;
    String zoneName;
    int posX;
    int posY;
    int zoneType;
    int assetCount;
    int parCount;
    /**
     * Coordinates are kept as one raw string; nothing here parses or checks its format.
     */
    String coordinates;
    boolean selected;
    boolean deleted;

    public int getAssetCount() {
        return assetCount;
    }

    public String getCoordinates() {
        return coordinates;
    }

    public int getParCount() {
        return parCount;
    }

    public int getPosX() {
        return posX;
    }

    public int getPosY() {
        return posY;
    }

    public int getZoneId() {
        return zoneId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public int getZoneType() {
        return zoneType;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setAssetCount(int assetCount) {
        this.assetCount = assetCount;
    }

    public void setCoordinates(String coordinates) {
        this.coordinates = coordinates;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setParCount(int parCount) {
        this.parCount = parCount;
    }

    public void setPosX(int posX) {
        this.posX = posX;
    }

    public void setPosY(int posY) {
        this.posY = posY;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public void setZoneType(int zoneType) {
        this.zoneType = zoneType;
    }
}
