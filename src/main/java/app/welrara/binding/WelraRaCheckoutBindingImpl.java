/*
 * Concrete binding for the checkout screen: it maps 33 view slots from the inflated layout, passes
 * them to the base constructor and keeps the wallet, helper and product variables in step with the
 * views. Each setter records a dirty bit under the instance lock and requests a rebind.
 * executeBindings later takes and clears those bits and refreshes only the views tied to them.
 * Eleven click listeners all route through _internalCallbackOnClick by numeric source id, which
 * hands the current product, wallet and selected views to the helper.
 */
package app.welrara.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.britevia.amazer.R;
import com.britevia.amazer.data.UserWalletInfo;
import com.britevia.amazer.ui.base.BindingAdapter;
import com.britevia.amazer.ui.fragment.shop.data.PriceType;
import com.britevia.amazer.ui.welrara.TicketCheckoutHelper;
import com.britevia.amazer.ui.welrara.data.WelraRaProductInfo;
import callback.BindingClickCallback;

public class WelraRaCheckoutBindingImpl extends WelraRaCheckoutBinding implements BindingClickCallback.ClickCallback {

    @Nullable
    private static final IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewIdMap;

    static {
        // Maps layout ids to slots 20 to 32 of the 33-entry bindings array. Slots 0 to 19 are not
        // listed here; the constructor casts them to the root layout, buttons, texts and inner
        // layouts.
        viewIdMap = new SparseIntArray();
        viewIdMap.put(R.id.text_actionbar_title, 20);
        viewIdMap.put(R.id.layout_wallet, 21);
        viewIdMap.put(R.id.icon_coin, 22);
        viewIdMap.put(R.id.icon_dia, 23);
        viewIdMap.put(R.id.txt_select_qty, 24);
        viewIdMap.put(R.id.layout_select_product, 25);
        viewIdMap.put(R.id.text_qty, 26);
        viewIdMap.put(R.id.view_line, 27);
        viewIdMap.put(R.id.txt_memo, 28);
        viewIdMap.put(R.id.txt_term, 29);
        viewIdMap.put(R.id.iv_radio, 30);
        viewIdMap.put(R.id.text_term_desc, 31);
        viewIdMap.put(R.id.layout_buy_paid, 32);
    }

    /**
     * Root layout from slot 0; tapping it routes to source id 1, which hides the keyboard.
     */
    @NonNull
    private final ConstraintLayout walletLayout;
    /**
     * Button from slot 16, routed to source id 10, which opens the privacy policy.
     */
    @NonNull
    private final Button buyButton;
    /**
     * Layout from slot 6, distinct from the base's layout_select_product argument in slot 25; it
     * is routed to source id 5.
     */
    @NonNull
    private final ConstraintLayout selectProductLayout;

    // Dirty flag bits: 1 = wallet, 2 = view model, 4 = product info, 8 = click listeners
    private long mDirtyFlags = -1;
    @Nullable
    private final View.OnClickListener buyListener;
    @Nullable
    private final View.OnClickListener minusListener;
    @Nullable
    private final View.OnClickListener walletListener;
    @Nullable
    private final View.OnClickListener payListener;
    @Nullable
    private final View.OnClickListener plusListener;
    @Nullable
    private final View.OnClickListener termListener;
    @Nullable
    private final View.OnClickListener deleteListener;
    @Nullable
    private final View.OnClickListener memoListener;
    @Nullable
    private final View.OnClickListener radioListener;
    @Nullable
    private final View.OnClickListener selectListener;
    @Nullable
    private final View.OnClickListener backListener;

    public WelraRaCheckoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 33, includes, viewIdMap));
    }

    private WelraRaCheckoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot mapping to keep in mind: bindings[17] becomes coinIcon, bindings[30] (the view
        // mapped from R.id.iv_radio) becomes diaIcon, and bindings[15] becomes buyPaidLayout.
        // bindings[22], [23] and [32] are passed but the base does not keep them.
        super(bindingComponent, root, 0, (AppCompatImageButton) bindings[1], (Button) bindings[19], (AppCompatImageButton) bindings[8], (AppCompatImageButton) bindings[11], (AppCompatImageButton) bindings[10], (EditText) bindings[13], (ImageView) bindings[22], (ImageView) bindings[23], (ImageView) bindings[17], (ImageView) bindings[30], (ConstraintLayout) bindings[32], (ConstraintLayout) bindings[2], (ConstraintLayout) bindings[4], (ConstraintLayout) bindings[12], (ConstraintLayout) bindings[25], (ConstraintLayout) bindings[14], (ConstraintLayout) bindings[15], (ConstraintLayout) bindings[21], (TextView) bindings[20], (TextView) bindings[3], (TextView) bindings[9], (TextView) bindings[5], (TextView) bindings[7], (TextView) bindings[26], (TextView) bindings[18], (TextView) bindings[31], (TextView) bindings[28], (TextView) bindings[24], (TextView) bindings[29], (View) bindings[27]);
        this.backButton.setTag(null);
        this.confirmButton.setTag(null);
        this.minusButton.setTag(null);
        this.plusButton.setTag(null);
        this.deleteButton.setTag(null);
        this.memoEdit.setTag(null);
        this.coinIcon.setTag(null);
        this.productLayout.setTag(null);
        this.termLayout.setTag(null);
        this.memoLayout.setTag(null);
        this.radioLayout.setTag(null);
        this.buyPaidLayout.setTag(null);
        this.walletLayout = (ConstraintLayout) bindings[0];
        this.walletLayout.setTag(null);
        this.buyButton = (Button) bindings[16];
        this.buyButton.setTag(null);
        this.selectProductLayout = (ConstraintLayout) bindings[6];
        this.selectProductLayout.setTag(null);
        this.coinText.setTag(null);
        this.diaText.setTag(null);
        this.priceText.setTag(null);
        this.titleText.setTag(null);
        this.totalText.setTag(null);
        setRootTag(root);
        // Each listener carries a source id that _internalCallbackOnClick switches on; the id
        // decides the action, not the listener name.
        buyListener = new BindingClickCallback(this, 10);
        minusListener = new BindingClickCallback(this, 6);
        walletListener = new BindingClickCallback(this, 1);
        payListener = new BindingClickCallback(this, 11);
        plusListener = new BindingClickCallback(this, 7);
        termListener = new BindingClickCallback(this, 4);
        deleteListener = new BindingClickCallback(this, 8);
        memoListener = new BindingClickCallback(this, 3);
        radioListener = new BindingClickCallback(this, 9);
        selectListener = new BindingClickCallback(this, 5);
        backListener = new BindingClickCallback(this, 2);
        invalidateAll();
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View view) {
        // All three variables are read once per click, so a setter called during the click does
        // not affect it. Product and wallet are passed on even when null.
        WelraRaProductInfo productInfo = this.productInfo;
        UserWalletInfo wallet = this.wallet;
        TicketCheckoutHelper ticketViewModel = this.ticketViewModel;
        boolean ticketViewModelDefined = (ticketViewModel != null);
        // Ids with no case do nothing. Ids 2 and 6 both close, and ids 1 and 5 both hide the
        // keyboard for memoEdit.
        switch(sourceId) {
            case 10: {
                if (ticketViewModelDefined) {
                    ticketViewModel.openPrivacyPolicy(productInfo);
                }
                break;
            }
            case 6: {
                if (ticketViewModelDefined) {
                    ticketViewModel.close();
                }
                break;
            }
            case 1: {
                if (ticketViewModelDefined) {
                    ticketViewModel.hideKeyboard(memoEdit);
                }
                break;
            }
            case 11: {
                if (ticketViewModelDefined) {
                    // diaIcon here is the view from slot 30, the one mapped from R.id.iv_radio.
                    ticketViewModel.checkout(memoEdit, diaIcon, qtyText, productInfo, wallet);
                }
                break;
            }
            case 7: {
                if (ticketViewModelDefined) {
                    ticketViewModel.increaseQty(plusButton, deleteButton, qtyText, totalText, productInfo);
                }
                break;
            }
            case 4: {
                if (ticketViewModelDefined) {
                    ticketViewModel.openBuyDiamond();
                }
                break;
            }
            case 8: {
                if (ticketViewModelDefined) {
                    ticketViewModel.decreaseQty(plusButton, deleteButton, qtyText, totalText, productInfo);
                }
                break;
            }
            case 3: {
                if (ticketViewModelDefined) {
                    ticketViewModel.openBuyCoin();
                }
                break;
            }
            case 9: {
                if (ticketViewModelDefined) {
                    ticketViewModel.toggleAgree(diaIcon, productInfo);
                }
                break;
            }
            case 5: {
                if (ticketViewModelDefined) {
                    ticketViewModel.hideKeyboard(memoEdit);
                }
                break;
            }
            case 2: {
                if (ticketViewModelDefined) {
                    ticketViewModel.close();
                }
                break;
            }
        }
    }

    @Override
    public void setTicketViewModel(@Nullable TicketCheckoutHelper ticketViewModel) {
        this.ticketViewModel = ticketViewModel;
        synchronized(this) {
            mDirtyFlags |= 2;
        }
        // Property ids 2, 4 and 7 used by these setters match the ids that setVariable dispatches
        // on.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public void setProductInfo(@Nullable WelraRaProductInfo productInfo) {
        this.productInfo = productInfo;
        synchronized(this) {
            mDirtyFlags |= 4;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public void setWallet(@Nullable UserWalletInfo wallet) {
        this.wallet = wallet;
        synchronized(this) {
            mDirtyFlags |= 1;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so bits that a setter sets during binding stay for
        // the next pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        long cashValue = 0;
        UserWalletInfo wallet = this.wallet;
        String descValue = null;
        int memoVisibleValue = 0;
        int termVisibleValue = 0;
        int descVisibleValue = 0;
        Drawable diaIconOverride = null;
        PriceType type = null;
        WelraRaProductInfo productInfo = this.productInfo;
        String memoHint = null;
        String titleValue = null;
        long diaValue = 0;
        int priceValue = 0;
        int qtyValue = 0;
        boolean memoVisibleField = false;
        boolean termVisibleField = false;
        boolean qtyZero = false;

        // Mask 9 is the wallet bit plus the listener bit, so a full invalidate, which sets 8,
        // refreshes the wallet texts too. A null wallet shows 0 for both amounts.
        if ((dirtyFlags & 9) != 0) {

            if (wallet != null) {
                diaValue = wallet.getDiamond();
                cashValue = wallet.getCash();
            }
        }
        // Mask 0xc is the product bit plus the listener bit. With a null product the defaults
        // apply: memo and terms hidden, quantity 0 so the description is hidden, a null price type
        // so the coin drawable is used, and null title and hint.
        if ((dirtyFlags & 0xcL) != 0) {

            if(productInfo != null) {

                memoVisibleField = productInfo.getMemo_open();
                titleValue = productInfo.getTitle();
                memoHint= productInfo.getMemo_hint();
                priceValue = productInfo.getPrice();
                qtyValue = productInfo.getUser_qty();
                type = productInfo.getPrice_type();
                termVisibleField = productInfo.getPrivacy_policy_open();
            }

            if ((dirtyFlags & 0xcL) != 0) {
                dirtyFlags |= memoVisibleField ? 0x800L : 0x400L;
            }
            if ((dirtyFlags & 0xcL) != 0) {
                dirtyFlags |= termVisibleField ? 0x80L : 0x40L;
            }

            // Example: a quantity of 3 shows diaText with the description formatted with 3. A
            // quantity of 0 hides diaText, though its text is still set.
            qtyZero = qtyValue == 0;

            descValue = diaText.getResources().getString(R.string.welrara_checkout_desc, qtyValue);

            memoVisibleValue = memoVisibleField ? View.VISIBLE : View.GONE;
            // Any price type other than diamond, including null, selects the coin drawable below.
            boolean priceTypeDia = type == PriceType.diamond;
            termVisibleValue = termVisibleField ? View.VISIBLE : View.GONE;
            if((dirtyFlags & 0xcL) != 0) {
                dirtyFlags |= qtyZero ? 0x20L : 0x10L;
            }
            if ((dirtyFlags & 0xcL) != 0) {
                dirtyFlags |= priceTypeDia ? 0x200L : 0x100L;
            }

            descVisibleValue = qtyZero ? View.GONE : View.VISIBLE;
            if (priceTypeDia) {
                // Loaded with coinIcon's context and applied to coinIcon in the update block
                // below.
                diaIconOverride = AppCompatResources.getDrawable(coinIcon.getContext(), R.drawable.icon_dia_copy);
            }
            else {
                diaIconOverride = AppCompatResources.getDrawable(coinIcon.getContext(), R.drawable.coin_flat_1_copy_3);
            }
        }
        // Follow the source ids, not the names. plusButton reaches decreaseQty through 8 and
        // deleteButton reaches increaseQty through 7. minusButton closes through 6. productLayout
        // opens coin purchase through 3, termLayout opens diamond purchase through 4, and
        // buyPaidLayout toggles agreement through 9.
        if ((dirtyFlags & 8) != 0) {
            this.backButton.setOnClickListener(backListener);
            this.confirmButton.setOnClickListener(payListener);
            this.minusButton.setOnClickListener(minusListener);
            this.plusButton.setOnClickListener(deleteListener);
            this.deleteButton.setOnClickListener(plusListener);
            this.productLayout.setOnClickListener(memoListener);
            this.termLayout.setOnClickListener(termListener);
            this.buyPaidLayout.setOnClickListener(radioListener);
            this.walletLayout.setOnClickListener(walletListener);
            this.buyButton.setOnClickListener(buyListener);
            this.selectProductLayout.setOnClickListener(selectListener);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            this.memoEdit.setHint(memoHint);
            ImageViewBindingAdapter.setImageDrawable(this.coinIcon, diaIconOverride);
            this.memoLayout.setVisibility(memoVisibleValue);
            this.radioLayout.setVisibility(termVisibleValue);
            this.diaText.setVisibility(descVisibleValue);
            TextViewBindingAdapter.setText(this.diaText, descValue);
            TextViewBindingAdapter.setText(this.titleText, titleValue);
            // totalText receives the product's unit price as returned by getPrice; the quantity is
            // not multiplied in here.
            BindingAdapter.drawPriceComma(this.totalText, priceValue);
        }
        if ((dirtyFlags & 9) != 0) {
            // coinText shows the cash amount and priceText shows the diamond amount.
            BindingAdapter.drawPriceCommaAnimation(this.coinText, cashValue);
            BindingAdapter.drawPriceCommaAnimation(this.priceText, diaValue);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets only the listener bit, yet masks 9 and 0xc both include 8, so the next pass
            // rebinds listeners, wallet views and product views alike.
            mDirtyFlags = 8;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Passing a value of the wrong type for a known id throws ClassCastException from the
        // cast; unknown ids return false.
        if (7 == variableId) {
            setWallet((UserWalletInfo) variable);
        }
        else if (2 == variableId) {
            setTicketViewModel((TicketCheckoutHelper) variable);
        }
        else if (4 == variableId) {
            setProductInfo((WelraRaProductInfo) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, since the constructor passes a local field count of
        // 0, so there is nothing to react to here.
        return false;
    }

}
