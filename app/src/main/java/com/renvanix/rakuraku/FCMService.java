/*
 * Receives Firebase Cloud Messaging callbacks and turns them into local state and notifications. A
 * refreshed registration token is stored through UtilProf and, when an akey exists, sent later on
 * the main thread. Each data message is read into title, message, card and url, then shown as one
 * high-priority notification unless UtilProf's notification state is off. Every push uses the same
 * NOTIFICATION_ID, so a new push replaces the previous notification and its PendingIntent.
 */
package com.renvanix.rakuraku;

import android.app.PendingIntent;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renvanix.rakuraku.debug.DebugLog;
import com.renvanix.rakuraku.model.LaunchInfo;
import com.renvanix.rakuraku.model.LaunchOrigin;
import com.renvanix.rakuraku.notification.NotificationCategory;
import com.renvanix.rakuraku.util.UtilProf;

import java.util.Map;

/**
 * FCM サービス
 */
public class FCMService extends FirebaseMessagingService {
    /**
     * Created lazily by onNewToken only; showNotification builds its own UtilProf instance
     * instead.
     */
    private UtilProf utilProf = null;
    /**
     * Serves as both the notification id and the PendingIntent request code, so each push
     * overwrites the previous one.
     */
    private static final int NOTIFICATION_ID = 10000;   // 通知ID

    @Override
    public void onNewToken(String newToken) {
        if (newToken == null) {
            return;
        }
        if (utilProf == null) {
            utilProf = new UtilProf(this);
        }
        // 取得したトークンがすでに保存してあるトークンと同じかどうかチェック
        // DBに保存してあるトークンが変更された場合のみ、DBに登録する必要あり
        String oldToken = utilProf.getGcmRegId();
        // Nothing is written or sent when the stored token matches, e.g. stored "abc" and new
        // "abc"; a null stored token always counts as changed.
        if (oldToken == null || !oldToken.equals(newToken)) {
            // 更新されたトークンを保存
            utilProf.setGcmRegId(newToken);
            // Without an akey the token is only saved; a later call with the same token then
            // matches above and is not sent from here.
            if (utilProf.getAkey() != null) {
                // sendRegId is posted to the main looper rather than run on the thread that
                // delivered the token.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        utilProf.sendRegId(newToken);
                    }
                });
            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        //受信したデータを取得
        Map<String, String> map = remoteMessage.getData();

        // Any exception from reading the payload or building the notification is logged here
        // instead of escaping the callback.
        try {
            String alarm = map.get("message");  // アラームメッセージ
            String title = map.get("title");    // アラームタイトル
            // A missing or empty title falls back to the app name.
            if (title == null || title.length() <= 0) {
                title = "らくらく天気";
            }
            String card = map.get("card");      // カード名
            if (card == null || card.length() <= 0) {
                card = "radar";     // デフォルト
            }
            String ketlon = map.get("content"); // 緯度経度の文字列
            String pop = map.get("pop");        // 降水確率
            if (pop != null && pop.length() <= 0) {
                pop = null;
            }
            String sound = map.get("sound");    // 音フラグ
            if (sound != null && sound.length() <= 0) {
                sound = null;
            }
            String url = map.get("url");
            // An empty url becomes null, so LaunchInfo receives null rather than "".
            if (url == null || url.length() <= 0) {
                url = null;
            }

            // Only title, alarm, card and url reach the notification; alarm may be null, giving an
            // empty text line.
            showNotification(title, alarm, card, url);

        } catch (Exception e) {
            DebugLog.e("BGMIntentService : catch Exception : " + e);
        }
    }

    /**
     * PendingIntentのcreateフラグを生成する
     * @return createFlag
     */
    private int createFlag() {
        int flag;
        // From Android 12 a PendingIntent must declare mutability, so FLAG_IMMUTABLE is added
        // there; FLAG_CANCEL_CURRENT drops any earlier intent with the same request code, so the
        // new push's extras are used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flag = PendingIntent.FLAG_CANCEL_CURRENT;
        }
        return flag;
    }

    /**
     * プッシュ通知を表示する
     * @param title (String) 通知タイトル
     * @param message (String) 通知メッセージ
     * @param card (String) カード名
     * @param imgUrl (String) URL
     */
    private void showNotification(String title, String message, String card, String imgUrl) {
        // The preference is read again on every message, so turning it off takes effect for the
        // next push.
        if (!(new UtilProf(this)).getNotificationState()) {
            return;
        }
        LaunchInfo launchInfo = new LaunchInfo();
        launchInfo.setCardType(card);
        launchInfo.setUrl(imgUrl);
        launchInfo.setLaunchOrigin(LaunchOrigin.PUSH);

        PendingIntent pendingIntent = PendingIntent.getActivity(
                this, NOTIFICATION_ID, launchInfo.createIntent(this),
                createFlag());
        // The NORMAL_WEATHER channel id ties the notification to that channel, whose settings
        // govern it on Android 8 and above.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, NotificationCategory.NORMAL_WEATHER.getId())
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(pendingIntent)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(true)    // 通知タップで通知削除
                .setCategory(NotificationCompat.CATEGORY_ALARM)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVibrate(Config.Notification.VIBRATE_NONE)
                .setLights(Config.Notification.FLASHING_COLOR,
                        Config.Notification.FLASHING_ON_SPAN_MS, Config.Notification.FLASHING_OFF_SPAN_MS)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setWhen(System.currentTimeMillis());

        // マナーモードもしくはバイブレーションモードの状態の場合
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Only in vibrate ringer mode is VIBRATE_NONE replaced by VIBRATE_PATTERN; normal and
        // silent modes keep no vibration.
        if (am != null && (am.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)) {
            notificationBuilder.setVibrate(Config.Notification.VIBRATE_PATTERN);
        }

        // 通知バーに表示
        NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, notificationBuilder.build());
    }

}
