/*
 * Shows a scrollable feed of recent content items under a header row of recent users, and keeps
 * the items in step with follow and like changes broadcast elsewhere in the app. onCreateView
 * resets the list state, registers the receiver and calls setupViews, which wires the views and
 * adapter and then calls loadUsers. loadUsers always chains into loadPage(null), on success or
 * error, and the scroll listener then asks for further pages keyed by the last item's content
 * index. The battleItems list is shared by the adapter, the receiver and the video screen through
 * ObjectCache, with a null entry standing for the header. The loading flag and lastLoadedPosition
 * gate paging so that only one page request runs at a time, and users with role 1 get extra
 * controls for bulk follows and per-item content actions.
 */
package com.britevia.amazer.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.common.ObjectCache;
import com.britevia.amazer.data.AdminSelectInfo;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.data.UserInfo;
import com.britevia.amazer.network.ApiRequest;
import com.britevia.amazer.network.ApiResponse;
import com.britevia.amazer.network.HttpError;
import com.britevia.amazer.network.request.DeleteContentRequest;
import com.britevia.amazer.network.request.FollowRequest;
import com.britevia.amazer.network.request.RecentContentRequest;
import com.britevia.amazer.network.request.RecentUsersRequest;
import com.britevia.amazer.network.request.UpdateCheckStatusRequest;
import com.britevia.amazer.twowayview.widget.DividerItemDecoration;
import com.britevia.amazer.twowayview.widget.TwoWayView;
import com.britevia.amazer.ui.AdminSelectActivity;
import com.britevia.amazer.ui.MainActivity;
import com.britevia.amazer.ui.NewChallengersActivity;
import com.britevia.amazer.ui.ProfilePopupActivity;
import com.britevia.amazer.ui.VideoPlayActivity2;

import app.feed.ChallengerAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class NewChallengersFragment extends Fragment {
    /**
     * Every request, dialog and intent below takes its context from here. getActivity returns null
     * once the fragment is detached.
     */
    public androidx.fragment.app.FragmentActivity getLifecycleActivity() { return getActivity(); }
    private View rootView;
    private SwipeRefreshLayout refreshLayout;
    private TwoWayView listView;
    private ChallengerAdapter adapter;
    /**
     * The adapter holds this same list reference, so each change here must be followed by a notify
     * call on the adapter. The list is recreated in each onCreateView, and slot 0 holds the null
     * header placeholder.
     */
    private ArrayList<BattleItemInfo> battleItems;
    /**
     * Set only from onActivityResult for request code 23. The bulk follow button refuses to run
     * while it is null.
     */
    private AdminSelectInfo selectedAdmin;
    /**
     * Kept in a field so onDestroyView can remove the exact decoration instance that setupViews
     * added.
     */
    private DividerItemDecoration dividerDecoration;

    /**
     * Handles both follow and like broadcasts by changing matching items in place. It only updates
     * item fields and makes no adapter notify call, so a visible row shows the new value once it
     * is rebound.
     */
    private BroadcastReceiver followLikeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.britevia.amazer.ACTION_FOLLOW_CHANGED".equals(intent.getAction())) {
                String like_yn = intent.getStringExtra("followyn");
                String userIdx = intent.getStringExtra("userIdx");

                // Every item by that user gets the new flag, because one user can own several
                // items in the feed. The null header entry is skipped.
                for (BattleItemInfo item : battleItems) {
                    if (item == null)
                        continue;

                    if (userIdx.equals(item.getUser_idx())) {
                        item.setFollowed_yn(like_yn);
                    }
                }
            } else if ("com.britevia.amazer.ACTION_LIKE_CHANGED".equals(intent.getAction())) {
                String like_yn = intent.getStringExtra("like_yn");
                String content_idx = intent.getStringExtra("content_idx");

                // A like broadcast is ignored unless both extras are present and non-empty.
                if (!TextUtils.isEmpty(like_yn) && !TextUtils.isEmpty(content_idx)) {
                    for (BattleItemInfo item : battleItems) {
                        if (item == null)
                            continue;

                        if (content_idx.equals(item.getUser_content_idx())) {
                            item.setLike_yn(like_yn);

                            // The count is adjusted locally and not reloaded. "Y" adds one, and
                            // any other value subtracts one, clamped at zero. For example, a count
                            // of 0 followed by an unlike stays 0 instead of becoming -1.
                            if ("Y".equals(like_yn)) {
                                item.setLike_count(item.getLike_count() + 1);
                            } else {
                                item.setLike_count(item.getLike_count() - 1 < 0 ? 0 : item.getLike_count() - 1);
                            }
                        }
                    }
                }
            }
        }
    };

    private HashMap<String, BattleItemInfo> contentsMap = new HashMap<String, BattleItemInfo>();

    private void loadUsers() {
        // The users request asks for 100 entries when the current user's role is 1, and 50
        // otherwise.
        RecentUsersRequest request = new RecentUsersRequest(getLifecycleActivity(), null
                , ((MainActivity.userInfo != null && MainActivity.userInfo.getRole() == 1) ? 100 : 50));
        request.setSuccessListener(new ApiResponse.SuccessListener<ArrayList<UserInfo>>() {
            @Override
            public void onSuccess(ApiRequest<?> request, ArrayList<UserInfo> response) {
                if (response != null) {
                    // A null placeholder stands in for the users header. Here it is added only
                    // when users came back.
                    battleItems.add(null);  //for header view
                    adapter.setUsers(response);
                    adapter.notifyDataSetChanged();
                }

                // Loading the first content page only after the users reply makes the header
                // placeholder land before the content items in battleItems.
                loadPage(null);
            }
        }).setErrorListener(new ApiResponse.ErrorListener() {
            @Override
            public void onError(ApiRequest<?> request, HttpError error) {
                // Content is still loaded when the users request fails. The header slot is kept,
                // since the adapter always draws position 0 as the header row.
                battleItems.add(null);  //for header view
                adapter.notifyDataSetChanged();
                loadPage(null);
            }
        }).execute(getLifecycleActivity());
    }

    /**
     * A null lastContentIdx fetches the first page. Otherwise it is the cursor, and the request
     * asks for 30 items after that content index.
     */
    private void loadPage(final String lastContentIdx) {
        RecentContentRequest getRequest = new RecentContentRequest(getLifecycleActivity(),
                lastContentIdx, 30, true);
        getRequest.setSuccessListener(new ApiResponse.SuccessListener<ArrayList<BattleItemInfo>>() {
            @Override
            public void onSuccess(ApiRequest<?> request, ArrayList<BattleItemInfo> response) {
                if (response != null) {
                    battleItems.addAll(response);

                    // A first page redraws the whole list. A later page notifies only the appended
                    // range.
                    if (lastContentIdx == null) {
                        adapter.notifyDataSetChanged();
                    } else {
                        // The new range starts where the old list ended. For example, a list of 31
                        // entries (header plus 30) that receives 30 more grows to 61, so the range
                        // starts at 61 - 30 = 31 and covers positions 31 to 60.
                        adapter.notifyItemRangeInserted(battleItems.size() - response.size(), response.size());
                        adapter.notifyItemRangeChanged(battleItems.size() - response.size(), response.size());
                    }

                    // loading and the refresh spinner are reset here on a non-null response, and on error.
                    loading = false;
                    refreshLayout.setRefreshing(false);
                }
            }
        }).setErrorListener(new ApiResponse.ErrorListener() {
            @Override
            public void onError(ApiRequest<?> request, HttpError error) {
                loading = false;
                // Resetting lastLoadedPosition lets the same end-of-list position trigger a retry
                // on the next scroll.
                lastLoadedPosition = -1;
                if (refreshLayout != null)
                    refreshLayout.setRefreshing(false);
            }
        }).execute(getLifecycleActivity());
    }

    /**
     * Requests the next page when the user scrolls to the last adapter position.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            //load more when the end of the list is reached
            if (listView.getLastVisiblePosition() > 0) {
                if (listView.getLastVisiblePosition() >= listView.getAdapter().getItemCount() - 1 && !loading) {
                    // This keeps one end position from firing repeatedly while the user keeps
                    // scrolling. For example, once position 30 has triggered a load, another load
                    // starts only after new rows push the last visible position past 30.
                    if (listView.getLastVisiblePosition() > lastLoadedPosition) {
                        lastLoadedPosition = listView.getLastVisiblePosition();

                        loading = true;
                        page++;
                        // The cursor is the content index of the last item currently in the list.
                        loadPage(battleItems.get(battleItems.size() - 1).getUser_content_idx());
                    }
                }
            }
        }
    };
    /**
     * True while a page request or a refresh is running. It blocks the scroll listener from
     * starting another page.
     */
    private boolean loading = false;
    /**
     * The highest last-visible position that has already triggered a page load. -1 means none has.
     */
    private int lastLoadedPosition = -1;
    /**
     * Counts scroll-triggered loads and is reset to 0 on refresh and in onCreateView.
     */
    private int page = 0;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public NewChallengersFragment() {

    }

    private void setupViews() {
        // The admin panel and its two buttons are set up only when the current user's role is 1.
        if (MainActivity.userInfo != null && MainActivity.userInfo.getRole() == 1) {
            rootView.findViewById(R.id.layout_admin).setVisibility(View.VISIBLE);

            rootView.findViewById(R.id.btn_bot).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getLifecycleActivity(), AdminSelectActivity.class);
                    intent.putExtra("is_shuffle", false);
                    // Request code 23 is matched in onActivityResult, which stores the picked
                    // account in selectedAdmin.
                    startActivityForResult(intent, 23);
                }
            });

            rootView.findViewById(R.id.btn_bot_follow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedAdmin == null) {
                        Toast.makeText(getLifecycleActivity(), "봇을 선택해 주세요!!!", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Snapshots the adapter's current user list at click time, so the confirmation
                    // dialog and the follow requests use the same entries.
                    final ArrayList<UserInfo> selected = new ArrayList<>();
                    if (adapter != null)
                        selected.addAll(adapter.getUsers());

                    // With no users loaded, nothing is shown.
                    if (selected.size() > 0) {
                        // The message starts with the count, followed by one "idx / nickname" line
                        // per user. For example, two users produce "total : 2" and then two lines.
                        String message = "total : " + selected.size() + "\n\n";
                        for (UserInfo info : selected) {
                            message += (info.getIdx() + " / " + info.getNickname() + "\n");
                        }
                        AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
                        builder.setMessage(message);
                        builder.setPositiveButton("go!", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // One FollowRequest is sent per listed user, each pairing that
                                // user with the selected account. The requests run independently,
                                // and no result is shown to the user.
                                for (UserInfo info : selected) {
                                    //info.getIdx(), selectedAdmin.getUserIdx() 사이에 관계 맺어주세요.
                                    FollowRequest followRequest = new FollowRequest(getLifecycleActivity(), info.getIdx() + "", selectedAdmin.getUserIdx());
                                    followRequest.setSuccessListener(new ApiResponse.SuccessListener<String>() {
                                        @Override
                                        public void onSuccess(ApiRequest<?> request, String response) {

                                        }
                                    }).execute(getLifecycleActivity());
                                }
                            }
                        });

                        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        builder.show();
                    }
                }
            });
        }
        //for swipe refresh layout
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefreshlayout);
        refreshLayout.setColorSchemeColors(Color.parseColor("#E84074"));
        // A refresh resets all paging state and empties the list, including the header slot,
        // before loadUsers rebuilds the header and first page. Setting loading to true blocks
        // scroll loads until the page response clears it.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                lastLoadedPosition = -1;
                page = 0;
                loading = true;
                battleItems.clear();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                loadUsers();
            }
        });

        rootView.findViewById(R.id.tv_actionbar_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title bar scrolls the list back to the first position.
                listView.getLayoutManager().smoothScrollToPosition(listView, null, 0);
            }
        });

        rootView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // How the screen closes depends on the host. MainActivity pops this fragment,
                // NewChallengersActivity finishes, and any other host does nothing.
                if (getLifecycleActivity() instanceof MainActivity) {
                    ((MainActivity) getLifecycleActivity()).popFragment();
                } else if (getLifecycleActivity() instanceof NewChallengersActivity) {
                    getLifecycleActivity().finish();
                }
            }
        });

        listView = (TwoWayView) rootView.findViewById(R.id.list);
        listView.setHasFixedSize(true);
        Drawable divider = getResources().getDrawable(R.drawable.divider);
        dividerDecoration = new DividerItemDecoration(divider);
        listView.addItemDecoration(dividerDecoration);
        listView.addOnScrollListener(scrollListener);

        // The adapter gets the same battleItems reference that the requests and the receiver
        // change.
        adapter = new ChallengerAdapter(getLifecycleActivity(), battleItems);
        adapter.setListener(new ChallengerAdapter.ChallengerListener() {
            @Override
            public void onItemClick(View view, int position, BattleItemInfo item) {
                AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("videopop", "newvideo");

                // When the guest popup is shown, the click goes no further.
                if (CommonUtils.showGuestPopup(getLifecycleActivity()))
                    return;

                // The whole list, including the null header entry, is stored under "battle_list"
                // before VideoPlayActivity2 starts. The intent also carries the adapter position
                // of the clicked row, a page limit of 30 and the source screen.
                ObjectCache.getInstance().put("battle_list", battleItems);

                Intent i = new Intent(getLifecycleActivity(), VideoPlayActivity2.class);
                i.putExtra("traking", "videopop_newvideo");
                i.putExtra("position", position);
                i.putExtra("page_limit", 30);
                i.putExtra("type", 1);
                i.putExtra("from_screen", "newvideo");

                startActivity(i);

            }

            @Override
            public void onItemLongClick(View view, final int position, BattleItemInfo item) {
                // Long-press actions are offered only when the current user's role is 1.
                if (MainActivity.userInfo != null && MainActivity.userInfo.getRole() == 1) {
                    showContentActions(item.getUser_content_idx(), item.getVideo());
                }
            }

            @Override
            public void onOverlapClick(View view, int position, BattleItemInfo item) {

            }

            @Override
            public void onUserClick(View view, UserInfo info) {
                AnalyticsHelper.getInstance(getLifecycleActivity()).logEvent("new_challengers_amazers");

                if (CommonUtils.showGuestPopup(getLifecycleActivity()))
                    return;

                Intent intent = new Intent(getLifecycleActivity(), ProfilePopupActivity.class);
                intent.putExtra("user_id", info.getIdx());
                startActivity(intent);
            }
        });

        listView.setAdapter(adapter);

        //load data
        loadUsers();
    }

    /**
     * Shows a three-choice list for one content item. Choice 0 opens a status picker followed by a
     * confirmation and a status request. Choice 1 confirms and then sends a delete request. Any
     * other choice launches the encoder package with the content index and video.
     */
    private void showContentActions(final String contentIdx, final String video) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(getLifecycleActivity());

        String[] items = {"컨텐츠 상태 변경", "컨텐츠 차단+삭제", "컨텐츠 Encoding"};
        dlg.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    AlertDialog.Builder dlg2 = new AlertDialog.Builder(getLifecycleActivity());
                    final String[] items2 = {"?", "Y (합격)", "N (불합격)", "H (홀드)"};
                    dlg2.setSingleChoiceItems(items2, -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final String s = items2[which];
                            // Each picker index maps to the same digit string. For example,
                            // choosing the "Y" entry at index 1 sends "1", and "?" at index 0
                            // sends "0".
                            String code = "0";
                            if (which == 0) {
                                code = "0";
                            } else if (which == 1) {
                                code = "1";

                            } else if (which == 2) {
                                code = "2";

                            } else if (which == 3) {
                                code = "3";

                            }
                            final String finalCode = code;

                            // The picker closes before the confirmation dialog opens, so only one
                            // dialog is on screen.
                            dialog.dismiss();

                            AlertDialog.Builder dlg3 = new AlertDialog.Builder(getLifecycleActivity());
                            dlg3.setTitle("Warning!");
                            dlg3.setMessage("해당영상을 " + s + " 로 변경 하시겠습니까?");
                            dlg3.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The loading dialog stays up for the length of the request
                                    // and is dismissed in both the success and the error listener.
                                    final LoadingDialog2 ld = new LoadingDialog2(getLifecycleActivity());
                                    ld.show();

                                    // Only the server status changes. battleItems is not updated
                                    // here, so the feed shows the item as before until it reloads.
                                    UpdateCheckStatusRequest request = new UpdateCheckStatusRequest(getLifecycleActivity(), contentIdx, finalCode);
                                    request.setSuccessListener(new ApiResponse.SuccessListener<String>() {
                                        @Override
                                        public void onSuccess(ApiRequest<?> request, String response) {
                                            ld.dismiss();
                                            Toast.makeText(getLifecycleActivity(), "success!!!!!!!!!", Toast.LENGTH_SHORT).show();
                                        }
                                    }).setErrorListener(new ApiResponse.ErrorListener() {
                                        @Override
                                        public void onError(ApiRequest<?> request, HttpError error) {
                                            ld.dismiss();
                                            Toast.makeText(getLifecycleActivity(), "fail!!!!!!!!!", Toast.LENGTH_SHORT).show();
                                        }
                                    }).execute(getLifecycleActivity());

                                }
                            });

                            dlg3.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            dlg3.show();
                        }
                    });

                    dlg2.show();

                } else if (which == 1) {
                    AlertDialog.Builder dlg3 = new AlertDialog.Builder(getLifecycleActivity());
                    dlg3.setTitle("Warning!");
                    dlg3.setMessage("정말 차단+삭제 하시겠습니까?");
                    dlg3.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final LoadingDialog2 ld = new LoadingDialog2(getLifecycleActivity());
                            ld.show();

                            // The deleted item stays in battleItems and on screen until the next
                            // refresh, because the local list is not touched.
                            DeleteContentRequest request = new DeleteContentRequest(getLifecycleActivity(), contentIdx);
                            request.setSuccessListener(new ApiResponse.SuccessListener<String>() {
                                @Override
                                public void onSuccess(ApiRequest<?> request, String response) {
                                    ld.dismiss();
                                    Toast.makeText(getLifecycleActivity(), "success!!!!!!!!!", Toast.LENGTH_SHORT).show();
                                }
                            }).setErrorListener(new ApiResponse.ErrorListener() {
                                @Override
                                public void onError(ApiRequest<?> request, HttpError error) {
                                    ld.dismiss();
                                    Toast.makeText(getLifecycleActivity(), "fail!!!!!!!!!", Toast.LENGTH_SHORT).show();
                                }
                            }).execute(getLifecycleActivity());
                        }
                    });

                    dlg3.setNegativeButton("취소", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    dlg3.show();
                } else {
                    //encoder run
                    Intent intent = getLifecycleActivity().getPackageManager().getLaunchIntentForPackage("com.britevia.amazerencoder");
                    // the encoder app may not be installed
                    if (intent != null) {
                        // The encoder receives the content index and video value as extras.
                        intent.putExtra("content_idx", contentIdx);
                        intent.putExtra("video", video);
                        startActivity(intent);
                    }
                }

                // The outer list dialog closes after any choice. The nested dialogs were already
                // shown on their own.
                dialog.dismiss();
            }
        });

        dlg.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 23) {
            if (resultCode == Activity.RESULT_OK) {
                // A result without "admininfo" sets selectedAdmin to null and leaves the label
                // showing its previous text.
                selectedAdmin = data.getParcelableExtra("admininfo");
                if (selectedAdmin != null) {        //봇이 선택된 경우
                    ((TextView) rootView.findViewById(R.id.tv_admin_user)).setText(selectedAdmin.getUserIdx() + " / " + selectedAdmin.getNickname() + " / " + selectedAdmin.getLoginId());
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is inflated only once and reused when the view is recreated. The list,
        // paging state, receiver registration and setupViews still run on every call, so data is
        // reloaded each time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_new_challengers, container, false);
        }

        battleItems = new ArrayList<>();

        loading = false;
        lastLoadedPosition = -1;
        page = 0;

        // The receiver is registered once per action. The single unregisterReceiver call in
        // onDestroyView removes both registrations.
        LocalBroadcastManager.getInstance(getLifecycleActivity()).registerReceiver(followLikeReceiver, new IntentFilter("com.britevia.amazer.ACTION_FOLLOW_CHANGED"));
        LocalBroadcastManager.getInstance(getLifecycleActivity()).registerReceiver(followLikeReceiver, new IntentFilter("com.britevia.amazer.ACTION_LIKE_CHANGED"));

        setupViews();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // listView survives with the reused rootView, and setupViews adds the scroll listener and
        // decoration again on the next onCreateView. Removing them here keeps them from piling up.
        if (listView != null) {
            listView.removeOnScrollListener(scrollListener);
            if (dividerDecoration != null)
                listView.removeItemDecoration(dividerDecoration);
        }

        LocalBroadcastManager.getInstance(getLifecycleActivity()).unregisterReceiver(followLikeReceiver);
    }
}
