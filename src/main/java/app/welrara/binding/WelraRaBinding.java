/*
 * Abstract data-binding base for a screen with a back button, a shadow image and a list, plus one
 * bindable handler variable. A concrete subclass resolves the inflated views, passes them to the
 * constructor and implements setTicket.
 */
package app.welrara.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.britevia.amazer.ui.welrara.WelraRaHandler;

public abstract class WelraRaBinding extends ViewDataBinding {

    @NonNull
    public final AppCompatImageButton backButton;
    @NonNull
    public final ImageView shadowImage;
    @NonNull
    public final RecyclerView recyclerList;

    @Bindable
    protected WelraRaHandler ticket;

    protected WelraRaBinding(Object bindingComponent, View root, int localFieldCount, AppCompatImageButton backButton, ImageView shadowImage, RecyclerView recyclerList, TextView title) {
        super(bindingComponent, root, localFieldCount);
        this.backButton = backButton;
        this.shadowImage = shadowImage;
        this.recyclerList = recyclerList;
    }

    public abstract void setTicket(@Nullable WelraRaHandler uiHandler);

}
