/*
 * Runs as a bound foreground service for live sessions. On creation it shows an ongoing
 * notification whose title, text and optional large image come from a JSON string in app
 * preferences, then starts and binds AmazerAppService. Once that connection is up, it registers a
 * binder callback through which translation results arrive, and relays each result to the
 * LiveUnityActivity set through setLiveUnityActivity. Activities in the same process reach this
 * instance through AmazerLiveServiceBinder and can then get the shared AmazerLiveClient or the app
 * service interface.
 */
package com.britevia.amazer.network;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.LiveUnityActivity;
import com.britevia.amazer.R;

import org.json.JSONObject;

public class AmazerLiveService extends Service {
    /**
     * Returned from onBind; its getService hands same-process callers this exact service instance
     * to call directly.
     */
    private final IBinder mBinder = new AmazerLiveServiceBinder();
    /**
     * Target for translation results; it stays null until setLiveUnityActivity is called, and
     * results that arrive while it is null are dropped.
     */
    private LiveUnityActivity liveUnityActivity;
    public class AmazerLiveServiceBinder extends Binder {
        public AmazerLiveService getService() {
            return AmazerLiveService.this;
        }
    }

    private AmazerLiveClient mAmazerLiveClient;
    public AmazerLiveClient getAmazerLiveClient() {
        return mAmazerLiveClient;
    }

    /**
     * Tracks whether the AmazerAppService connection is live; it is set to true even when
     * registering the callback fails.
     */
    private boolean mAppServiceBound = false;
    /**
     * Null until the connection to AmazerAppService completes and again after a disconnect, so
     * callers of getAppService must handle null.
     */
    private ISyncService mAppService;
    public ISyncService getAppService() {
        return mAppService;
    }

    private ServiceConnection mAppServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface returns the local object when AmazerAppService runs in this process,
            // otherwise a proxy that marshals each call.
            mAppService = ISyncService.Stub.asInterface(service);
            try {
                // Registering the callback right after connecting is what lets translation results
                // flow back; a RemoteException is only printed and the connection is still treated
                // as bound.
                mAppService.setCallback(mCallback);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            mAppServiceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mAppService = null;
            mAppServiceBound = false;
        }
    };

    /**
     * Receives results from the app service. Both errno branches send the result string to Unity
     * under the same TRANSLATE_RESULT key, so Unity gets the payload whether or not errno is -1.
     */
    private ISyncServiceCallback mCallback = new ISyncServiceCallback.Stub() {
        @Override
        public void onResultTranslate(int errno, String result) throws RemoteException {
            if (errno == -1) {
                //실패
                if (liveUnityActivity != null) liveUnityActivity.sendUnityMessage("TRANSLATE_RESULT", result);
            }
            else {
                //response
                if (liveUnityActivity != null) liveUnityActivity.sendUnityMessage("TRANSLATE_RESULT", result);
            }
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Obtains the shared client here so getAmazerLiveClient can return it to anyone who binds.
        mAmazerLiveClient = AmazerLiveClient.getInstance(this);

        String imgUrl = null;
        final String title;
        final String text;

        // Expected to hold a JSON object with title, text and imgUrl keys; any parse failure,
        // including a null string, leaves o null and falls back to the default notification.
        String foregroundNoti = AppGlobals.AppPrefs.getLiveForegroundNotiData(this);

        JSONObject o = null;
        try {
            o = new JSONObject(foregroundNoti);
        } catch (Exception e) {}

        if (o == null) {
            title = null;
            text = null;
            startForegroundService(title, text, null);
        }
        else {
            // optString with a null fallback yields null for absent keys, which
            // startForegroundService turns into the app name and the default text.
            title = o.optString("title", null);
            text = o.optString("text", null);
            imgUrl = o.optString("imgUrl", null);

            // With an image URL, entering the foreground waits for Glide's load; success and
            // failure both end in startForegroundService, with or without the bitmap.
            if (imgUrl != null) {
                Glide.with(this).asBitmap().load(imgUrl).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        startForegroundService(title, text, null);
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        startForegroundService(title, text, resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }
                });
            }
            else {
                startForegroundService(title, text, null);
            }
        }

        // The app service is both started and bound, so it keeps running as a started service
        // after this one unbinds, until something stops it.
        Intent appService = new Intent(this, AmazerAppService.class);
        startService(appService);
        bindService(appService, mAppServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the binding made in onCreate; the app service itself stays started.
        unbindService(mAppServiceConnection);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public void setLiveUnityActivity(LiveUnityActivity liveUnityActivity) {
        this.liveUnityActivity = liveUnityActivity;
    }

    /**
     * Builds the ongoing notification and promotes this service to the foreground under
     * notification id 1, so a later call replaces the same notification.
     */
    void startForegroundService(String title, String text, Bitmap bitmap) {
        Intent notificationIntent = new Intent(this, LiveUnityActivity.class);
        PendingIntent pendingIntent =
                PendingIntent.getActivity(this, 0, notificationIntent, 0);

        NotificationCompat.Builder mBuilder;

        // Android O and later require a channel; creating it again on a later call with the same
        // id does not make a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "amazer_live_channel";
            String CHANNEL_NAME = "Amazer Live Channel";
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);

            // Vibration and sound are turned off so the long-running notification stays silent.
            mChannel.enableVibration(false);
            mChannel.setSound(null, null);

            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(mChannel);

            mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        } else {
            mBuilder = new NotificationCompat.Builder(this);
        }
        // Null arguments fall back to defaults: a null title shows the app name and a null text
        // shows "live ongoing...". MediaStyle is applied without a media session.
        mBuilder.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.noti_icon : R.mipmap.ic_launcher)
                .setContentTitle(title == null ? getString(R.string.app_name) : title)
                .setContentText(text == null ? "live ongoing..." : text)
                .setContentIntent(pendingIntent)
                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle());

        if (bitmap != null) mBuilder.setLargeIcon(bitmap);

        startForeground(1, mBuilder.build());

    }
}
