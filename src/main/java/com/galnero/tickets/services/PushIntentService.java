/*
 * Turns each pass-through push message into a system notification and leaves the other SDK
 * callbacks empty. onReceiveMessageData decodes the payload as UTF-8 and takes the title and text
 * from its "custom" object. It then packs the whole text into an intent for MainActivity, wraps
 * that intent in a PendingIntent and posts the notification on the push_message channel.
 */
package com.galnero.tickets.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.galnero.tickets.R;
import com.galnero.tickets.ui.activity.MainActivity;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * Receives the push SDK's events. A pass-through message (its payload is the JSON text
 * {msg_type, custom:{title, msg, ...}}) becomes a notification whose tap opens MainActivity with
 * "type" 1 (a normal notice) and the message in "intent_key_data".
 */
public class PushIntentService extends GTIntentService {

    /**
     * Channel id for every notification posted here. On Android 8.0 and later the channel is
     * created again before each post, which is allowed when a channel with that id already exists.
     */
    private static final String CHANNEL_ID = "push_message";

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveClientId(Context context, String clientId) {
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage message) {
        byte[] payload = message.getPayload();
        // A message without a payload posts nothing.
        if (payload == null) {
            return;
        }
        String data = new String(payload, Charset.forName("UTF-8"));
        // Defaults are the app name as the title and empty text. They are kept when the payload is
        // not JSON or has no "custom" object. optString keeps the default title when "title" is
        // missing and gives "" for a missing "msg".
        String title = context.getString(R.string.app_name);
        String content = "";
        try {
            JSONObject custom = new JSONObject(data).optJSONObject("custom");
            if (custom != null) {
                title = custom.optString("title", title);
                content = custom.optString("msg");
            }
        } catch (JSONException e) {
            // A malformed payload still gets a notification with the defaults, and the raw text
            // still goes to MainActivity.
            e.printStackTrace();
        }

        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(MainActivity.INTENT_KEY_TYPE, MainActivity.INTENT_KEY_TYPE_NORMAL_NOTICE);
        intent.putExtra(MainActivity.INTENT_KEY_DATA, data);
        // NEW_TASK is needed because the start comes from a service context. CLEAR_TOP with
        // SINGLE_TOP reuses a running MainActivity, handing it the intent through onNewIntent,
        // instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Each message gets its own id and request code, so an older notification keeps its own
        // message.
        int id = (int) System.currentTimeMillis();
        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent with the same
        // request code. FLAG_IMMUTABLE stops the sender from filling in or changing the intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26 (O); on older versions NotificationCompat
        // ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "消息通知",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // setAutoCancel removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }
}
