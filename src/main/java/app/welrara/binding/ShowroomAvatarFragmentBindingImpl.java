/*
 * Concrete binding for the avatar showroom layout. The public constructor has mapBindings collect
 * the root and thirty id-matched views into a 31-slot array. The private constructor casts those
 * slots in the order the base constructor expects, and the remaining methods keep one dirty flag
 * for the ViewDataBinding rebind cycle. The layout declares no variables or expressions, so
 * rebinding only clears that flag.
 */
package app.welrara.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.britevia.amazer.R;

public class ShowroomAvatarFragmentBindingImpl extends ShowroomAvatarFragmentBinding  {

    /**
     * Null: no included layouts are mapped.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * View id to slot index in the bindings array; slots 1 to 30 are each used once, and slot 0
     * belongs to the root.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.layout_showroom, 1);
        sViewsWithIds.put(R.id.img_bg, 2);
        sViewsWithIds.put(R.id.avatarView, 3);
        sViewsWithIds.put(R.id.layout_avatar, 4);
        sViewsWithIds.put(R.id.text_title, 5);
        sViewsWithIds.put(R.id.button_top, 6);
        sViewsWithIds.put(R.id.button_init, 7);
        sViewsWithIds.put(R.id.icon_coin, 8);
        sViewsWithIds.put(R.id.text_coin, 9);
        sViewsWithIds.put(R.id.icon_dia, 10);
        sViewsWithIds.put(R.id.text_dia, 11);
        sViewsWithIds.put(R.id.button_shop_closet, 12);
        sViewsWithIds.put(R.id.layout_bg_color, 13);
        sViewsWithIds.put(R.id.button_bg_color_close, 14);
        sViewsWithIds.put(R.id.list_bg_color, 15);
        sViewsWithIds.put(R.id.list_tab, 16);
        sViewsWithIds.put(R.id.list, 17);
        sViewsWithIds.put(R.id.iv_shadow, 18);
        sViewsWithIds.put(R.id.layout_buy, 19);
        sViewsWithIds.put(R.id.layout_buy_content, 20);
        sViewsWithIds.put(R.id.text_buy_title, 21);
        sViewsWithIds.put(R.id.layout_buy_coindia, 22);
        sViewsWithIds.put(R.id.buy_icon_coin, 23);
        sViewsWithIds.put(R.id.buy_text_coin, 24);
        sViewsWithIds.put(R.id.buy_icon_dia, 25);
        sViewsWithIds.put(R.id.buy_text_dia, 26);
        sViewsWithIds.put(R.id.button_buy_cancel, 27);
        sViewsWithIds.put(R.id.button_buy, 28);
        sViewsWithIds.put(R.id.view_empty, 29);
        sViewsWithIds.put(R.id.button_buy_close, 30);
    }
    // views
    @NonNull
    private final ConstraintLayout rootLayout;

    public ShowroomAvatarFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 31 slots cover the root plus the thirty ids mapped above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 31, sIncludes, sViewsWithIds));
    }
    /**
     * Each slot is cast to the type the base constructor declares at that position. For example,
     * slot 3 (avatarView) is the first view argument, slot 4 (layout_avatar) becomes layoutAvatar,
     * and slot 29 (view_empty) comes last and is stored as emptyView. If a view's type in the
     * layout changes, the cast throws ClassCastException.
     */
    private ShowroomAvatarFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.britevia.amazer.ui.fragment.shop.AvatarView) bindings[3]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[14]
            , (android.widget.Button) bindings[28]
            , (android.widget.Button) bindings[27]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[30]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[7]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[12]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[6]
            , (android.widget.ImageView) bindings[23]
            , (android.widget.ImageView) bindings[25]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[26]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.FrameLayout) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[13]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[19]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[22]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[20]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[17]
            , (androidx.recyclerview.widget.RecyclerView) bindings[15]
            , (androidx.recyclerview.widget.RecyclerView) bindings[16]
            , (android.widget.TextView) bindings[21]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[5]
            , (android.view.View) bindings[29]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root view's tag after mapping; setRootTag below then associates root with
        // this binding.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Sets the dirty flag and requests the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Overwrites the field's all-ones initial value with the single flag this layout
                // uses.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from invalidateAll until executeBindings resets the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // With no declared variables nothing is stored, yet true is returned for any id.
        boolean variableSet = true;
            return variableSet;
    }



    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // A field count of 0 means no observables are watched, so there is nothing to handle.
        return false;
    }


    @Override
    protected void executeBindings() {
        // No expressions exist, so a rebind consists only of clearing the flags, under the same
        // lock the other flag methods take.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
