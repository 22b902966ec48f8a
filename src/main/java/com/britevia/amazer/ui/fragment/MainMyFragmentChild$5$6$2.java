/*
 * On a string response, it sets the owning fragment's reload-needed flag to true and then calls
 * loadData. The request and the returned text are ignored.
 */
package com.britevia.amazer.ui.fragment;

import com.britevia.amazer.network.Request;
import com.britevia.amazer.network.Response;

class MainMyFragmentChild$5$6$2 implements Response.OnHttpResponseListener<String> {
    final MainMyFragmentChild$5$6 this$2;

    MainMyFragmentChild$5$6$2(MainMyFragmentChild$5$6 mainMyFragmentChild$5$6) {
        this.this$2 = mainMyFragmentChild$5$6;
    }

    public void onHttpResponse(Request<?> request, String str) {
        this.this$2.parent.fragment.setReloadNeeded(true);
        this.this$2.parent.fragment.loadData();
    }
}
