/*
 * Applies a freshly loaded UserInfo. When MyPageFragment.access$700 returns true for the owning
 * fragment, it also assigns the info to MainActivity.userInfo and calls refresh on the ApiClient
 * instance. In every case the fragment stores the info and calls updateView.
 */
package com.britevia.amazer.ui.fragment;

import com.britevia.amazer.data.UserInfo;
import com.britevia.amazer.network.ApiClient;
import com.britevia.amazer.network.Request;
import com.britevia.amazer.network.Response;
import com.britevia.amazer.ui.MainActivity;

class MainMyFragment3$8$2 implements Response.OnHttpResponseListener<UserInfo> {
    final MainMyFragment3$8 this$1;

    MainMyFragment3$8$2(MainMyFragment3$8 mainMyFragment3$8) {
        this.this$1 = mainMyFragment3$8;
    }

    public void onHttpResponse(Request<?> request, UserInfo userInfo) {
        if (MyPageFragment.access$700(this.this$1.this$0)) {
            MainActivity.userInfo = userInfo;
            ApiClient.getInstance(this.this$1.this$0.getActivity()).refresh();
        }
        this.this$1.this$0.userInfo = userInfo;
        // This runs after the assignment above, so the view is redrawn with the new info.
        this.this$1.this$0.updateView();
    }
}
