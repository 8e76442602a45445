/*
 * Sensor tag with a unique ID, a name, the name of its asset and an active flag, all exposed
 * through getters only.
 */
package condition.core.com.models;

public class SensorModel {
    String tagUniqueID;
    String tagName;
    String assetName;
    boolean active;

    public String getAssetName() {
        return assetName;
    }

    public String getTagName() {
        return tagName;
    }

    public String getTagUniqueID() {
        return tagUniqueID;
    }

    public boolean isActive() {
        return active;
    }
}
