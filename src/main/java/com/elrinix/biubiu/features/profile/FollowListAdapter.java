/*
 * Binds a list of follow-relation users to rows that show an avatar, a nickname, a follower count
 * and a follow button, and reports taps on a row through a shared touch listener. The adapter
 * reads its beans list, follow type and listener from package fields that are set elsewhere. Each
 * view holder takes the listener and follow type when it is created, so changing them later
 * affects only holders created afterwards. Binding hands each row's FollowButton the count view,
 * the bean's user id and its followed flag. Each holder tracks its own touch coordinates and
 * tap-debounce time.
 */
package com.elrinix.biubiu.features.profile;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.image.ImageHelper;
import com.elrinix.biubiu.features.base.centre.follow.FollowStatus;
import com.elrinix.biubiu.features.profile.follow.FollowButton;
import com.elrinix.biubiu.features.profile.follow.service.ResponseBean;
import com.elrinix.common.util.collection.CollectionUtil;

import java.util.Collection;
import java.util.List;

public class FollowListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    String followType;
    List<ResponseBean> beans;

    IViewHolderOnTouchListener viewHolderTouchListener;

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_follow, null);
        return new FollowViewHolder(view, viewHolderTouchListener, followType);
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        FollowViewHolder viewHolder = (FollowViewHolder) holder;
        // A null entry skips all binding, so a reused holder keeps the text, avatar and button
        // state of the row it showed before.
        ResponseBean bean = beans.get(position);
        if (bean != null) {
            int count = bean.followerCount;
            String avatarUrl = bean.avatar_url;
            String nickname = bean.nickname;
            // Stored on the holder so that a later tap reports the id of the row currently bound,
            // not the one bound when the holder was created.
            viewHolder.userId = bean.user_id;

            viewHolder.nameView.setText(nickname);
            // Shows the count, a space, then the localized suffix; a followerCount of 12 gives "12
            // " followed by the count_follow string.
            viewHolder.countView.setText(String.valueOf(count) + " " + viewHolder.countView.getResources().getString(R.string.count_follow));

            ImageHelper.newRequest(avatarUrl)
                    .placeholder(AppGlobals.getContext().getResources().getDrawable(R.drawable.side_bar_avatar_default))
                    .error(AppGlobals.getContext().getResources().getDrawable(R.drawable.side_bar_avatar_default))
                    .into(viewHolder.avatarView, null);
            viewHolder.followButton.setCountView(viewHolder.countView);
            // The followed string must equal the FOLLOWED status value exactly; a null or any
            // other value binds the row as not followed.
            viewHolder.followButton.setFollowed(bean.user_id, FollowStatus.FOLLOWED.value.equals(bean.followed));
        }
    }

    @Override
    public final int getItemCount() {
        return CollectionUtil.sizeOf((Collection<?>) beans);
    }

    /**
     * Row holder that is also the row's touch listener: it pairs the raw screen coordinates of a
     * press with those of its release and passes both, with the bound user id, to the adapter's
     * listener.
     */
    private static final class FollowViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener {
        private float downRawX;
        private float downRawY;
        private float upRawX;
        private float upRawY;
        private IViewHolderOnTouchListener touchListener;
        /**
         * Time of the last accepted release, kept per holder, so debouncing applies to each row
         * separately; its starting value of 0 lets the first tap through.
         */
        private long lastClickTime;

        ImageView avatarView;
        TextView countView;
        TextView nameView;
        FollowButton followButton;

        String userId;

        public FollowViewHolder(View itemView, IViewHolderOnTouchListener touchListener, String followType) {
            super(itemView);
            this.touchListener = touchListener;
            avatarView = itemView.findViewById(R.id.follow_head_icon);
            followButton = itemView.findViewById(R.id.follow_button);
            nameView = itemView.findViewById(R.id.follow_name);
            countView = itemView.findViewById(R.id.follow_count);

            followButton.setFollowType(followType);

            itemView.setOnTouchListener(this);
        }


        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    break;

                case MotionEvent.ACTION_UP:
                    // Ignore taps that come within 600 ms of the previous one
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - lastClickTime < 600) {
                        // A rejected release leaves the up coordinates from the last accepted tap
                        // in place and still consumes the event.
                        break;
                    } else {
                        lastClickTime = currentTime;
                    }

                    upRawX = event.getRawX();
                    upRawY = event.getRawY();

                    if (touchListener != null) {
                        touchListener.onTouch(v, downRawX, downRawY, upRawX, upRawY, userId);
                    }
                    break;

                default:
                    break;
            }
            // Returning true for the down event keeps the following move and up events coming to
            // this row.
            return true;
        }
    }
}
