/*
 * Binds a user row with an avatar, a name and a signature, and a click on the row or the avatar
 * opens that user's profile. bindViews must run first to find the views and attach the click
 * listener. bindUser then fills the views and can be called again as the row is reused. Of the
 * base class only the image loading is used here.
 */
package com.milavia.video.mvp.holder;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milavia.video.mvp.usercenter.ProfileActivity;
import com.milavia.video.utils.ClickThrottle;
import com.video.yoha.R;
import com.syvano.User;
import com.syvano.widgets.CircleImageView;

public class UserCardHolder extends BaseCardHolder<User> {


    private CircleImageView avatarView;
    private TextView nameView;
    private TextView descView;
    /**
     * Read by the click listener at click time, so the profile opened is the last user bound.
     */
    protected User user;
    protected int position;

    public void bindViews(View parent) {
        if (parent != null) {
            avatarView = parent.findViewById(R.id.iv_user_avatar);
            nameView = parent.findViewById(R.id.iv_user_name);
            descView = parent.findViewById(R.id.iv_user_desc);
            parent.setOnClickListener(clickListener);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // ClickThrottle decides whether this click comes too soon after the previous one, and
            // such a click is dropped.
            if (ClickThrottle.isFastClick()) { // 防止快速连续点击
                return;
            }
            // Before any user is bound, a click does nothing.
            if (user != null) {
                ProfileActivity.start(v.getContext(), user);
            }
        }
    };


    /**
     * A null user is stored, but the views keep whatever they last showed.
     */
    public void bindUser(User user, int position) {
        this.user = user;
        this.position = position;
        if (user != null) {
            if (avatarView != null) {
                // An empty avatar URL skips loading, so a reused avatar view keeps its previous
                // image.
                if (!TextUtils.isEmpty(user.avatarUrl)) {
                    loadImage(user.avatarUrl, avatarView);
                }
                // The avatar gets the same listener as the row, so both open the profile.
                avatarView.setOnClickListener(clickListener);
            }
            if (nameView != null) {
                nameView.setText(user.name);
            }
            if (descView != null) {
                descView.setText(user.signature);
            }
            // With no signature the description is hidden and the name is centred vertically; a
            // signature shows the description again under an uncentred name, for reused rows.
            if (nameView != null && descView != null) {
                boolean noSignature = TextUtils.isEmpty(user.signature);
                descView.setVisibility(noSignature ? View.GONE : View.VISIBLE);
                ViewGroup parent = (ViewGroup) nameView.getParent();
                if (parent != null && parent instanceof RelativeLayout) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
                    // A subject of 0 removes the centring rule that an earlier bind may have
                    // added.
                    params.addRule(RelativeLayout.CENTER_VERTICAL, noSignature ? RelativeLayout.TRUE : 0);
                    nameView.setLayoutParams(params);
                }
            }
        }
    }
}
