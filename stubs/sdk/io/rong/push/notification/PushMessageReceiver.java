// Stand-in for RongCloud push's PushMessageReceiver (io.rong.push.notification): the app's receiver of
// push broadcasts. A broadcast with one of the actions below goes to the matching callback; a
// notification the app leaves to the SDK (false) is shown in the status bar, its tap coming back as
// a click, and a click the app leaves to the SDK opens the app.
package io.rong.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import io.rong.push.PushType;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
    public static final String ACTION_MESSAGE_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";
    public static final String ACTION_THIRD_PARTY_PUSH_STATE = "io.rong.push.intent.THIRD_PARTY_PUSH_STATE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        PushNotificationMessage message = new PushNotificationMessage(intent.getStringExtra("pushTitle"),
                intent.getStringExtra("pushContent"));
        if (ACTION_MESSAGE_ARRIVED.equals(action)) {
            if (!onNotificationMessageArrived(context, PushType.RONG, message)) {
                notify(context, intent);
            }
        } else if (ACTION_MESSAGE_CLICKED.equals(action)) {
            if (!onNotificationMessageClicked(context, PushType.RONG, message)) {
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (launch != null) {
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launch);
                }
            }
        } else if (ACTION_THIRD_PARTY_PUSH_STATE.equals(action)) {
            onThirdPartyPushState(PushType.RONG, intent.getStringExtra("action"), intent.getLongExtra("resultCode", 0));
        }
    }

    /** Shows the push in the status bar; tapping it sends the click broadcast to the app. */
    private static void notify(Context context, Intent arrived) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent click = new Intent(arrived).setAction(ACTION_MESSAGE_CLICKED).setPackage(context.getPackageName());
        PendingIntent onTap = PendingIntent.getBroadcast(context, 0, click,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("rc_notification_id", "消息", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "rc_notification_id");
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(arrived.getStringExtra("pushTitle"))
                .setContentText(arrived.getStringExtra("pushContent"))
                .setContentIntent(onTap)
                .setAutoCancel(true);
        manager.notify(0, builder.build());
    }

    /** State of a third-party push channel; nothing to do by default. */
    public void onThirdPartyPushState(PushType type, String action, long resultCode) {
    }

    /** Return true when the app shows the notification itself. */
    public abstract boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage message);

    /** Return true when the app handles the click itself. */
    public abstract boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage message);
}
