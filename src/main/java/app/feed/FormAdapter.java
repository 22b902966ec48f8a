/*
 * Renders a list of form questions in a RecyclerView and writes each user answer back onto the
 * FormInfo item it belongs to. getItemViewType maps each item's type string to one of three row
 * kinds, onCreateViewHolder inflates the matching layout, and onBindViewHolder sends the row to
 * bindInput, bindRadio or bindSelect. Input rows store the typed text, radio rows store the index
 * of the checked button, and select rows store a comma-separated string of "1"/"0" flags, one per
 * option. Select rows open a dialog through SelectDialogClickListener, which reads this adapter's
 * activity field and the SelectViewHolder it is handed.
 */
package app.feed;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.data.FormInfo;

import java.util.List;

public class FormAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The three values only need to differ from one another; they tie getItemViewType,
     * onCreateViewHolder and onBindViewHolder to the same row kind.
     */
    private static final int TYPE_FORM_INPUT = 13;
    private static final int TYPE_FORM_SELECT = 12;
    private static final int TYPE_FORM_RADIO = 11;

    public interface ItemClickListener {
        void onItemClick(int position, FormInfo info);
    }

    /**
     * Read by SelectDialogClickListener as the context for its dialogs.
     */
    Activity activity;
    /**
     * The list is kept as given and answers are written onto its FormInfo items, so the caller
     * reads the filled-in form from the same objects.
     */
    List<FormInfo> formInfos;
    /**
     * May be null; input and radio rows check it before reporting a tap.
     */
    ItemClickListener itemClickListener;

    public FormAdapter(Activity activity, List<FormInfo> formInfos) {
        this.activity = activity;
        this.formInfos = formInfos;
    }

    public void setItemClickListener(@Nullable ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows; the other methods index the list without this check, so they
        // rely on it being non-null whenever rows exist.
        return formInfos == null ? 0 : formInfos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than radio, select or select_multi, including a null type, falls back to
        // the input row.
        FormInfo formInfo = formInfos.get(position);
        if ("radio".equals(formInfo.getType())) {
            return TYPE_FORM_RADIO;
        } else if ("select".equals(formInfo.getType()) || "select_multi".equals(formInfo.getType())) {
            return TYPE_FORM_SELECT;
        } else {
            return TYPE_FORM_INPUT;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The view type is recomputed from the item so that each cast below matches the holder
        // onCreateViewHolder built for that same type.
        final int viewType = getItemViewType(position);
        if (viewType == TYPE_FORM_RADIO) {
            bindRadio((RadioViewHolder) holder, position);
        } else if (viewType == TYPE_FORM_SELECT) {
            bindSelect((SelectViewHolder) holder, position);
        } else {
            bindInput((InputViewHolder) holder, position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_FORM_RADIO) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_form_radio, parent, false);
            return new RadioViewHolder(view, viewType);
        } else if (viewType == TYPE_FORM_SELECT) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_form_select, parent, false);
            return new SelectViewHolder(view, viewType);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_form_input, parent, false);
            return new InputViewHolder(view, viewType);
        }
    }

    /**
     * Sets up a free-text row with its title, hint, keyboard type and current answer, plus a
     * watcher that copies every edit into the item's answer.
     */
    private void bindInput(InputViewHolder holder, final int position) {
        final FormInfo info = formInfos.get(position);
        if (info == null) {
            return;
        }
        // Required questions (must == 1) get " *" appended, so "Name" becomes "Name *".
        holder.titleView.setText(info.getTitle() + (info.getMust() == 1 ? " *" : ""));
        if (!TextUtils.isEmpty(info.getHint())) {
            holder.editText.setHint(info.getHint());
        } else {
            // The hint is reset to empty so a recycled row does not keep the previous item's hint.
            holder.editText.setHint("");
        }
        // "number" gives a digits keyboard, "email" a text keyboard with the email variation, and
        // any other type plain text.
        if ("number".equals(info.getType())) {
            holder.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if ("email".equals(info.getType())) {
            holder.editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else {
            holder.editText.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        // The old watcher captured the previously bound item, so it must come off before setText;
        // otherwise loading this item's answer would be written into that other item.
        if (holder.textWatcher != null) {
            holder.editText.removeTextChangedListener(holder.textWatcher);
        }
        if (info.getAnswer() != null) {
            // Input answers are read as Strings; the watcher below only ever stores strings.
            holder.editText.setText((String) info.getAnswer());
        } else {
            holder.editText.setText("");
        }
        holder.textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change overwrites the answer with the whole current text, not just the
                // edited part.
                info.setAnswer(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        holder.editText.addTextChangedListener(holder.textWatcher);
        // The position is captured at bind time and passed to the listener as it was then.
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, info);
                }
            }
        });
    }

    /**
     * Shows up to five options from the comma-separated sub data and keeps the checked button in
     * step with the item's numeric answer.
     */
    private void bindRadio(RadioViewHolder holder, final int position) {
        final FormInfo info = formInfos.get(position);
        if (info == null) {
            return;
        }
        holder.titleView.setText(info.getTitle() + (info.getMust() == 1 ? " *" : ""));
        String subData = info.getSubData();
        if (!TextUtils.isEmpty(subData)) {
            String[] subDatas = subData.split(",");
            if (subDatas != null) {
                // Buttons 3 to 5 are hidden first and shown again only as their option is reached;
                // the first missing array index throws and the catch ends the sequence there. With
                // "Yes,No,Maybe", radio3 shows "Maybe" while radio4 and radio5 stay hidden.
                try {
                    holder.radio3.setVisibility(View.GONE);
                    holder.radio4.setVisibility(View.GONE);
                    holder.radio5.setVisibility(View.GONE);
                    holder.radio1.setText(subDatas[0]);
                    holder.radio2.setText(subDatas[1]);
                    holder.radio3.setText(subDatas[2]);
                    holder.radio3.setVisibility(View.VISIBLE);
                    holder.radio4.setText(subDatas[3]);
                    holder.radio4.setVisibility(View.VISIBLE);
                    holder.radio5.setText(subDatas[4]);
                    holder.radio5.setVisibility(View.VISIBLE);
                } catch (Exception ignored) {
                }
            }
        }
        // Detaching the listener first keeps clearCheck and the restore below from firing the
        // previous item's listener and overwriting that item's answer.
        holder.radioGroup.setOnCheckedChangeListener(null);
        holder.radioGroup.clearCheck();
        if (info.getAnswer() != null) {
            // Radio answers are read as a numeric index from 0 to 4; any other index checks no
            // button.
            long answerIdx = ((Number) info.getAnswer()).longValue();
            if (answerIdx == 0) {
                holder.radio1.setChecked(true);
            } else if (answerIdx == 1) {
                holder.radio2.setChecked(true);
            } else if (answerIdx == 2) {
                holder.radio3.setChecked(true);
            } else if (answerIdx == 3) {
                holder.radio4.setChecked(true);
            } else if (answerIdx == 4) {
                holder.radio5.setChecked(true);
            }
        }
        holder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Button ids map back to the same indices 0 to 4 that are read above, so checking
                // the second button stores 1.
                if (checkedId == R.id.radio1) {
                    info.setAnswer(0);
                } else if (checkedId == R.id.radio2) {
                    info.setAnswer(1);
                } else if (checkedId == R.id.radio3) {
                    info.setAnswer(2);
                } else if (checkedId == R.id.radio4) {
                    info.setAnswer(3);
                } else if (checkedId == R.id.radio5) {
                    info.setAnswer(4);
                }
            }
        });
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, info);
                }
            }
        });
    }

    /**
     * Shows the chosen options as text and builds the flags array the select dialog starts from.
     */
    private void bindSelect(SelectViewHolder holder, final int position) {
        final FormInfo info = formInfos.get(position);
        if (info == null) {
            return;
        }
        holder.titleView.setText(info.getTitle() + (info.getMust() == 1 ? " *" : ""));
        if (!TextUtils.isEmpty(info.getHint())) {
            holder.selectView.setHint(info.getHint());
        } else {
            holder.selectView.setHint("");
        }

        String subData = info.getSubData();
        String[] dialogSubDatas = null;
        if (!TextUtils.isEmpty(subData)) {
            dialogSubDatas = subData.split(",");
        }

        // One flag per option; with no sub data the options stay null and the flags array is
        // empty.
        boolean[] checkedDatas = new boolean[dialogSubDatas == null ? 0 : dialogSubDatas.length];
        holder.selectView.setText("");
        try {
            // The answer holds one comma-separated "1"/"0" flag per option
            if (info.getAnswer() != null) {
                String selectText = "";
                // Example: options "A,B,C" with answer "1,0,1" give flags {true, false, true} and
                // the text "A,C". If no flag is "1", substring is called with -1, throws, and the
                // catch leaves the blank text set above.
                String[] answers = ((String) info.getAnswer()).split(",");
                for (int i = 0; i < answers.length; i++) {
                    if ("1".equals(answers[i])) {
                        selectText += dialogSubDatas[i] + ",";
                        checkedDatas[i] = true;
                    } else {
                        checkedDatas[i] = false;
                    }
                }
                holder.selectView.setText(selectText.substring(0, selectText.length() - 1));
            }
        } catch (Exception ignored) {
        }

        // The listener shares checkedDatas and the holder, so dialog choices update both this
        // row's text and the flags the dialog shows on its next opening.
        holder.rootLayout.setOnClickListener(new SelectDialogClickListener(this, info, dialogSubDatas, holder, checkedDatas));
    }

    /**
     * Looks up the root layout and title view that every row layout must provide under these ids;
     * its onClick does nothing.
     */
    class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout rootLayout;
        TextView titleView;

        public BaseViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.layout_root);
            titleView = itemView.findViewById(R.id.tv_title);
        }

        @Override
        public void onClick(View v) {

        }
    }

    class InputViewHolder extends BaseViewHolder {

        EditText editText;
        /**
         * Holds the watcher last attached, so the next bind can remove it before reusing the
         * EditText.
         */
        TextWatcher textWatcher;

        public InputViewHolder(@NonNull View itemView, int viewType) {
            super(itemView, viewType);
            this.editText = itemView.findViewById(R.id.et_input);
        }
    }

    class SelectViewHolder extends BaseViewHolder {

        TextView selectView;

        public SelectViewHolder(@NonNull View itemView, int viewType) {
            super(itemView, viewType);
            this.selectView = itemView.findViewById(R.id.tv_select);
        }
    }

    class RadioViewHolder extends BaseViewHolder {

        /**
         * Buttons 1 to 5 correspond to answer indices 0 to 4.
         */
        RadioGroup radioGroup;
        RadioButton radio1;
        RadioButton radio2;
        RadioButton radio3;
        RadioButton radio4;
        RadioButton radio5;

        public RadioViewHolder(@NonNull View itemView, int viewType) {
            super(itemView, viewType);
            this.radioGroup = itemView.findViewById(R.id.radio_group);
            this.radio1 = itemView.findViewById(R.id.radio1);
            this.radio2 = itemView.findViewById(R.id.radio2);
            this.radio3 = itemView.findViewById(R.id.radio3);
            this.radio4 = itemView.findViewById(R.id.radio4);
            this.radio5 = itemView.findViewById(R.id.radio5);
        }
    }
}
