/*
 * Renders a dynamic form from FormInfo items, picking a row kind from each item's type string:
 * radio choices, a select field that opens a selection dialog, or free-text input. Each binder
 * restores the stored answer into its row and then attaches a listener that writes user changes
 * back into the same FormInfo through setAnswer, so the item list holds the form's current state.
 * Answers are stored in a different form for each kind: a String for input, a comma-separated
 * "1"/"0" flag string for select, and a Long index from 0 to 4 for radio. Row taps on input and
 * radio rows are also sent to the OnFormItemClickListener.
 */
package com.britevia.amazer.ui.adapter;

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

import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.data.FormInfo;

import java.util.List;

public class FormAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    OnFormItemClickListener mCallback;

    /**
     * View type ids are returned by getItemViewType and matched by onCreateViewHolder and
     * onBindViewHolder; the three must stay distinct.
     */
    private final int VIEW_TYPE_RADIO = 11;
    private final int VIEW_TYPE_SELECT = 12;
    private final int VIEW_TYPE_INPUT = 13;
    List<FormInfo> mItems;
    Activity mContext;

    public FormAdapter(Activity context) {
        this.mContext = context;
    }

    public FormAdapter(Activity context, List<FormInfo> items) {

        this.mContext = context;
        this.mItems = items;
    }

    @Override
    public int getItemCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public int getItemViewType(int position) {

        FormInfo info = mItems.get(position);
        // Example: "radio" gives 11, and "select" or "select_multi" gives 12. Every other string,
        // including "number", "email" or null, gives the input type 13.
        if ("radio".equals(info.getType())) {
            return VIEW_TYPE_RADIO;
        } else if ("select".equals(info.getType()) || "select_multi".equals(info.getType())) {
            return VIEW_TYPE_SELECT;
        } else {
            return VIEW_TYPE_INPUT;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        int viewType = getItemViewType(position);
        if (viewType == VIEW_TYPE_RADIO) {
            onBindRadioViewHolder((RadioViewHolder) viewHolder, position);
        } else if (viewType == VIEW_TYPE_SELECT) {
            onBindSelectViewHolder((SelectViewHolder) viewHolder, position);
        } else {
            onBindInputViewHolder((InputViewHolder) viewHolder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == VIEW_TYPE_RADIO) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_form_radio, parent, false);
            return new RadioViewHolder(v, viewType);
        } else if (viewType == VIEW_TYPE_SELECT) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_form_select, parent, false);
            return new SelectViewHolder(v, viewType);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_form_input, parent, false);
            return new InputViewHolder(v, viewType);
        }
    }

    class BaseFormViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout layoutRoot;

        TextView titleText;

        public BaseFormViewHolder(View view, int viewType) {
            super(view);

            layoutRoot = (LinearLayout) view.findViewById(R.id.layout_root);

            titleText = view.findViewById(R.id.tv_title);
        }

        @Override
        public void onClick(View v) {
        }
    }

    class InputViewHolder extends BaseFormViewHolder {

        EditText inputEdit;

        /**
         * Holds the watcher attached by the last bind so the next bind of this recycled holder can
         * detach it.
         */
        TextWatcher textWatcher;

        public InputViewHolder(View view, int viewType) {
            super(view, viewType);

            inputEdit = view.findViewById(R.id.et_input);
        }
    }

    class SelectViewHolder extends BaseFormViewHolder {

        TextView selectText;

        public SelectViewHolder(View view, int viewType) {
            super(view, viewType);

            selectText = view.findViewById(R.id.tv_select);
        }
    }

    class RadioViewHolder extends BaseFormViewHolder {

        RadioGroup radioGroup;

        RadioButton radioOne;
        RadioButton radioTwo;
        RadioButton radioThree;
        RadioButton radioFour;
        RadioButton radioFive;

        public RadioViewHolder(View view, int viewType) {
            super(view, viewType);

            radioGroup = view.findViewById(R.id.radio_group);
            radioOne = view.findViewById(R.id.radio1);
            radioTwo = view.findViewById(R.id.radio2);
            radioThree = view.findViewById(R.id.radio3);
            radioFour = view.findViewById(R.id.radio4);
            radioFive = view.findViewById(R.id.radio5);
        }
    }

    private void onBindInputViewHolder(InputViewHolder holder, final int position) {

        final FormInfo data = mItems.get(position);
        if (data == null) return;

        // A must value of 1 adds " *" to the title; any other value shows the plain title.
        holder.titleText.setText(data.getTitle() + (data.getMust() == 1 ? " *" : ""));
        if (!TextUtils.isEmpty(data.getHint())) {
            holder.inputEdit.setHint(data.getHint());
        } else {
            holder.inputEdit.setHint("");
        }

        // Types other than "number" and "email" get a plain text keyboard.
        if ("number".equals(data.getType())) {
            holder.inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if ("email".equals(data.getType())) {
            holder.inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else {
            holder.inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        }

        // Detaching the old watcher first means neither the setText below nor later typing updates
        // the item this holder was previously bound to.
        if (holder.textWatcher != null) {
            holder.inputEdit.removeTextChangedListener(holder.textWatcher);
        }

        if (data.getAnswer() != null) {
            // Input answers are expected to be Strings; another stored type would fail this cast.
            holder.inputEdit.setText((String) data.getAnswer());
        } else {
            holder.inputEdit.setText("");
        }

        // Attached only after the stored answer has been restored, so restoring does not cause a
        // write-back. After that, every edit replaces the item's answer with the full current
        // text.
        holder.textWatcher = new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {



            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                data.setAnswer(s.toString());
            }
        };
        holder.inputEdit.addTextChangedListener(holder.textWatcher);

        holder.layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position >= 0 && mCallback != null) {

                    mCallback.onFormItemClicked(position, data);
                }
            }
        });
    }

    private void onBindSelectViewHolder(SelectViewHolder holder, final int position) {

        final FormInfo data = mItems.get(position);
        if (data == null) return;

        holder.titleText.setText(data.getTitle() + (data.getMust() == 1 ? " *" : ""));
        if (!TextUtils.isEmpty(data.getHint())) {
            holder.selectText.setHint(data.getHint());
        } else {
            holder.selectText.setHint("");
        }

        // Options come as one comma-separated string. Empty or null means no options and a
        // zero-length flag array.
        String dataS = data.getSubData();
        String[] subData = null;

        if (!TextUtils.isEmpty(dataS)) {
            subData = dataS.split(",");
        }

        final String[] finalSubData = subData;
        // A new flag array is made for each bind. The same array is given to the dialog below, so
        // it starts from the restored selection.
        final boolean isSelectedBoolean[] = new boolean[subData == null ? 0 : subData.length];

        holder.selectText.setText("");


        try {
            if(data.getAnswer() != null) {

                // Example: options "Red,Green,Blue" with answer "1,0,1" give flags true, false,
                // true and the text "Red,Blue".
                String ans_S = (String) data.getAnswer();
                String[] ans = ans_S.split(",");

                String ansStr = "";

                for (int i = 0; i < ans.length; i++) {
                    if ("1".equals(ans[i])) {
                        ansStr += finalSubData[i] + ",";
                        isSelectedBoolean[i] = true;
                    } else {
                        isSelectedBoolean[i] = false;
                    }
                }
                // Removes the trailing comma. If no flag is "1", the string is empty, substring
                // throws, and the catch leaves the text blank. The same happens if the answer has
                // more flags than there are options.
                holder.selectText.setText(ansStr.substring(0, ansStr.length() - 1));
            }


        } catch (Exception e) {
        }


        holder.layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String title = "";
                // Multi-select items get a second title line showing the multi-choice hint.
                if("select_multi".equals(data.getType())){
                    title = "\n (" + mContext.getString(R.string.post_select_multi_choice) + ")";
                }

                // The dialog gets the title, option labels, current flags and the item's
                // multi-select setting. Its onOK returns the display text and the final flags.
                new SelectMultiDialogV2(mContext, data.getTitle() + title, finalSubData, isSelectedBoolean, data.getMultiSelect(), new SelectMultiDialogV2.ButtonActionListener() {
                    @Override
                    public void onOK(String items, boolean[] isSelectedBoolean) {
                        holder.selectText.setText(items);

                        // Rebuilds the stored answer in the same flag format that is read back at
                        // bind time. For example, flags true, false, true become "1,0,1".
                        String ansStr = "";
                        for (int i = 0; i < isSelectedBoolean.length; i++) {
                            if (isSelectedBoolean[i]) {
                                ansStr += "1,";
                            } else {
                                ansStr += "0,";
                            }
                        }

                        data.setAnswer(ansStr.substring(0, ansStr.length() - 1));
                    }

                    @Override
                    public void onCancel() {

                    }
                }).show();
            }
        });
    }

    /**
     * 라디오 뷰타입 셋팅
     *
     * @param holder
     * @param position
     */
    private void onBindRadioViewHolder(RadioViewHolder holder, final int position) {

        final FormInfo data = mItems.get(position);
        if (data == null) return;

        holder.titleText.setText(data.getTitle() + (data.getMust() == 1 ? " *" : ""));

        String dataS = data.getSubData();

        if (!TextUtils.isEmpty(dataS)) {
            // The first two labels are set before the optional ones are hidden.
            String[] subData = dataS.split(",");

            if (subData != null) {
                try {
                    holder.radioOne.setText(subData[0]);
                    holder.radioTwo.setText(subData[1]);

                    // Options three to five are hidden first and then shown one at a time. An
                    // index past the end throws, and the catch leaves the rest hidden. Example:
                    // "Yes,No,Maybe" shows three buttons and hides four and five.
                    holder.radioThree.setVisibility(View.GONE);
                    holder.radioFour.setVisibility(View.GONE);
                    holder.radioFive.setVisibility(View.GONE);

                    holder.radioThree.setText(subData[2]);
                    holder.radioThree.setVisibility(View.VISIBLE);

                    holder.radioFour.setText(subData[3]);
                    holder.radioFour.setVisibility(View.VISIBLE);

                    holder.radioFive.setText(subData[4]);
                    holder.radioFive.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                }
            }
        }

        // The listener is removed before the check is cleared and restored, so neither step writes
        // an answer into this item or a previously bound one.
        holder.radioGroup.setOnCheckedChangeListener(null);
        holder.radioGroup.clearCheck();

        if (data.getAnswer() != null) {
            // The radio answer must be a Long from 0 to 4. Any other value leaves every button
            // unchecked.
            long ans = (Long) data.getAnswer();
            if (ans == 0) {
                holder.radioOne.setChecked(true);
            } else if (ans == 1) {
                holder.radioTwo.setChecked(true);
            } else if (ans == 2) {
                holder.radioThree.setChecked(true);
            } else if (ans == 3) {
                holder.radioFour.setChecked(true);
            } else if (ans == 4) {
                holder.radioFive.setChecked(true);
            }
        }

        holder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Buttons two to five map to 1 to 4. radioOne, or any id that matches none of
                // them, maps to 0.
                int num = 0;
                if (holder.radioTwo.getId() == checkedId) {
                    num = 1;
                } else if (holder.radioThree.getId() == checkedId) {
                    num = 2;
                } else if (holder.radioFour.getId() == checkedId) {
                    num = 3;
                } else if (holder.radioFive.getId() == checkedId) {
                    num = 4;
                }

                // Stored as a Long so the cast at the next bind succeeds.
                data.setAnswer((long) num);
            }
        });
        holder.layoutRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position >= 0 && mCallback != null) {

                    mCallback.onFormItemClicked(position, data);
                }
            }
        });
    }

    public void setCallback(OnFormItemClickListener listener) {
        this.mCallback = listener;
    }

    /**
     * 리스너
     */
    public interface OnFormItemClickListener {
        public void onFormItemClicked(int pos, FormInfo data);
    }
}
