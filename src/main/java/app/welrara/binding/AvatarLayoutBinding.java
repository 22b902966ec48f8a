/*
 * Binds an avatar screen layout that has no data variables. The constructor maps the root and
 * twenty-one id-tagged views into a 22-slot array through sViewsWithIds. It then hands each slot,
 * cast to its widget type, to the base constructor. Binding state is a single dirty-flag word
 * guarded by this object's lock: invalidateAll sets it and requests a rebind, and executeBindings
 * only clears it, so no view is changed after construction.
 */
package app.welrara.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.britevia.amazer.R;
import com.britevia.amazer.ui.fragment.shop.AvatarView;

public class AvatarLayoutBinding extends BaseAvatarLayoutBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sViewsWithIds = new SparseIntArray();
    // Each id maps to its slot in the bindings array, and slot 0 is the root, which needs no id.
    // The numbers must match the casts in the private constructor; for example, avatarView in slot
    // 3 is cast to AvatarView.
    sViewsWithIds.put(R.id.layout_top, 1);
    sViewsWithIds.put(R.id.text_welcome, 2);
    sViewsWithIds.put(R.id.avatarView, 3);
    sViewsWithIds.put(R.id.layout_gdx_content, 4);
    sViewsWithIds.put(R.id.layout_gdx_cover, 5);
    sViewsWithIds.put(R.id.prograss, 6);
    sViewsWithIds.put(R.id.text_download, 7);
    sViewsWithIds.put(R.id.layout_guest, 8);
    sViewsWithIds.put(R.id.button_guest_signup, 9);
    sViewsWithIds.put(R.id.button_guest_login, 10);
    sViewsWithIds.put(R.id.text_introduce, 11);
    sViewsWithIds.put(R.id.layout_user_info, 12);
    sViewsWithIds.put(R.id.layout_contents_count, 13);
    sViewsWithIds.put(R.id.text_contents, 14);
    sViewsWithIds.put(R.id.txt_contents, 15);
    sViewsWithIds.put(R.id.layout_follower_count, 16);
    sViewsWithIds.put(R.id.text_follower, 17);
    sViewsWithIds.put(R.id.txt_follower, 18);
    sViewsWithIds.put(R.id.layout_following_count, 19);
    sViewsWithIds.put(R.id.text_follwing, 20);
    sViewsWithIds.put(R.id.txt_follwing, 21);
  }
  @NonNull
  private final ConstraintLayout rootLayout;

  public AvatarLayoutBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // 22 is the slot count: the root plus the 21 ids registered above.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
  }
  private AvatarLayoutBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // Arguments follow the base constructor's parameter order, not slot order, so slot 10
    // (button_guest_login) comes before slot 9 (button_guest_signup).
    super(bindingComponent, root, 0
        , (AvatarView) bindings[3]
        , (Button) bindings[10]
        , (Button) bindings[9]
        , (ConstraintLayout) bindings[13]
        , (ConstraintLayout) bindings[16]
        , (ConstraintLayout) bindings[19]
        , (FrameLayout) bindings[4]
        , (ConstraintLayout) bindings[5]
        , (ConstraintLayout) bindings[8]
        , (ConstraintLayout) bindings[1]
        , (ConstraintLayout) bindings[12]
        , (ProgressBar) bindings[6]
        , (TextView) bindings[14]
        , (TextView) bindings[7]
        , (TextView) bindings[17]
        , (TextView) bindings[20]
        , (TextView) bindings[11]
        , (TextView) bindings[2]
        , (TextView) bindings[15]
        , (TextView) bindings[18]
        , (TextView) bindings[21]
        );
    // Slot 0 is the inflated root, and its tag is cleared once it has been mapped.
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    // Records this binding on the root view; invalidateAll then schedules the first pass.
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
      // There are no variables, so every id is reported as accepted.
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }

  // pending-binding bits; all set until the first bind
  private long mDirtyFlags = 0xffffffffffffffffL;
}
