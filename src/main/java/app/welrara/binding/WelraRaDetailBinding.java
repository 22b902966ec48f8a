/*
 * Declares the views and the two variables that WelraRaDetailBindingImpl reads and writes. The
 * subclass passes views by their position in its lookup array, so the constructor's parameter
 * order must match the order of its casts.
 */
package app.welrara.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.britevia.amazer.ui.welrara.WelraRaInfoHelper;
import com.britevia.amazer.ui.welrara.data.WelraRaInfo;

/**
 * Holds the views of the live ticket detail layout and two bindable variables;
 * WelraRaDetailBindingImpl supplies the setters and the binding logic.
 */
public abstract class WelraRaDetailBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageButton btnBack;

  @NonNull
  public final AppCompatImageButton btnInfo;

  @NonNull
  public final AppCompatImageButton btnDetail;

  @NonNull
  public final Button btnTab1;

  @NonNull
  public final Button btnTab2;

  @NonNull
  public final Button btnWatchLive;

  @NonNull
  public final ImageView imageLogo;

  /**
   * Visible only when the sell type is SELLING; its click goes to the handler's openTicketChoose.
   */
  @NonNull
  public final ConstraintLayout layoutContent;

  /**
   * Receives slot 20, the view with id layout_content_top.
   */
  @NonNull
  public final ConstraintLayout layoutDetails;

  /**
   * Receives slot 30, the view with id layout_details; the subclass passes it to switchTab as the
   * fifth argument.
   */
  @NonNull
  public final LinearLayout layoutTab;

  @NonNull
  public final ConstraintLayout layoutTicketSale;

  /**
   * Receives slot 32, the view with id layout_get_ticket_popup; the subclass hands it to enterLive
   * and hidePopup.
   */
  @NonNull
  public final ConstraintLayout layoutTabFirst;

  /**
   * Shown only when the ticket flag is set and the sell type is not SOON.
   */
  @NonNull
  public final ConstraintLayout layoutTabContent;

  @NonNull
  public final ConstraintLayout layoutGetTicket;

  @NonNull
  public final SwipeRefreshLayout swipeRefresh;

  @NonNull
  public final TextView textTitle;

  @NonNull
  public final TextView textSubtitle;

  /**
   * Its label, background and visibility all follow the sell type; CLOSE and END make it
   * invisible.
   */
  @NonNull
  public final TextView textTicketOpen;

  @NonNull
  public final TextView textSaleDate;

  @NonNull
  public final TextView textOpenDate;

  @NonNull
  public final TextView textTicketTitle;

  @NonNull
  public final View viewBottomLine;

  @NonNull
  public final View viewTabUnderline;

  /**
   * Read only when a click arrives; setting it changes no view.
   */
  @Bindable
  protected WelraRaInfoHelper mHandler;

  /**
   * Every text, image and visibility in the subclass comes from this; null is treated as ticket
   * false with no sell type.
   */
  @Bindable
  protected WelraRaInfo mWelraRaInfo;

  protected WelraRaDetailBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageButton btnBack, AppCompatImageButton btnInfo, AppCompatImageButton btnDetail,
      Button btnTab1, Button btnTab2, Button btnWatchLive, ImageView iconOfficialNew,
      ImageView iconYellowTicket, ImageView imgLogo, ImageView ivIconTicket, ImageView imageLogo,
      ImageView ivShadow, ConstraintLayout layoutContent, ConstraintLayout layoutDetails,
      LinearLayout layoutTab, ConstraintLayout layoutTicketSale, ConstraintLayout layoutTabFirst,
      ConstraintLayout layoutTabContent, ConstraintLayout layoutTabBar,
      ConstraintLayout layoutGetTicket, SwipeRefreshLayout swipeRefresh, TextView textTitle,
      TextView textOfficialFake, TextView textSubtitle, TextView textTicketOpen,
      TextView textSaleDate, TextView textOpenDate, TextView textTicketTitle,
      TextView textGetTicket, TextView textPurchased, TextView textTicketOpenId,
      TextView textTicketSaleDate, View viewBottomLine, View viewTabUnderline) {
    // The subclass passes 0 local fields, so no observable field is watched.
    super(_bindingComponent, _root, _localFieldCount);
    this.btnBack = btnBack;
    this.btnInfo = btnInfo;
    this.btnDetail = btnDetail;
    this.btnTab1 = btnTab1;
    this.btnTab2 = btnTab2;
    this.btnWatchLive = btnWatchLive;
    this.imageLogo = imageLogo;
    this.layoutContent = layoutContent;
    this.layoutDetails = layoutDetails;
    this.layoutTab = layoutTab;
    this.layoutTicketSale = layoutTicketSale;
    this.layoutTabFirst = layoutTabFirst;
    this.layoutTabContent = layoutTabContent;
    this.layoutGetTicket = layoutGetTicket;
    this.swipeRefresh = swipeRefresh;
    this.textTitle = textTitle;
    this.textSubtitle = textSubtitle;
    this.textTicketOpen = textTicketOpen;
    this.textSaleDate = textSaleDate;
    this.textOpenDate = textOpenDate;
    this.textTicketTitle = textTicketTitle;
    this.viewBottomLine = viewBottomLine;
    this.viewTabUnderline = viewTabUnderline;
  }

  /**
   * In the subclass each setter stores the value, sets a dirty bit and requests a rebind.
   */
  public abstract void setHandler(@Nullable WelraRaInfoHelper handler);

  public abstract void setWelraRaInfo(@Nullable WelraRaInfo welraRaInfo);
}
