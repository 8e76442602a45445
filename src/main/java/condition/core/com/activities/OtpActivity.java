/*
 * Checks the one-time code the user enters with the server and, if the server accepts it,
 * completes the login. A click on the verify button first requires a non-empty field. It then
 * parses the code as an int and sends it to APICommunicator.getOtpVerified, together with the
 * "clientID" extra and the saved user name. The success listener passes the JSON held in the
 * "response" extra to LoginActivity.finishLogin, and the error listener logs the failure and shows
 * a toast.
 */
package condition.core.com.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import condition.core.com.R;
import condition.core.com.utils.APICommunicator;
import condition.core.com.utils.Logger;
import condition.core.com.utils.MyPreferences;
import condition.core.com.utils.ToastMsg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Second step of a login with OTP on. LoginActivity has already saved the user name and access
 * token; once the server verifies the entered code, the login is finished from the "response"
 * extra as LoginActivity does without OTP.
 */
public class OtpActivity extends AppCompatActivity {

    private String TAG = OtpActivity.class.getSimpleName();
    private MyPreferences myPref;
    private EditText et_Otp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        myPref = new MyPreferences(this);
        et_Otp = findViewById(R.id.et_Otp);

        findViewById(R.id.btn_Verify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field stops here with an inline error, so no request goes out without a
                // code.
                if (TextUtils.isEmpty(et_Otp.getText())) {
                    et_Otp.setError(getString(R.string.login_screen_error_field_required));
                    return;
                }
                // If the "clientID" extra is missing, 0 is sent in its place.
                APICommunicator.getOtpVerified(OtpActivity.this, Integer.parseInt(et_Otp.getText().toString()),
                        getIntent().getIntExtra("clientID", 0), myPref.getUserName(), new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The body of the verify reply is not used: the login is completed
                            // from the earlier login reply that came in the intent extra.
                            LoginActivity.finishLogin(OtpActivity.this, myPref, new JSONObject(getIntent().getStringExtra("response")));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any Volley failure, whether a network error or a rejected code, ends
                        // here and is shown to the user as an invalid OTP.
                        Logger.printLog(getApplicationContext(), TAG, error.getMessage());
                        ToastMsg.showLong(getApplicationContext(), "Invalid OTP.");
                    }
                });
            }
        });
    }
}
