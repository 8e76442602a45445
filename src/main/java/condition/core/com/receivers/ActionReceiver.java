/*
 * Handles notification action broadcasts. A reply action opens the map activity with the
 * notification's title and portal id, a discard action adds nothing, and any action then cancels
 * the notification. A separate helper posts a status change for an alert to the server and toasts
 * on success.
 */
package condition.core.com.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.RemoteInput;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import condition.core.com.activities.NotificationMapDrawActivity;
import condition.core.com.utils.APICommunicator;
import condition.core.com.utils.Logger;

import org.json.JSONObject;

public class ActionReceiver extends BroadcastReceiver {
    /**
     * Reads the text typed into the notification's inline reply under the key NotificationReply;
     * returns null when the intent carries no reply results.
     */
    private String getMessageText(Intent intent) {
        Bundle bundle = RemoteInput.getResultsFromIntent(intent);
        if (bundle != null) {
            return bundle.getCharSequence("NotificationReply").toString();
        }
        return null;
    }
 /**
  * Sends the alert id and status through APICommunicator; a non-null response is logged and shown
  * as a toast, while errors are logged only when they are authorization failures.
  */
 void closeNotification(final Context context,int alertId, String status){
     APICommunicator.getStatusUpdate(context,alertId,status , new Response.Listener<JSONObject>() {
         @Override
         public void onResponse(JSONObject response) {
             if (response != null) {
                 try {
                     Log.i("]] PushNotif", "]] Success " + response);
                     Toast.makeText(context, "Notification Closed Successfully!!!", Toast.LENGTH_LONG).show();
                 } catch (Exception e) {
                     e.printStackTrace();
                 }
             }
         }
     }, new Response.ErrorListener() {
         @Override
         public void onErrorResponse(VolleyError error) {
             // The exact-class check ignores subclasses of AuthFailureError and every other error
             // type.
             if (error.getClass() == AuthFailureError.class) {
                 Logger.printLog(context, "Authorization calltoken: Error", error.getMessage());
             }
         }
     });
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        int notiId=intent.getExtras().getInt("Portal_NotifId");
        String action = intent.getAction();
        getMessageText(intent);
        String title = intent.getExtras().getString("title");
        if(action.equalsIgnoreCase("REPLY_ACTION")) {
            Intent detailIntent = new Intent(context, NotificationMapDrawActivity.class);
            // Starting an activity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK because
            // there is no calling activity task.
            detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            detailIntent.putExtra("title", title);
            detailIntent.putExtra("data", notiId);
            context.startActivity(detailIntent);

        }
        else if(action.equalsIgnoreCase("DISCARD_ACTION"))
        {
            // Discarding only dismisses the notification below.
        }
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id to cancel comes from the NotifId extra, not Portal_NotifId; a missing extra
        // yields 0.
        notificationManager.cancel(intent.getExtras().getInt("NotifId"));
    }
}
