/*
 * Shows a ranking screen with a horizontal strip of country categories above two ranking tabs, and
 * hosts a child RankingFragment2 that shows the list itself. onCreateView wires the views and
 * defers loadCountries until an activity context is available. The download fills categories,
 * marks the first one checked and then calls selectTab(0). selectTab builds the child from the
 * shared fields projectIdx, projectName, selectedCountry and titleHeight, so a country click or
 * tab click replaces the list rather than updating it. The header height measured by a layout
 * listener is pushed into whichever child is current.
 */
package com.britevia.amazer.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.common.AnalyticsHelper;
import com.britevia.amazer.data.BattleInfo;
import com.britevia.amazer.data.retrofit.GuideCategoryInfo;
import com.britevia.amazer.network.ApiClient;
import com.britevia.amazer.ui.MainActivity;

import app.feed.GuideCategoryAdapter;

import java.util.ArrayList;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CountryRankingFragment extends BaseAvailableFragment implements View.OnClickListener {

    /**
     * Inflated once and kept across view recreation; onCreateView reuses it when it is non-null.
     */
    private View rootView;
	private BattleInfo battleInfo;

	private TextView titleView;
    private LinearLayout headerLayout;

    private RankingFragment2 countryListFragment;
    private String projectIdx, projectName;

    /**
     * Height in pixels of layout_return, -1 until the first layout pass measures it; selectTab
     * passes it to a new child only once it is known.
     */
    private int titleHeight = -1;
    private RecyclerView topRecyclerView;
    private GuideCategoryAdapter categoryAdapter;

    /**
     * Holds the child's "type" value, 3 or 5, not the seltype argument; stays 0 until selectTab
     * first runs.
     */
    private int selectedTabType;
    private LinearLayout questionLayout;
    /**
     * Curation idx of the checked category, passed to the child as select_country; null when the
     * checked entry had a JSON null or "null" country.
     */
    private String selectedCountry;
    /**
     * Shared with categoryAdapter, which is built over this same list, so changes here show after
     * notifyDataSetChanged.
     */
    private ArrayList<GuideCategoryInfo> categories = new ArrayList<>();

    public CountryRankingFragment() {
        new Handler();
    }

    /**
     * Downloads the country list, turns each entry into a GuideCategoryInfo and then opens the
     * first tab. Both the response and the failure callback end in selectTab(0), so the ranking
     * list is shown even when the country strip stays empty.
     */
    private void loadCountries() {
        Call<ResponseBody> req = ApiClient.getInstance(getLifecycleActivity()).getApi().
                getUrlResponse("https://api.service.example/ranking/countries");
        req.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.isSuccessful() && response.code() == 200) {
                    try {
                        // Language code of the device locale, for example "ko" or "en", used as
                        // the key into each entry's name object.
                        String myLang = Locale.getDefault().getLanguage();

                        String bodyStr = response.body().string();
                        JSONObject json = new JSONObject(bodyStr);

                        JSONArray datas = json.optJSONArray("data");
                        // An absent "data" array makes datas null here. The exception is swallowed
                        // by the catch below, leaving categories empty.
                        categories.clear();
                        for(int i = 0; i< datas.length(); i++) {
                            JSONObject itemInfo = datas.optJSONObject(i);
                            String country = itemInfo.optString("country");
                            // optString yields the text "null" for a JSON null, so that text is
                            // turned back into a real null country.
                            if(country != null && country.equals("null")) country = null;

                            JSONObject nameInfo = itemInfo.optJSONObject("name");
                            String name = nameInfo.optString(myLang);
                            // Falls back to the "EN" key when the device language has no name; if
                            // "EN" is missing too, optString leaves an empty title.
                            if(TextUtils.isEmpty(name)) name = nameInfo.optString("EN");

                            GuideCategoryInfo category = new GuideCategoryInfo();
                            category.setTitle(name);
                            category.setCuration_idx(country);
                            // The first entry starts checked and becomes the selected country, so
                            // the selectTab(0) that follows loads that country's ranking.
                            if(i == 0) {
                                category.isCheck = true;
                                selectedCountry = category.getCuration_idx();
                            }

                            categories.add(category);
                        }
                    } catch (Exception e) {}

                    // Runs on any successful response, even if parsing stopped part way, so the
                    // strip shows whatever entries were added before an exception.
                    categoryAdapter.notifyDataSetChanged();
                }

                selectTab(0);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                selectTab(0);
            }
        });

    }

    /**
     * Rebuilds the list for the tab already shown: selectedTabType 3 maps back to seltype 0,
     * anything else to seltype 3. Example: on the monthly tab (type 5) a country click calls
     * selectTab(3), which keeps type 5 and reloads with the new selectedCountry.
     */
    private void switchTab() {
        if(selectedTabType == 3) {
            selectTab(0);
        } else {
            selectTab(3);
        }
    }

    /**
     * seltype 0 highlights tab1 and asks the child for type 3; every other value highlights tab4
     * and asks for type 5. Returns with no change while mAvailableContext is null.
     */
    private void selectTab(int seltype) {
        if(mAvailableContext == null) return;

        TextView tv_tab1 = (TextView)rootView.findViewById(R.id.tv_tab1);
        TextView tv_tab4 = (TextView)rootView.findViewById(R.id.tv_tab4);
        View view_line1 = rootView.findViewById(R.id.view_line1);
        View view_line4 = rootView.findViewById(R.id.view_line4);

        Bundle args = new Bundle();
        if(seltype == 0) {
            tv_tab1.setTextColor(Color.WHITE);
            tv_tab4.setTextColor(Color.parseColor("#ffb2c7"));
            view_line1.setVisibility(View.VISIBLE);
            view_line4.setVisibility(View.INVISIBLE);
            args.putInt("type", 3);
            selectedTabType = 3;
        } else {
            tv_tab1.setTextColor(Color.parseColor("#ffb2c7"));
            tv_tab4.setTextColor(Color.WHITE);
            view_line1.setVisibility(View.INVISIBLE);
            view_line4.setVisibility(View.VISIBLE);
            args.putInt("type", 5);
            selectedTabType = 5;
        }

        // A new RankingFragment2 is created on each call and replaces the previous one in
        // layout_container_ranking; commitAllowingStateLoss lets the replace run after state is
        // saved instead of throwing.
        try {
            countryListFragment = new RankingFragment2();
            args.putString("project_idx", projectIdx);
            args.putString("project_name", projectName);
            args.putString("select_country", selectedCountry);
            countryListFragment.setArguments(args);

            // Before the first layout pass titleHeight is still -1; the global layout listener in
            // onCreateView sets the offset later.
            if (titleHeight != -1) {
                countryListFragment.setHeaderOffset(titleHeight);
            }
            countryListFragment.setHeaderFragment(CountryRankingFragment.this);

            countryListFragment.handleBattleInfo(battleInfo);
            getChildFragmentManager().beginTransaction().replace(R.id.layout_container_ranking, countryListFragment).commitAllowingStateLoss();
        } catch(Exception e) {}
	}

    /**
     * Shifts the header by translationY pixels without a new layout; headerLayout is assigned in
     * onCreateView, so this needs the view to exist.
     */
    public void setHeaderTranslationY(int translationY) {
        headerLayout.setTranslationY(translationY);
    }

    /**
     * True when a non-empty project_name argument was passed; the close button then finishes the
     * whole activity instead of popping this fragment from MainActivity.
     */
    private boolean finishOnClose = false;
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.iv_close: {
                if(finishOnClose) {
                    getLifecycleActivity().finish();
                } else if(getLifecycleActivity() instanceof MainActivity){
                    ((MainActivity) getLifecycleActivity()).popFragment();
                }
                break;
            }
            case R.id.tv_tab1: {
                selectTab(0);
                AnalyticsHelper.getInstance(getLifecycleActivity()).logEvent("ranking_weekly");
                AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("ranking_tab", "weekly");
                break;
            }
            case R.id.tv_tab4: {
                selectTab(3);
                AnalyticsHelper.getInstance(getLifecycleActivity()).logEvent("ranking_monthly");
                AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue("ranking_tab", "monthly");
                break;
            }
            case R.id.iv_question: {
                // iv_question toggles the help panel, while a tap on the panel itself only hides
                // it.
                if(questionLayout.getVisibility() == View.VISIBLE) {
                    TextView tv_question = (TextView) rootView.findViewById(R.id.tv_question);
                    questionLayout.setVisibility(View.GONE);
                } else {
                    questionLayout.setVisibility(View.VISIBLE);
                }
                break;
            }
            case R.id.layout_question: {
                questionLayout.setVisibility(View.GONE);
                break;
            }
        }
    }

    @Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (rootView == null) rootView = inflater.inflate(R.layout.fragment_m_ranking_parent2, container, false);

        headerLayout = (LinearLayout)rootView.findViewById(R.id.layout_header);

        titleView = (TextView)rootView.findViewById(R.id.tv_title);

        final LinearLayout returnLayout = (LinearLayout)rootView.findViewById(R.id.layout_return);
        // Runs on every layout pass, so titleHeight tracks the current height of layout_return and
        // the live child gets the new offset.
        returnLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                titleHeight = returnLayout.getHeight();
                if (countryListFragment != null) {
                    countryListFragment.setHeaderOffset(titleHeight);
                }
            }
        });

        rootView.findViewById(R.id.tv_tab1).setOnClickListener(this);
        rootView.findViewById(R.id.tv_tab4).setOnClickListener(this);

        questionLayout = (LinearLayout) rootView.findViewById(R.id.layout_question);

        if(getArguments() != null) {
            projectIdx = getArguments().getString("project_idx");
            projectName = getArguments().getString("project_name");
        }
        // A project name replaces the title and switches the close button to finishing the
        // activity.
        if(!TextUtils.isEmpty(projectName)) {
            titleView.setText(projectName);
            finishOnClose = true;
        }
        rootView.findViewById(R.id.iv_close).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.iv_close).setOnClickListener(this);
        rootView.findViewById(R.id.layout_question).setOnClickListener(this);
        rootView.findViewById(R.id.iv_question).setOnClickListener(this);

        AnalyticsHelper.getInstance(getLifecycleActivity()).logEvent("ranking_daily");
        // The start event carries the project idx when opened for a project, otherwise "total".
        AnalyticsHelper.getInstance(getLifecycleActivity()).logEventWithValue(
                "ranking_start", finishOnClose? projectIdx : "total");


        topRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_top);

        topRecyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getLifecycleActivity(), RecyclerView.HORIZONTAL, false);
        topRecyclerView.setLayoutManager(layoutManager);

        categoryAdapter = new GuideCategoryAdapter(getLifecycleActivity(), categories);
        categoryAdapter.setOnCategoryClickListener(new GuideCategoryAdapter.OnCategoryClickListener() {
            @Override
            public void onCategoryClick(View view, int position, GuideCategoryInfo item) {
                // A click on the already checked category does nothing; otherwise the clicked item
                // becomes the only checked one and the list reloads for its country.
                if (!item.isCheck) {
                    item.isCheck = true;
                    for(int i = 0; i< categories.size(); i++) {
                        GuideCategoryInfo citem = categories.get(i);
                        if(i != position) {
                            citem.isCheck = false;
                        }
                    }
                    categoryAdapter.notifyDataSetChanged();
                    selectedCountry = item.getCuration_idx();
                    switchTab();
                }
            }
        });

        topRecyclerView.setAdapter(categoryAdapter);

        // loadCountries waits for this callback because its request and the selectTab it ends in
        // need an activity context.
        getAvailableActivity(new AvailableActivityListener() {
            @Override
            public void onAvailable(Context context) {
                loadCountries();
            }
        });

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
}
