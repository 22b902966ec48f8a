/*
 * Abstract binding base for the ticket purchase layout. It exposes fifteen of the layout's views
 * as public fields and holds three bindable variables: a click listener, the ticket data and the
 * user data. TicketPurchaseBindingImpl implements their setters, each of which marks its part of
 * the layout dirty and requests a rebind.
 */
package app.welrara.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.britevia.amazer.common.RoundedImageView;
import com.britevia.amazer.data.UserInfo;
import com.britevia.amazer.ui.fragment.shop.AvatarView;
import com.britevia.amazer.ui.welrara.TicketPurchaseListener;
import com.britevia.amazer.ui.welrara.data.PurchaseTicketInfo;

public abstract class TicketPurchaseBinding extends ViewDataBinding {

    @NonNull
    public final AvatarView avatarView;
    @NonNull
    public final AppCompatImageButton buttonClose;
    @NonNull
    public final Button buttonEleven;
    @NonNull
    public final Button buttonOriginal;
    @NonNull
    public final AppCompatImageButton buttonSave;
    @NonNull
    public final ImageView ivImage1;
    @NonNull
    public final RoundedImageView ivImgBg;
    @NonNull
    public final ImageView ivImg11;
    @NonNull
    public final ConstraintLayout layout11;
    @NonNull
    public final ConstraintLayout layoutBottom;
    @NonNull
    public final ConstraintLayout layoutOriginal;
    @NonNull
    public final TextView textLiveDate;
    @NonNull
    public final TextView textPurchasedBy;
    @NonNull
    public final TextView textSubtitle;
    @NonNull
    public final TextView textTitle;

    /**
     * Read when a click arrives rather than at bind time, so replacing it affects the next click
     * without touching any view.
     */
    @Bindable
    protected TicketPurchaseListener mPurchaseListener;
    /**
     * Supplies the title, subtitle, start date and two image values shown for the ticket, and is
     * passed back to the listener on save.
     */
    @Bindable
    protected PurchaseTicketInfo mTicketInfo;
    /**
     * Supplies the nickname shown in textPurchasedBy and is passed back to the listener on save.
     */
    @Bindable
    protected UserInfo mUserInfo;

    /**
     * Stores fifteen of the eighteen views; textActionbarTitle, textView10 and textView9 are
     * accepted but not kept.
     */
    protected TicketPurchaseBinding(Object _bindingComponent, View _root, int _localFieldCount, AvatarView avatarView, AppCompatImageButton buttonClose, Button buttonEleven, Button buttonOriginal, AppCompatImageButton buttonSave, ImageView ivImage1, RoundedImageView ivImgBg, ImageView ivImg11, ConstraintLayout layout11, ConstraintLayout layoutBottom, ConstraintLayout layoutOriginal, TextView textActionbarTitle, TextView textLiveDate, TextView textPurchasedBy, TextView textSubtitle, TextView textTitle, TextView textView10, TextView textView9) {
        super(_bindingComponent, _root, _localFieldCount);
        this.avatarView = avatarView;
        this.buttonClose = buttonClose;
        this.buttonEleven = buttonEleven;
        this.buttonOriginal = buttonOriginal;
        this.buttonSave = buttonSave;
        this.ivImage1 = ivImage1;
        this.ivImgBg = ivImgBg;
        this.ivImg11 = ivImg11;
        this.layout11 = layout11;
        this.layoutBottom = layoutBottom;
        this.layoutOriginal = layoutOriginal;
        this.textLiveDate = textLiveDate;
        this.textPurchasedBy = textPurchasedBy;
        this.textSubtitle = textSubtitle;
        this.textTitle = textTitle;
    }

    /**
     * Each setter stores its value, flags its part of the layout dirty and requests a rebind; null
     * is allowed, and executeBindings then passes nulls on to the views.
     */
    public abstract void setPurchaseListener(@Nullable TicketPurchaseListener purchaseListener);
    public abstract void setTicketInfo(@Nullable PurchaseTicketInfo ticketInfo);
    public abstract void setUserInfo(@Nullable UserInfo userInfo);

}
