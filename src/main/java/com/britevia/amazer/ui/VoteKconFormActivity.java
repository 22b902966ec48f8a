/*
 * Shows an application form whose texts and fields come from the Firebase Realtime Database under
 * form/<formKey>, and saves the user's answers back there. Loading runs as a chain of single-value
 * reads: loadFormConfig picks a language, and loadFormInfo binds that language's texts and
 * collects the fields. Then either loadUserEntry fetches the user's earlier entry or, when the
 * is_check_finish extra is true, the form is shown without one; bindAnswers then fills in any
 * answers and sorts the fields by order. Submitting checks the terms box and the required fields,
 * then updates the existing entry or writes a new one keyed by the login index. One LoadingDialog2
 * is shared along the chain.
 */
package com.britevia.amazer.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.britevia.amazer.AppGlobals;
import com.britevia.amazer.R;
import com.britevia.amazer.common.ConfirmDialog;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.LoadingDialog2;
import com.britevia.amazer.data.FormInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;

import app.feed.FormAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class VoteKconFormActivity extends TypeKitBaseActivity implements View.OnClickListener {

    /**
     * Read from the form_key extra; it names both the form node and the child that holds the
     * entries, form/<formKey>/<formKey>.
     */
    private String formKey;
    /**
     * Key of the user's existing entry; when it is non-empty, submit updates that entry instead of
     * creating one.
     */
    private String entryKey;
    /**
     * Title from the form info, used in the submit and modify success dialogs.
     */
    private String formTitle;

    private FirebaseDatabase databaseRef;
    /**
     * Raw values of the user's earlier entry, keyed by field name; bindAnswers copies them into
     * the matching fields.
     */
    private Map<String, Object> answers;
    /**
     * Shared with FormAdapter, so fields are added and sorted in place and the adapter is then
     * notified.
     */
    private ArrayList<FormInfo> formItems = new ArrayList<>();

    private FormAdapter adapter;

    /**
     * Starts at 1, so the terms checkbox is required unless the form info stores a different
     * use_term.
     */
    private long useTerm = 1;

    private LoadingDialog2 loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().hide();
        setContentView(R.layout.activity_kcon_application_form);

        formKey = getIntent().getStringExtra("form_key");
        databaseRef = FirebaseDatabase.getInstance();

        findViewById(R.id.iv_banner_img).requestFocus();
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.iv_banner_img).setOnClickListener(this);


        ImageView imgBanner = findViewById(R.id.iv_banner_img);
        // Sizes the banner to the screen width in the ratio 100.8 : 360; integer division drops
        // any fraction.
        int calculateImageHeight = (CommonUtils.getScreenWidth(this) * CommonUtils.dpToPx(this, 100.8)) / CommonUtils.dpToPx(this, 360.0);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgBanner.getLayoutParams();
        params.height = calculateImageHeight;
        imgBanner.setLayoutParams(params);

        // bannerUrl
        String bannerUrl = AppGlobals.AppPrefs.getKconApplicationFormBannerUrl(this);
        // The banner URL saved in preferences is shown at once; loadFormInfo later loads the
        // form's own bannerUrl into the same view when one is given.
        if(!TextUtils.isEmpty(bannerUrl)) {
            Glide.with(this)
                    .load(bannerUrl)
                    .into(imgBanner);
        }


        TextView tvTitle = (TextView)findViewById(R.id.tv_title);
        TextView tvTerm = (TextView)findViewById(R.id.tv_term);

        findViewById(R.id.btn_submit).setOnClickListener(this);
        TextView tvSkip = findViewById(R.id.tv_skip);
        // Wraps the existing skip label in an HTML underline tag.
        tvSkip.setText(Html.fromHtml("<u>" + tvSkip.getText().toString() + "</u>"));
        tvSkip.setOnClickListener(this);


        RecyclerView rv = (RecyclerView)findViewById(R.id.list);
        rv.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv.setLayoutManager(layoutManager);


        adapter = new FormAdapter(this, formItems);
        adapter.setItemClickListener(new FormAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, FormInfo item) {
            }
        });

        rv.setAdapter(adapter);

        // Starts the loading chain: config, then info, then the user's entry.
        loadFormConfig();
    }

    /**
     * Looks up the signed-in user's earlier entry by its userIdx field and keeps only the first
     * match.
     */
    private void loadUserEntry() {
        if(loadingDialog == null) {
            loadingDialog = new LoadingDialog2(VoteKconFormActivity.this);
        }
        loadingDialog.show();
        final String userIdx = AppGlobals.AppPrefs.getLoginIdx(this);

        // Entries sit under form/<formKey>/<formKey>, and the query matches the userIdx child
        // against the login index from preferences.
        databaseRef.getReference("form")
                .child(formKey)
                .child(formKey)
                .orderByChild("userIdx")
                .equalTo(userIdx)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        if(dataSnapshot != null) {
                            Iterable<DataSnapshot> iterable = dataSnapshot.getChildren();
                            if(iterable != null) {
                                Iterator<DataSnapshot> iter = iterable.iterator();
                                if(iter != null && iter.hasNext()) {
                                    DataSnapshot child = iter.next();
                                    entryKey = child.getKey();
                                    answers = (Map<String, Object>)child.getValue();
                                }
                            }
                            // bindAnswers runs even when no entry matched, so the fields are still
                            // sorted and shown; without a match, entryKey stays null and submit
                            // inserts.
                            bindAnswers();
                        }
                        if(loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        if(loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                    }
                });
    }

    /**
     * Picks the form language: the device language is used if the comma-separated support_lang
     * list contains it in any letter case, otherwise "en".
     */
    private void loadFormConfig() {
        if(loadingDialog == null) {
            loadingDialog = new LoadingDialog2(VoteKconFormActivity.this);
        }
        loadingDialog.show();

        databaseRef.getReference("form").child(formKey).child("config").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                String supportLang = null;
                try {
                    String lang = Locale.getDefault().getLanguage();
                    // With no config node the form falls back to "en"; the loading dialog stays up
                    // for loadFormInfo to close.
                    if(dataSnapshot.getValue() == null) {
                        loadFormInfo("en");
                        return;
                    }
                    Map<String, Object> result = (Map<String, Object>) dataSnapshot.getValue(true);
                    // A missing support_lang throws here; the empty catch leaves supportLang null,
                    // so "en" is used. For example, device "fr" with "en,FR" gives "fr", and with
                    // "en,de" gives "en".
                    String[] langs = ((String)result.get("support_lang")).split(",");
                    if(langs != null) {
                        for (String target: langs) {
                            if(lang.equals(target.toLowerCase())) {
                                supportLang = lang;
                                break;
                            }
                        }
                    }
                } catch(Exception e) {

                }
                if(supportLang == null) {
                    supportLang = "en";
                }
                loadFormInfo(supportLang);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // A cancelled config read closes the dialog, shows the system error and does not
                // load the form.
                Toast.makeText(VoteKconFormActivity.this, R.string.system_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reads form/<formKey>/info_<langCode>, binds its texts and term settings, and adds the
     * visible fields before moving on to the entry lookup.
     */
    private void loadFormInfo(String langCode) {
        databaseRef.getReference("form").child(formKey).child("info_" + langCode).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    // A missing info node ends the chain with the system error, so no entry is
                    // loaded and no fields are shown.
                    if(dataSnapshot.getValue() == null) {
                        if(loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        Toast.makeText(VoteKconFormActivity.this, R.string.system_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Map<String, Object> result = (Map<String, Object>) dataSnapshot.getValue(true);
                    try {
                        String bannerUrl = (String)result.get("bannerUrl");
                        String buttonText = (String)result.get("button_text");
                        String term = (String)result.get("term");
                        String termCheckboxText = (String)result.get("term_checkbox_text");
                        formTitle = (String)result.get("title");
                        // use_term is read as any stored number. When it is absent or not a
                        // number, useTerm keeps its current value.
                        Object useTermValue = result.get("use_term");
                        if(useTermValue instanceof Number) {
                            useTerm = ((Number)useTermValue).longValue();
                        }

                        ImageView imgBanner = (ImageView)findViewById(R.id.iv_banner_img);
                        if(!TextUtils.isEmpty(bannerUrl)) {
                            Glide.with(VoteKconFormActivity.this)
                                    .load(bannerUrl)
                                    .into(imgBanner);
                        }

                        ((Button)findViewById(R.id.btn_submit)).setText(buttonText);
                        ((TextView)findViewById(R.id.tv_title)).setText(formTitle);
                        ((TextView)findViewById(R.id.tv_term)).setText(term);
                        ((CheckBox)findViewById(R.id.cb_agree)).setText(termCheckboxText);
                        // A use_term of 0 hides the terms block; any other value shows it.
                        if(useTerm == 0) {
                            findViewById(R.id.layout_term).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.layout_term).setVisibility(View.VISIBLE);
                        }


                        // Each child of form_list becomes a FormInfo, and only those with view_aos
                        // equal to 1 are kept; they are appended, not cleared first.
                        Iterable<DataSnapshot> formList = dataSnapshot.child("form_list").getChildren();
                        if (formList != null) {
                            Iterator iterator = formList.iterator();
                            if (iterator != null) {
                                while (iterator.hasNext()) {
                                    DataSnapshot d = (DataSnapshot) iterator.next();
                                    FormInfo info = d.getValue(FormInfo.class);
                                    if (info.getView_aos() == 1) {
                                        formItems.add(info);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A failure while binding is only logged, and the chain still continues
                        // below with whatever fields were added before it.
                        Log.e("VoteKconForm", "fdsa " + e.getMessage());
                    }

                } catch (Exception e) {
                    Log.e("VoteKconForm", "fdsa2222 " + e.getMessage());
                }

                // When the is_check_finish extra is true, no earlier entry is looked up and the
                // form is bound without answers.
                if(!getIntent().getBooleanExtra("is_check_finish", false)) {
                    loadUserEntry();
                } else {
                    if(loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    bindAnswers();
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                if(loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(VoteKconFormActivity.this, R.string.system_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sorts fields by ascending order value, so orders 3, 1, 2 are shown as 1, 2, 3.
     */
    private Comparator<FormInfo> orderComparator = new Comparator<FormInfo>() {
        @Override public int compare(FormInfo one, FormInfo other) {
            return one.getOrder() > other.getOrder() ? 1 : one.getOrder() == other.getOrder() ? 0 : -1;
        }
    };

    /**
     * Answers are copied only when an earlier entry was found, and a stored entry also ticks the
     * terms box. Fields missing from the entry get a null answer. Sorting runs in every case.
     */
    private void bindAnswers() {
        if(entryKey != null && answers != null) {
            for (FormInfo item : formItems) {
                item.setAnswer(answers.get(item.getFieldName()));
            }
            ((CheckBox)findViewById(R.id.cb_agree)).setChecked(true);
        }
        // order 순서대로 나오게
        Collections.sort(formItems, orderComparator);

        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.tv_skip:
                finish();
            break;
            case R.id.btn_submit:
                CheckBox cb = (CheckBox)findViewById(R.id.cb_agree);
                // The terms box is enforced only when useTerm equals 1; the toast repeats the
                // checkbox's own label.
                if(useTerm == 1 && !cb.isChecked()) {
                    Toast.makeText(VoteKconFormActivity.this, cb.getText().toString(), Toast.LENGTH_SHORT).show();
                    return;
                }

                String userIdx = AppGlobals.AppPrefs.getLoginIdx(this);
                HashMap<String, Object> childUpdates = new HashMap<>();
                for(FormInfo item : formItems) {
                    // The first required field without an answer stops the submit before anything
                    // is written. Choice types (select, radio, select_multi) get a "select" prompt
                    // and all others an "input" prompt.
                    if(item.getMust() == 1 && item.getAnswer() == null) {
                        String msg = "";
                        if("select".equals(item.getType()) || "radio".equals(item.getType()) || "select_multi".equals(item.getType())) {
                            msg = "select " + item.getTitle();
                        } else {
                            msg = "input " + item.getTitle();
                        }
                        Toast.makeText(VoteKconFormActivity.this, msg, Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Optional fields with no answer are still written, with a null value.
                    childUpdates.put(item.getFieldName(), item.getAnswer());
                }

                // Every write stores the owner's login index, which loadUserEntry queries by, and
                // a server-side modification time.
                childUpdates.put("userIdx", userIdx);
                childUpdates.put("lastModifyDateTime", ServerValue.TIMESTAMP);

                // A known entry is updated with updateChildren, so stored keys not in this map,
                // such as dateTime, are kept.
                if(!TextUtils.isEmpty(entryKey)) {
                    // update case
                    databaseRef.getReference("form").child(formKey).child(formKey).child(entryKey).updateChildren(childUpdates, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                            // On success a dialog confirms the change, and both its button and the
                            // back key close the activity.
                            if(databaseError == null) {
                                new ConfirmDialog(VoteKconFormActivity.this, formTitle + " modify success!!", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // DIALOG 클릭시 작업
                                        finish();
                                    }
                                }, new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                        // DIALOG BACK버튼 클릭시 작업
                                        finish();
                                    }
                                }).show();
                            } else {
                                // On a write error only a toast is shown, and the form stays open
                                // for another try.
                                Toast.makeText(VoteKconFormActivity.this, R.string.system_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    // Only a new entry gets a creation time. It is written under the login index
                    // as its key, so a later loadUserEntry finds it and sets entryKey to that
                    // index.
                    childUpdates.put("dateTime", ServerValue.TIMESTAMP);
                    // insert case
                    databaseRef.getReference("form").child(formKey).child(formKey).child(userIdx).setValue(childUpdates, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                            if(databaseError == null) {
                                new ConfirmDialog(VoteKconFormActivity.this, formTitle + " submit complete!!", new DialogInterface.OnClickListener() {
                                    @Override public void onClick(DialogInterface dialog, int which) {
                                        // DIALOG 클릭시 작업
                                        finish();
                                    }
                                }, new DialogInterface.OnCancelListener() {
                                    @Override public void onCancel(DialogInterface dialog) {
                                        // DIALOG BACK버튼 클릭시 작업
                                        finish();
                                    }
                                }).show();
                            } else {
                                // A failed insert shows the system error and leaves the form open.
                                Toast.makeText(VoteKconFormActivity.this, R.string.system_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            break;
            case R.id.iv_back:
                this.finish();
            break;
        }
    }

}
