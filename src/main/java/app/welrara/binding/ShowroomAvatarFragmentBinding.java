/*
 * Abstract binding base for the avatar showroom layout; of the thirty views its constructor
 * receives, it keeps only the avatar FrameLayout and the empty view as public fields, and
 * ShowroomAvatarFragmentBindingImpl supplies all of them.
 */
package app.welrara.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.ui.fragment.shop.AvatarView;

public abstract class ShowroomAvatarFragmentBinding extends ViewDataBinding {

    @NonNull
    public final FrameLayout layoutAvatar;
    /**
     * Holds the argument named viewEmpty, so callers reach the view_empty view as emptyView.
     */
    @NonNull
    public final View emptyView;



    /**
     * Everything except layoutAvatar and viewEmpty is accepted but not kept; the component, root
     * and field count go to ViewDataBinding.
     */
    protected ShowroomAvatarFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, AvatarView avatarView, AppCompatImageButton buttonBgColorClose, Button buttonBuy, Button buttonBuyCancel, AppCompatImageButton buttonBuyClose, AppCompatImageButton buttonInit, AppCompatImageButton buttonShopCloset, AppCompatImageButton buttonTop, ImageView buyIconCoin, ImageView buyIconDia, TextView buyTextCoin, TextView buyTextDia, ImageView iconCoin, ImageView iconDia, ImageView imgBg, ImageView ivShadow, FrameLayout layoutAvatar, ConstraintLayout layoutBgColor, ConstraintLayout layoutBuy, ConstraintLayout layoutBuyCoindia, ConstraintLayout layoutBuyContent, ConstraintLayout layoutShowroom, RecyclerView list, RecyclerView listBgColor, RecyclerView listTab, TextView textBuyTitle, TextView textCoin, TextView textDia, TextView textTitle, View viewEmpty) {
        super(_bindingComponent, _root, _localFieldCount);
        this.layoutAvatar = layoutAvatar;
        this.emptyView = viewEmpty;
    }


}
