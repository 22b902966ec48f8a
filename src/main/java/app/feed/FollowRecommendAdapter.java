/*
 * Shows a horizontal strip of suggested accounts on top of ParallaxRecyclerAdapter, with one row
 * for each SignupFollowInfo in the list passed to the constructor. Each bind fills in the name,
 * the id text and a Glide-loaded avatar, then wires two taps. Tapping the avatar opens
 * ProfilePopupActivity for that user and then notifies the optional FollowClickListener. Tapping
 * the follow icon sends a FollowRequest, marks the item as followed in place, asks MissionManager
 * about a reward and sends a local broadcast. The context has to be an AppCompatActivity, because
 * the avatar tap casts it.
 */
package app.feed;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import app.model.Challenge;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.britevia.amazer.R;
import de.hdodenhof.circleimageview.CircleImageView;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.common.MissionManager;
import com.britevia.amazer.data.SignupFollowInfo;
import com.britevia.amazer.network.request.FollowRequest;
import com.britevia.amazer.ui.ProfilePopupActivity;
import com.britevia.amazer.ui.parallaxrecyclerview.ParallaxRecyclerAdapter;

import java.util.ArrayList;

public class FollowRecommendAdapter extends ParallaxRecyclerAdapter {

    /**
     * Used for Glide loads, dp conversion and starting activities, and cast to AppCompatActivity
     * on avatar taps.
     */
    private Context context;
    /**
     * The same list reference is handed to the parent adapter, and the follow tap changes its
     * items in place.
     */
    private ArrayList<SignupFollowInfo> follows;

    /**
     * Optional; while null, an avatar tap only opens the profile popup.
     */
    private FollowClickListener profileClickListener;

    public FollowRecommendAdapter(Context context, ArrayList<SignupFollowInfo> follows) {
        super(follows);

        this.context = context;
        this.follows = follows;


    }

    @Override
    public int getItemCount(ParallaxRecyclerAdapter parallaxRecyclerAdapter) {
        // A null or empty list both yield zero rows, so binding never indexes into a missing list.
        if (follows == null || follows.size() == 0)
            return 0;
        else
            return follows.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, ParallaxRecyclerAdapter adapter, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_feed_follow_recommend_child, parent, false);
        FollowRowHolder holder = new FollowRowHolder(v);
        return holder;
    }

    private void bindFollowRow(final int position, FollowRowHolder holder) {
        // The click listeners below capture this position and item, so the holder is kept from
        // being recycled for other positions.
        holder.setIsRecyclable(false);
        final SignupFollowInfo follow = follows.get(position);

        holder.nameView.setText(follow.getNickname());
        holder.reasonView.setText(follow.getId());

        // A null or empty image URL falls back to the default avatar, and both paths request a
        // 100x100 px image.
        if (!TextUtils.isEmpty(follow.getProfile_img())) {
            Glide.with(context)
                    .load(follow.getProfile_img())
                    .apply(new RequestOptions().override(100, 100))
                    .into(holder.profileImage);
        } else {
            Glide.with(context)
                    .load("https://cdn.profile-images.example/up/default.png")
                    .apply(new RequestOptions().override(100, 100))
                    .into(holder.profileImage);
        }
        holder.profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProfilePopupActivity.class);
                intent.putExtra("user_id", follow.getUser_idx());
                // From API 21, the popup opens with a shared-element transition keyed by the
                // avatar's transition name; older devices start it plainly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    AppCompatActivity activity = (AppCompatActivity) context;
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity,
                            Pair.create((View) holder.profileImage, holder.profileImage.getTransitionName()));
                    context.startActivity(intent, options.toBundle());

                } else {
                    context.startActivity(intent);
                }

                ((AppCompatActivity)context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

                // The listener runs after the popup has been started and the fade transition has
                // been set.
                if(profileClickListener != null)
                    profileClickListener.onProfileClick(v, position);
            }
        });

        // Visibility here follows the isFollow field, while the tap handler below checks
        // getFollowed_yn; these are separate flags on the item.
        if (follow.isFollow) {
            holder.followButton.setVisibility(View.INVISIBLE);
        } else {
            holder.followButton.setImageResource(R.drawable.icon_follow_myactivity_1_copy_2);
            holder.followButton.setVisibility(View.VISIBLE);
        }
        holder.followButton.setOnClickListener(new View.OnClickListener() {
            // Each row's listener has its own value, which starts at -1, so the one-second check
            // below lets the first tap through.
            long lastClickTime = -1;

            @Override
            public void onClick(View view) {
                // Guest users get a popup instead of a follow.
                if (CommonUtils.showGuestPopup(context))
                    return;

                if (lastClickTime >= System.currentTimeMillis() - 1000)
                    return;



                // Only an item not yet marked "Y" is followed, and because it is set to "Y" right
                // after, later taps on the same item do nothing.
                if (!"Y".equals(follow.getFollowed_yn())) {
                    new FollowRequest(context, follow.getUser_idx() + "").execute(context);
                    // This is set before the broadcast is built, so the "followyn" extra carries
                    // "Y".
                    follow.setFollowed_yn("Y");
                    CommonUtils.fadeOutView(holder.followButton, R.drawable.icon_follow_recommand_check, View.INVISIBLE);

                    MissionManager.getInstance(context)
                            .checkReward(6,
                                    new MissionManager.MissionRewardCallback() {
                                        @Override
                                        public void onSuccess(boolean result, Challenge challenge) {
                                            // The mission-complete screen appears only when the
                                            // check reports success; a failure is ignored.
                                            if (result) {
                                                CommonUtils.startMissionCompleteIfActivity(context,
                                                        challenge.getTitle(),
                                                        challenge.getSuccess_message());
                                            }
                                        }

                                        @Override
                                        public void onFail() {
                                        }
                                    });

                    Intent intent = new Intent("com.britevia.amazer.ACTION_FOLLOW_CHANGED");
                    intent.putExtra("followyn", follow.getFollowed_yn());
                    intent.putExtra("userIdx", follow.getUser_idx());
                    // Other screens in the same process listening for this action learn which user
                    // was followed.
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

                }
            }
        });

        // The first row gets 11.5dp left padding, the last gets 3.3dp left and 11.5dp right, and
        // the rest get 3.3dp left. In a one-item list, position 0 takes the first branch, so it
        // gets no right padding.
        if (position == 0) {
            holder.rootLayout.setPadding(CommonUtils.dpToPx(context, 11.5), 0, 0, 0);
        } else if (position == follows.size() - 1) {
            holder.rootLayout.setPadding(CommonUtils.dpToPx(context, 3.3), 0, CommonUtils.dpToPx(context, 11.5), 0);
        } else {
            holder.rootLayout.setPadding(CommonUtils.dpToPx(context, 3.3), 0,0, 0);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, ParallaxRecyclerAdapter adapter, final int position) {
        // The cast holds because onCreateViewHolder only ever creates FollowRowHolder.
        FollowRowHolder holder = (FollowRowHolder) viewHolder;
        bindFollowRow(position, holder);
    }

    public void setProfileClickListener(FollowClickListener profileClickListener) {
        this.profileClickListener = profileClickListener;
    }

    /**
     * Looks up the row's views once, when the row is created, so binding does no findViewById
     * calls.
     */
    class FollowRowHolder extends RecyclerView.ViewHolder {

        LinearLayout rootLayout;
        ImageView followButton;
        CircleImageView profileImage;
        TextView nameView;
        TextView reasonView;

        public FollowRowHolder(View itemView) {
            super(itemView);

            rootLayout = (LinearLayout) itemView.findViewById(R.id.layout_root);
            nameView = (TextView) itemView.findViewById(R.id.tv_profile_name);
            reasonView = (TextView) itemView.findViewById(R.id.tv_reason);
            profileImage = (CircleImageView) itemView.findViewById(R.id.iv_profile_img);
            followButton = (ImageView) itemView.findViewById(R.id.iv_follow);
        }
    }

    /**
     * Implemented by the host to react after an avatar tap has opened the profile popup.
     */
    public interface FollowClickListener{
        void onProfileClick(View view, int position);
    }
}
