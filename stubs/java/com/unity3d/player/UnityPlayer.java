// Stands in for the Unity player (com.unity3d.player.UnityPlayer of a Unity export)
package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * No engine here; a plain dark frame shows where the scene would render, and messages sent to the scene are logged
 * and kept in sentMessages.
 */
public class UnityPlayer extends FrameLayout {
    /** Each message sent to the scene: {gameObject, method, message}. */
    public static final List<String[]> sentMessages = Collections.synchronizedList(new ArrayList<>());

    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(20, 20, 40));
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.d("UnityPlayer", gameObject + "." + method + "(" + message + ")");
        sentMessages.add(new String[]{gameObject, method, message});
    }

    public void destroy() {
    }

    public void pause() {
    }

    public void resume() {
    }
}
