package com.britevia.amazer.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.R;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.retrofit.GiftListParentInfo;
import com.britevia.amazer.data.retrofit.GiftTransactionInfo;
import com.britevia.amazer.data.retrofit.GiftUserListParentInfo;
import com.britevia.amazer.data.retrofit.RefererUserInfo;
import com.britevia.amazer.network.ApiClient;
import com.britevia.amazer.ui.AmazingsActivity;
import com.britevia.amazer.ui.ProfilePopupActivity;
import com.britevia.amazer.ui.VideoPlayActivity;
import com.britevia.amazer.ui.VideoPlayActivity2;

import app.feed.GiftTransactionAdapter;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists gift transactions for one battle item, newest page first, with an optional top-senders row
 * kept as a null entry at index 0 of transactions. Pages are fetched 12 at a time and chained by
 * the server's last key.
 */
public class GiftRankingFragment extends Fragment implements View.OnClickListener {
    public androidx.fragment.app.FragmentActivity getLifecycleActivity() { return getActivity(); }

    private View rootView;

    private RecyclerView recyclerView;
    private GiftTransactionAdapter adapter;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefresh;

    private boolean loading = false;
    private int lastScrollPosition = -1;
    private int page = 0;

    private BattleItemInfo battleInfo;
    private ArrayList<GiftTransactionInfo> transactions;

    private boolean isMyPage;
    private boolean isProfilePopup;

    private String lastKey;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated view is kept across onCreateView calls, but the list, adapter and listeners
        // are rebuilt and reload() runs on every call.
        if(rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_video_amazing,container, false);

        }


        // Arguments must be present and carry "battle_info"; battleInfo is dereferenced by every
        // request and click handler.
        battleInfo = getArguments().getParcelable("battle_info");
        isMyPage = getArguments().getBoolean("is_mypage", false);
        isProfilePopup = getArguments().getBoolean("is_profilepopup", false);
        boolean isNewPlay = getArguments().getBoolean("is_new_play", false);

        if(!isNewPlay){
            rootView.findViewById(R.id.layout_top_bar).setVisibility(View.GONE);
        }

        rootView.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(getLifecycleActivity() instanceof AmazingsActivity) {
                    ((AmazingsActivity) getLifecycleActivity()).exitWithAnimation();
                }

            }
        });

        swipeRefresh = rootView.findViewById(R.id.swiperefreshlayout);
        swipeRefresh.setColorSchemeColors(Color.parseColor("#E84074"));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });

        recyclerView = rootView.findViewById(R.id.list);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getLifecycleActivity());
        recyclerView.setLayoutManager(layoutManager);

        transactions = new ArrayList<>();
        adapter = new GiftTransactionAdapter(getLifecycleActivity(), transactions);
        adapter.setListener(new GiftTransactionAdapter.GiftTransactionListener() {
            @Override
            public void onGiftClick(View view, int pos, GiftTransactionInfo trans) {
                String userId = trans.getReferer_user().getUser_idx();

                // Tapping the battle owner from their own page or profile popup closes the player
                // instead of opening a profile popup for that same user.
                if((isMyPage || isProfilePopup) && battleInfo.getUser_idx().equals(userId)) {
                    if(getLifecycleActivity() instanceof VideoPlayActivity){
                        ((VideoPlayActivity)getLifecycleActivity()).finishWithResult();
                    }

                    if(getLifecycleActivity() instanceof VideoPlayActivity2){
                        ((VideoPlayActivity2)getLifecycleActivity()).finishWithResult();
                    }

                    return;
                }

                Intent intent = new Intent(getLifecycleActivity(), ProfilePopupActivity.class);
                intent.putExtra("user_id", userId);
                startActivity(intent);
            }

            @Override
            public void onReferrerClick(View view, RefererUserInfo refer_user) {
                String userId = refer_user.getUser_idx();

                if((isMyPage || isProfilePopup) && battleInfo.getUser_idx().equals(userId)) {
                    if(getLifecycleActivity() instanceof VideoPlayActivity){
                        ((VideoPlayActivity)getLifecycleActivity()).finishWithResult();
                    }

                    if(getLifecycleActivity() instanceof VideoPlayActivity2){
                        ((VideoPlayActivity2)getLifecycleActivity()).finishWithResult();
                    }

                    return;
                }

                Intent intent = new Intent(getLifecycleActivity(), ProfilePopupActivity.class);
                intent.putExtra("user_id", userId);
                startActivity(intent);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // load the next page once the last item becomes visible
                if (lastVisibleItem >= recyclerView.getAdapter().getItemCount()-1 && !loading && lastVisibleItem > lastScrollPosition && !TextUtils.isEmpty(lastKey)) {
                    // Recording the position stops repeated scroll events at the same last item
                    // from requesting the same page twice. An empty lastKey means there are no
                    // more pages.
                    lastScrollPosition = lastVisibleItem;
                    loading = true;
                    page++;
                    loadTransactions(lastKey);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        reload();

        return rootView;
    }

    /**
     * Both requests start together and may answer in either order. The null header goes to index 0
     * and transaction pages append, so the header stays first either way.
     */
    public void reload(){
        transactions.clear();
        lastScrollPosition = -1;
        page = 0;
        loading = false;

        loadTopSenders();

        loadTransactions(null);
    }

    private void loadTopSenders(){
        // The top-senders request always asks for the first 12 with no key; only the transaction
        // list is paged.
        ApiClient.getInstance(getLifecycleActivity()).getApi().getGiftUserList("https://api.service.example/contents/coins/senders/sum/top",
                battleInfo.getContent_hash(),
                12,
                null).enqueue(new Callback<GiftUserListParentInfo>() {
            @Override
            public void onResponse(Call<GiftUserListParentInfo> call, Response<GiftUserListParentInfo> response) {
                // an error response has no body, so check for success first

                if (response.isSuccessful() && response.code() == 200) {
                    // The header row is added only when at least one sender came back.
                    // getContent() is then dereferenced for the coin total.
                    if(response.body().getData() != null && response.body().getData().getUsers() != null && response.body().getData().getUsers().size() > 0) {
                        adapter.setData(response.body().getData().getUsers(), response.body().getData().getContent().getCoins());

                        // null entry at the top stands for the top-senders row
                        transactions.add(0, null);
                        adapter.notifyDataSetChanged();
                    }
                }

                // The null header counts toward size, so the empty view hides when senders exist
                // even if there are no transactions.
                if(rootView.findViewById(R.id.layout_empty) != null){
                    if(transactions.size() > 0){
                        rootView.findViewById(R.id.layout_empty).setVisibility(View.GONE);

                    } else {
                        rootView.findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);

                    }
                }
            }

            @Override
            public void onFailure(Call<GiftUserListParentInfo> call, Throwable t) {

            }
        });
    }

    private void loadTransactions(String key){

        ApiClient.getInstance(getLifecycleActivity()).getApi().getContentGiftList("https://api.service.example/contents/coins/senders/item/top",
                battleInfo.getContent_hash(),
                12,
                key).enqueue(new Callback<GiftListParentInfo>() {
            @Override
            public void onResponse(Call<GiftListParentInfo> call, Response<GiftListParentInfo> response) {
                // an error response has no body, so check for success first

                if (response.isSuccessful() && response.code() == 200) {
                    if(response.body().getData() != null && response.body().getData().getTransactions() != null && response.body().getData().getTransactions().size() > 0) {
                        transactions.addAll(response.body().getData().getTransactions());
                        adapter.notifyDataSetChanged();

                        // A null key means this is the first page. Its first item is the newest
                        // transaction. It is compared against the stored last-read time for this
                        // content to show the unread dot.
                        if(key == null){
                            if(getLifecycleActivity() != null && AppGlobals.AppPrefs.getLastReadAmazingTime(getLifecycleActivity(), battleInfo.getUser_content_idx()) < response.body().getData().getTransactions().get(0).getCreatedLong()){
                                if(getLifecycleActivity() instanceof VideoPlayActivity){
                                    ((VideoPlayActivity)getLifecycleActivity()).setTabDotVisible(true);
                                }
                            }

                            layoutManager.scrollToPosition(0);
                        }

                        // An empty or failed page keeps the previous key; the lastScrollPosition
                        // check keeps that key from being re-requested at the same position.
                        lastKey = response.body().getData().getLast_key();
                    }
                }

                // Cleared on every response, including errors, so scrolling can trigger the next
                // page again.
                loading = false;
                swipeRefresh.setRefreshing(false);

                if(rootView.findViewById(R.id.layout_empty) != null){
                    if(transactions.size() > 0){
                        rootView.findViewById(R.id.layout_empty).setVisibility(View.GONE);

                    } else {
                        rootView.findViewById(R.id.layout_empty).setVisibility(View.VISIBLE);

                    }
                }
            }

            @Override
            public void onFailure(Call<GiftListParentInfo> call, Throwable t) {
                loading = false;
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Saves the newest transaction time as read and hides the unread dot. Index 0 may be the null
     * header, so the time comes from index 1 then. With an empty list, or only the header, the
     * lookup throws, the time stays -1 and nothing is stored.
     */
    public void markLastSeen(){

        long lastMessageTime = -1;
        try {
            int pos = transactions.get(0) != null ? 0 : 1;
            lastMessageTime = transactions.get(pos).getCreatedLong();
        } catch (Exception e){}

        if(lastMessageTime != -1) {
            AppGlobals.AppPrefs.setLastReadAmazingTime(getLifecycleActivity(), battleInfo.getUser_content_idx(), lastMessageTime);

            if(getLifecycleActivity() instanceof VideoPlayActivity){
                ((VideoPlayActivity)getLifecycleActivity()).setTabDotVisible(false);
            }
        }
    }
}
