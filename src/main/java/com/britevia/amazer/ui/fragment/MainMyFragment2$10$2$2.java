/*
 * Once the string request completes, it reloads the owning fragment's list with reloadList(true)
 * and then dismisses its progress dialog. Both the request and the response text are ignored.
 */
package com.britevia.amazer.ui.fragment;

import com.britevia.amazer.network.Request;
import com.britevia.amazer.network.Response;

class MainMyFragment2$10$2$2 implements Response.OnHttpResponseListener<String> {
    final MainMyFragment2$10$2 this$2;

    MainMyFragment2$10$2$2(MainMyFragment2$10$2 mainMyFragment2$10$2) {
        this.this$2 = mainMyFragment2$10$2;
    }

    public void onHttpResponse(Request<?> request, String str) {
        this.this$2.parent.fragment.reloadList(true);
        this.this$2.parent.fragment.progressDialog.dismiss();
    }
}
