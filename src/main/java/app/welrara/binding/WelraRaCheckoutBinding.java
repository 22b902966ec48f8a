/*
 * Abstract data-binding base for a checkout screen. It exposes buttons for back, confirm, quantity
 * and delete, a memo field, coin and diamond texts, price, title, quantity and total texts,
 * several layouts and a divider. It also holds three bindable variables for a checkout helper,
 * product info and the user's wallet. The concrete subclass resolves the inflated views, passes
 * them in through the constructor and implements the three setters.
 */
package app.welrara.binding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.britevia.amazer.data.UserWalletInfo;
import com.britevia.amazer.ui.welrara.TicketCheckoutHelper;
import com.britevia.amazer.ui.welrara.data.WelraRaProductInfo;

public abstract class WelraRaCheckoutBinding extends ViewDataBinding {

    @NonNull
    public final AppCompatImageButton backButton;
    @NonNull
    public final Button confirmButton;
    @NonNull
    public final AppCompatImageButton minusButton;
    @NonNull
    public final AppCompatImageButton plusButton;
    @NonNull
    public final AppCompatImageButton deleteButton;
    @NonNull
    public final EditText memoEdit;
    @NonNull
    public final ImageView coinIcon;
    @NonNull
    public final ImageView diaIcon;
    @NonNull
    public final ConstraintLayout productLayout;
    @NonNull
    public final ConstraintLayout termLayout;
    @NonNull
    public final ConstraintLayout memoLayout;
    @NonNull
    public final ConstraintLayout radioLayout;
    @NonNull
    public final ConstraintLayout buyPaidLayout;
    @NonNull
    public final TextView coinText;
    @NonNull
    public final TextView diaText;
    @NonNull
    public final TextView priceText;
    @NonNull
    public final TextView titleText;
    @NonNull
    public final TextView qtyText;
    @NonNull
    public final TextView totalText;
    @NonNull
    public final View dividerView;

    /**
     * Receives every click the subclass forwards; while it is null the subclass ignores clicks.
     */
    @Bindable
    protected TicketCheckoutHelper ticketViewModel;
    /**
     * Source of the memo, terms, title, price, quantity and price-type values the subclass binds.
     */
    @Bindable
    protected WelraRaProductInfo productInfo;
    /**
     * Source of the diamond and cash amounts the subclass shows.
     */
    @Bindable
    protected UserWalletInfo wallet;

    
    /**
     * Takes more views than it keeps. The action bar title, select-product layout, wallet layout,
     * term description, memo, select-quantity and term texts are not stored in fields, and neither
     * are the first coinIcon, diaIcon and buyPaidLayout arguments.
     */
    protected WelraRaCheckoutBinding(Object bindingComponent, View root, int localFieldCount, AppCompatImageButton backButton, Button confirmButton, AppCompatImageButton minusButton, AppCompatImageButton plusButton, AppCompatImageButton deleteButton, EditText memoEdit, ImageView coinIcon, ImageView diaIcon, ImageView coinIcon2, ImageView diaIcon2, ConstraintLayout buyPaidLayout, ConstraintLayout productLayout, ConstraintLayout termLayout, ConstraintLayout memoLayout, ConstraintLayout selectProductLayout, ConstraintLayout radioLayout, ConstraintLayout buyPaidLayout2, ConstraintLayout walletLayout, TextView actionBarTitleText, TextView coinText, TextView diaText, TextView priceText, TextView titleText, TextView qtyText, TextView totalText, TextView termDescText, TextView memoText, TextView selectQtyText, TextView termText, View dividerView) {
        super(bindingComponent, root, localFieldCount);
        this.backButton = backButton;
        this.confirmButton = confirmButton;
        this.minusButton = minusButton;
        this.plusButton = plusButton;
        this.deleteButton = deleteButton;
        this.memoEdit = memoEdit;
        // The two icon fields and buyPaidLayout take the second argument of each pair, so a caller
        // must pass the views it means to expose in those later positions.
        this.coinIcon = coinIcon2;
        this.diaIcon = diaIcon2;
        this.productLayout = productLayout;
        this.termLayout = termLayout;
        this.memoLayout = memoLayout;
        this.radioLayout = radioLayout;
        this.buyPaidLayout = buyPaidLayout2;
        this.coinText = coinText;
        this.diaText = diaText;
        this.priceText = priceText;
        this.titleText = titleText;
        this.qtyText = qtyText;
        this.totalText = totalText;
        this.dividerView = dividerView;
    }

    public abstract void setTicketViewModel(@Nullable TicketCheckoutHelper ticketViewModel);

    public abstract void setProductInfo(@Nullable WelraRaProductInfo productInfo);
    public abstract void setWallet(@Nullable UserWalletInfo wallet);
}
