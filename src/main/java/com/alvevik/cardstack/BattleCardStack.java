/*
 * Builds the battle view in code: two cards, each a frame holding the item's still image, a video
 * player, the nickname (optionally with score) and optionally a follow toggle, with the round
 * label centred above them. setPlayType must be called before setItems, because the side that gets
 * sound is fixed as each card is added. One voted flag lets only the first outcome through,
 * whether a thrown card, a card dragged far enough, or a tap on the label. A card outcome is
 * reported to the Listener as onSwipe and a label tap as onDraw. Players are kept per side so they
 * can be paused and later released.
 */
package com.alvevik.cardstack;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.britevia.amazer.R;
import com.britevia.amazer.common.CommonUtils;
import com.britevia.amazer.data.BattleItemInfo;
import com.britevia.amazer.network.request.FollowRequest;
import com.britevia.amazer.network.request.UnfollowRequest;

import java.util.ArrayList;

/**
 * The battle view: the top and the bottom item each on a Card playing its video. Throwing or
 * dragging a card far enough votes for it; a tap on "VS" is a draw.
 */
public class BattleCardStack extends RelativeLayout {

    public interface Listener {
        void onFollowChanged(String isFollow, String userIdx);

        void onSwipe(boolean isTouchTop, boolean voted, MotionEvent down, MotionEvent up, int direction);

        void onDraw();
    }

    /**
     * Index 0 is the top item and 1 the bottom, matching the side argument of addCard.
     */
    private final ExoSimplePlayerView[] players = new ExoSimplePlayerView[2];
    private final Card[] cards = new Card[2];
    private final TextView vsText;
    private Listener listener;
    /**
     * Set by the first vote or draw and never cleared in this class, so a stack reports at most
     * one outcome.
     */
    private boolean voted;
    private int playType;
    private boolean isStart, isMyPage, isTourney, isToday;
    private String projectIdx;

    public BattleCardStack(Activity activity) {
        super(activity);
        vsText = new TextView(activity);
        vsText.setText("VS");
        vsText.setTextColor(Color.WHITE);
        vsText.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(vsText, params);
    }

    /** The cards share the stack's own height, known once it is laid out. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Each card's content gets half of the height left after 96 dp; for example, h 1200 px on
        // a 3x screen (288 px) gives (1200 - 288) / 2 = 456 px per card.
        for (Card card : cards)
            if (card != null && card.getChildCount() > 0)
                card.getChildAt(0).getLayoutParams().height = (h - CommonUtils.dpToPx(getContext(), 96.0)) / 2;
        // Posted so the changed heights are applied in a new layout pass rather than inside the
        // current one.
        post(this::requestLayout);
    }

    public void setPlayType(int playType) { this.playType = playType; }

    public int getNowPlayType() { return playType; }

    public void setIsStart(boolean isStart) { this.isStart = isStart; }

    public void setProjectIdx(String projectIdx) { this.projectIdx = projectIdx; }

    public void setIsMyPage(boolean isMyPage) { this.isMyPage = isMyPage; }

    public void setIsTourney(boolean isTourney) { this.isTourney = isTourney; }

    public void setIsToday(boolean isToday) { this.isToday = isToday; }

    /** Each value is -1 when absent; a round title makes "VS" read e.g. "Final 1/1". */
    public void setRound(int roundImageRes, int roundTitleRes, int round, int roundTotal) {
        // The label changes only when a title resource is given; for example, round 2 of 4 reads
        // as the title followed by "2/4".
        if (roundTitleRes != -1)
            vsText.setText(getContext().getString(roundTitleRes) + " " + round + "/" + roundTotal);
    }

    /** playType 1 gives the top card the sound, 2 the bottom one, 0 neither. */
    public void setItems(Activity activity, BattleItemInfo top, BattleItemInfo bottom, boolean showScore, boolean showFollow, Listener listener) {
        // Stored before the cards are built, since their callbacks report through this field.
        this.listener = listener;
        vsText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!voted) {
                    voted = true;
                    BattleCardStack.this.listener.onDraw();
                }
            }
        });
        addCard(activity, top, 0, showScore, showFollow);
        addCard(activity, bottom, 1, showScore, showFollow);
        // The label was added first, so it would sit under both cards without this.
        vsText.bringToFront();
    }

    private void addCard(Activity activity, final BattleItemInfo item, final int side, boolean showScore, boolean showFollow) {
        FrameLayout content = new FrameLayout(activity);
        content.setBackgroundColor(side == 0 ? Color.DKGRAY : Color.GRAY);
        ImageView still = new ImageView(activity);
        still.setScaleType(ImageView.ScaleType.CENTER_CROP);
        content.addView(still, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        Glide.with(activity).load(item.getStillcut()).into(still);

        ExoSimplePlayerView player = new ExoSimplePlayerView(activity, null);
        content.addView(player, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        players[side] = player;
        // Only the side matching playType gets volume 1: playType 1 gives side 0 sound and 2 gives
        // side 1 sound. An item without video shows only its still image.
        if (item.getVideo() != null)
            player.preparePlayer(item.getVideo(), null, true, playType == side + 1 ? 1f : 0f);

        TextView name = new TextView(activity);
        name.setTextColor(Color.WHITE);
        name.setText(showScore ? item.getNickname() + " " + item.getScore() : item.getNickname());
        content.addView(name, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));

        if (showFollow) {
            final ImageView follow = new ImageView(activity);
            follow.setImageResource("Y".equals(item.getFollowed_yn()) ? R.drawable.icon_battle_follow_on : R.drawable.icon_battle_follow_off);
            follow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Anything other than "Y", null included, counts as not followed, so a tap
                    // follows. The request is sent and the icon flipped at once, without waiting
                    // for a response.
                    String followYn = "Y".equals(item.getFollowed_yn()) ? "N" : "Y";
                    if ("Y".equals(followYn))
                        new FollowRequest(getContext(), item.getUser_idx()).execute(getContext());
                    else
                        new UnfollowRequest(getContext(), item.getUser_idx()).execute(getContext());
                    item.setFollowed_yn(followYn);
                    follow.setImageResource("Y".equals(followYn) ? R.drawable.icon_battle_follow_on : R.drawable.icon_battle_follow_off);
                    listener.onFollowChanged(followYn, item.getUser_idx());
                }
            });
            content.addView(follow, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        }

        final Card card = new Card(activity, null);
        cards[side] = card;
        addView(card, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ArrayList<View> children = new ArrayList<>();
        children.add(content);
        // Uses the stack's own height once it is laid out, otherwise the screen height.
        card.setupCards(children, side, 0, getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels);
        card.setupCallback(new Card.CardListener() {
            @Override
            public boolean canFling(MotionEvent e1, MotionEvent e2, int direction, float distance) {
                // For example, with a card width of 600, a throw is allowed only beyond 150 px,
                // and a release votes only beyond 200 px; a shorter release sends the card back
                // through onFling(false, ...).
                return !voted && distance > card.getWidth() / 4f;
            }

            @Override
            public boolean onScrollCard(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, int direction, float distanceXAbs, float distanceYAbs) {
                return true;
            }

            @Override
            public boolean onScrollEnd(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, int direction, float distance) {
                if (!voted && distance > card.getWidth() / 3f)
                    vote(side == 0, e1, e2, direction);
                else
                    card.onFling(false, e1, e2);
                return true;
            }

            @Override
            public void onFlingCard(int position, int direction, MotionEvent e1, MotionEvent e2) {
                vote(side == 0, e1, e2, direction);
            }

            @Override
            public void onCardSwiped() {
            }
        });
    }

    private void vote(boolean top, MotionEvent e1, MotionEvent e2, int direction) {
        // Guards again so that a throw and a release within one gesture cannot both report.
        if (voted) return;
        voted = true;
        listener.onSwipe(top, true, e1, e2, direction);
    }

    /** Nudges the top card sideways and back, hinting that it can be thrown. */
    public void showTutorial() {
        // cards[0] holds the top item.
        final View top = cards[0];
        if (top != null)
            top.animate().translationX(getWidth() / 8f).setDuration(300).withEndAction(new Runnable() {
                @Override
                public void run() {
                    top.animate().translationX(0).setDuration(300).start();
                }
            }).start();
    }

    public void pausePlayers() {
        for (ExoSimplePlayerView player : players)
            if (player != null) player.pause();
    }

    /**
     * Each slot is cleared after release, so a second call or a later pausePlayers skips it.
     */
    public void releasePlayers() {
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                players[i].stop();
                players[i].release();
                players[i] = null;
            }
        }
    }
}
