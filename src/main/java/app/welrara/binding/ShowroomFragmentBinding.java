/*
 * Abstract binding base for the showroom layout; of the thirty-four views
 * ShowroomFragmentBindingImpl passes in, only two are kept as public fields.
 */
package app.welrara.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class ShowroomFragmentBinding extends ViewDataBinding {

    /**
     * Receives the argument named frameLayout, which ShowroomFragmentBindingImpl fills from the
     * layout_gdx_content view rather than a view with a matching id.
     */
    @NonNull
    public final FrameLayout frameLayout;
    /**
     * Holds the viewEmpty argument, the view_empty view, under the name emptyView.
     */
    @NonNull
    public final View emptyView;



    /**
     * The other views are accepted but not kept; the component, root and field count are forwarded
     * to ViewDataBinding.
     */
    protected ShowroomFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, AppCompatImageButton buttonBgColorClose, Button buttonBuy, Button buttonBuyCancel, AppCompatImageButton buttonBuyClose, AppCompatImageButton buttonInit, AppCompatImageButton buttonShopCloset, AppCompatImageButton buttonTop, ImageView buyIconCoin, ImageView buyIconDia, TextView buyTextCoin, TextView buyTextDia, ImageView iconCoin, ImageView iconDia, ImageView imgBg, ImageView ivShadow, ConstraintLayout layoutBgColor, ConstraintLayout layoutBuy, ConstraintLayout layoutBuyCoindia, ConstraintLayout layoutBuyContent, ConstraintLayout layoutCoin, ConstraintLayout layoutDia, FrameLayout frameLayout, ConstraintLayout layoutGdxCover, ConstraintLayout layoutShowroom, RecyclerView list, RecyclerView listBgColor, RecyclerView listTab, ProgressBar prograss, TextView textBuyTitle, TextView textCoin, TextView textDia, TextView textDownload, TextView textTitle, View viewEmpty) {
        super(_bindingComponent, _root, _localFieldCount);
        this.frameLayout = frameLayout;
        this.emptyView = viewEmpty;
    }


}
