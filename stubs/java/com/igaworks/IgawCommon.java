// Stands in for the IGAWorks SDK (IgawCommon): no attribution service here; no deferred link ever arrives.
package com.igaworks;

import android.app.Activity;
import android.content.Context;

import com.igaworks.interfaces.DeferredLinkListener;

public class IgawCommon {
    public static void startApplication(Activity activity) {
    }

    public static void setDeferredLinkListener(Context context, DeferredLinkListener listener) {
    }
}
