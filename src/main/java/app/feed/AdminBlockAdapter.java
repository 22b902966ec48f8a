/*
 * Displays a list of AdminBlockUserInfo entries in a RecyclerView, one row per entry, showing its
 * title, text, creation time and unblock time. onCreateViewHolder inflates a row and caches its
 * views in BlockUserHolder. onBindViewHolder fills them through bindBlockRow, which also wires a
 * row tap to OnBlockClickListener.onUnblockClicked with the position and entry. The list passed to
 * the constructor is held by reference, not copied.
 */
package app.feed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.AdminBlockUserInfo;

import java.util.ArrayList;

public class AdminBlockAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    // data object
    ArrayList<AdminBlockUserInfo> items;

    // etc
    OnBlockClickListener listener;

    public AdminBlockAdapter(Activity activity,  ArrayList<AdminBlockUserInfo> list) {
        this.items = list;
    }


    /**
     * binding
     */
    private void bindBlockRow(BlockUserHolder holder, int position) {
        // A null entry returns before any view is touched, so a recycled row keeps what it last
        // displayed.
        final AdminBlockUserInfo info = this.items.get(position);
        if (info == null)
            return;

        holder.titleText.setText(info.getTitle());
        holder.descText.setText(info.getText());

        // Both timestamps go through CommonUtils.formatDateTime and share one TextView, split onto
        // two lines by the newline.
        holder.timeText.setText("Created Time : "+CommonUtils.formatDateTime(info.getCreated()) + "\nUnblock Time : "+CommonUtils.formatDateTime(info.getExpireTime()));

        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at tap time, so one set after binding still gets the event;
                // the position is the one captured when the row was bound.
                if(listener!=null)
                    listener.onUnblockClicked(position, info);
            }
        });
    }

    public void setListener(OnBlockClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so binding is never reached.
        if (this.items == null) {
            return 0;
        } else {
            return this.items.size();
        }
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds a BlockUserHolder for every view type.
        bindBlockRow((BlockUserHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed so
        // the XML layout params apply.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_admin_block_user, parent, false);
        return new BlockUserHolder(view);

    }



    // holder
    class BlockUserHolder extends RecyclerView.ViewHolder {
        ConstraintLayout rootLayout;
        TextView titleText, descText, timeText;

        public BlockUserHolder(View view) {
            super(view);
            rootLayout = (ConstraintLayout)view.findViewById(R.id.layout_root);
            titleText = (TextView)view.findViewById(R.id.text_title);
            descText= (TextView)view.findViewById(R.id.text_desc);
            timeText= (TextView) view.findViewById(R.id.text_time);
        }
    }


    /**
     * callback
     */
    public interface OnBlockClickListener {
        void onUnblockClicked(int position, AdminBlockUserInfo info);
    }
}
