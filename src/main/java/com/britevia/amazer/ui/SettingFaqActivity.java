/*
 * Lists FAQ entries read once from the realtime database and lets the user expand each one in
 * place. The faqs list is shared with FaqAdapter, and both the tap handler and the database
 * callback change it and then refresh the adapter.
 */
package com.britevia.amazer.ui;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.data.FaqInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import app.feed.FaqAdapter;

/**
 * The FAQ from the realtime database ("faq", in "order"), the Android entries only; a tap opens or closes the answer.
 */
public class SettingFaqActivity extends TypeKitBaseActivity {

    private final ArrayList<FaqInfo> faqs = new ArrayList<>();
    private FaqAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_faq);
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());

        RecyclerView list = findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new FaqAdapter(this, faqs);
        adapter.setListener((View v, int position, FaqInfo faqInfo) -> {
            // The open state is flipped on the FaqInfo itself, so it lasts only as long as this
            // list.
            faqInfo.isOpen = !faqInfo.isOpen;
            adapter.notifyDataSetChanged();
        });
        list.setAdapter(adapter);

        // A single read: changes made in the database later appear only when the screen is opened
        // again.
        FirebaseDatabase.getInstance().getReference("faq").orderByChild("order").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // The list is cleared first so entries are not duplicated.
                faqs.clear();
                for (DataSnapshot item : dataSnapshot.getChildren()) {
                    FaqInfo faq = item.getValue(FaqInfo.class);
                    // Children that do not map to FaqInfo, and entries whose view_aos is not 1,
                    // are skipped; the rest keep their "order" sort.
                    if (faq != null && faq.getView_aos() == 1) faqs.add(faq);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        });
    }
}
