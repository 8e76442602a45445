package condition.core.com.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

import condition.core.com.receivers.SmsDeliveredReceiver;

public class CommonMethods {

    /**
     * Sends a text message; SmsDeliveredReceiver toasts the delivery report.
     */
    public static void sendSMS(Context context, String phoneNo, String message) {
        PendingIntent delivered = PendingIntent.getBroadcast(context, 0,
                new Intent(context, SmsDeliveredReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        SmsManager.getDefault().sendTextMessage(phoneNo, null, message, null, delivered);
    }

    /**
     * Dials the number straight away. Called from receivers, so it needs a new task.
     */
    public static void startCall(Context context, String phoneNo) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNo));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
