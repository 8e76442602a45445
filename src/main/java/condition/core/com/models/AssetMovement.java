/*
 * Serializable model that holds one asset ID, readable through a getter only.
 */
package condition.core.com.models;

import java.io.Serializable;

public class AssetMovement implements Serializable {
    int assetId;

    public int getAssetId() {
        return assetId;
    }
}
