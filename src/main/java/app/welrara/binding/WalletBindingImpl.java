/*
 * Binds a wallet layout: it shows the wallet's cash and diamond counts in two text views and
 * forwards four clicks to a TicketChooseHelper. Setters store a variable, set a dirty bit and
 * request a rebind. executeBindings later takes and clears those bits under the lock, then
 * refreshes only the views the bits cover. The click listeners are built once in the constructor,
 * each with a source id. _internalCallbackOnClick reads the current helper and wallet only when a
 * click arrives.
 */
package app.welrara.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import callback.BindingClickCallback;
import com.britevia.amazer.R;
import com.britevia.amazer.ui.base.BindingAdapter;

/**
 * Dirty bits are 0x1 for wallet set, 0x2 for helper set and 0x4 for a full refresh.
 * executeBindings tests 0x5 for the counts and 0x4 for the listeners, so 0x2 alone updates no
 * view.
 */
public class WalletBindingImpl extends WelraRaWalletBinding implements BindingClickCallback.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.text_actionbar_title, 7);
        sViewsWithIds.put(R.id.layout_wallet, 8);
        sViewsWithIds.put(R.id.icon_coin, 9);
        sViewsWithIds.put(R.id.icon_dia, 10);
        sViewsWithIds.put(R.id.list, 11);
        sViewsWithIds.put(R.id.iv_shadow, 12);
    }
    // views
    @NonNull
    private final ConstraintLayout rootLayout;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener confirmClickListener;
    @Nullable
    private final android.view.View.OnClickListener walletClickListener;
    @Nullable
    private final android.view.View.OnClickListener contentClickListener;
    @Nullable
    private final android.view.View.OnClickListener backClickListener;
    // dirty flags
    private long mDirtyFlags = -1L;

    public WalletBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills slots 0 to 12, and the private constructor casts them by position.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private WalletBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[1]
            , (android.widget.Button) bindings[6]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[12]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (androidx.recyclerview.widget.RecyclerView) bindings[11]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[5]
            );
        // Drops the tags mapBindings used to find these views; setRootTag then ties the root view
        // to this binding.
        this.backButton.setTag(null);
        this.confirmButton.setTag(null);
        this.walletLayout.setTag(null);
        this.contentLayout.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.coinText.setTag(null);
        this.diamondText.setTag(null);
        setRootTag(root);
        // listeners
        confirmClickListener = new BindingClickCallback(this, 4);
        walletClickListener = new BindingClickCallback(this, 2);
        contentClickListener = new BindingClickCallback(this, 3);
        backClickListener = new BindingClickCallback(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns instead of OR-ing, since 0x4 already makes executeBindings redo both the
                // counts and the listeners.
                mDirtyFlags = 0x4L;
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
        // Ids 7 and 2 match those the setters send to notifyPropertyChanged; any other id returns
        // false and changes nothing. A value of the wrong type fails at the cast with
        // ClassCastException.
        if (7 == variableId) {
            setWallet((com.britevia.amazer.data.UserWalletInfo) variable);
        }
        else if (2 == variableId) {
            setTicketViewModel((com.britevia.amazer.ui.welrara.TicketChooseHelper) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setWallet(@Nullable com.britevia.amazer.data.UserWalletInfo wallet) {
        this.wallet = wallet;
        // The bit is set after the store, so the pass requested below reads the new wallet.
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }
    @Override
    public void setTicketViewModel(@Nullable com.britevia.amazer.ui.welrara.TicketChooseHelper ticketViewModel) {
        this.ticketViewModel = ticketViewModel;
        // Bit 0x2 is tested by no branch of executeBindings; clicks read this field when they
        // happen.
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The constructor registers zero local fields, so no observable change reaches here.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock: a setter running during this pass sets a fresh
            // bit and requests another pass rather than being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.britevia.amazer.data.UserWalletInfo wallet = this.wallet;
        long wallet_cash = 0L;
        long wallet_diamond = 0L;

        if ((dirtyFlags &  0x5L) != 0) {


                // A null wallet leaves both counts at 0, and 0 is what the two text views receive.
                if (wallet != null) {
                    // read wallet.cash
                    wallet_cash = wallet.getCash();
                    // read wallet.diamond
                    wallet_diamond = wallet.getDiamond();
                }
        }
        if ((dirtyFlags & 0x4L) != 0) {

            // Attached on each full refresh; the listeners are final fields, so later passes leave
            // them in place.
            this.backButton.setOnClickListener(backClickListener);
            this.confirmButton.setOnClickListener(confirmClickListener);
            this.walletLayout.setOnClickListener(walletClickListener);
            this.contentLayout.setOnClickListener(contentClickListener);
        }
        if ((dirtyFlags & 0x5L) != 0) {

            BindingAdapter.drawPriceCommaAnimation(this.coinText, wallet_cash);
            BindingAdapter.drawPriceCommaAnimation(this.diamondText, wallet_diamond);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View view) {
        // localize variables for thread safety
        // ticketViewModel
        com.britevia.amazer.ui.welrara.TicketChooseHelper ticketViewModel = this.ticketViewModel;
        // ticketViewModel != null
        boolean ticketViewModelNotNull = false;
        // wallet
        com.britevia.amazer.data.UserWalletInfo wallet = this.wallet;



        // Each case does nothing when the helper is null. Case 4 passes the wallet as it stands at
        // click time, which may be null.
        switch(sourceId) {
            case 1: {
                // ticketViewModel != null
                ticketViewModelNotNull = (ticketViewModel) != (null);
                if (ticketViewModelNotNull) {


                    ticketViewModel.close();
                }
                break;
            }
            case 2: {
                // ticketViewModel != null
                ticketViewModelNotNull = (ticketViewModel) != (null);
                if (ticketViewModelNotNull) {


                    ticketViewModel.openBuyDiamond();
                }
                break;
            }
            case 3: {
                // ticketViewModel != null
                ticketViewModelNotNull = (ticketViewModel) != (null);
                if (ticketViewModelNotNull) {


                    ticketViewModel.openBuyCoin();
                }
                break;
            }
            case 4: {
                // ticketViewModel != null
                ticketViewModelNotNull = (ticketViewModel) != (null);
                if (ticketViewModelNotNull) {



                    ticketViewModel.openCheckout(wallet);
                }
                break;
            }
        }
    }
}
