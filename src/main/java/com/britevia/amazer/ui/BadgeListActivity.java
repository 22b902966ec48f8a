/*
 * Shows a three-column grid of BadgeInfo entries in one of two modes chosen by the "type" intent
 * extra. In mode 0 the entries come ready-made from the "badge_list" parcelable extra. In mode 1
 * the title changes to the ticket box history and the entries are fetched with a
 * BadgeHistoryRequest for the logged-in user while a loading dialog is shown. In both modes
 * setupAdapter runs once badges holds the data, so the adapter is attached only after loading
 * ends.
 */
package com.britevia.amazer.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.R;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.data.BadgeInfo;
import com.britevia.amazer.network.ApiRequest;
import com.britevia.amazer.network.ApiResponse;
import com.britevia.amazer.network.HttpError;
import com.britevia.amazer.network.request.BadgeHistoryRequest;

import app.feed.BadgeAdapter;

import java.util.ArrayList;

public class BadgeListActivity extends TypeKitBaseActivity implements View.OnClickListener {

    /**
     * Read once in onCreate. A value other than 0 or 1 runs neither loading branch, so the grid
     * never gets an adapter.
     */
    private int type = 0;// 0: badge list, 1: ticket box history

    private RecyclerView listView;

    private ArrayList<BadgeInfo> badges;
    private BadgeAdapter adapter;

    /**
     * Appends a BadgeInfo(true) after the loaded entries, so the grid always has one more cell
     * than the data, even when the list is empty or the request failed. It must run only after
     * badges is filled and only once; a second call would add another trailing entry and replace
     * the adapter.
     */
    private void setupAdapter(){
        badges.add(new BadgeInfo(true));
        adapter = new BadgeAdapter(BadgeListActivity.this, badges);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_back ) {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();

        setContentView(R.layout.activity_badgelist);

        // A missing extra falls back to 0, the plain badge list mode.
        type = getIntent().getIntExtra("type", 0);

        if(type == 1){
            ((TextView)findViewById(R.id.tv_title)).setText(R.string.ticketbox_history_title);
        }

        findViewById(R.id.iv_back).setOnClickListener(this);
        listView = findViewById(R.id.list);
        listView.setHasFixedSize(true);

        // Three badges per row; for example, seven entries plus the trailing one fill rows of 3, 3
        // and 2.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        listView.setLayoutManager(gridLayoutManager);

        badges = new ArrayList<>();

        if(type == 0) {
            // Null when the caller sent no list, which leaves only the trailing entry.
            ArrayList<BadgeInfo> list = getIntent().getParcelableArrayListExtra("badge_list");
            if(list!=null){
                badges.addAll(list);
            }

            setupAdapter();
        } else if(type == 1){
            LoadingDialog2 loadingDialog2 = new LoadingDialog2(BadgeListActivity.this);
            loadingDialog2.show();

            BadgeHistoryRequest request = new BadgeHistoryRequest(BadgeListActivity.this, AppGlobals.AppPrefs.getLoginIdx(BadgeListActivity.this));
            request.setSuccessListener(new ApiResponse.SuccessListener<ArrayList<BadgeInfo>>() {
                @Override
                public void onSuccess(ApiRequest<?> request, ArrayList<BadgeInfo> response) {
                    // Both the success and error callbacks dismiss the dialog and call
                    // setupAdapter, so the screen never stays stuck behind the loader. A null or
                    // failed response shows only the trailing entry.
                    loadingDialog2.dismiss();
                    if (response != null) {
                        badges.addAll(response);
                    }

                    setupAdapter();
                }
            });
            request.setErrorListener(new ApiResponse.ErrorListener() {
                @Override
                public void onError(ApiRequest<?> request, HttpError error) {
                    loadingDialog2.dismiss();
                    setupAdapter();
                }
            });

            request.execute(BadgeListActivity.this);
        }
    }
}
