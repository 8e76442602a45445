/*
 * Gets one high-accuracy location fix and hands it, with an address for it, to a
 * LocationUpdateListener on the main thread. getLocationUpdate asks the fused provider of Google
 * Play services for a single update. If that request fails, the failure listener asks the platform
 * LocationManager for a current GPS fix instead. Both paths pass the fix through getAddress, which
 * prefers the first geocoder result and otherwise falls back to an Address holding the
 * coordinates. Each getInstance call builds a new object, and the only state it keeps is the
 * application context.
 */
package condition.core.com.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;
import androidx.core.util.Consumer;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;

import condition.core.com.listeners.LocationUpdateListener;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationCatcher {

    private final Context context;

    private LocationCatcher(Context context) {
        // Keeping the application context rather than the caller's context means an activity
        // passed in is not held by the callbacks that are still pending.
        this.context = context.getApplicationContext();
    }

    /**
     * Not a singleton despite its name: every call returns a fresh instance.
     */
    public static LocationCatcher getInstance(Context context) {
        return new LocationCatcher(context);
    }

    /**
     * Requests one location fix, looks up its address and reports both once, on the main thread.
     */
    public void getLocationUpdate(final LocationUpdateListener listener) {
        // setNumUpdates(1) makes the fused provider deliver one result and then drop the request,
        // so this path reports a single fix.
        LocationRequest request = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setNumUpdates(1);
        LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(request, new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                Location location = result.getLastLocation();
                // With only one update requested, the last location in the result is the only one
                // it carries.
                listener.onLocationUpdate(location, getAddress(location));
            }
        }, Looper.getMainLooper()).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Without Google Play services the platform's GPS provider gives the fix.
                LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // A null cancellation signal means nothing here cancels the request. The consumer
                // runs on the main thread through the main executor, like the fused path.
                LocationManagerCompat.getCurrentLocation(manager, LocationManager.GPS_PROVIDER, null, ContextCompat.getMainExecutor(context), new Consumer<Location>() {
                    @Override
                    public void accept(Location location) {
                        // getCurrentLocation can deliver null when no fix is found, and then the
                        // listener is not called at all.
                        if (location != null) {
                            listener.onLocationUpdate(location, getAddress(location));
                        }
                    }
                });
            }
        });
    }

    private Address getAddress(Location location) {
        // Without a geocoder result the address line carries the coordinates.
        Address address = new Address(Locale.getDefault());
        // For example, a fix at 10.5, 20.25 gives the line "10.5,20.25", built from the doubles'
        // default string form.
        address.setAddressLine(0, location.getLatitude() + "," + location.getLongitude());
        try {
            // At most one result is asked for. The call may give null or an empty list when
            // nothing is known for the point.
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0);
            }
        } catch (IOException e) {
            // A geocoder I/O failure falls through to the address that holds only the coordinates.
            e.printStackTrace();
        }
        return address;
    }
}
