/*
 * Base for a purchased-ticket row binding. It exposes the row's root and three text views as
 * public fields. It also keeps the bindable ticket info and handler, which subclasses set through
 * the two abstract setters and read when binding or on click.
 */
package app.welrara.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.britevia.amazer.ui.welrara.WelraRaHandler;
import com.britevia.amazer.ui.welrara.data.PurchaseTicketInfo;

public abstract class BaseTicketInfoBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView statusText;

  /**
   * ticketInfo feeds both the binding pass and the click callback, while handler is read only when
   * the row is clicked.
   */
  @Bindable
  protected PurchaseTicketInfo ticketInfo;

  @Bindable
  protected WelraRaHandler handler;

  protected BaseTicketInfoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout root, TextView dateText, TextView titleText, TextView statusText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.root = root;
    this.dateText = dateText;
    this.titleText = titleText;
    this.statusText = statusText;
  }

  public abstract void setTicketInfo(@Nullable PurchaseTicketInfo ticketInfo);

  public abstract void setHandler(@Nullable WelraRaHandler handler);
}
