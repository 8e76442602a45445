/*
 * Handles sign-in. attemptLogin validates the two fields, checks connectivity and sends the
 * credentials through APICommunicator. On success, the Volley callback decodes the returned access
 * token to read the user's names. It then writes the token, menu, feature flags and login time
 * into the shared MyPreferences and opens PreviewNavigationActivity. onCreate skips the form when
 * the preferences already report a logged-in user. A second response path, LoginSuccessListener
 * with the static finishLogin, reads a response built around loginStatusCode and loggedInUser, and
 * either hands off to OtpActivity or stores the user directly. Feature flags are kept as the
 * strings "true" and "false", not as booleans.
 */
package condition.core.com.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import condition.core.com.R;
import condition.core.com.utils.APICommunicator;
import condition.core.com.utils.Base64;
import condition.core.com.utils.Logger;
import condition.core.com.utils.MyPreferences;
import condition.core.com.utils.NetworkInformer;
import condition.core.com.utils.ToastMsg;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    private String TAG=LoginActivity.class.getSimpleName();
    /**
     * Static, so it outlives any one instance and is replaced with a new object each time onCreate
     * runs; finishLogin takes its preferences as a parameter instead of reading this field.
     */
    public static MyPreferences myPref;
    private EditText et_Password;
    private EditText et_UserName;
    /**
     * Passed on to OtpActivity as the clientID extra.
     */
    int clientId;




    private View mProgressView;

    /**
     * Chooses, in LoginSuccessListener, between opening the OTP screen and finishing the login at
     * once.
     */
    boolean otpEnabled=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.title);
        myPref = new MyPreferences(LoginActivity.this);

        et_UserName = findViewById(R.id.et_UserName);
        et_Password = findViewById(R.id.et_Password);
        // Lets the keyboard's Done action, or a plain Enter reported as IME_NULL, submit the form;
        // returning true marks the event consumed, while any other action falls through to default
        // handling.
        et_Password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });


        Button btn_SignIn = findViewById(R.id.btn_SignIn);
        btn_SignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                //Hide Keyboard
                InputMethodManager imm = (InputMethodManager)   getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                View v = getCurrentFocus();
                // hideSoftInputFromWindow needs a view to take a window token from; when nothing
                // has focus, a fresh unattached View stands in so the call still has an object to
                // ask.
                if (v == null) {
                    v = new View(LoginActivity.this);
                }
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                attemptLogin();
            }
        });

        mProgressView = findViewById(R.id.login_progress);

        // Checked after the views are wired, so a user who is already logged in goes straight on;
        // finish() removes the login screen from the back stack.
        if (myPref.isLoggedIn()) {
            startActivity(new Intent(this, PreviewNavigationActivity.class));
            finish();
        }


    }


    /**
     * Clears old errors, then runs the checks in order. Each failing check overwrites focusView,
     * so the last failure gets the focus. Example: an empty user name with password "abc" marks
     * both fields and focuses the user name, while an empty password focuses the password field
     * even when the user name is empty too. Only when every check passes does it show progress and
     * go to the network.
     */
    private void attemptLogin() {
        et_UserName.setError(null);
        et_Password.setError(null);

        String username = et_UserName.getText().toString();
        String password = et_Password.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Length is judged only when something was typed, so an empty password gets the "required"
        // error below rather than "invalid".
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            et_Password.setError(getString(R.string.login_screen_error_invalid_password));
            focusView = et_Password;
            cancel = true;
        }
        if (TextUtils.isEmpty(username)) {
            et_UserName.setError(getString(R.string.login_screen_error_field_required));
            focusView = et_UserName;
            cancel = true;
        }

        if (TextUtils.isEmpty(password)) {
            et_Password.setError(getString(R.string.login_screen_error_field_required));
            focusView = et_Password;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            showProgress(true);
            mProgressView.setVisibility(View.VISIBLE);
            // Without connectivity no request is made; the progress view is hidden again and a
            // toast is shown.
            if(NetworkInformer.isNetworkConnected(getApplicationContext())) {
                APICommunicator.callCredentialsApi(LoginActivity.this, username, password, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A false flag means the server rejected the credentials; that branch
                            // only hides progress and shows a toast.
                            if(response.getBoolean("flag"))
                            {
                                //Decode JWT
                                try {
                                    // Turns the access token into readable text by removing its
                                    // dots, so that header, payload and signature run together. It
                                    // also maps the URL-safe characters - and _ to the standard +
                                    // and /, then decodes the whole string in one call.
                                    byte[] decoded = Base64.decode(response.getJSONObject("jwt").getString("accessJwt").replace(".", "").replace("-", "+").replace("_", "/"));
                                    String jwt = new String(decoded, StandardCharsets.UTF_8);
                                    // The decoded text has the header object directly followed by
                                    // the payload object; replacing the "}{" seam with a comma
                                    // merges them into one JSON object, so claims such as
                                    // firstName and userName can be read from it.
                                    String claimsJson = jwt.replace("}{",",");
                                    JSONObject claims = new JSONObject(claimsJson);
                                    myPref.setFirstName(claims.getString("firstName"));

                                    String userName = claims.getString("userName");
                                    // Upper-cases only the first character, e.g. "admin" becomes
                                    // "Admin"; this needs a name of at least one character.
                                    userName = userName.substring(0, 1).toUpperCase()+userName.substring(1);
                                    myPref.setUserName(userName);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The raw, undecoded token is what gets stored.
                                myPref.setAccessToken(response.getJSONObject("jwt").getString("accessJwt"));
                                // The menu array is kept as its JSON text; the same array is
                                // walked below to set the Analytics and Notifications flags.
                                myPref.setMENU(response.getString("menu"));
                                myPref.setLoggedIn(true);
                                myPref.setUserId(response.getString("userId"));

                                // Store the login time as dd/MM/yyyy HH:mm:ss
                                DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                                // Formatted with the device's default locale and time zone.
                                Date date = new Date();
                                String finaldata =dateFormat.format(date);
                                myPref.setUSER_LOGGED_TIME(finaldata);

                                JSONArray jsonarr = response.getJSONArray("menu");

                                // Only entries titled Analytics and Notifications set a flag,
                                // stored as the inverse of hidden; other titles are skipped. If a
                                // title never appears, its flag keeps whatever value an earlier
                                // login left.
                                for(int i = 0; i < jsonarr.length(); i++) {
                                    JSONObject jsonobj = jsonarr.getJSONObject(i);

                                    // Each entry is logged under its own tag, formed from "LSE"
                                    // plus the index.
                                    Log.i("LSE"+i,"== jsonarr "+jsonobj);


                                    switch (jsonobj.getString("title"))
                                    {

                                        case "Analytics":
                                            if(jsonobj.getBoolean("hidden"))
                                                myPref.setDASHBOARD("false");
                                            else
                                                myPref.setDASHBOARD("true");
                                            break;

                                        case "Notifications":
                                            if(jsonobj.getBoolean("hidden"))
                                                myPref.setALERTS("false");
                                            else
                                                myPref.setALERTS("true");
                                            break;

                                    }


                                }
                                // Each licence flag needs both of its booleans to be true; e.g.
                                // isAssetAccess true with isTracking false stores "false". A
                                // missing license object or key throws out to the outer catch.
                                if(response.getJSONObject("license").getBoolean("isAssetAccess") && response.getJSONObject("license").getBoolean("isTracking"))
                                    myPref.setASSETTRACKING("true");
                                else
                                    myPref.setASSETTRACKING("false");
                                if(response.getJSONObject("license").getBoolean("isPeopleTracking") && response.getJSONObject("license").getBoolean("isPersonnelAccess"))
                                    myPref.setWORKFORCEMANAGEMENT("true");
                                else
                                    myPref.setWORKFORCEMANAGEMENT("false");
                                if(response.getJSONObject("license").getBoolean("isPARAccess") && response.getJSONObject("license").getBoolean("isPAR"))
                                    myPref.setPARSTATUS("true");
                                else
                                    myPref.setPARSTATUS("false");
                                if(response.getJSONObject("license").getBoolean("isRFID"))
                                    myPref.setRFID("true");
                                else
                                    myPref.setRFID("false");
                                if(response.getJSONObject("license").getBoolean("isBLE"))
                                    myPref.setBLE("true");
                                else
                                    myPref.setBLE("false");

                                // Reached only after every preference above has been written.
                                Intent navigate = new Intent(LoginActivity.this, PreviewNavigationActivity.class);
                                startActivity(navigate);
                                finish();
                            }else{
                                mProgressView.setVisibility(View.INVISIBLE);
                                ToastMsg.showLong(getApplicationContext(),"User Name or Password is invalid!!!");
                            }
                        } catch (Exception e) {
                            // Any JSON error in the success path is only printed; preferences
                            // already written stay written, the progress view stays as it was and
                            // no navigation happens.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mProgressView.setVisibility(View.INVISIBLE);
                        // Exact class comparison, so only an AuthFailureError itself, not a
                        // subclass, takes the token branch; that branch only logs its outcome and
                        // shows nothing to the user, while every other error gets the credentials
                        // toast.
                        if(error.getClass() == AuthFailureError.class)
                        {
                            APICommunicator.calltoken(LoginActivity.this, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Logger.printLog(LoginActivity.this, "Authorization calltoken: Success", response.toString());
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Logger.printLog(LoginActivity.this, "Authorization calltoken: Error", error.getMessage());
                                }
                            });}
                        else
                        {
                            ToastMsg.showLong(getApplicationContext(),"Enter Valid Credentials.");
                        }
                    }
                });

            }else{
                mProgressView.setVisibility(View.INVISIBLE);
                ToastMsg.showLong(getApplicationContext(),"No Internet!!!");
            }


        }
    }

    private boolean isPasswordValid(String password) {

        // Strictly longer than four characters: "abcd" fails, "abcde" passes.
        return password.length() > 4;
    }

    /**
     * Handles a response built around loginStatusCode and loggedInUser. Only status 1 counts as
     * success; any other value, or a JSON error, leaves the user on this screen. The finally block
     * hides the progress view on every path, including after navigating away.
     */
    private Response.Listener LoginSuccessListener=new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            showProgress(false);
            Logger.printLog(getApplicationContext(), TAG, response.toString());

            try {

                if (response.getInt("loginStatusCode") == 1) {


                    // The OTP path stores only the user name and access token now and forwards the
                    // whole response as a string, along with the client config value and clientId,
                    // so the rest can be stored after the code is checked.
                    if(otpEnabled)
                    {
                        myPref.setUserName(response.getJSONObject("loggedInUser").getString("currentUserName"));
                        myPref.setAccessToken(response.getString("accessToken"));
                        Intent intent=new Intent(LoginActivity.this,OtpActivity.class);
                        intent.putExtra("ClientConfig",response.getJSONObject("loggedInUser").getString("isClientConfigure"));
                        intent.putExtra("clientID",clientId);
                        intent.putExtra("response",response.toString());
                        startActivity(intent);
                        finish();
                    }
                    else{
                        finishLogin(LoginActivity.this, myPref, response);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            finally {
                mProgressView.setVisibility(View.INVISIBLE);
            }

        }
    };
    /**
     * The non-OTP end of a login, also run by OtpActivity once the code is verified: saves the
     * user from the login response and opens PreviewNavigationActivity.
     */
    static void finishLogin(AppCompatActivity activity, MyPreferences myPref, JSONObject response) throws JSONException {
        // Nothing is stored and no navigation happens unless isClientConfigure is the text "true"
        // in any letter case, e.g. "TRUE"; for any other value the calling activity stays where it
        // is.
        if(response.getJSONObject("loggedInUser").getString("isClientConfigure").equalsIgnoreCase("true")){

            // The numeric id is stored as text, e.g. 42 becomes "42".
            myPref.setUserId(response.getJSONObject("loggedInUser").getInt("currentUserId")+"");
            myPref.setUserName(response.getJSONObject("loggedInUser").getString("currentUserName"));
            myPref.setFirstName(response.getJSONObject("loggedInUser").getString("firstName"));
            myPref.setAccessToken(response.getString("accessToken"));
            myPref.setDefaultY(response.getJSONObject("loggedInUser").getString("defaultPosY"));
            myPref.setClientConfigured(response.getJSONObject("loggedInUser").getString("isClientConfigure"));
            // refreshToken is optional; when it is absent, the stored value is left untouched.
            if(response.has("refreshToken")){
                myPref.setRefreshToken(response.getString("refreshToken"));
            }
            // Set before defaultConfig is read, so a JSONException thrown below still leaves the
            // user marked logged in and reaches the caller before any navigation.
            myPref.setLoggedIn(true);


            if(response.getJSONObject("defaultConfig")!=null){
                JSONArray objAssetCategoryArray =response.getJSONObject("defaultConfig").getJSONArray("assetCategory");
                // Only the first asset category is kept, and an empty array leaves the stored
                // category unchanged; appending "" stores any JSON value type as its text.
                if(objAssetCategoryArray.length()>=1){
                    JSONObject assetCategory = objAssetCategoryArray.getJSONObject(0);
                    myPref.setAssetCategory(assetCategory.get("assetCategoryIDP")+"");
                    myPref.setAssetCategoryDetails(assetCategory.get("categoryProperty")+"");
                }

            }
            activity.startActivity(new Intent(activity, PreviewNavigationActivity.class));
            activity.finish();
        }
    }
    /**
     * Every Volley error on this path is logged and answered with the same invalid-credentials
     * dialog, whatever its cause; the Ok button only dismisses it.
     */
    private Response.ErrorListener FailureListener=new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {

            Logger.printLog(getApplicationContext(), TAG, error.getMessage());
            showProgress(false);
            mProgressView.setVisibility(View.INVISIBLE);
            AlertDialog alertDialog = new AlertDialog.Builder(LoginActivity.this).create();


            alertDialog.setTitle("Login Failed!");
            alertDialog.setMessage("Invalid username or password.");

            alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Ok",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.show();
        }
    };

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {

    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled; an empty grantResults array, which Android delivers when
        // the request is interrupted, counts as a denial and is reported with a toast.
        switch (requestCode) {
            case 1:
            {

                if (!(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED))
                {
                    Toast.makeText(this, "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();

                }
                return;
            }
        }
    }
    @Override
    protected void onRestart() {
        super.onRestart();

    }



}
