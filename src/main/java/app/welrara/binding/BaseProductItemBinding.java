/*
 * Holds the seven views of a product list item and its three bindable inputs: product info, list
 * position and a choose-ticket listener. Subclasses receive the views from mapped slots and store
 * them in the public final fields. They also implement the three setters, which record each value
 * and schedule a rebind.
 */
package app.welrara.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.britevia.amazer.common.TopRoundedImageView;
import com.britevia.amazer.ui.welrara.TicketChooseHelper;
import com.britevia.amazer.ui.welrara.data.WelraRaProductInfo;

public abstract class BaseProductItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView checkedIcon;

  @NonNull
  public final ImageView selectedIcon;

  @NonNull
  public final TopRoundedImageView imageView;

  @NonNull
  public final ConstraintLayout itemLayout;

  @NonNull
  public final TextView contentText;

  @NonNull
  public final TextView badgeText;

  @NonNull
  public final TextView titleText;

  @Bindable
  protected WelraRaProductInfo productInfo;

  @Bindable
  protected Integer position;

  @Bindable
  protected TicketChooseHelper listener;

  protected BaseProductItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView checkedIcon, ImageView selectedIcon, TopRoundedImageView imageView,
      ConstraintLayout itemLayout, TextView contentText, TextView badgeText, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkedIcon = checkedIcon;
    this.selectedIcon = selectedIcon;
    this.imageView = imageView;
    this.itemLayout = itemLayout;
    this.contentText = contentText;
    this.badgeText = badgeText;
    this.titleText = titleText;
  }

  /**
   * The setters accept null; the product subclass then shows no title, content or image and hides
   * the checked and sold-out markers.
   */
  public abstract void setProductInfo(@Nullable WelraRaProductInfo productInfo);

  public abstract void setListener(@Nullable TicketChooseHelper listener);

  public abstract void setPosition(@Nullable Integer position);
}
