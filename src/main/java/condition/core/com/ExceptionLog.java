/*
 * Application subclass that, on startup, sends logcat output into a per-day text file in a
 * DigitalPPE folder on external storage. onCreate checks that storage is mounted writable, builds
 * the dated file name, creates the folder if absent, then starts logcat processes that write to
 * that file. When storage is not writable, no file is made.
 */
package condition.core.com;

import android.app.Application;
import android.net.ParseException;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ExceptionLog extends Application {


    public boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // Read-write and read-only mounts both count as readable; any other state returns false.
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    /* Checks if external storage is available for read and write */
    public boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    public void onCreate() {
        super.onCreate();


        if (isExternalStorageWritable())
        {
            Date currentDate   = Calendar.getInstance().getTime();
            // Year-month-day format, so every launch on the same day shares one log file.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); // Set your date format
            String currentDates = null;
            try {
                currentDates = sdf.format(currentDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }


            String destDir = Environment.getExternalStorageDirectory() + "/DigitalPPE/";
            File dir = new File(destDir);
            File logFile = new File(dir, currentDates + "_logcat.txt");

            if (!dir.exists()) {

                // mkdir creates only this last folder, so the external storage root must already
                // exist.
                dir.mkdir();
            }

            // Write logcat output to the dated file
            try {
                // Starts two separate logcat processes on the same file. The first keeps only
                // debug-level lines from the MyActivity and MyActivity2 tags and silences the
                // rest; the second writes every tag.
                Runtime.getRuntime().exec("logcat -f "+logFile + " *:S MyActivity:D MyActivity2:D");
                Runtime.getRuntime().exec("logcat -f "+logFile);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        else
            {

            isExternalStorageReadable();

        }


    }
}
