package condition.core.com.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import condition.core.com.listeners.LocationUpdateListener;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationCatcher {

    private static LocationCatcher instance;
    private final Context context;

    private LocationCatcher(Context context) {
        this.context = context.getApplicationContext();
    }

    public static LocationCatcher getInstance(Context context) {
        if (instance == null) {
            instance = new LocationCatcher(context);
        }
        return instance;
    }

    /**
     * Requests one location fix, looks up its address and reports both once, on the main thread.
     */
    public void getLocationUpdate(final LocationUpdateListener listener) {
        LocationRequest request = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setNumUpdates(1);
        LocationServices.getFusedLocationProviderClient(context).requestLocationUpdates(request, new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult result) {
                Location location = result.getLastLocation();
                listener.onLocationUpdate(location, getAddress(location));
            }
        }, Looper.getMainLooper());
    }

    private Address getAddress(Location location) {
        // Without a geocoder result the address line carries the coordinates.
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, location.getLatitude() + "," + location.getLongitude());
        try {
            List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return address;
    }
}
