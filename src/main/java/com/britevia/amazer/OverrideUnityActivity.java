/*
 * Base activity for screens that host the Unity player. It exposes the player view and a message
 * bridge to subclasses and keeps the screen on. A static instance field is set on create and
 * cleared on destroy or when the player is destroyed.
 */
package com.britevia.amazer;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public abstract class OverrideUnityActivity extends UnityPlayerActivity {

    public static OverrideUnityActivity instance = null;

    protected abstract void amazerAppMessage(String objData, String type);

    protected FrameLayout getUnityFrameLayout() {
        return mUnityPlayer;
    }

    protected void UnitySendMessage(String objData, String type, String message) {
        UnityPlayer.UnitySendMessage(objData, type, message);
    }

    /** Keeps the live playing while the next screen (chat, billing) covers it. */
    private boolean keepGoing;

    protected void setKeepGoing() {
        setKeepGoing(true);
    }

    protected void setKeepGoing(boolean keepGoing) {
        this.keepGoing = keepGoing;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Resuming the player right after the superclass's pause handling keeps it running when
        // setKeepGoing was called before the covering screen opened.
        if (keepGoing) mUnityPlayer.resume();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag here limits it to a single pause, so it must be set again before each
        // covering screen.
        keepGoing = false;
    }

    public void destroyUnityPlayer() {

        if(mUnityPlayer != null){
            mUnityPlayer.destroy();
        }
        OverrideUnityActivity.instance = null;

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } catch (Exception e) {

        }

        OverrideUnityActivity.instance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }
}
