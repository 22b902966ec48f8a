/*
 * Maps seven layout tags to layout ids and builds the matching ViewDataBinding for a single root
 * view. A binding is made only when the view's tag names the same layout as the requested id; any
 * mismatch or unknown tag yields null. The overloads for multi-root views and binding-id names
 * always return null.
 */
package app.welrara.binding;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.britevia.amazer.R;

import java.util.HashMap;

/**
 * Stands in for the generated mapper of the live-ticket screens' layouts (tagged "layout/NAME_0"),
 * loaded by name through androidx.databinding.DataBinderMapperImpl.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Keys are root view tags; filled once in the static block and only read afterwards.
     */
    private static final HashMap<String, Integer> LAYOUTS = new HashMap<>();

    static {
        LAYOUTS.put("layout/row_my_ticket_0", R.layout.row_my_ticket);
        LAYOUTS.put("layout/row_ticket_choose_0", R.layout.row_ticket_choose);
        LAYOUTS.put("layout/activity_my_ticket_0", R.layout.activity_my_ticket);
        LAYOUTS.put("layout/activity_ticket_choose_0", R.layout.activity_ticket_choose);
        LAYOUTS.put("layout/activity_ticket_checkout_0", R.layout.activity_ticket_checkout);
        LAYOUTS.put("layout/activity_ticket_purchased_0", R.layout.activity_ticket_purchased);
        LAYOUTS.put("layout/activity_welrara_detail_0", R.layout.activity_welrara_detail);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        Object tag = view.getTag();
        // An unknown tag looks up null, which never equals the id, so it returns null. For
        // example, tag "layout/row_my_ticket_0" with R.layout.row_my_ticket passes, while the same
        // tag with R.layout.activity_my_ticket returns null.
        if (tag == null || !Integer.valueOf(layoutId).equals(LAYOUTS.get(tag))) return null;
        if (layoutId == R.layout.row_my_ticket) return new TicketInfoBinding(component, view);
        if (layoutId == R.layout.row_ticket_choose) return new ProductItemBinding(component, view);
        if (layoutId == R.layout.activity_my_ticket) return new WelraRaBindingImpl(component, view);
        if (layoutId == R.layout.activity_ticket_choose) return new WalletBindingImpl(component, view);
        if (layoutId == R.layout.activity_ticket_checkout) return new WelraRaCheckoutBindingImpl(component, view);
        if (layoutId == R.layout.activity_ticket_purchased) return new TicketPurchaseBindingImpl(component, view);
        // Only R.layout.activity_welrara_detail can reach here, since the check above admits only
        // the seven mapped ids and the other six are tested first.
        return new WelraRaDetailBindingImpl(component, view);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        Integer id = tag == null ? null : LAYOUTS.get(tag);
        // Returns 0 for a null or unknown tag.
        return id == null ? 0 : id;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}
