/*
 * Finds the driver factories available in this build and on this device. Each class name in a
 * fixed list is loaded by reflection and instantiated through its no-argument constructor. The
 * result is kept only if it is a DriverFactory whose isSupported accepts the PackageManager.
 * Classes absent from the build are skipped silently; any other failure is logged and skipped.
 */
package com.belvitro.rfid.callback;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belvitro.logging.Logger;

import java.util.ArrayList;
import java.util.List;

public class DriverLoader {

    private final static Logger logger = new Logger();

    private final static String[] DRIVER_CLASS_NAMES = new String[] {
        "com.belvitro.rfid.Debug",
        "com.belvitro.rfid.SmartMicro",
        "com.belvitro.rfid.Alrh450",
        "com.belvitro.rfid.Tsl",
        "com.belvitro.rfid.Zebra",
    };

    @NonNull
    public static List<Driver.DriverFactory> loadDrivers(Context context) {
        final PackageManager pm = context.getPackageManager();

        // Locking the array serializes concurrent loads, but each call still builds and returns
        // its own new list.
        synchronized (DRIVER_CLASS_NAMES) {
            final List<Driver.DriverFactory> driverFactories = new ArrayList<>(DRIVER_CLASS_NAMES.length);
            for (String driverClassName : DRIVER_CLASS_NAMES) {
                final Driver.DriverFactory df = loadDriverFactory(driverClassName);
                if (df != null && df.isSupported(pm)) {
                    driverFactories.add(df);
                }
            }
            return driverFactories;
        }
    }

    @Nullable
    private static Driver.DriverFactory loadDriverFactory(@NonNull String driverClassName) {
        try {
            final Class<?> driverClass
                = DriverLoader.class.getClassLoader().loadClass(driverClassName);
            // Needs an accessible no-argument constructor; a class that is not a DriverFactory
            // fails this cast and is handled by the generic catch below.
            return (Driver.DriverFactory) driverClass.newInstance();
        } catch (ClassNotFoundException e) {
            // class not available
            return null;
        } catch (Exception e) {
            logger.error(e, "failed to load %s", driverClassName);
            return null;
        }
    }

}
