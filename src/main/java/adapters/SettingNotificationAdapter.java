/*
 * Binds notification setting entries to RecyclerView rows, each showing a title and, for entries
 * that belong to a group, an on/off image. The adapter keeps a reference to the caller's list
 * rather than a copy, so the caller must notify the adapter after changing it. Every row's click
 * goes to the one listener set through setOnItemClickListener. That listener receives the clicked
 * view, the row's position at click time and the entry bound to the row.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.data.retrofit.SettingNotificationInfo;

import java.util.ArrayList;

/**
 * Rows of the notification settings: a category (no group) opens its level, a group row shows its ON/OFF switch.
 */
public class SettingNotificationAdapter extends RecyclerView.Adapter<SettingNotificationAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position, SettingNotificationInfo item);
    }

    private final Context context;
    private final ArrayList<SettingNotificationInfo> items;
    /**
     * May stay null; clicks are then ignored rather than failing.
     */
    private OnItemClickListener listener;

    public SettingNotificationAdapter(Context context, ArrayList<SettingNotificationInfo> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView titleText;
        final ImageView toggleImage;

        ViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.text_title);
            toggleImage = view.findViewById(R.id.iv_toggle);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_setting_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final SettingNotificationInfo item = items.get(position);
        holder.titleText.setText(item.getListName());
        // Visibility is set in both branches because holders are recycled; otherwise a group row
        // bound after a category row would keep its toggle hidden.
        if (item.getGroup() == null) {
            holder.toggleImage.setVisibility(View.GONE);
        } else {
            holder.toggleImage.setVisibility(View.VISIBLE);
            // Only the exact string "ON" shows the on image; any other value, null included, shows
            // the off image.
            holder.toggleImage.setImageResource("ON".equals(item.getValue()) ? R.drawable.setting_on : R.drawable.setting_off);
        }
        // The position is read when the click happens, not captured at bind time, so it stays
        // current after rows move; the entry itself is the one captured at bind time.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onItemClick(v, holder.getAdapterPosition(), item);
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
