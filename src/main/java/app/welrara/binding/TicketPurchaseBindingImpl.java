/*
 * Binds the ticket purchase layout to a user, a ticket and a click listener. Setters record the
 * value, OR a bit into mDirtyFlags and request a rebind; executeBindings later snapshots and
 * clears those bits and refreshes only the views whose inputs changed. Four click listeners,
 * created once in the constructor, route presses through _internalCallbackOnClick. That method
 * reads the current listener and data at click time and forwards them to TicketPurchaseListener.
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
import com.britevia.amazer.ui.base.BindingAdapter;

import callback.BindingClickCallback;

public class TicketPurchaseBindingImpl extends TicketPurchaseBinding implements BindingClickCallback.ClickCallback {

    /**
     * Null: no included layouts are mapped.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only views without binding expressions get ids here, at slots 11 to 18; mapBindings fills
     * slots 1 to 10 from the layout's binding tags, and slot 0 is the root.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.text_actionbar_title, 11);
        sViewsWithIds.put(R.id.layout_11, 12);
        sViewsWithIds.put(R.id.iv_img_11, 13);
        sViewsWithIds.put(R.id.layout_original, 14);
        sViewsWithIds.put(R.id.layout_bottom, 15);
        sViewsWithIds.put(R.id.txt_live_date, 16);
        sViewsWithIds.put(R.id.txt_purchased_by, 17);
        sViewsWithIds.put(R.id.avatarView, 18);
    }
    // views
    @NonNull
    private final ConstraintLayout rootLayout;
    // listeners
    @Nullable
    private final View.OnClickListener originalClickListener;
    /**
     * Each listener is a BindingClickCallback carrying a source id that _internalCallbackOnClick
     * switches on: 1 close, 2 save, 3 original, 4 eleven.
     */
    @Nullable
    private final View.OnClickListener closeClickListener;
    @Nullable
    private final View.OnClickListener elevenClickListener;
    @Nullable
    private final View.OnClickListener saveClickListener;

    public TicketPurchaseBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 19 slots: the root, ten tagged views and eight id-matched views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }
    /**
     * textLiveDate and textPurchasedBy come from tagged slots 4 and 5, the views that receive the
     * date and nickname; the txt_live_date and txt_purchased_by ids (slots 16 and 17) fill the
     * textView10 and textView9 arguments.
     */
    private TicketPurchaseBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.britevia.amazer.ui.fragment.shop.AvatarView) bindings[18]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[1]
            , (android.widget.Button) bindings[10]
            , (android.widget.Button) bindings[9]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[8]
            , (android.widget.ImageView) bindings[7]
            , (com.britevia.amazer.common.RoundedImageView) bindings[6]
            , (android.widget.ImageView) bindings[13]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[12]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[15]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[14]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[17]
            );
        // Clears the binding tags that mapBindings read, now that each tagged view is held in a
        // field.
        this.buttonClose.setTag(null);
        this.buttonEleven.setTag(null);
        this.buttonOriginal.setTag(null);
        this.buttonSave.setTag(null);
        this.ivImage1.setTag(null);
        this.ivImgBg.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.textLiveDate.setTag(null);
        this.textPurchasedBy.setTag(null);
        this.textSubtitle.setTag(null);
        this.textTitle.setTag(null);
        setRootTag(root);
        // listeners
        originalClickListener = new BindingClickCallback(this, 3);
        closeClickListener = new BindingClickCallback(this, 1);
        elevenClickListener = new BindingClickCallback(this, 4);
        saveClickListener = new BindingClickCallback(this, 2);
        // Sets the 0x8 bit so the first executeBindings attaches the click listeners and fills
        // every bound view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x8 alone selects every branch in executeBindings, because both masks 0x9 and
                // 0xc include it.
                mDirtyFlags = 0x8L;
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

    // variable ids: 6 userInfo, 2 purchaseListener, 5 ticketInfo
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Each accepted id is cast to its variable's type, so a value of the wrong class throws
        // ClassCastException; unknown ids return false.
        if (6 == variableId) {
            setUserInfo((com.britevia.amazer.data.UserInfo) variable);
        }
        else if (2 == variableId) {
            setPurchaseListener((com.britevia.amazer.ui.welrara.TicketPurchaseListener) variable);
        }
        else if (5 == variableId) {
            setTicketInfo((com.britevia.amazer.ui.welrara.data.PurchaseTicketInfo) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setUserInfo(@Nullable com.britevia.amazer.data.UserInfo userInfo) {
        this.mUserInfo = userInfo;
        synchronized(this) {
            // 0x1 is matched only by the 0x9 mask, so only textPurchasedBy is refreshed.
            mDirtyFlags |= 0x1L;
        }
        // Notifies property-change callbacks registered on this binding for id 6, the userInfo
        // variable.
        notifyPropertyChanged(6);
        super.requestRebind();
    }
    @Override
    public void setPurchaseListener(@Nullable com.britevia.amazer.ui.welrara.TicketPurchaseListener purchaseListener) {
        this.mPurchaseListener = purchaseListener;
        synchronized(this) {
            // 0x2 matches no mask in executeBindings, so the rebind this schedules changes no
            // view; clicks read mPurchaseListener directly.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setTicketInfo(@Nullable com.britevia.amazer.ui.welrara.data.PurchaseTicketInfo ticketInfo) {
        this.mTicketInfo = ticketInfo;
        synchronized(this) {
            // 0x4 falls under the 0xc mask, so the ticket's texts and images are refreshed while
            // the listeners and nickname are left alone.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so field changes are never handled.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and reset happen under the lock, so a setter that runs in between re-sets
            // its bit for the next pass instead of having it lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.britevia.amazer.data.UserInfo userInfo = mUserInfo;
        java.lang.String userInfoNickname = null;
        com.britevia.amazer.ui.welrara.data.PurchaseTicketInfo ticketInfo = mTicketInfo;
        java.lang.String ticketInfoSubtitle = null;
        java.lang.String ticketInfoTitle = null;
        java.lang.String ticketInfoImage_1 = null;
        java.lang.String ticketInfoStart_date = null;
        java.lang.String ticketInfoImage_bg = null;

        // Example: after setUserInfo alone the flags are 0x1; 0x1 & 0x9 is nonzero, so the
        // nickname is read, while 0x1 & 0xc is 0 and the ticket branch is skipped.
        if ((dirtyFlags & 0x9L) != 0) {
            // With a null user the nickname stays null, and textPurchasedBy is given null text.
            if (userInfo != null) {
                userInfoNickname = userInfo.getNickname();
            }
        }
        // Runs for a new ticket (0x4) or a full rebind (0x8); a null ticket leaves all five values
        // null.
        if ((dirtyFlags & 0xcL) != 0) {
            if (ticketInfo != null) {
                ticketInfoSubtitle = ticketInfo.getSubtitle();
                ticketInfoTitle = ticketInfo.getTitle();
                ticketInfoImage_1 = ticketInfo.getImage_1();
                ticketInfoStart_date = ticketInfo.getStart_date();
                ticketInfoImage_bg = ticketInfo.getImage_bg();
            }
        }
        // The listeners never change, so they are attached only on a full rebind.
        if ((dirtyFlags & 0x8L) != 0) {
            this.buttonClose.setOnClickListener(closeClickListener);
            this.buttonEleven.setOnClickListener(elevenClickListener);
            this.buttonOriginal.setOnClickListener(originalClickListener);
            this.buttonSave.setOnClickListener(saveClickListener);
        }
        if ((dirtyFlags & 0xcL) != 0) {
            BindingAdapter.loadImage(this.ivImage1, ticketInfoImage_1);
            BindingAdapter.loadImage(this.ivImgBg, ticketInfoImage_bg);
            // Date formatting is left to BindingAdapter.setDateTime, which receives the fixed
            // pattern shown and the raw start date.
            BindingAdapter.setDateTime(this.textLiveDate, null, "yyyy/MM/dd hh:mm aa", ticketInfoStart_date);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textSubtitle, ticketInfoSubtitle);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textTitle, ticketInfoTitle);
        }
        // Uses the same mask as the nickname read above, so the text is set only when that value
        // was recomputed.
        if ((dirtyFlags & 0x9L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textPurchasedBy, userInfoNickname);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View view) {
        // sourceId is the number each BindingClickCallback was built with in the constructor; an
        // unmatched id does nothing.
        switch(sourceId) {
            case 1: {
                // Fields are read at click time, so the latest setter values are used even if no
                // rebind has run yet.
                com.britevia.amazer.ui.welrara.TicketPurchaseListener purchaseListener = mPurchaseListener;
                // purchaseListener != null
                boolean purchaseListenerNotNull = false;
                purchaseListenerNotNull = (purchaseListener) != (null);
                // With no listener set, the click is ignored.
                if (purchaseListenerNotNull) {
                    purchaseListener.onClickClose();
                }
                break;
            }
            case 2: {
                // Save passes the current user and ticket, either of which may be null, along with
                // the original and 11 layouts.
                com.britevia.amazer.ui.welrara.data.PurchaseTicketInfo ticketInfo = mTicketInfo;
                com.britevia.amazer.ui.welrara.TicketPurchaseListener purchaseListener = mPurchaseListener;
                com.britevia.amazer.data.UserInfo userInfo = mUserInfo;
                // purchaseListener != null
                boolean purchaseListenerNotNull = false;
                purchaseListenerNotNull = (purchaseListener) != (null);
                if (purchaseListenerNotNull) {
                    purchaseListener.onClickSave(
this.layoutOriginal
, this.layout11
, userInfo
, ticketInfo
);
                }
                break;
            }
            case 3: {
                com.britevia.amazer.ui.welrara.TicketPurchaseListener purchaseListener = mPurchaseListener;
                // purchaseListener != null
                boolean purchaseListenerNotNull = false;
                purchaseListenerNotNull = (purchaseListener) != (null);
                if (purchaseListenerNotNull) {
                    // Original and eleven clicks pass the same five views in the same order, so
                    // the listener receives both buttons and both layouts either way.
                    purchaseListener.onClickOriginal(
this.buttonOriginal
, this.buttonEleven
, this.layoutOriginal
, this.layout11
, this.ivImg11
);
                }
                break;
            }
            case 4: {
                com.britevia.amazer.ui.welrara.TicketPurchaseListener purchaseListener = mPurchaseListener;
                // purchaseListener != null
                boolean purchaseListenerNotNull = false;
                purchaseListenerNotNull = (purchaseListener) != (null);
                if (purchaseListenerNotNull) {
                    purchaseListener.onClick11(
this.buttonOriginal
, this.buttonEleven
, this.layoutOriginal
, this.layout11
, this.ivImg11
);
                }
                break;
            }
        }
    }
    // dirty flag: 0x1 userInfo, 0x2 purchaseListener, 0x4 ticketInfo, 0x8 full rebind
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
