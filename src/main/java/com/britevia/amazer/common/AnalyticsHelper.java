/*
 * Sends Firebase Analytics events through one shared instance that keeps the Context from its
 * first getInstance call. trackEvent logs a Bundle the caller builds. logEvent and
 * logEventWithValue build a one-entry Bundle keyed by the event name, and first read
 * MainActivity.userInfo to drop events for role 1, except finish_intro. logPlayView builds a fixed
 * set of playback fields and logs them under the event name play_view.
 */
package com.britevia.amazer.common;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.ui.MainActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class AnalyticsHelper {

    private volatile static AnalyticsHelper instance;
    private Context context;

    public AnalyticsHelper(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking on the volatile field creates at most one instance. The Context
     * passed on later calls is ignored, so the first caller's Context is used for every event.
     */
    public static AnalyticsHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (AnalyticsHelper.class) {
                if (instance == null) {
                    instance = new AnalyticsHelper(context);
                }
            }
        }
        return instance;
    }

    public void trackEvent(String category, Bundle param) {
        if (context == null) return;

        // Unlike logEvent, this path does not check the user role. A null Bundle is replaced by
        // one entry mapping the event name to none, so the event is still sent.
        if (param != null) {
            Log.e("app.anal", "newTracking !! " + category + " / " + param);
            FirebaseAnalytics.getInstance(context).logEvent(category, param);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(category, "none");
            FirebaseAnalytics.getInstance(context).logEvent(category, bundle);
        }
    }

    public void logEvent(String category) {
        // finish_intro skips the role check, so it is logged for every user. Any other event is
        // dropped when the loaded user has role 1, and is sent when no user is loaded.
        if(!"finish_intro".equals(category))
        {
            if(MainActivity.userInfo!=null && MainActivity.userInfo.getRole()==1) return;
        }
        if (context == null) return;

        Bundle bundle = new Bundle();
        bundle.putString(category, "none");
        FirebaseAnalytics.getInstance(context).logEvent(category, bundle);
    }
    public void logEventWithValue(String category, String value) {
        if(!"finish_intro".equals(category))
        {
            if(MainActivity.userInfo!=null && MainActivity.userInfo.getRole()==1) return;
        }
        if (context == null) return;

        // A null or empty value falls back to none, so the parameter is always present:
        // logEventWithValue("tab", null) sends tab with {tab: none}.
        if (!TextUtils.isEmpty(value)) {
            Bundle bundle = new Bundle();
            bundle.putString(category, value);
            FirebaseAnalytics.getInstance(context).logEvent(category, bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString(category, "none");
            FirebaseAnalytics.getInstance(context).logEvent(category, bundle);
        }
    }

    public void logPlayView(String category, String id, String duration, String runTime, String loop, String fromScreen) {

        // Everything runs inside try. Any exception while building or sending is discarded, so a
        // failure loses only this play_view event and never reaches the caller.
        try {

            // 날짜, 시간 세팅
            Date now = Calendar.getInstance().getTime();
            // Formatting in UTC with Locale.US keeps the digits and the zone independent of device
            // settings: a clock showing 14:00 in a UTC+9 zone is written as 05:00:00.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

            String compareStringDate = "";

            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            compareStringDate = df.format(now);

            Bundle bundle = new Bundle();
            bundle.putString("user_idx", AppGlobals.AppPrefs.getLoginIdx(context)); // 유저 인덱스
            // The role is sent as its decimal string, or as an empty string when no user is
            // loaded.
            bundle.putString("user_role", MainActivity.userInfo != null ? (MainActivity.userInfo.getRole()) + "" : ""); // 유저 등급
            bundle.putString("os", "AOS"); // OS
            bundle.putString("screen", category); // 화면 구분
            bundle.putString("content_idx", id);

            bundle.putString("date", compareStringDate); // 현재 시간 (UTC)

            // 소수점 구분자 ','를 '.'로 통일
            if(!TextUtils.isEmpty(duration) && duration.contains(","))
                bundle.putString("duration", duration.replace(",", "."));
            else
                bundle.putString("duration", duration);

            // Same normalisation as duration: "12,5" becomes "12.5", while null or comma-free
            // values are stored unchanged.
            if(!TextUtils.isEmpty(runTime) && runTime.contains(","))
                bundle.putString("runtime", runTime.replace(",", "."));
            else
                bundle.putString("runtime", runTime);

            bundle.putString("loop", loop);

            bundle.putString("udid", CommonUtils.getAndroidId(context)); // udid  ==> AndroidID


            bundle.putString("fromscreen", fromScreen);

            FirebaseAnalytics.getInstance(context).logEvent("play_view", bundle);

        } catch (Exception e) {

        }
    }

}
