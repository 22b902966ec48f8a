/*
 * Abstract data-binding base for a wallet screen. It exposes back and confirm buttons, an icon,
 * two layouts, a list and coin and diamond texts. It also holds bindable variables for the user's
 * wallet and a choose helper. A concrete subclass supplies the views through the constructor and
 * implements both setters.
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
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.data.UserWalletInfo;
import com.britevia.amazer.ui.welrara.TicketChooseHelper;

public abstract class WelraRaWalletBinding extends ViewDataBinding {

    @NonNull
    public final AppCompatImageButton backButton;
    @NonNull
    public final Button confirmButton;
    @NonNull
    public final ImageView coinIcon;
    @NonNull
    public final ConstraintLayout walletLayout;
    @NonNull
    public final ConstraintLayout contentLayout;
    @NonNull
    public final RecyclerView listView;
    @NonNull
    public final TextView coinText;
    @NonNull
    public final TextView diamondText;

    /**
     * Bindable wallet that a subclass receives through setWallet.
     */
    @Bindable
    protected UserWalletInfo wallet;
    @Bindable
    protected TicketChooseHelper ticketViewModel;
    
    /**
     * Eight of the twelve view arguments are stored; the coinIcon, diamondIcon, layoutWallet and
     * titleText arguments are not kept.
     */
    protected WelraRaWalletBinding(Object bindingComponent, View root, int localFieldCount, AppCompatImageButton backButton, Button confirmButton, ImageView coinIcon, ImageView diamondIcon, ImageView diaIcon, ConstraintLayout walletLayout, ConstraintLayout contentLayout, ConstraintLayout layoutWallet, RecyclerView listView, TextView titleText, TextView coinText, TextView diamondText) {
        super(bindingComponent, root, localFieldCount);
        this.backButton = backButton;
        this.confirmButton = confirmButton;
        // The coinIcon field takes the diaIcon argument, not the argument named coinIcon.
        this.coinIcon = diaIcon;
        this.walletLayout = walletLayout;
        this.contentLayout = contentLayout;
        this.listView = listView;
        this.coinText = coinText;
        this.diamondText = diamondText;
    }

    public abstract void setTicketViewModel(@Nullable TicketChooseHelper ticketViewModel);
    public abstract void setWallet(@Nullable UserWalletInfo wallet);
}
