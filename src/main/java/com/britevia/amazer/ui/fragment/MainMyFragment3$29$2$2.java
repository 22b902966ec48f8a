/*
 * Handles success of a grade-change request. It dismisses the loading dialog if one was passed in,
 * then stores the new grade on the owning fragment's userInfo. Finally it rewrites the admin text
 * view from userName and the stored grade.
 */
package com.britevia.amazer.ui.fragment;

import com.britevia.amazer.common.LoadingDialog;
import com.britevia.amazer.network.Request;
import com.britevia.amazer.network.Response;

class MainMyFragment3$29$2$2 implements Response.OnHttpResponseListener<String> {
    final MainMyFragment3$29$2 this$2;
    final LoadingDialog val$mProgressDialog;
    final String val$newgrade;

    MainMyFragment3$29$2$2(MainMyFragment3$29$2 mainMyFragment3$29$2, LoadingDialog loadingDialog, String str) {
        this.this$2 = mainMyFragment3$29$2;
        this.val$mProgressDialog = loadingDialog;
        this.val$newgrade = str;
    }

    public void onHttpResponse(Request<?> request, String str) {
        if (this.val$mProgressDialog != null) {
            this.val$mProgressDialog.dismiss();
        }
        this.this$2.parent.this$0.userInfo.setAmazer_grade(this.val$newgrade);
        // The grade is read back after the set above, so the view shows the new value. A user name
        // "n" with grade "3" gives "n", a newline, then "grade : 3".
        this.this$2.parent.val$tv_admin_user_idx.setText(this.this$2.parent.this$0.userName + "\n" + "grade" + " : " + this.this$2.parent.this$0.userInfo.getAmazer_grade());
    }
}
