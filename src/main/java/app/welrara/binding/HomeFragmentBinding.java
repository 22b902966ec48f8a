/*
 * Abstract data-binding base for the home screen layout, built on ViewDataBinding;
 * HomeFragmentBindingImpl maps the layout's views and calls the constructor below.
 */
package app.welrara.binding;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public abstract class HomeFragmentBinding extends ViewDataBinding {




    /**
     * Only the component, root and observable field count reach ViewDataBinding; the view
     * arguments are not stored in fields.
     */
    protected HomeFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount, AppCompatImageButton buttonDm, AppCompatImageButton buttonMission, AppCompatImageButton buttonNotification, AppCompatImageButton buttonSetting, AppCompatImageButton buttonTicket, ImageView ivChatMyNew, ImageView ivNotificationNew, ImageView ivShadow, ConstraintLayout layoutTopBar, RecyclerView list, SwipeRefreshLayout swiperefreshlayout) {
        super(_bindingComponent, _root, _localFieldCount);
    }


}
