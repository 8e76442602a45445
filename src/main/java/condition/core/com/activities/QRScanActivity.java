/*
 * Shows a camera QR scanner whose result is Base64-decoded to UTF-8 text; if that text contains
 * "api", it is parsed as JSON, its "api" value is saved through MyPreferences, and the login
 * screen replaces this one. Any other text hides the scanner view, releases the camera and asks
 * for a valid code. The scan button or a tap on the view starts the preview again. The preview is
 * started in onCreate and onResume and released in onPause.
 */
package condition.core.com.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.budiyev.android.codescanner.CodeScanner;
import com.budiyev.android.codescanner.CodeScannerView;
import com.budiyev.android.codescanner.DecodeCallback;
import com.google.zxing.Result;

import condition.core.com.R;
import condition.core.com.utils.Base64;
import condition.core.com.utils.MyPreferences;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class QRScanActivity extends AppCompatActivity  {

    Button scanButton;
    private CodeScanner mCodeScanner;
    private MyPreferences myPref;
    public static final String TAG = "SplashActivity";
    private Handler handler =new Handler();

    private Runnable pendingRunnable;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Toast.makeText(QRScanActivity.this, "Mandatory fields are required." + data.getDataString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // Any runnable queued on the handler is dropped before leaving, so it cannot run once the
        // screen is gone.
        if (pendingRunnable != null && handler != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qr_screen);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.title);

        CodeScannerView scannerView = findViewById(R.id.scanner_view);
        myPref = new MyPreferences(QRScanActivity.this);
        scanButton =  findViewById(R.id.btn_qr_scan);
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarting the preview and showing the view again undoes the hidden state that a
                // rejected code leaves behind.
                mCodeScanner.startPreview();
                scannerView.setVisibility(View.VISIBLE);
            }
        });

        // The button listener above reads mCodeScanner only when clicked, and by then this
        // assignment in onCreate has run.
        mCodeScanner = new CodeScanner(QRScanActivity.this, scannerView);
        mCodeScanner.startPreview();
        mCodeScanner.setDecodeCallback(new DecodeCallback() {
            @Override
            public void onDecoded(@NonNull final Result result) {
                // Decode results may arrive off the UI thread, so views, toasts and the activity
                // start are all handled on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            byte[] data = Base64.decode(result.getText());
                            String text = new String(data, StandardCharsets.UTF_8);

                            // For example, text {"api":"x"} takes this branch and stores "x". The
                            // test matches the substring anywhere, so non-JSON text that contains
                            // it goes to the parser and ends in the JSONException handler.
                            if (text.contains("api")) {
                                JSONObject jsonObj = new JSONObject(text);
                                myPref.setGETAPI(jsonObj.getString("api"));
                                startActivity(new Intent(QRScanActivity.this, LoginActivity.class));
                                // finish takes the scanner off the back stack, so pressing back
                                // from the login screen does not return here.
                                finish();
                            } else {
                                scannerView.setVisibility(View.GONE);
                                // Once resources are released, scanning needs a new preview, which
                                // the button, a tap on the view or onResume provides.
                                mCodeScanner.releaseResources();
                                Toast.makeText(getApplicationContext(), "Scan valid QR Code", Toast.LENGTH_SHORT).show();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });

        scannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCodeScanner.startPreview();
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        mCodeScanner.startPreview();
    }

    @Override
    protected void onPause() {
        // The camera is released while the screen is away; onResume starts it again.
        mCodeScanner.releaseResources();
        super.onPause();
    }

}
