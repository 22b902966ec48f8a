/*
 * Fills the ticket detail screen from a WelraRaInfo and routes its clicks to a WelraRaInfoHelper.
 * Setting the info marks bit 0x2, and invalidateAll marks 0x4. executeBindings snapshots those
 * bits, reads the info's fields and derives every visibility, colour, background and label from
 * the ticket flag and the sell type, then writes them in one block. Setting the handler marks 0x1,
 * which no view update depends on, because the click callback reads the handler when the click
 * arrives. Listeners and the watch-live label are set only on a full refresh.
 */
package app.welrara.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import callback.BindingClickCallback;
import com.britevia.amazer.R;
import com.britevia.amazer.ui.base.BindingAdapter;
import com.britevia.amazer.ui.welrara.data.SellType;

/**
 * Shows a live ticket's details and switches visibility, colours and labels by sell type and
 * ticket flag. Seven clicks are forwarded to a WelraRaInfoHelper.
 */
public class WelraRaDetailBindingImpl extends WelraRaDetailBinding implements BindingClickCallback.ClickCallback {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Views found by id with no binding expression take slots 18 to 34 of the 35-entry array.
        // Slots 0 to 17 hold the root and the seventeen views whose tags the constructor clears.
        sViewsWithIds.put(R.id.img_logo, 18);
        sViewsWithIds.put(R.id.swiperefreshlayout, 19);
        sViewsWithIds.put(R.id.layout_content_top, 20);
        sViewsWithIds.put(R.id.txt_ticket_sale_date, 21);
        sViewsWithIds.put(R.id.txt_ticket_open, 22);
        sViewsWithIds.put(R.id.icon_yellow_ticket, 23);
        sViewsWithIds.put(R.id.txt_purchased, 24);
        sViewsWithIds.put(R.id.layout_tab, 25);
        sViewsWithIds.put(R.id.text_official_fake, 26);
        sViewsWithIds.put(R.id.icon_official_new, 27);
        sViewsWithIds.put(R.id.view_bottom_line, 28);
        sViewsWithIds.put(R.id.view_tab_underline, 29);
        sViewsWithIds.put(R.id.layout_details, 30);
        sViewsWithIds.put(R.id.iv_shadow, 31);
        sViewsWithIds.put(R.id.layout_get_ticket_popup, 32);
        sViewsWithIds.put(R.id.iv_icon_ticket, 33);
        sViewsWithIds.put(R.id.txt_get_ticket, 34);
    }
    // views
    @NonNull
    private final ConstraintLayout rootLayout;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener tab1ClickListener;
    @Nullable
    private final android.view.View.OnClickListener detailClickListener;
    @Nullable
    private final android.view.View.OnClickListener tab2ClickListener;
    @Nullable
    private final android.view.View.OnClickListener watchLiveClickListener;
    @Nullable
    private final android.view.View.OnClickListener contentClickListener;
    @Nullable
    private final android.view.View.OnClickListener backClickListener;
    @Nullable
    private final android.view.View.OnClickListener infoClickListener;
    // dirty flags
    private long mDirtyFlags = -1L;

    public WelraRaDetailBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 35, sIncludes, sViewsWithIds));
    }
    private WelraRaDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent constructor's parameter order, not slot order, and each cast
        // must match the type the parent expects at that position.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[1]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[16]
            , (androidx.appcompat.widget.AppCompatImageButton) bindings[3]
            , (android.widget.Button) bindings[13]
            , (android.widget.Button) bindings[14]
            , (android.widget.Button) bindings[9]
            , (android.widget.ImageView) bindings[27]
            , (android.widget.ImageView) bindings[23]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ImageView) bindings[33]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[31]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[17]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[20]
            , (android.widget.LinearLayout) bindings[30]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[15]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[32]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[12]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[25]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[19]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[21]
            , (android.view.View) bindings[28]
            , (android.view.View) bindings[29]
            );
        this.btnBack.setTag(null);
        this.btnInfo.setTag(null);
        this.btnDetail.setTag(null);
        this.btnTab1.setTag(null);
        this.btnTab2.setTag(null);
        this.btnWatchLive.setTag(null);
        this.imageLogo.setTag(null);
        this.layoutContent.setTag(null);
        this.layoutTicketSale.setTag(null);
        this.layoutTabContent.setTag(null);
        this.layoutGetTicket.setTag(null);
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.textTitle.setTag(null);
        this.textSubtitle.setTag(null);
        this.textTicketOpen.setTag(null);
        this.textSaleDate.setTag(null);
        this.textOpenDate.setTag(null);
        this.textTicketTitle.setTag(null);
        setRootTag(root);
        // listeners
        tab1ClickListener = new BindingClickCallback(this, 4);
        detailClickListener = new BindingClickCallback(this, 2);
        tab2ClickListener = new BindingClickCallback(this, 5);
        watchLiveClickListener = new BindingClickCallback(this, 3);
        contentClickListener = new BindingClickCallback(this, 7);
        backClickListener = new BindingClickCallback(this, 1);
        infoClickListener = new BindingClickCallback(this, 6);
        // Queues the first full pass, which attaches the listeners and fills every view from the
        // info, which is null until setWelraRaInfo is called.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs; 0x4 alone passes the 0x6 mask, so a full refresh
                // reloads the info and also attaches the listeners.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from any setter call until executeBindings clears the bits.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 2 and 5 match those the setters send to notifyPropertyChanged; other ids return
        // false.
        if (2 == variableId) {
            setHandler((com.britevia.amazer.ui.welrara.WelraRaInfoHelper) variable);
        }
        else if (5 == variableId) {
            setWelraRaInfo((com.britevia.amazer.ui.welrara.data.WelraRaInfo) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setHandler(@Nullable com.britevia.amazer.ui.welrara.WelraRaInfoHelper handler) {
        this.mHandler = handler;
        // 0x1 falls outside every mask executeBindings tests, so a new handler changes no view and
        // takes effect with the next click.
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }
    @Override
    public void setWelraRaInfo(@Nullable com.britevia.amazer.ui.welrara.data.WelraRaInfo welraRaInfo) {
        this.mWelraRaInfo = welraRaInfo;
        // 0x2 makes the next pass rebuild every view derived from the info.
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No local fields are registered, so no observable change arrives here.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock; a setter running during this pass sets a fresh
            // bit and requests another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.britevia.amazer.ui.welrara.data.WelraRaInfo welraRaInfo = mWelraRaInfo;
        boolean welraRaInfoTicket = false;
        java.lang.String welraRaInfoTitle = null;
        java.lang.String welraRaInfoContent = null;
        java.lang.String welraRaInfoImage = null;
        java.lang.String welraRaInfoSubtitle = null;
        java.lang.String welraRaInfoSaleStartDate = null;
        SellType welraRaInfoSellType = null;
        boolean sellTypeClose = false;
        boolean sellTypeSoon = false;
        int btnWatchLiveTextColor = 0;
        Drawable btnWatchLiveBackground = null;
        int btnWatchLiveVisibility = 0;
        int layoutContentVisibility = 0;
        int layoutGetTicketVisibility = 0;
        Drawable textTicketOpenBackground = null;

        // Runs on a new info or a full refresh; everything derived up to the view update comes
        // from the ticket flag and sell type read here.
        if ((dirtyFlags &  0x6L) != 0) {


                // A null info leaves the strings null, the ticket flag false and the sell type
                // null, so every sell-type comparison below is false.
                if (welraRaInfo != null) {
                    // read welraRaInfo.sellType
                    welraRaInfoSellType = welraRaInfo.getSellType();
                    // read welraRaInfo.content
                    welraRaInfoContent = welraRaInfo.getContent();
                    // read welraRaInfo.image
                    welraRaInfoImage = welraRaInfo.getImage();
                    // read welraRaInfo.subtitle
                    welraRaInfoSubtitle = welraRaInfo.getSubtitle();
                    // read welraRaInfo.sale_start_date
                    welraRaInfoSaleStartDate = welraRaInfo.getSale_start_date();
                    // read welraRaInfo.ticket
                    welraRaInfoTicket = welraRaInfo.getTicket();
                    // read welraRaInfo.title
                    welraRaInfoTitle = welraRaInfo.getTitle();
                }
                // Records the ticket flag in the local bits; 0x100, set when the flag is true, is
                // what showTabContent checks below.
                if ((dirtyFlags & 0x6L) != 0) {
                    if(welraRaInfoTicket) {
                            dirtyFlags |= 0x40L;
                            dirtyFlags |= 0x100L;
                            dirtyFlags |= 0x400000L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                            dirtyFlags |= 0x80L;
                            dirtyFlags |= 0x200000L;
                    }
                }


                    // read welraRaInfo.sellType == SellType.CLOSE
                    sellTypeClose = welraRaInfoSellType == SellType.CLOSE;
                    // read welraRaInfo.sellType == SellType.SELLING
                    boolean sellTypeSelling = welraRaInfoSellType == SellType.SELLING;
                    // read welraRaInfo.sellType == SellType.SOON
                    sellTypeSoon = welraRaInfoSellType == SellType.SOON;
                    // read welraRaInfo.ticket ? ticket_info_watchlive_black : ticket_info_watchlive_white
                    btnWatchLiveTextColor = getColorFromResource(btnWatchLive, welraRaInfoTicket ? R.color.ticket_info_watchlive_black : R.color.ticket_info_watchlive_white);
                    // read welraRaInfo.ticket ? activity_ticketinfo_watch_btn_bg : activity_ticketinfo_watch_gray_btn_bg
                    btnWatchLiveBackground = ((welraRaInfoTicket) ? (AppCompatResources.getDrawable(btnWatchLive.getContext(), R.drawable.activity_ticketinfo_watch_btn_bg)) : (AppCompatResources.getDrawable(btnWatchLive.getContext(), R.drawable.activity_ticketinfo_watch_gray_btn_bg)));
                    if ((dirtyFlags & 0x2000L) != 0) {
                            dirtyFlags |= sellTypeClose ? 0x1000L : 0x800L;
                    }
                    // 0x8000, set when the sell type is not CLOSE, gates the END comparison below.
                    if ((dirtyFlags & 0x6L) != 0) {
                            dirtyFlags |= sellTypeClose ? 0x10000L : 0x8000L;
                    }
                    if ((dirtyFlags & 0x6L) != 0) {
                            dirtyFlags |= sellTypeSelling ? 0x40000L : 0x20000L;
                    }
                    // SOON gets 0x4000 and every other type gets 0x2000; 0x2000 decides below
                    // whether the label takes the open or the close string.
                    if ((dirtyFlags & 0x6L) != 0) {
                        if(sellTypeSoon) {
                                dirtyFlags |= 0x10L;
                                dirtyFlags |= 0x4000L;
                                dirtyFlags |= 0x100000L;
                                dirtyFlags |= 0x4000000L;
                        }
                        else {
                                dirtyFlags |= 0x8L;
                                dirtyFlags |= 0x2000L;
                                dirtyFlags |= 0x80000L;
                                dirtyFlags |= 0x2000000L;
                        }
                    }
                    // read welraRaInfo.sellType == SellType.SELLING ? View.VISIBLE : View.GONE
                    layoutContentVisibility = sellTypeSelling ? View.VISIBLE : View.GONE;
                    // read welraRaInfo.sellType == SellType.SOON ? activity_ticketinfo_open_soon_bg : activity_ticketinfo_open_bg
                    textTicketOpenBackground = AppCompatResources.getDrawable(textTicketOpen.getContext(), sellTypeSoon ? R.drawable.activity_ticketinfo_open_soon_bg : R.drawable.activity_ticketinfo_open_bg);
                    // read welraRaInfo.sellType == SellType.SOON ? View.GONE : View.VISIBLE
                    btnWatchLiveVisibility = sellTypeSoon ? View.GONE : View.VISIBLE;
                    // read welraRaInfo.sellType == SellType.SOON ? View.VISIBLE : View.GONE
                    layoutGetTicketVisibility = sellTypeSoon ? View.VISIBLE : View.GONE;
        }
        // read welraRaInfo.ticket && welraRaInfo.sellType != SellType.SOON
        boolean showTabContent = (dirtyFlags & 0x100L) != 0 && welraRaInfoSellType != SellType.SOON;
        // read welraRaInfo.sellType == SellType.CLOSE ? ticketinfo_ticket_close : ticketinfo_ticket_open
        java.lang.String textTicketOpenText = (dirtyFlags & 0x2000L) != 0
                ? textTicketOpen.getResources().getString(sellTypeClose ? R.string.ticketinfo_ticket_close : R.string.ticketinfo_ticket_open)
                : null;
        // read welraRaInfo.sellType == SellType.END
        boolean sellTypeEnd = (dirtyFlags & 0x8000L) != 0 && welraRaInfoSellType == SellType.END;
        // closedOrEnded ends true for CLOSE or END: it starts true, and for any other type it
        // takes sellTypeEnd. For example, END gives true and hides the label, while SELLING gives
        // false.
        boolean closedOrEnded = true;
        int textTicketOpenVisibility = 0;
        int layoutTabContentVisibility = 0;
        // Example, ticket true with SELLING: the tab content and content layout are visible, the
        // watch-live button is visible with the black colour and its normal background, the
        // get-ticket layout is gone, and the label shows the open string. With SOON instead, the
        // tab content and watch-live button are gone, the get-ticket layout shows, and the label
        // uses the open-soon string and background. A null info takes the not-SOON, not-CLOSE path
        // with the ticket flag false: of the switched views, only the watch-live button
        // (ticket_info_watchlive_white on the gray background) and the open label show.
        if ((dirtyFlags & 0x6L) != 0) {
            if (!welraRaInfoTicket) {
                showTabContent = false;
            }
            if (sellTypeSoon) {
                // SOON lacks bit 0x2000, so the label stayed null until this line supplies the
                // open-soon string.
                textTicketOpenText = textTicketOpen.getResources().getString(R.string.ticketinfo_ticket_open_soon);
            }
            if (!sellTypeClose) {
                closedOrEnded = sellTypeEnd;
            }
            if ((dirtyFlags & 0x6L) != 0) {
                    dirtyFlags |= showTabContent ? 0x400L : 0x200L;
            }
            if ((dirtyFlags & 0x6L) != 0) {
                    dirtyFlags |= closedOrEnded ? 0x1000000L : 0x800000L;
            }
            // closed or ended tickets keep the open label's space but hide it
            textTicketOpenVisibility = closedOrEnded ? View.INVISIBLE : View.VISIBLE;
            layoutTabContentVisibility = showTabContent ? View.VISIBLE : View.GONE;
        }
        else {
            // Reached when only the handler changed; the update block below also needs 0x6, so no
            // view is written.
            textTicketOpenText = null;
        }
        // The listeners and the watch-live label from ticketinfo_watch_live are set only on a full
        // refresh.
        if ((dirtyFlags & 0x4L) != 0) {

            this.btnBack.setOnClickListener(backClickListener);
            this.btnInfo.setOnClickListener(infoClickListener);
            this.btnDetail.setOnClickListener(detailClickListener);
            this.btnTab1.setOnClickListener(tab1ClickListener);
            this.btnTab2.setOnClickListener(tab2ClickListener);
            BindingAdapter.printHtmlText(this.btnWatchLive, this.btnWatchLive.getResources().getString(R.string.ticketinfo_watch_live));
            this.btnWatchLive.setOnClickListener(watchLiveClickListener);
            this.layoutContent.setOnClickListener(contentClickListener);
        }
        // Writes every value derived above. textTitle gets the info's content and textTicketTitle
        // its title, and imageLogo gets the image string with the bg_loading_image drawable. Both
        // date views format sale_start_date, the second with a pattern ending in " ~".
        if ((dirtyFlags & 0x6L) != 0) {

            this.btnWatchLive.setVisibility(btnWatchLiveVisibility);
            this.btnWatchLive.setTextColor(btnWatchLiveTextColor);
            ViewBindingAdapter.setBackground(this.btnWatchLive, btnWatchLiveBackground);
            BindingAdapter.loadImage(this.imageLogo, welraRaInfoImage, AppCompatResources.getDrawable(this.imageLogo.getContext(), R.drawable.bg_loading_image));
            this.layoutContent.setVisibility(layoutContentVisibility);
            this.layoutTabContent.setVisibility(layoutTabContentVisibility);
            this.layoutGetTicket.setVisibility(layoutGetTicketVisibility);
            TextViewBindingAdapter.setText(this.textTitle, welraRaInfoContent);
            TextViewBindingAdapter.setText(this.textSubtitle, welraRaInfoSubtitle);
            this.textTicketOpen.setVisibility(textTicketOpenVisibility);
            TextViewBindingAdapter.setText(this.textTicketOpen, textTicketOpenText);
            ViewBindingAdapter.setBackground(this.textTicketOpen, textTicketOpenBackground);
            BindingAdapter.setDateTime(this.textSaleDate, null, "yyyy/MM/dd hh:mm aa", welraRaInfoSaleStartDate);
            BindingAdapter.setDateTime(this.textOpenDate, null, "yyyy/MM/dd hh:mm aa ~", welraRaInfoSaleStartDate);
            TextViewBindingAdapter.setText(this.textTicketTitle, welraRaInfoTitle);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View view) {
        // localize variables for thread safety
        // handler
        com.britevia.amazer.ui.welrara.WelraRaInfoHelper handler = mHandler;
        // welraRaInfo
        com.britevia.amazer.ui.welrara.data.WelraRaInfo welraRaInfo = mWelraRaInfo;
        // handler != null
        boolean handlerNotNull = false;



        // With a null handler every click does nothing. welraRaInfo is passed on unchecked and
        // may be null.
        switch(sourceId) {
            case 1: {
                // handler != null
                handlerNotNull = (handler) != (null);
                if (handlerNotNull) {


                    handler.close();
                }
                break;
            }
            case 2: {
                // handler != null
                handlerNotNull = (handler) != (null);
                if (handlerNotNull) {


                    // Source 2 is btnDetail, which asks the handler to share the ticket.
                    handler.shareTicket(welraRaInfo);
                }
                break;
            }
            case 3: {
                // handler != null
                handlerNotNull = (handler) != (null);
                if (handlerNotNull) {


                    // Source 3 is btnWatchLive, which is shown unless the sell type is SOON; it
                    // passes layoutTabFirst, the view with id layout_get_ticket_popup.
                    handler.enterLive(layoutTabFirst, welraRaInfo);
                }
                break;
            }
            case 4: {
                // handler != null
                handlerNotNull = (handler) != (null);
                if (handlerNotNull) {


                    // Index 0 comes from btnTab1 and 1 from btnTab2; both cases pass the same two
                    // buttons, underline and two layouts.
                    handler.switchTab(0, btnTab1, btnTab2, viewTabUnderline, layoutTab, layoutTicketSale);
                }
                break;
            }
            case 5: {
                // handler != null
                handlerNotNull = (handler) != (null);
                if (handlerNotNull) {


                    handler.switchTab(1, btnTab1, btnTab2, viewTabUnderline, layoutTab, layoutTicketSale);
                }
                break;
            }
            case 6: {
                // handler != null
                handlerNotNull = (handler) != (null);
                if (handlerNotNull) {


                    // Source 6 is btnInfo; it gets the same layoutTabFirst view that the
                    // watch-live click passes to enterLive.
                    handler.hidePopup(layoutTabFirst);
                }
                break;
            }
            case 7: {
                // handler != null
                handlerNotNull = (handler) != (null);
                if (handlerNotNull) {


                    // Source 7 is layoutContent, which is GONE unless the sell type is SELLING, so
                    // this path runs only while selling.
                    handler.openTicketChoose(welraRaInfo);
                }
                break;
            }
        }
    }
}
