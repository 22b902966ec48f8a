/*
 * Lists the report reasons from a string array. A tap sends a ReportRequest and shows a toast
 * straight away. The inputs travel in the fragment arguments set by the four-argument constructor,
 * so they are restored when the system recreates the fragment through the empty one.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.britevia.amazer.R;
import com.britevia.amazer.network.request.ReportRequest;

/**
 * Lets the user pick a reason and reports the item (a video or an artist-room post) of userIdx.
 * A video's id goes out as both the target and the content id; other items only as the target.
 */
public class ReportDialog extends DialogFragment {

    public ReportDialog() {
    }

    /**
     * Stores the three strings as arguments, which onCreateDialog reads back with
     * requireArguments.
     */
    public ReportDialog(Context context, String userIdx, String type, String itemIdx) {
        Bundle args = new Bundle();
        args.putString("userIdx", userIdx);
        args.putString("type", type);
        args.putString("itemIdx", itemIdx);
        setArguments(args);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The application context is used for the request and the toast, so neither depends on the
        // dialog, which closes once an item is tapped.
        final Context context = requireContext().getApplicationContext();
        final String userIdx = requireArguments().getString("userIdx");
        final String type = requireArguments().getString("type");
        final String itemIdx = requireArguments().getString("itemIdx");
        final String[] reasons = getResources().getStringArray(R.array.report_reasons);
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.report_title)
                .setItems(reasons, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The reason goes out as its display text from the array. The toast is
                        // shown right after execute is called, before any outcome is known.
                        new ReportRequest(context, userIdx, reasons[which], itemIdx, "", "video".equals(type) ? itemIdx : "").execute(context);
                        Toast.makeText(context, R.string.report_sent, Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
    }
}
