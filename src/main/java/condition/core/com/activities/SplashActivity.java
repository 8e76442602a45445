/*
 * Shows a full-screen splash and asks for camera permission. Once it is granted, it waits three
 * seconds before routing: a logged-in user goes to PreviewNavigationActivity, a user with a stored
 * API value goes to LoginActivity, and anyone else goes to QRScanActivity. Denial shows a toast
 * and finishes. Back cancels the pending route.
 */
package condition.core.com.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.budiyev.android.codescanner.CodeScanner;

import condition.core.com.R;
import condition.core.com.utils.MyPreferences;

public class SplashActivity extends AppCompatActivity {
    public static final String TAG = "SplashActivity";

    private CodeScanner mCodeScanner;
    /**
     * Delay in seconds, multiplied by 1000 when scheduling.
     */
    private int splashTime = 3;
    private Handler handler = new Handler();
    private Runnable splashRunnable;
    private MyPreferences myPref;

    static {
        // Runs once when the class loads and applies process-wide, letting vector drawables load
        // from resources on older platforms.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // Removing the pending runnable stops it from starting the next activity after the user
        // has left the splash.
        if(splashRunnable != null && handler != null) {
            handler.removeCallbacks(splashRunnable);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the window is full screen before content is attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.title);
        myPref = new MyPreferences(SplashActivity.this);


        if (Build.VERSION.SDK_INT >= 23) {
            // Request code 1 is the only code onRequestPermissionsResult handles. Results for
            // other codes are ignored.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
        } else {
            // Below API 23 the camera permission is granted at install, so the same result follows.
            onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1:
                // An empty grantResults, as for a cancelled request, is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    splashRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // Login state is checked first, so a logged-in user skips the API
                            // check.
                            if (myPref.isLoggedIn()) {
                                startActivity(new Intent(SplashActivity.this, PreviewNavigationActivity.class));
                                finish();
                            } else if(myPref.getGETAPI() != null) {
                                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                                finish();
                            }else {
                                startActivity(new Intent(SplashActivity.this, QRScanActivity.class));
                                finish();

                            }
                        }
                    };
                    // 3 × 1000 = 3000 ms. The runnable is kept in splashRunnable so back can
                    // cancel it.
                    handler.postDelayed(splashRunnable, splashTime * 1000);
                } else {
                    // On denial the splash shows a short toast and finishes without routing.
                    Toast.makeText(this, "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
                    finish();
                }
                return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            Intent intent = getIntent();
            // An "isExit" extra of true closes the splash each time it resumes.
            boolean isExit = intent.getBooleanExtra("isExit", false);
            if (isExit) {
                finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
