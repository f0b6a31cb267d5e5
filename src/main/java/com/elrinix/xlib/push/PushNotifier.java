/*
 * Shows a system notification for a push message and fetches its optional image on a worker thread
 * first. When the message has no img url, show builds the notification at once. Otherwise a
 * background task downloads the bitmap and posts it to a Handler, which builds the notification
 * with that bitmap, or without one if the download failed. Each notification gets a random id that
 * is also the request code of its click, cancel and full-screen broadcasts, and each of these
 * carries the message bean. cancelAll clears every notification the app has posted.
 */
package com.elrinix.xlib.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.elrinix.biubiu.res.ResourceIds;
import com.elrinix.common.util.text.StringUtil;
import com.elrinix.common.util.thread.ThreadUtil;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class PushNotifier {

    private static String TAG = PushNotifier.class.getSimpleName();
    /**
     * One id, also used as the channel's visible name, shared by every notification on API 26 and
     * above.
     */
    private static String channelId = "biubiu_channel";

    public static void show(final Context context, final PushMessageBean msg) {
        // msg must not be null; its img field alone decides whether a download is attempted.
        final String imgUrl = msg.img;
        boolean hasImgUrl = !StringUtil.isEmpty(imgUrl);
        if (!hasImgUrl) {
            buildNotification(context, msg, null);
            return;
        }
        // The no-argument Handler binds to the looper of the thread that calls show, so that
        // thread must have one (the main thread does when called from the receiver), and the
        // notification is built back on that thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                Bitmap bitmap = (Bitmap) message.obj;
                buildNotification(context, msg, bitmap);
            }
        };
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                // A failed download yields null and the message is still posted, so the
                // notification appears without a large icon.
                if (!StringUtil.isEmpty(imgUrl)) {
                    bitmap = downloadBitmap(imgUrl);
                }
                Message message = Message.obtain();
                message.obj = bitmap;
                handler.sendMessage(message);
            }
        });
    }

    private static void buildNotification(final Context context, PushMessageBean msg, Bitmap bitmap) {
        // Math.random() in [0,1) times 9 plus 1 gives [1,10), and times 100000 then truncated
        // gives an id from 100000 to 999999; for example, 0.5 gives 5.5 × 100000 = 550000. A
        // repeated id would replace the earlier notification and, through FLAG_UPDATE_CURRENT,
        // point its pending intents at this message.
        int notifyId = (int) ((Math.random() * 9 + 1) * 100000);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The click broadcast is addressed by action and package only, while the cancel and
        // full-screen intents name PushMessageReceiver explicitly.
        Intent intent = new Intent("notification_clicked");
        intent.putExtra("push_msg", msg);
        intent.setPackage(context.getPackageName());
        // The click and cancel intents share a request code but have different actions, so their
        // PendingIntents stay separate.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Intent cancelIntent = new Intent(context, PushMessageReceiver.class);
        cancelIntent.setAction("notification_cancelled");
        cancelIntent.putExtra("push_msg", msg);
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, notifyId, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        String channelIdBuild = null;
        try {
            // On API 26+ every notification shares one channel; below that
            // channelIdBuild stays null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                channelIdBuild = channelId;
                // Creating a channel whose id already exists does not change its sound or
                // importance, so these settings take effect only the first time.
                NotificationChannel channel = new NotificationChannel(channelIdBuild, channelId, NotificationManager.IMPORTANCE_DEFAULT);
                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                channel.setShowBadge(true);
                // From 26 on the channel's sound is played, not the notification's.
                channel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + ResourceIds.Ids.biu1_035),
                        Notification.AUDIO_ATTRIBUTES_DEFAULT);
                manager.createNotificationChannel(channel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Below API 26 channelIdBuild is null, and NotificationCompat ignores the channel there
        // because channels do not exist.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelIdBuild);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(ResourceIds.Drawables.ic_launcher); // 在状态栏的小图标
        if (bitmap != null) {
            builder.setLargeIcon(bitmap);
        }

        // Uses the same raw resource URI as the channel sound, so the sound matches on every API
        // level.
        Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + ResourceIds.Ids.biu1_035);
        builder.setSound(uri);
        builder.setContentTitle(msg.title);
        builder.setContentText(msg.text);
        // Auto-cancel removes the notification when it is tapped; only the content intent fires
        // then, and the delete intent fires only on an explicit dismissal.
        builder.setAutoCancel(true);

        // On API 21 and above, a full-screen pending intent sends "notification_add" to
        // PushMessageReceiver, and priority is raised to max.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent fullScreenIntent = new Intent(context, PushMessageReceiver.class);
            fullScreenIntent.setAction("notification_add");
            fullScreenIntent.putExtra("push_msg", msg);
            builder.setFullScreenIntent(PendingIntent.getBroadcast(context, notifyId, fullScreenIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT), false);
            // 设置为最高优先级
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
        }

        builder.setContentIntent(pendingIntent); // 设置显示通知时点击通知的intent
        builder.setDeleteIntent(cancelPendingIntent); // 设置删除通知时触发的intent
        manager.notify(notifyId, builder.build());
    }

    /**
     * Returns null for an empty url, a url that cannot be opened, a non-HTTP connection, or any
     * response other than 200. Redirects are followed, and connect and read each time out after 10
     * seconds.
     */
    private static Bitmap downloadBitmap(String imageUrl) {
        boolean hasUrl = !StringUtil.isEmpty(imageUrl);
        HttpURLConnection connect = null;
        InputStream inputStream = null;
        if (!hasUrl) {
            return null;
        }
        URLConnection urlConnection;
        try {
            URL url = new URL(imageUrl);
            urlConnection = url.openConnection();
        } catch (Exception ignored) {
            return null;
        }
        // Rejects schemes such as file or ftp, whose connections are not HttpURLConnection; HTTPS
        // passes because its connection class extends HttpURLConnection.
        if (urlConnection == null || !(urlConnection instanceof HttpURLConnection)) {
            return null;
        }
        try {
            connect = (HttpURLConnection) urlConnection;
            connect.setAllowUserInteraction(false);
            connect.setInstanceFollowRedirects(true);
            connect.setConnectTimeout(10000);
            connect.setReadTimeout(10000);
            connect.setRequestMethod("GET");
            connect.connect();
            int respCode = connect.getResponseCode();
            if (respCode == HttpURLConnection.HTTP_OK) {
                inputStream = connect.getInputStream();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return decodeBitmap(inputStream);
    }

    /**
     * Returns null for a null stream, a thrown exception, or bytes that BitmapFactory cannot
     * decode as an image.
     */
    private static Bitmap decodeBitmap(InputStream inputStream) {

        Bitmap bitmap = null;

        if (inputStream != null) {
            try {
                BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                bufferedInputStream.mark(1024);
                bufferedInputStream.reset();
                bitmap = BitmapFactory.decodeStream(bufferedInputStream);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return bitmap;
    }

    public static void cancelAll(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }
}
