/*
 * Serializable model type with no fields, so instances carry no data.
 */
package condition.core.com.models;

import java.io.Serializable;

public class AssetDwell implements Serializable {
}
