/*
 * Describes a device for display: name, identifier, type, location, last-seen text, connection
 * state and battery level. Only the name and identifier have setters; the other fields can only be
 * read.
 */
package condition.core.com.models;

public class DeviceModel {
    String name;
    /**
     * Plain text, not a parsed time value.
     */
    String lastSeen;
    String locationName;
    String type;
    String identifier;
    boolean connected;
    int battery;

    public int getBattery() {
        return battery;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public String getLocationName() {
        return locationName;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setName(String name) {
        this.name = name;
    }
}
