/*
 * Lists FAQ entries as expandable rows through ParallaxRecyclerAdapter. Each row shows the entry's
 * type in brackets before its question, and shows the answer only while the entry's isOpen flag is
 * set. A tap anywhere on the row goes to FaqClickListener with the view, position and entry; the
 * adapter never changes isOpen itself, so the listener must toggle it and refresh the row.
 */
package app.feed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.data.FaqInfo;
import com.britevia.amazer.ui.parallaxrecyclerview.ParallaxRecyclerAdapter;

import java.util.ArrayList;

public class FaqAdapter extends ParallaxRecyclerAdapter {

    private ArrayList<FaqInfo> faqs;
    private Context context;
    private FaqClickListener listener;

    public interface FaqClickListener {
        void onFaqClick(View v, int position, FaqInfo faqInfo);
    }

    class FaqViewHolder extends RecyclerView.ViewHolder {
        TextView answerText;
        TextView questionText;
        LinearLayout rootLayout;

        public FaqViewHolder(View v) {
            super(v);
            answerText = (TextView) v.findViewById(R.id.tv_answer);
            questionText = (TextView) v.findViewById(R.id.tv_question);
            rootLayout = (LinearLayout) v.findViewById(R.id.layout_root);
        }
    }

    /**
     * The same list reference goes to the parallax base adapter and to the faqs field.
     */
    public FaqAdapter(Context context, ArrayList<FaqInfo> faqs) {
        super(faqs);
        new ColorDrawable(Color.parseColor("#EABCC1"));
        new ColorDrawable(Color.parseColor("#BCC2C1"));
        new ColorDrawable(Color.parseColor("#E0E8EB"));
        new ColorDrawable(Color.parseColor("#A39995"));
        new ColorDrawable(Color.parseColor("#A9ABA8"));
        new ColorDrawable(Color.parseColor("#DACBB7"));
        new ColorDrawable(Color.parseColor("#D2CBC4"));
        new ColorDrawable(Color.parseColor("#F6F6E3"));
        new ColorDrawable(Color.parseColor("#B7C9D8"));
        new ColorDrawable(Color.parseColor("#D2B8C4"));
        new ColorDrawable(Color.parseColor("#9BA9A6"));
        new ColorDrawable(Color.parseColor("#B5CDC8"));
        new ColorDrawable(Color.parseColor("#BEBFAA"));
        this.context = context;
        this.faqs = faqs;
    }

    public void setListener(FaqClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields zero rows.
        if (faqs == null || faqs.size() <= 0) {
            return 0;
        } else {
            return faqs.size();
        }
    }

    private void bindFaq(final int position, final FaqInfo faq,
                         FaqViewHolder holder) {

        // A non-recyclable holder is not reused for another position, so one entry's answer
        // visibility cannot carry over to a different FAQ; rows scrolled back into view are
        // inflated anew.
        holder.setIsRecyclable(false);
        // For an entry of type "Payment" with question "How to refund?", this shows "[Payment] How
        // to refund?".
        holder.questionText.setText("[" + faq.getType() + "] " + faq.getQuestion());
        holder.answerText.setText(faq.getAnswer());
        if (faq.isOpen) {
            holder.answerText.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the answer's space, so a closed row shrinks to its question line.
            holder.answerText.setVisibility(View.GONE);
        }
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFaqClick(v, position, faq);
                }
            }
        });

    }

    @Override
    public int getItemCount(ParallaxRecyclerAdapter adapter) {
        // The parallax base's count is the list size.
        return faqs.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
                                 ParallaxRecyclerAdapter parallaxRecyclerAdapter,
                                 int position) {
        final int viewType = getItemViewType(position);
        // The position indexes faqs directly, with no offset.
        final FaqInfo faq = faqs.get(position);
        bindFaq(position, faq, (FaqViewHolder) viewHolder);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      ParallaxRecyclerAdapter parallaxRecyclerAdapter, int type) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_faq, parent, false);
        return new FaqViewHolder(view);
    }
}
