/*
 * Declares the view parameters shared by avatar layout bindings but keeps just one of them: the
 * public root field, which the constructor fills from the FrameLayout passed as layoutGdxContent
 * rather than from layoutRoot.
 */
package app.welrara.binding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.britevia.amazer.ui.fragment.shop.AvatarView;

public abstract class BaseAvatarLayoutBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout root;

  protected BaseAvatarLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AvatarView avatarView, Button buttonGuestLogin, Button buttonGuestSignup,
      ConstraintLayout layoutContentsCount, ConstraintLayout layoutFollowerCount,
      ConstraintLayout layoutFollowingCount, FrameLayout layoutGdxContent,
      ConstraintLayout layoutGdxCover, ConstraintLayout layoutGuest, ConstraintLayout layoutRoot,
      ConstraintLayout layoutUserInfo, ProgressBar prograss, TextView textContents,
      TextView textDownload, TextView textFollower, TextView textFollwing, TextView textIntroduce,
      TextView textWelcome, TextView txtContents, TextView txtFollower, TextView txtFollwing) {
    // _localFieldCount is forwarded unchanged; the avatar binding passes 0 because it observes no
    // fields.
    super(_bindingComponent, _root, _localFieldCount);
    // Callers reading root therefore get the content frame (slot 4 in the subclass), not the
    // ConstraintLayout in slot 1.
    this.root = layoutGdxContent;
  }
}
