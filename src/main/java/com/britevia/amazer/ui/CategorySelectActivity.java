/*
 * Shows a list of content categories fetched from the API, lets the user pick one, and hands the
 * choice back to the caller as an activity result. The first load waits until the sliding header's
 * height is measured, so the adapter and the empty view can be padded below it. After that,
 * pull-to-refresh clears the list and loads it again. The header slides out of view as the list
 * scrolls. A tap checks only that row, then after a short delay returns its idx, title and icon
 * path on the launching intent with RESULT_OK.
 */
package com.britevia.amazer.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.britevia.amazer.R;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.data.CategoryInfo;
import com.britevia.amazer.data.retrofit.CategoryParentInfo;
import com.britevia.amazer.network.ApiClient;

import app.feed.CategorySelectAdapter;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategorySelectActivity extends TypeKitBaseActivity implements View.OnClickListener {

    private Handler handler = new Handler();

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private View returnLayout;
    /**
     * A value of -1 means the header has not been measured yet, and the scroll listener does
     * nothing until it changes.
     */
    private int returnLayoutHeight = -1;
    /**
     * This is the header's current vertical offset, kept between 0 (fully shown) and minus its
     * height (fully hidden).
     */
    private int returnLayoutTranslation = 0;
    private ArrayList<CategoryInfo> categoryList;
    private CategorySelectAdapter adapter;
    private int nextPage;
    /**
     * Set before a request starts and cleared in both callbacks, so a refresh pulled during a
     * request is ignored.
     */
    private boolean loading;
    private boolean initialLoaded;
    private LoadingDialog2 loadingDialog;
    /**
     * This is the idx passed in by the caller; the row whose idx equals it is checked after each
     * load.
     */
    private String selectedCategoryIdx;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If a result for request code 29 comes back as RESULT_OK, this screen closes as well.
        if (requestCode == 29) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_category_select);

        selectedCategoryIdx = getIntent().getStringExtra("category_idx");

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefreshlayout);
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#E84074"));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Skipping the pull while a request is in flight keeps two responses from both
                // appending to the list.
                if (loading) {
                    return;
                }
                nextPage = -1;
                loading = true;

                // The list must be cleared here because loadCategories appends with addAll;
                // without this, each refresh would duplicate every row.
                categoryList.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                loadCategories();
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addOnScrollListener(scrollListener);
        categoryList = new ArrayList<>();
        adapter = new CategorySelectAdapter(this, categoryList);
        adapter.setOnCategoryClickListener(new CategorySelectAdapter.OnCategoryClickListener() {
            @Override
            public void onCategoryClick(View view, int position, final CategoryInfo category) {
                // This keeps a single selection by unchecking every row except the tapped
                // position, including one that was pre-checked from the caller's idx.
                for (int i = 0; i < categoryList.size(); i++) {
                    CategoryInfo item  = categoryList.get(i);
                    if(i == position) {
                        item.isCheck = true;
                    } else {
                        item.isCheck = false;
                    }
                }
                adapter.notifyDataSetChanged();

                // The 300 ms delay keeps the new check mark visible briefly before the result is
                // set and the screen finishes.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent i = getIntent();
                        i.putExtra("category_idx", category.getIdx());
                        i.putExtra("category_name", category.getTitle());
                        i.putExtra("category_url", category.getIcon_path());
                        setResult(RESULT_OK, i);
                        finish();
                    }
                }, 300);
            }
        });
        recyclerView.setAdapter(adapter);

        findViewById(R.id.iv_back).setOnClickListener(this);

        returnLayout = findViewById(R.id.layout_return);
        // Global layout fires on every layout pass, so comparing against the stored height makes
        // padding and the first load happen only when the height actually changes.
        returnLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = returnLayout.getHeight();
                if (returnLayoutHeight != height) {
                    returnLayoutHeight = height;
                    if (adapter != null) {
                        adapter.setTopPadding(returnLayoutHeight);
                    }
                    // The empty view gets the same top padding so it is not hidden under the
                    // header.
                    findViewById(R.id.layout_empty).setPadding(0, returnLayoutHeight, 0, 0);
                    // First load waits until the header height is known
                    if (!initialLoaded) {
                        loadCategories();
                        initialLoaded = true;
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    // Slides the header up with the list, clamped between its height and zero
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Scrolling that happens before the header is measured leaves the header where it is.
            if (returnLayout != null && returnLayoutHeight != -1) {
                // For example, with a height of 120, scrolling dy=50 from 0 gives -50, a further
                // dy=100 gives -150 which is clamped to -120, and scrolling back dy=-30 gives -90.
                returnLayoutTranslation -= dy;
                if (returnLayoutTranslation < -returnLayoutHeight) {
                    returnLayoutTranslation = -returnLayoutHeight;
                }
                if (returnLayoutTranslation > 0) {
                    returnLayoutTranslation = 0;
                }
                returnLayout.setTranslationY(returnLayoutTranslation);
            }
        }
    };

    private void loadCategories() {
        loading = true;
        ApiClient.getInstance(this).getApi().getContentCategories().enqueue(new Callback<CategoryParentInfo>() {
            @Override
            public void onResponse(Call<CategoryParentInfo> call, Response<CategoryParentInfo> response) {
                loading = false;
                swipeRefreshLayout.setRefreshing(false);

                // Rows are appended only for a successful 200 response with at least one item; any
                // other response leaves the list unchanged and only dismisses the loading dialog
                // if there is one.
                if (response.isSuccessful() && response.code() == 200 && response.body().getData().size() > 0) {
                    categoryList.addAll(response.body().getData());
                    if(!TextUtils.isEmpty(selectedCategoryIdx)) {
                        // Only the first category whose idx matches is checked, and the loop stops
                        // there.
                        for (CategoryInfo category : categoryList) {
                            if(selectedCategoryIdx.equals(category.getIdx())) {
                                category.isCheck = true;
                                break;
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<CategoryParentInfo> call, Throwable t) {
                // A failure clears the loading flag and the refresh spinner, so the user can pull
                // to try again.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                loading = false;
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }
}
