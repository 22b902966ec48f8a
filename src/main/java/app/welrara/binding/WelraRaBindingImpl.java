/*
 * Concrete binding for that screen: it maps five view slots from the inflated layout, hands them
 * to the base constructor and wires a single back-button listener. setTicket records a dirty bit
 * and schedules a rebind. executeBindings takes and clears the bits under the instance lock. The
 * click callback reads the handler at click time rather than at bind time.
 */
package app.welrara.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.R;
import com.britevia.amazer.ui.welrara.WelraRaHandler;
import callback.BindingClickCallback;

public class WelraRaBindingImpl extends WelraRaBinding implements BindingClickCallback.ClickCallback {

    @Nullable
    private static final IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewIdMap;

    static {
        // Maps layout ids to slots 2 to 4 of the bindings array. Slots 0 and 1 are not listed
        // here; the constructor casts them to the root layout and the back button.
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.text_actionbar_title, 2);
        viewIdMap.put(R.id.list, 3);
        viewIdMap.put(R.id.iv_shadow, 4);
    }

    @NonNull
    private final ConstraintLayout rootLayout;

    // Dirty flag bits: 1 = ticket handler, 2 = click listeners
    private long mDirtyFlags = -1;
    @Nullable
    private final View.OnClickListener backClickListener;

    public WelraRaBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, includes, viewIdMap));
    }

    private WelraRaBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot 2, the title text, is passed to the base constructor but the base does not store
        // it.
        super(bindingComponent, root, 0, (AppCompatImageButton) bindings[1], (ImageView) bindings[4], (RecyclerView) bindings[3], (TextView) bindings[2]);
        this.backButton.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        backClickListener = new BindingClickCallback(this, 1);
        invalidateAll();
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View view) {
        // Copied to a local so the null check and the call use the same handler even if setTicket
        // runs meanwhile. sourceId is ignored because only one listener, id 1, exists.
        WelraRaHandler uiHandler = this.ticket;
        if ((uiHandler != null)) {
            uiHandler.close();
        }
    }

    @Override
    public void setTicket(@Nullable WelraRaHandler uiHandler) {
        this.ticket = uiHandler;
        synchronized(this) {
            mDirtyFlags |= 1;
        }
        // Property id 2 matches the id that setVariable accepts for this handler.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Only bit 2 changes views. A new handler sets bit 1 alone, which needs no view update
        // because clicks read the field directly.
        if ((dirtyFlags & 2) != 0) {
            this.backButton.setOnClickListener(backClickListener);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (2 == variableId) {
            setTicket((WelraRaHandler) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

}
