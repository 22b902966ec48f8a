// Stands in for com.igaworks.interfaces.DeferredLinkListener (IGAWorks SDK).
package com.igaworks.interfaces;

public interface DeferredLinkListener {
    void onReceiveDeeplink(String deeplink);
}
