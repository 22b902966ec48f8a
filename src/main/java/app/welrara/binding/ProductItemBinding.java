/*
 * Binds one product list item. Each setter stores its value, sets a dirty bit under this object's
 * lock and requests a rebind. executeBindings later turns the product's image, checked, sold-out
 * and availability state into visibilities, text and colors. Only product info and a full rebind
 * (mask 0x9) change views. Position and listener are read live by the click callback, which passes
 * the current product and position to the listener's selectTicket when the item layout is tapped.
 */
package app.welrara.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.britevia.amazer.R;
import com.britevia.amazer.common.TopRoundedImageView;
import com.britevia.amazer.ui.base.BindingAdapter;
import com.britevia.amazer.ui.welrara.TicketChooseHelper;
import com.britevia.amazer.ui.welrara.data.WelraRaProductInfo;

import callback.BindingClickCallback;

public class ProductItemBinding extends BaseProductItemBinding implements BindingClickCallback.ClickCallback {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  @Nullable
  private final View.OnClickListener itemClickListener;

  public ProductItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // There are 7 slots: 0 item layout, 1 image, 2 title, 3 badge, 4 content, 5 checked icon, 6
    // selected icon.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private ProductItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (ImageView) bindings[5]
        , (ImageView) bindings[6]
        , (TopRoundedImageView) bindings[1]
        , (ConstraintLayout) bindings[0]
        , (TextView) bindings[4]
        , (TextView) bindings[3]
        , (TextView) bindings[2]
        );
    this.checkedIcon.setTag(null);
    this.selectedIcon.setTag(null);
    this.imageView.setTag(null);
    this.itemLayout.setTag(null);
    this.contentText.setTag(null);
    this.badgeText.setTag(null);
    this.titleText.setTag(null);
    setRootTag(root);
    // Clicks arrive at _internalCallbackOnClick with source id 1, and the first pass attaches this
    // listener to the item layout.
    itemClickListener = new BindingClickCallback(this, 1);
    // Replaces the all-ones initial flags with 0x8, so the first pass applies product state and
    // sets the click listener.
    invalidateAll();
  }

  @Override
  public void setProductInfo(@Nullable WelraRaProductInfo productInfo) {
    this.productInfo = productInfo;
    synchronized(this) {
        mDirtyFlags |= 0x1L;
    }
    // Property id 1 matches the id that setVariable routes to setProductInfo.
    notifyPropertyChanged(1);
    super.requestRebind();
  }

  @Override
  public void setListener(@Nullable TicketChooseHelper listener) {
    this.listener = listener;
    synchronized(this) {
        // No view depends on the listener, so bit 0x4 causes no update; the new listener applies
        // from the next click.
        mDirtyFlags |= 0x4L;
    }
    notifyPropertyChanged(2);
    super.requestRebind();
  }

  @Override
  public void setPosition(@Nullable Integer position) {
    this.position = position;
    synchronized(this) {
        // Position is read only on click, so bit 0x2 updates no view.
        mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(3);
    super.requestRebind();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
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

  // variable ids: 1 = productInfo, 2 = listener, 3 = position
  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      if (1 == variableId) {
          setProductInfo((WelraRaProductInfo) variable);
      }
      else if (3 == variableId) {
          setPosition((Integer) variable);
      }
      else if (2 == variableId) {
          setListener((TicketChooseHelper) variable);
      }
      else {
          // Unknown ids return false, and a value of the wrong type for a known id fails its cast.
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
        // Copying and resetting under the lock means a setter that runs during the pass marks a
        // new rebind instead of being lost.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    WelraRaProductInfo productInfo = this.productInfo;
    String productInfoImage = null;
    boolean productInfoChecked;
    boolean productInfoSoldOut;
    int imageVisibility;
    String productInfoTitle;
    String productInfoContent;
    int soldOutVisibility;
    int checkedVisibility;

    // 0x9 means productInfo (0x1) or a full rebind (0x8). A null product leaves image, title and
    // content null and both flags false.
    if ((dirtyFlags & 0x9L) != 0) {
        if (productInfo != null) {
          productInfoImage = productInfo.getImage();
          productInfoChecked = productInfo.getChecked();
          productInfoTitle = productInfo.getTitle();
          productInfoContent = productInfo.getContent();
          productInfoSoldOut = productInfo.isSoldOut();
        }
        else {
          productInfoTitle = null;
          productInfoContent = null;
          productInfoChecked = false;
          productInfoSoldOut = false;
        }
      // Derived bits record each branch: 0x200/0x100 for checked or not, and 0x80+0x2000 or
      // 0x40+0x1000 for sold out or not. The availability read below tests 0x40.
      if((dirtyFlags & 0x9L) != 0) {
        if(productInfoChecked) {
            dirtyFlags |= 0x200L;
        }
        else {
            dirtyFlags |= 0x100L;
        }
      }
      // 0x10000 is set further down, so here it can only come from the copied flags.
      if((dirtyFlags & 0x10000L) != 0) {
        if(productInfoChecked) {
            dirtyFlags |= 0x800L;
        }
        else {
            dirtyFlags |= 0x400L;
        }
      }
      if((dirtyFlags & 0x9L) != 0) {
        if(productInfoSoldOut) {
            dirtyFlags |= 0x80L;
            dirtyFlags |= 0x2000L;
        }
        else {
            dirtyFlags |= 0x40L;
            dirtyFlags |= 0x1000L;
        }
      }

        // The image view is shown only for a non-null image string; a null product gives GONE.
        boolean hasImage = productInfoImage != null;
        imageVisibility = View.GONE;
        checkedVisibility = ((productInfoChecked) ? (View.VISIBLE) : (View.GONE));
        soldOutVisibility = ((productInfoSoldOut) ? (View.VISIBLE) : (View.GONE));
      if((dirtyFlags & 0x9L) != 0) {
        if(hasImage) {
            dirtyFlags |= 0x20L;
        }
        else {
            dirtyFlags |= 0x10L;
        }
      }
        if (hasImage) {
            imageVisibility = View.VISIBLE;
        }
    }
    else {
        productInfoTitle = null;
        productInfoContent = null;
        imageVisibility = 0;
        productInfoChecked = false;
        productInfoSoldOut = false;
        checkedVisibility = 0;
        soldOutVisibility = 0;
    }

    // availability is only read when the product is not sold out
    boolean productInfoUnavailable;
    if ((dirtyFlags & 0x40L) != 0) {
        // A null product counts as unavailable, because the fallback false is negated to true.
        productInfoUnavailable = !(productInfo != null ? productInfo.getAvailable() : false);
    }
    else {
        productInfoUnavailable = false;
    }
    int contentTextColor;
    if ((dirtyFlags & 0x9L) != 0) {
        // Sold out forces unavailable, whatever getAvailable returns. For example, a product that
        // is not sold out and is available gives false, which sets 0x4000 and 0x10000 so that the
        // checked title color is computed next.
        if (productInfoSoldOut) {
            productInfoUnavailable = true;
        }
        if((dirtyFlags & 0x9L) != 0) {
            if(productInfoUnavailable) {
                    dirtyFlags |= 0x8000L;
                    dirtyFlags |= 0x20000L;
            }
            else {
                    dirtyFlags |= 0x4000L;
                    dirtyFlags |= 0x10000L;
            }
        }
        contentTextColor = productInfoUnavailable ? getColorFromResource(contentText, R.color.ticket_info_soldout) : getColorFromResource(contentText, R.color.ticket_info_watchlive_black);
    }
    else {
        productInfoUnavailable = false;
        contentTextColor = 0;
    }
    // Computed only for an available item: checked gives ticket_info_checked, and unchecked gives
    // ticket_info_watchlive_black.
    int checkedTitleTextColor = (dirtyFlags & 0x10000L) != 0
        ? (productInfoChecked ? getColorFromResource(titleText, R.color.ticket_info_checked) : getColorFromResource(titleText, R.color.ticket_info_watchlive_black))
        : 0;
    // Unavailable wins over checked: soldOut=true with checked=true still gives
    // ticket_info_soldout for the title.
    int titleTextColor = (dirtyFlags & 0x9L) != 0
        ? (productInfoUnavailable ? getColorFromResource(titleText, R.color.ticket_info_soldout) : checkedTitleTextColor)
        : 0;

    if ((dirtyFlags & 0x9L) != 0) {
        this.checkedIcon.setVisibility(checkedVisibility);
        // Both icons share one visibility, so they follow the checked state together.
        this.selectedIcon.setVisibility(checkedVisibility);
        this.imageView.setVisibility(imageVisibility);
        BindingAdapter.loadImage(this.imageView, productInfoImage);
        TextViewBindingAdapter.setText(this.contentText, productInfoContent);
        this.contentText.setTextColor(contentTextColor);
        this.badgeText.setVisibility(soldOutVisibility);
        TextViewBindingAdapter.setText(this.titleText, productInfoTitle);
        this.titleText.setTextColor(titleTextColor);
    }
    // The listener is attached only on a full rebind; product updates never reattach it.
    if ((dirtyFlags & 0x8L) != 0) {
        this.itemLayout.setOnClickListener(itemClickListener);
    }
  }

  @Override
  public final void _internalCallbackOnClick(int sourceId , View view) {
    WelraRaProductInfo productInfo = this.productInfo;
    Integer position = this.position;
    TicketChooseHelper listener = this.listener;
    boolean listenerNotNull = false;

    listenerNotNull = (listener) != (null);
    // With no listener the tap is ignored; product and position are passed on as they are,
    // possibly null.
    if (listenerNotNull) {
        listener.selectTicket(productInfo, position);
    }
  }

  // dirty bits: 0x1 productInfo, 0x2 position, 0x4 listener, 0x8 full rebind; all set until the first bind
  private long mDirtyFlags = 0xffffffffffffffffL;
}
