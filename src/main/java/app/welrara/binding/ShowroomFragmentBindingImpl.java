/*
 * Concrete binding for the showroom layout. The public constructor has mapBindings gather the root
 * and thirty-four id-matched views into a 35-slot array. The private constructor casts each slot
 * into the parameter order of ShowroomFragmentBinding. The other methods drive the ViewDataBinding
 * rebind cycle with one dirty flag, and because the layout has no variables or expressions, a
 * rebind only clears it.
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

public class ShowroomFragmentBindingImpl extends ShowroomFragmentBinding  {

    /**
     * Null: no included layouts are mapped.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * View id to bindings-array slot, numbered 1 to 34; slot 0 is reserved for the root.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.layout_showroom, 1);
        sViewsWithIds.put(R.id.img_bg, 2);
        sViewsWithIds.put(R.id.layout_gdx_content, 3);
        sViewsWithIds.put(R.id.layout_gdx_cover, 4);
        sViewsWithIds.put(R.id.prograss, 5);
        sViewsWithIds.put(R.id.text_download, 6);
        sViewsWithIds.put(R.id.text_title, 7);
        sViewsWithIds.put(R.id.button_top, 8);
        sViewsWithIds.put(R.id.button_init, 9);
        sViewsWithIds.put(R.id.layout_coin, 10);
        sViewsWithIds.put(R.id.icon_coin, 11);
        sViewsWithIds.put(R.id.text_coin, 12);
        sViewsWithIds.put(R.id.layout_dia, 13);
        sViewsWithIds.put(R.id.icon_dia, 14);
        sViewsWithIds.put(R.id.text_dia, 15);
        sViewsWithIds.put(R.id.button_shop_closet, 16);
        sViewsWithIds.put(R.id.layout_bg_color, 17);
        sViewsWithIds.put(R.id.button_bg_color_close, 18);
        sViewsWithIds.put(R.id.list_bg_color, 19);
        sViewsWithIds.put(R.id.list_tab, 20);
        sViewsWithIds.put(R.id.list, 21);
        sViewsWithIds.put(R.id.iv_shadow, 22);
        sViewsWithIds.put(R.id.layout_buy, 23);
        sViewsWithIds.put(R.id.layout_buy_content, 24);
        sViewsWithIds.put(R.id.text_buy_title, 25);
        sViewsWithIds.put(R.id.layout_buy_coindia, 26);
        sViewsWithIds.put(R.id.buy_icon_coin, 27);
        sViewsWithIds.put(R.id.buy_text_coin, 28);
        sViewsWithIds.put(R.id.buy_icon_dia, 29);
        sViewsWithIds.put(R.id.buy_text_dia, 30);
        sViewsWithIds.put(R.id.button_buy_cancel, 31);
        sViewsWithIds.put(R.id.button_buy, 32);
        sViewsWithIds.put(R.id.view_empty, 33);
        sViewsWithIds.put(R.id.button_buy_close, 34);
    }
    // views
    @NonNull
    private final ConstraintLayout rootLayout;

    public ShowroomFragmentBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 35 slots: the root plus the thirty-four ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 35, sIncludes, sViewsWithIds));
    }
    /**
     * Slots are cast in the base constructor's parameter order, not slot order. For example, slot
     * 18 (button_bg_color_close) comes first, slot 3 (layout_gdx_content) becomes frameLayout, and
     * slot 33 (view_empty) comes last and is stored as emptyView. A view of a different type in
     * the layout makes its cast throw ClassCastException.
     */
    private ShowroomFragmentBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[18]
            , (android.widget.Button) bindings[32]
            , (android.widget.Button) bindings[31]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[34]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[9]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[16]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[8]
            , (android.widget.ImageView) bindings[27]
            , (android.widget.ImageView) bindings[29]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[30]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[14]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[22]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[17]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[23]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[26]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[24]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[13]
            , (android.widget.FrameLayout) bindings[3]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (androidx.recyclerview.widget.RecyclerView) bindings[21]
            , (androidx.recyclerview.widget.RecyclerView) bindings[19]
            , (androidx.recyclerview.widget.RecyclerView) bindings[20]
            , (android.widget.ProgressBar) bindings[5]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[15]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[7]
            , (android.view.View) bindings[33]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root's tag after mapping, before setRootTag associates root with this
        // binding.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Sets the flag and requests the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces the all-ones initial value with the one flag this layout uses.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // A set flag persists from invalidateAll until executeBindings clears it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // No variables exist here, so nothing is stored; the result is true for every id.
            return variableSet;
    }



    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so changes are never handled.
        return false;
    }


    @Override
    protected void executeBindings() {
        // With no expressions to evaluate, clearing the flags is the whole rebind, done under the
        // lock that invalidateAll and hasPendingBindings also take.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
