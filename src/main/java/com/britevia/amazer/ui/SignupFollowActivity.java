/*
 * Shows recommended accounts after signup in a three-column grid, and lets the user either skip or
 * follow every listed account at once. On creation it fetches the recommendation groups and
 * flattens the users of all groups into the list the adapter was built on. It turns each profile
 * image path into a full CDN address and then refreshes the grid. The OK button sends the ids of
 * all shown users in one follow request and closes the screen whether that request succeeds or
 * fails. Back is disabled, so skip and OK are the ways out, and analytics events mark start, skip
 * and OK.
 */
package com.britevia.amazer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.data.SignupFollowInfo;
import com.britevia.amazer.data.SignupFollowRootInfo;
import com.britevia.amazer.data.retrofit.SignupFollowParentInfo;
import com.britevia.amazer.network.ApiClient;
import com.britevia.amazer.network.ApiRequest;
import com.britevia.amazer.network.ApiResponse;
import com.britevia.amazer.network.HttpError;
import com.britevia.amazer.network.request.RecommendFollowRequest;

import app.feed.FollowAdapter;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 회원가입 후, 친구추천
 * */

public class SignupFollowActivity extends TypeKitBaseActivity implements View.OnClickListener {
    private RecyclerView recyclerView;
    private FollowAdapter adapter;
    /**
     * Created in onCreate and passed to the adapter; loadUsers appends to this list and then calls
     * notifyDataSetChanged.
     */
    private ArrayList<SignupFollowInfo> users;
    /**
     * Created lazily and reused by both the fetch and the follow request.
     */
    private LoadingDialog2 loadingDialog;

    // 팔로우 추천
    private void loadUsers() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog2(this);
        }
        loadingDialog.show();

        ApiClient.getInstance(this).getApi().getSignupFollowUsers().enqueue(new Callback<SignupFollowParentInfo>() {
            @Override
            public void onResponse(Call<SignupFollowParentInfo> call, Response<SignupFollowParentInfo> response) {
                // The dialog is dismissed before the response is checked, so it also closes on
                // error status codes.
                loadingDialog.dismiss();
                if (response.isSuccessful() && response.code() == 200) {

                    ArrayList<SignupFollowRootInfo> rootList = response.body().getData();
                    if (rootList != null) {
                        for(SignupFollowRootInfo root : rootList) {
                            if (root != null && root.getUsers() != null) {
                                // 프로필 이미지 경로 앞에 CDN 주소를 붙인다
                                for (SignupFollowInfo user : root.getUsers()) {
                                    // A path counts as missing when it is empty, null or the
                                    // literal text "null", and such users get a null image. Any
                                    // other path is appended to the CDN base, so /a.jpg becomes
                                    // the base followed by /a.jpg.
                                    if (!TextUtils.isEmpty(user.getProfile_img()) && !"null".equals(user.getProfile_img())) {
                                        user.setProfile_img("https://cdn.service.example/up" + user.getProfile_img());
                                    }
                                    else {
                                        user.setProfile_img(null);
                                    }
                                }
                                // Users are appended without any duplicate check, so a user listed
                                // in two groups appears twice in the grid and in the follow list.
                                users.addAll(root.getUsers());
                            }
                        }
                    }

                    // Also runs when the data list is null, which simply redraws the unchanged
                    // grid.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(Call<SignupFollowParentInfo> call, Throwable t) {
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_skip:
                AnalyticsHelper.getInstance(this).logEvent("signup_followall_skip_click");

                finish();
                overridePendingTransition(0, 0);
                break;

            case R.id.layout_ok:
                AnalyticsHelper.getInstance(this).logEvent("signup_followall_ok_click");

                // The follow list is built from every displayed user, not from any selection.
                ArrayList<String> followList = new ArrayList<>();
                for (SignupFollowInfo user : users) {
                    followList.add(user.getUser_idx());
                }

                if (loadingDialog == null) {
                    loadingDialog = new LoadingDialog2(this);
                }
                loadingDialog.show();

                new RecommendFollowRequest(this, followList).setSuccessListener(new ApiResponse.SuccessListener<String>() {
                    @Override
                    public void onSuccess(ApiRequest<?> req, String res) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }

                        // Closing on both success and error lets signup go on even if the follow
                        // request fails. The zero transition removes the exit animation.
                        finish();
                        overridePendingTransition(0, 0);
                    }
                }).setErrorListener(new ApiResponse.ErrorListener() {
                    @Override
                    public void onError(ApiRequest<?> req, HttpError error) {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }

                        finish();
                        overridePendingTransition(0, 0);
                    }
                }).execute(this);
                break;
        }
    }

    /**
     * Left empty to block the back key, so the screen closes only through skip or OK.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_signup_follow);

        findViewById(R.id.tv_skip).setOnClickListener(this);
        findViewById(R.id.layout_ok).setOnClickListener(this);

        recyclerView = findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);

        // The list must exist before the adapter and loadUsers, because the response callback
        // appends to it.
        users = new ArrayList<>();
        adapter = new FollowAdapter(this, users);
        adapter.setListener(new FollowAdapter.FollowListener() {
        });
        recyclerView.setAdapter(adapter);

        loadUsers();

        AnalyticsHelper.getInstance(this).logEvent("signup_followall_start");
    }
}
