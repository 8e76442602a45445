/*
 * Callback that receives a new location fix together with its resolved address.
 */
package condition.core.com.listeners;

import android.location.Address;
import android.location.Location;

public interface LocationUpdateListener {

    void onLocationUpdate(Location location, Address address);
}
