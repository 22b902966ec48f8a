/*
 * Binds one row of a purchased-ticket list. The setters store ticket info or handler, mark a dirty
 * bit and request a rebind. executeBindings then uses the ticket's end-live flag to choose the row
 * background, arrow icon and three text colors, and sets the start date and title. Clicks on the
 * root go through a callback to the handler's openTicket with the current ticket. Only ticket info
 * and a full rebind (mask 0x5) change views; the handler is read at click time.
 */
package app.welrara.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.britevia.amazer.R;
import com.britevia.amazer.ui.base.BindingAdapter;
import com.britevia.amazer.ui.welrara.WelraRaHandler;
import com.britevia.amazer.ui.welrara.data.PurchaseTicketInfo;

import callback.BindingClickCallback;

public class TicketInfoBinding extends BaseTicketInfoBinding implements BindingClickCallback.ClickCallback {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  @NonNull
  private final ConstraintLayout rowLayout;

  @NonNull
  private final ImageView arrowImage;

  @Nullable
  private final View.OnClickListener rootClickListener;

  public TicketInfoBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // There are 6 slots: 0 root, 1 row layout, 2 title, 3 status, 4 date, 5 arrow image.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
  }
  private TicketInfoBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // The base takes root, date, title and status in that order, so slot 4 goes before slots 2 and
    // 3; rowLayout and the arrow are kept in this class.
    super(bindingComponent, root, 0
        , (ConstraintLayout) bindings[0]
        , (TextView) bindings[4]
        , (TextView) bindings[2]
        , (TextView) bindings[3]
        );
    this.root.setTag(null);
    this.rowLayout = (ConstraintLayout) bindings[1];
    this.rowLayout.setTag(null);
    this.arrowImage = (ImageView) bindings[5];
    this.arrowImage.setTag(null);
    this.dateText.setTag(null);
    this.titleText.setTag(null);
    this.statusText.setTag(null);
    setRootTag(root);
    // Source id 1 identifies the root's clicks, and this listener is set on the root during the
    // first pass.
    rootClickListener = new BindingClickCallback(this, 1);
    // Sets only the full-rebind bit 0x4, so the first pass both styles the row (0x5 matches) and
    // attaches the click listener.
    invalidateAll();
  }

  @Override
  public void setTicketInfo(@Nullable PurchaseTicketInfo ticketInfo) {
    this.ticketInfo = ticketInfo;
    synchronized(this) {
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  public void setHandler(@Nullable WelraRaHandler handler) {
    this.handler = handler;
    synchronized(this) {
        // 0x2 is not part of any mask tested in executeBindings, so a new handler changes no view;
        // it is picked up at the next click.
        mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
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

  // variable ids: 1 = ticketInfo, 2 = handler
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      if (1 == variableId) {
          setTicketInfo((PurchaseTicketInfo) variable);
      }
      else if (2 == variableId) {
          setHandler((WelraRaHandler) variable);
      }
      else {
          // Ids other than 1 and 2 are refused, and a value of the wrong type for a known id fails
          // its cast.
          variableSet = false;
      }
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // Flags are taken and reset together under the lock, so a setter called mid-pass schedules
        // another pass.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    PurchaseTicketInfo ticketInfo = this.ticketInfo;
    String ticketInfoStartDate = null;
    boolean ticketInfoIsEndLive = false;
    String ticketInfoTitle = null;
    Drawable rowBackground = null;
    Drawable arrowDrawable = null;
    int statusTextColor = 0;
    int titleTextColor = 0;
    int dateTextColor = 0;

    if ((dirtyFlags & 0x5L) != 0) {
        // A null ticket keeps the defaults: null date and title, and isEndLive false, which
        // selects the notuse background and white title.
        if (ticketInfo != null) {
          ticketInfoStartDate = ticketInfo.getStart_date();
          ticketInfoIsEndLive = ticketInfo.isEndLive();
          ticketInfoTitle = ticketInfo.getTitle();
        }
      if((dirtyFlags & 0x5L) != 0) {
        if(ticketInfoIsEndLive) {
            dirtyFlags |= 0x10L;
            dirtyFlags |= 0x40L;
            dirtyFlags |= 0x100L;
            dirtyFlags |= 0x400L;
            dirtyFlags |= 0x1000L;
        }
        else {
            dirtyFlags |= 0x8L;
            dirtyFlags |= 0x20L;
            dirtyFlags |= 0x80L;
            dirtyFlags |= 0x200L;
            dirtyFlags |= 0x800L;
        }
      }

        // Each drawable is loaded with its own view's context so that it resolves against that
        // view's theme.
        rowBackground = AppCompatResources.getDrawable(rowLayout.getContext(), ticketInfoIsEndLive ? R.drawable.activity_myticket_row_bg : R.drawable.activity_myticket_row_notuse_bg);

        // For example, isEndLive true gives ticket_info_watchlive_black for all three texts. False
        // gives ticket_notuse_livedat for status and date, and ticket_info_watchlive_white for the
        // title.
        if (ticketInfoIsEndLive) {
            statusTextColor = getColorFromResource(statusText, R.color.ticket_info_watchlive_black);
            titleTextColor = getColorFromResource(titleText, R.color.ticket_info_watchlive_black);
            dateTextColor = getColorFromResource(dateText, R.color.ticket_info_watchlive_black);
        }
        else {
            statusTextColor = getColorFromResource(statusText, R.color.ticket_notuse_livedat);
            titleTextColor = getColorFromResource(titleText, R.color.ticket_info_watchlive_white);
            dateTextColor = getColorFromResource(dateText, R.color.ticket_notuse_livedat);
        }

        // The arrow follows the same choice: the plain icon on an end-live row and the white
        // variant otherwise.
        arrowDrawable = AppCompatResources.getDrawable(arrowImage.getContext(), ticketInfoIsEndLive ? R.drawable.ic_btn_next_previous : R.drawable.ic_btn_next_previous_white);
    }
    if ((dirtyFlags & 0x4L) != 0) {
        this.root.setOnClickListener(rootClickListener);
    }
    if ((dirtyFlags & 0x5L) != 0) {
        ViewBindingAdapter.setBackground(this.rowLayout, rowBackground);
        ImageViewBindingAdapter.setImageDrawable(this.arrowImage, arrowDrawable);
        this.dateText.setTextColor(dateTextColor);
        // The start date string goes to the shared date adapter with this pattern; with a null
        // ticket it receives null.
        BindingAdapter.setDateTime(this.dateText, null, "yyyy/MM/dd hh:mm aa", ticketInfoStartDate);
        TextViewBindingAdapter.setText(this.titleText, ticketInfoTitle);
        this.titleText.setTextColor(titleTextColor);
        this.statusText.setTextColor(statusTextColor);
    }
  }

  @Override
  public final void _internalCallbackOnClick(int sourceId , View view) {
    PurchaseTicketInfo ticketInfo = this.ticketInfo;
    WelraRaHandler handler = this.handler;
    boolean handlerNotNull = false;

    handlerNotNull = (handler) != (null);
    // Without a handler the click is dropped; the ticket passed on may be null if none was set.
    if (handlerNotNull) {
        handler.openTicket(ticketInfo);
    }
  }

  // dirty bits: 0x1 ticketInfo, 0x2 handler, 0x4 full rebind; all set until the first bind
  private long mDirtyFlags = 0xffffffffffffffffL;
}
