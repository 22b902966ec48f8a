package sdk;

import android.content.Context;

import com.meicam.sdk.NvsStreamingContext;

/**
 * Makes sure the video SDK's engine is up before the camera screens add AR scenes and effects
 * to it.
 */
public class SdkInitializer {
    public static void init(Context context) {
        if (NvsStreamingContext.getInstance() == null)
            NvsStreamingContext.init(context, null, 0);
    }
}
