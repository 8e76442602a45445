/*
 * Builds and queues authenticated HTTP calls with Volley for the app's backend: each method joins
 * a base URL from GlobalObjects with an endpoint, adds headers that read the stored access token
 * through MyPreferences, and adds the request to one static RequestQueue. The static helpers at
 * the top make a throwaway instance and call an instance method, so all instances share that
 * queue. Most requests use a 30-second timeout with one retry, and their tag is the endpoint
 * string. Results and errors reach the caller only through the Volley listeners passed in, which
 * Volley delivers on the main thread.
 */
package condition.core.com.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import condition.core.com.R;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Volley Client class for GET, POST & PUT Request formation methods using Volley Utility
 */
public class VolleyClient {
    /**
     * Used as the log tag when an image request fails.
     */
    public static final String TAG = VolleyClient.class.getSimpleName();

    /**
     * Shared by every method, so tags set on requests can be cancelled through this one queue.
     */
    private static RequestQueue requestQueue;

    /**
     * Fetches the asset list as a JSON object through sendGetRequestRefreshToken, so the token is
     * sent with the "core-key" prefix, not "Bearer". The null parameter is ignored by that method.
     */
    public static void getAssetDetails(Context context, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        VolleyClient volleyClient = new VolleyClient();
        volleyClient.sendGetRequestRefreshToken(context, "v1/assets", null, successListener, errorListener);
    }

    /**
     * Same path as getAssetDetails but for the licence endpoint, with the same "core-key"
     * authorization header.
     */
    public static void getLicence(Context context,  Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        VolleyClient volleyClient = new VolleyClient();
        volleyClient.sendGetRequestRefreshToken(context, "v1/getLicense", null, successListener, errorListener);
    }

    /**
     * Parses the builder's text as one JSON object and posts it through sendPostRequest. If the
     * text is not a valid JSON object, the exception is only printed: no request is queued and
     * neither listener is ever called, so callers waiting on a listener will not hear back.
     */
    public static void postCSVReport(Context context, StringBuilder stringBuilder,  Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener){
        try {
            // Throws JSONException for empty text or for a JSON array, which lands in the catch
            // below.
            JSONObject jo = new JSONObject(stringBuilder.toString());
            VolleyClient volleyClient = new VolleyClient();
            volleyClient.sendPostRequest(context, "v1/postCSV",jo,successListener,errorListener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Uses the shared queue. Its requests carry no tag and keep Volley's default retry policy.
     */
    public void getJsonArrayRequest(final Context context, String endPoint, Response.Listener<JSONArray> successListener, Response.ErrorListener errorListener) {

        // Plain concatenation with no separator, so the base URL must already end with a slash or
        // the endpoint must start with one.
        String url = GlobalObjects.getBaseURL(context) + endPoint;

        // Goes through getRequestQueue rather than the field so the queue is created on first use.
        RequestQueue queue = getRequestQueue(context);

        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.GET, url, null,
                successListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers are built when Volley runs the request, so the token read here is the
                // one stored at send time, not when the method was called.
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + new MyPreferences(context).getAccessToken());
                return params;
            }
        };

        queue.add(jsonArrayRequest);
    }

    /**
     * Lazily creates the single shared queue from the first context passed in; later contexts are
     * ignored. The field is static, so the queue outlives any instance that created it.
     */
    public RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }

        return requestQueue;
    }

    /**
     * Fetches a picture (an icon) on the shared queue's threads, not the caller's, and shows the
     * decoded bitmap in imageView on the main thread if the view is still tagged with url (a
     * recycled row may show another icon by then). A failure is only logged.
     */
    public void getImageRequest(final Context context, final String url, final ImageView imageView) {
        // Max width and height of 0 ask Volley to keep the decoded bitmap at its full size;
        // CENTER_INSIDE only matters when a limit is set.
        getRequestQueue(context).add(new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                if (url.equals(imageView.getTag())) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The empty string prefix turns the error into text, and the "null" string is
                // logged if the error is null.
                Logger.printLog(context, TAG, "" + error);
            }
        }));
    }

    /**
     * Method to make Get Request
     */
    public void sendGetRequest(final Context context, String url, String param, Response.Listener<String> successListener, Response.ErrorListener errorListener) {
        // The endpoint string is appended to the base URL as is; only param decides the extra
        // suffix below.
        String fullUrl = GlobalObjects.getBaseURL(context) + url;
        // Param is added as a path segment, not a query: url "v1/items" with param "5" gives base
        // + "v1/items/5"; a null param sends base + "v1/items".
        final String urlFinal = param == null ? fullUrl : fullUrl + "/" + param;
        StringRequest jsonObjReq = new StringRequest(Request.Method.GET, urlFinal, successListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + new MyPreferences(context).getAccessToken());
                params.put("Content-Type", "application/json");
                return params;
            }
        };
        // 30000 ms timeout and one retry. With the default backoff multiplier of 1 the timeout
        // doubles, so the retry waits up to 60 seconds before the error listener is called.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Tags with the endpoint, not the full URL, so cancelling by the endpoint also cancels
        // requests made with any param.
        jsonObjReq.setTag(url);
        // Adding request to request queue
        getRequestQueue(context).add(jsonObjReq);
    }

    /**
     * Differs from sendGetRequest only in how param is attached: it becomes a query string, so
     * "v1/items" with "id=5" gives base + "v1/items?id=5". Param must already be encoded, because
     * nothing here escapes it.
     */
    public void sendGetRequestNew(final Context context, String url, String param, Response.Listener<String> successListener, Response.ErrorListener errorListener) {
        String fullUrl = GlobalObjects.getBaseURL(context) + url;
        final String urlFinal = param == null ? fullUrl : fullUrl + "?" + param;
        StringRequest jsonObjReq = new StringRequest(Request.Method.GET, urlFinal, successListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + new MyPreferences(context).getAccessToken());
                params.put("Content-Type", "application/json");
                return params;
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        jsonObjReq.setTag(url);
        // Adding request to request queue
        getRequestQueue(context).add(jsonObjReq);
    }

    /**
     * GET that expects a JSON object in reply. The param argument is never used, so the URL is
     * always base + url.
     */
    public void sendGetRequestRefreshToken(final Context context, String url, String param, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        String fullUrl = GlobalObjects.getBaseURL(context) + url;
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, fullUrl, null,successListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();
                // Uses the "core-key" scheme instead of "Bearer"; the other methods use "Bearer"
                // with the same stored token.
                params.put("Authorization", "core-key " + new MyPreferences(context).getAccessToken());

                return params;
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjReq.setTag(url);
        getRequestQueue(context).add(jsonObjReq);
    }

    /**
     * Method to make PUT Request.
     */
    public void sendPUTWithBearer(final Context context, String url, JSONObject jsonParam, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        // A null body means nothing is logged, nothing is queued and neither listener is called.
        if (jsonParam != null) {
            String fullUrl = GlobalObjects.getBaseURL(context) + url;
            // Logs the full URL and the request body before the request is queued.
            Logger.printLog(context, "url {}", fullUrl.toString());
            Logger.printLog(context, "params {}", jsonParam.toString());

            // Passing jsonParam as the body makes Volley send it as JSON with its own content
            // type, so only Authorization is added here.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.PUT, fullUrl, jsonParam, successListener, errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Authorization", "Bearer " + new MyPreferences(context).getAccessToken());
                    return params;
                }
            };
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsonObjReq.setTag(url);
            getRequestQueue(context).add(jsonObjReq);
        }
    }


    /**
     * Method to make Post Request.
     */
    public void sendPostRequest(final Context context, String url, JSONObject jsonParam, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        // Like sendPUTWithBearer, a null body makes the call return silently with no callback.
        if (jsonParam != null) {
            String fullUrl = GlobalObjects.getBaseURL(context) + url;
            Logger.printLog(context, "url {}", fullUrl.toString());
            Logger.printLog(context, "params {}", jsonParam.toString());

            // This plain request, with no extra headers, is kept only for the login and
            // credentials endpoints.
            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, fullUrl, jsonParam, successListener, errorListener);
            // Endpoints are compared with the string resources ignoring case. For example, if url
            // equals the api_login string, the plain request above is sent. Any other url is
            // rebuilt with only a Content-Type header and carries no Authorization header.
            if (!context.getString(R.string.api_login).equalsIgnoreCase(url) && !context.getString(R.string.api_credentials).equalsIgnoreCase(url)) {
                jsonObjReq = new JsonObjectRequest(Request.Method.POST, fullUrl, jsonParam, successListener, errorListener) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("Content-Type", "application/json");
                        return params;
                    }
                };
            }
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsonObjReq.setTag(url);
            getRequestQueue(context).add(jsonObjReq);
        }
    }

    /**
     * Posts a raw string body (such as a JSON array already serialised by the caller) and hands
     * the reply to the listener as a string.
     */
    public void sendPostRequestJSONArray(final Context context, String url, final String body, Response.Listener<String> successListener, Response.ErrorListener errorListener) {

        String fullUrl = GlobalObjects.getBaseURL(context) + url;

        try {
            StringRequest jsonObjReq = new StringRequest(Request.Method.POST, fullUrl, successListener, errorListener) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    try {
                        // A null body sends the POST with no body; otherwise the text is encoded
                        // as UTF-8 bytes.
                        return body == null ? null : body.getBytes("utf-8");
                    } catch (UnsupportedEncodingException uee) {
                        // UTF-8 is always supported on the platform, so this branch is not
                        // expected to run; if it did, the request would go out with no body.
                        VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", body, "utf-8");
                        return null;
                    }
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Authorization", "Bearer " + new MyPreferences(context).getAccessToken());
                    params.put("Content-Type", "application/json");
                    return params;
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            jsonObjReq.setTag(url);
            getRequestQueue(context).add(jsonObjReq);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Method to make Post Request.
     */
    public void sendPostWithBearer(final Context context, String url, String param, JSONObject jsonParam, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        // Unlike most POST methods here, there is no null check on jsonParam; a null body is
        // passed to Volley and the POST is sent with no body.
        String fullUrl = GlobalObjects.getBaseURL(context) + url;
        // Param is appended unencoded as a query string: "v1/save" with "mode=1" gives base +
        // "v1/save?mode=1".
        if (param != null)
            fullUrl += "?" + param;

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, fullUrl, jsonParam, successListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Authorization", "Bearer " + new MyPreferences(context).getAccessToken());
                return params;
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        jsonObjReq.setTag(url);
        getRequestQueue(context).add(jsonObjReq);
    }

    /**
     * Method to make Post Request.
     */
    public void sendPostWithBearerContent(final Context context, String url, JSONObject jsonParam, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        // Same as sendPostWithBearer without the query param, but it also sets Content-Type in the
        // headers and skips the call when the body is null.
        if (jsonParam != null) {
            String fullUrl = GlobalObjects.getBaseURL(context) + url;
            Logger.printLog(context, "url {}", fullUrl.toString());
            Logger.printLog(context, "params {}", jsonParam.toString());

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, fullUrl, jsonParam, successListener, errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Content-Type", "application/json");
                    params.put("Authorization", "Bearer " + new MyPreferences(context).getAccessToken());
                    return params;
                }
            };
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsonObjReq.setTag(url);
            getRequestQueue(context).add(jsonObjReq);
        }
    }

    /**
     * Posts to the second base URL from getBaseURLData instead of getBaseURL; otherwise it behaves
     * like sendPUTWithBearer with POST, including the silent return on a null body.
     */
    public void sendPostWithBearerData(final Context context, String url, JSONObject jsonParam, Response.Listener<JSONObject> successListener, Response.ErrorListener errorListener) {
        if (jsonParam != null) {
            String fullUrl = GlobalObjects.getBaseURLData(context) + url;
            Logger.printLog(context, "url {}", fullUrl.toString());
            Logger.printLog(context, "params {}", jsonParam.toString());

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST, fullUrl, jsonParam, successListener, errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Authorization", "Bearer " + new MyPreferences(context).getAccessToken());
                    return params;
                }
            };
            jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            jsonObjReq.setTag(url);
            getRequestQueue(context).add(jsonObjReq);
        }
    }

    /**
     * Method to make Post Request with the group id sent as a header.
     */
    public void sendPostWithBearerJSONArray(final Context context, String urlParam, final String groupId, Response.Listener<JSONArray> successListener, Response.ErrorListener errorListener) {
        // The group id is required: if it is null, nothing is sent and no listener is called.
        if (groupId != null) {
            String url = GlobalObjects.getBaseURL(context) + urlParam;
            Logger.printLog(context, "url {}", url.toString());
            Logger.printLog(context, "params {}", groupId.toString());

            // No request body; the group id travels only in the groupId header, and the reply must
            // be a JSON array or the error listener gets a parse error.
            JsonArrayRequest jsonArrayReq = new JsonArrayRequest(Request.Method.POST, url, null, successListener, errorListener) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("Authorization", "Bearer " + new MyPreferences(context).getAccessToken());
                    params.put("groupId", groupId);
                    return params;
                }
            };

            jsonArrayReq.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Tagged with the endpoint argument, matching the other methods, so cancelling by
            // endpoint works the same way.
            jsonArrayReq.setTag(urlParam);
            getRequestQueue(context).add(jsonArrayReq);
        }
    }
}
