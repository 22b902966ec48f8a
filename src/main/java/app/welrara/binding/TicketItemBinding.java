/*
 * Binds a ticket card layout that has no variables. The constructor maps the root and six
 * id-tagged views into seven slots and passes them to the base, which keeps only the root. It then
 * requests one pass, which merely clears the dirty flag.
 */
package app.welrara.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.britevia.amazer.R;
import com.britevia.amazer.common.RoundedImageView;

public class TicketItemBinding extends BaseTicketBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // Slot numbers here must match the casts below; slot 0 is the root, which is found without an
    // id.
    sViewsWithIds.put(R.id.img_item, 1);
    sViewsWithIds.put(R.id.text_label, 2);
    sViewsWithIds.put(R.id.text_title, 3);
    sViewsWithIds.put(R.id.text_desc, 4);
    sViewsWithIds.put(R.id.text_by, 5);
    sViewsWithIds.put(R.id.button_ticket, 6);
  }

  public TicketItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 7 is the root plus the six registered ids.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private TicketItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the base parameter order: button (slot 6), image (1), root (0), then by
    // (5), desc (4), label (2), title (3).
    super(bindingComponent, root, 0
        , (Button) bindings[6]
        , (RoundedImageView) bindings[1]
        , (ConstraintLayout) bindings[0]
        , (TextView) bindings[5]
        , (TextView) bindings[4]
        , (TextView) bindings[2]
        , (TextView) bindings[3]
        );
    this.root.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      // Returns true for every id, since there is no variable to set.
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // No data reaches the views, so the pass only clears the pending flag set by invalidateAll.
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }

  // pending-binding bits; all set until the first bind
  private long mDirtyFlags = 0xffffffffffffffffL;
}
