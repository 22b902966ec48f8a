/*
 * Turns incoming Firebase Cloud Messaging pushes into system notifications and forwards new
 * registration tokens to the server. onMessageReceived reads the data map, picks a localized body,
 * derives landing and sub-data values from the message type, and broadcasts chat-refresh intents.
 * It then either calls sendNotification directly or, when an image URL is present, hands the
 * values to ImageNotificationTask, which loads the image with Glide on the main thread before
 * calling sendNotification. sendNotification takes a rolling id under a shared lock, packs the
 * values as extras of a MainActivity intent and posts the notification. Data messages that end
 * without a notification because the body is empty or notifications are paused, and messages
 * without data, fall through to the notification payload, if there is one.
 */
package com.britevia.amazer;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.Transition;
import com.britevia.amazer.network.request.UpdateDeviceInfoRequest;
import com.britevia.amazer.ui.ChatActivity;
import com.britevia.amazer.ui.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Locale;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

	private static final String TAG = "MyFirebaseMsgService";

    private static final Object NOTI_ID_LOCK = new Object();

    /**
     * Carries the twelve message values from onMessageReceived to the main thread and builds the
     * image notification there through the outer service's sendNotification.
     */
    private class ImageNotificationTask extends AsyncTask<String, Void, Bitmap> {
        Context context;
        String body;
        String chatId = null;
        String chatProfileImg = null;
        String chatProfileName = null;
        String chatProfileIdx = null;
        String subData = null;
        String subData2 = null;
        String imageUrl = null;

        String title;
        String messageId;
        String landing;
        String contentIdx;

        public ImageNotificationTask(Context ctx) {
            context = ctx;
        }

        // Only stores the arguments; the image itself is loaded in onPostExecute
        @Override
        protected Bitmap doInBackground(String... strings) {
            // Indices follow the argument order of execute in onMessageReceived: 0 title, 1 body,
            // 2 messageId, 3 landing, 4 imageUrl, 5 contentIdx, 6 chatId, 7 to 9 sender image,
            // name and idx, 10 sub data, 11 artist idx; changing the order on only one side shifts
            // every later value.
            title = strings[0];
            body = strings[1];
            messageId = strings[2];
            landing = strings[3];
            contentIdx = strings[5];
            chatId = strings[6];
            chatProfileImg = strings[7];
            chatProfileName = strings[8];
            chatProfileIdx = strings[9];
            subData = strings[10];
            subData2 = strings[11];
            imageUrl = strings[4];
            return null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);

            // Runs on the main thread, where Glide starts an asynchronous load, so the
            // notification appears only once a target callback reports the image loaded or failed.
            if(!TextUtils.isEmpty(imageUrl)) {
                // override(200) limits the requested image size to 200 pixels in each dimension
                // before the bitmap is used as the large icon.
                Glide.with(MyFirebaseMessagingService.this.getApplicationContext())
                        .asBitmap()
                        .apply(new RequestOptions().override(200))
                        .load(imageUrl)
                        .into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {

                            @Override
                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                // A failed image still produces the notification, just without a
                                // large icon.
                                outerService().sendNotification(title, body, messageId, landing, contentIdx, null, chatId, chatProfileImg, chatProfileName, chatProfileIdx, subData, subData2);
                            }

                            // Nothing to release here, because the bitmap goes straight to the
                            // notification in onResourceReady and no reference is kept.
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }

                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                outerService().sendNotification(title, body, messageId, landing, contentIdx, resource, chatId, chatProfileImg, chatProfileName, chatProfileIdx, subData, subData2);
                            }
                        });
            }
            else {
                // bitmap is null here because doInBackground always returns null, so this
                // notification has no large icon.
                outerService().sendNotification(title, body, messageId, landing, contentIdx, bitmap, chatId, chatProfileImg, chatProfileName, chatProfileIdx, subData, subData2);
            }

        }

        /**
         * Inside the anonymous Glide target, this refers to the target, so this accessor gives the
         * callbacks access to the enclosing service's sendNotification.
         */
        final MyFirebaseMessagingService outerService() {
            return MyFirebaseMessagingService.this;
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String messageId = remoteMessage.getMessageId();
        String landing = null;
        String sub_data = null;
        String artistIdx = null;

        if (remoteMessage.getData().size() > 0) {

            // Stays -1 when push_ver is missing or not an integer, because parseInt throws in both
            // cases; -1 selects the plain-text body and the sub_data key below.
            int pushVer = -1;
            try {
                pushVer = Integer.parseInt(remoteMessage.getData().get("push_ver"));
            }catch(Exception e) {

            }

            String type = remoteMessage.getData().get("type");
            String title = remoteMessage.getData().get("title");
            String body = null;

            if(pushVer > 0) {
                //다국어 푸그 처리

                String currentLanguage = Locale.getDefault().getLanguage();

                // For versioned pushes, body holds a JSON object keyed by lowercase language code;
                // with a Korean locale, for example, the ko entry is used when present, otherwise
                // en, and a missing en yields an empty string.
                String jsonBody = remoteMessage.getData().get("body");
                try{
                    JSONObject jobj = new JSONObject(jsonBody);
                    if(!TextUtils.isEmpty(currentLanguage) && jobj.has(currentLanguage.toLowerCase())) {
                        body = jobj.optString(currentLanguage.toLowerCase());
                    }
                    else {
                        body = jobj.optString("en");
                    }
                }catch(Exception e) {
                    // Malformed or missing JSON drops the whole message: no broadcasts and no
                    // notification, not even from the notification payload.
                    return;
                }
            }
            else {

                body = remoteMessage.getData().get("body");
            }




            landing = remoteMessage.getData().get("landing");
            String imageUrl = remoteMessage.getData().get("image_url");


            if(pushVer > 0) {
                sub_data = remoteMessage.getData().get("landing_data");
            }
            else {
                sub_data = remoteMessage.getData().get("sub_data");
            }
            // The message type overrides the sub data chosen above: user-content types use
            // content_idx, while post types use post_idx, also set artist_idx and replace landing.
            if("COMMENT_USER_CONTENT".equals(type) || "LIKE_USER_CONTENT".equals(type) || "FEATURED_USER_CONTENT".equals(type) || "RECOMMENT_USER_CONTENT".equals(type)) {
                sub_data = remoteMessage.getData().get("content_idx");
            }
            else if("COMMENT_POST".equals(type) || "LIKE_POST".equals(type) || "LIKE_POST_COMMENT".equals(type) || "TAG_POST_COMMENT".equals(type)) {
                if("LIKE_POST".equals(type)) {
                    landing = "POST_VIEW";
                }
                else {
                    landing = "COMMENT_VIEW_POST";
                }

                sub_data = remoteMessage.getData().get("post_idx");
                artistIdx = remoteMessage.getData().get("artist_idx");
            }

            String content = remoteMessage.getData().get("content");
            String contentIdx;
            try {
                // Missing or malformed content leaves contentIdx null, and a valid object without
                // idx gives an empty string.
                contentIdx = new JSONObject(content).optString("idx");
            }catch(Exception e) {
                e.printStackTrace();
                contentIdx = null;
            }


            String chatId = remoteMessage.getData().get("chat_id");

            String sendUserImageUrl = null;
            String sendUserName = null;
            String sendUserIdx = null;


            try {
                // The sender image reads the same image_url key as imageUrl above, so an image
                // push also passes that URL on as chat_profile_img.
                sendUserImageUrl = remoteMessage.getData().get("image_url");
                sendUserName = remoteMessage.getData().get("send_username");
                sendUserIdx = remoteMessage.getData().get("send_user_idx");
            }catch(Exception e) {
                e.printStackTrace();
            }


            // Both refreshes go out for every data message that gets past body parsing, including
            // chat pushes dropped just below and messages that arrive during a notification pause.
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.britevia.amazer.ACTION_REFRESH_CHAT_ROOMLIST"));
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.britevia.amazer.ACTION_REFRESH_MYPROFILE_CHAT"));

            //현재 채팅방이 아닌경우 푸쉬 뿌려줌
            if("CHAT_ROOM".equals(landing) && ChatActivity.isForeground) {
                // A chat push is dropped while ChatActivity is in the foreground; post types have
                // already had landing replaced, so they never match CHAT_ROOM.
                return;
            }

            // The stored pause time is a deadline in epoch milliseconds; notifications stay
            // suppressed until the clock passes it, and any value in the past means no pause.
            boolean isPause = System.currentTimeMillis() < AppGlobals.AppPrefs.getNotificationPauseTime(MyFirebaseMessagingService.this);

            // When paused or when the body is empty, the block ends without returning, so control
            // goes on to the notification-payload check at the end.
            if(!isPause && !TextUtils.isEmpty(body)) {
                if (!TextUtils.isEmpty(imageUrl)) {
                    // Copies values into effectively final locals so the anonymous Runnable can
                    // capture them.
                    String finalBody = body;
                    String finalLanding = landing;
                    String finalContentIdx = contentIdx;
                    String finalSendUserImageUrl = sendUserImageUrl;
                    String finalSendUserName = sendUserName;
                    String finalSendUserIdx = sendUserIdx;
                    String finalSub_data = sub_data;
                    String finalArtistIdx = artistIdx;
                    // AsyncTask has to be executed from the main thread while this callback runs
                    // on a worker thread, so the task is posted to the main looper.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            new ImageNotificationTask(getApplicationContext()).execute(title, finalBody, messageId, finalLanding, imageUrl, finalContentIdx, chatId, finalSendUserImageUrl, finalSendUserName, finalSendUserIdx, finalSub_data, finalArtistIdx);
                        }
                    });
                } else {
                    sendNotification(title, body, messageId, landing, contentIdx, null, chatId, sendUserImageUrl, sendUserName, sendUserIdx, sub_data, artistIdx);
                }
                return;
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            // Only the title and body come from the notification payload; landing, sub_data and
            // artistIdx are null unless a data map set them, and the content and chat extras are
            // always null.
            sendNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), messageId, landing, sub_data, artistIdx);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        // The token is saved locally before the upload attempt, so it is kept even when no request
        // is sent.
        AppGlobals.AppPrefs.setPushKey(MyFirebaseMessagingService.this, token);
        sendRegistrationToServer(token);
    }



    /**
     * Shorthand for payload-only notifications, passing null for the content index, the bitmap and
     * every chat field.
     */
    private void sendNotification(String title, String msg, String messageId, String landing, String sub_data, String sub_data2) {
        sendNotification(title, msg, messageId, landing, null, null, null, null, null, null, sub_data, sub_data2);
    }

    /**
     * Builds and posts one notification; tapping it opens MainActivity with every value as an
     * intent extra.
     */
    private void sendNotification(String title, String msgBody, String messageId, String landing, String contentIdx, Bitmap bitmap, String chatId, String chatProfileImg, String chatProfileName, String chatProfileIdx, String sub_data, String sub_data2) {
        int notiId;
        // The lock makes reading, incrementing and storing the id a single step, because calls
        // come both from the messaging thread and from Glide callbacks on the main thread; ids run
        // from 0 to 999, so a stored 998 gives 999, and a stored 999 gives 1000, which wraps to 0.
        synchronized (NOTI_ID_LOCK) {
            notiId = AppGlobals.AppPrefs.getLastNotificationId(this);
            notiId++;
            if(notiId >= 1000) {
                notiId = 0;
            }
            AppGlobals.AppPrefs.setLastNotificationId(this, notiId);
        }

        Intent intent = new Intent(this, MainActivity.class);
        // NEW_TASK is required when a Service starts an activity, and CLEAR_TOP removes any
        // activities above an existing MainActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("google.message_id", messageId);
        intent.putExtra("landing", landing);
        intent.putExtra("content_idx", contentIdx);
        intent.putExtra("chat_id", chatId);
        intent.putExtra("chat_profile_img", chatProfileImg);
        intent.putExtra("chat_profile_name", chatProfileName);
        intent.putExtra("chat_profile_idx", chatProfileIdx);


        intent.putExtra("sub_data", sub_data);
        intent.putExtra("sub_data2", sub_data2);

        // Using notiId as the request code keeps each notification's PendingIntent separate,
        // because intents that differ only in extras would otherwise match one PendingIntent;
        // FLAG_ONE_SHOT lets each one fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notiId,
                intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, "amazer_default")
                        .setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.noti_icon : R.mipmap.ic_launcher)
                        .setColor(Color.parseColor("#081A44"))
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(msgBody)
                        .setTicker(msgBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msgBody))
                        .setNumber(0)
                        .setContentIntent(pendingIntent);

        if(!TextUtils.isEmpty(title)) {
            notificationBuilder.setContentTitle(title);
        }

        if(bitmap != null) {
            notificationBuilder.setLargeIcon(bitmap);
        }

        // Priority only takes effect on versions without notification channels; with channels,
        // importance comes from the amazer_default channel.
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Reusing an id after the wrap replaces any notification still shown with that id.
        notificationManager.notify(notiId /* ID of notification */, notificationBuilder.build());
    }



    /**
     * Sends the token together with the login idx to the server, if the user is logged in.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        // An empty token or a missing login idx ends the method without sending a request.
        if(!TextUtils.isEmpty(token)) {
            String loginIdx = AppGlobals.AppPrefs.getLoginIdx(this);
            if(!TextUtils.isEmpty(loginIdx)) {
                UpdateDeviceInfoRequest request = new UpdateDeviceInfoRequest(this, token, loginIdx);
                request.execute(this);
            }
        }
    }
}
