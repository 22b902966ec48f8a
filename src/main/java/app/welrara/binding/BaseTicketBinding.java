/*
 * Base for the ticket card binding: the constructor takes the card's seven views but keeps only
 * layoutRoot, exposed as the public root field.
 */
package app.welrara.binding;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.britevia.amazer.common.RoundedImageView;

public abstract class BaseTicketBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout root;

  protected BaseTicketBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button buttonTicket, RoundedImageView imgItem, ConstraintLayout layoutRoot,
      TextView textBy, TextView textDesc, TextView textLabel, TextView textTitle) {
    // _localFieldCount goes straight to ViewDataBinding; the ticket card subclass passes 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.root = layoutRoot;
  }
}
