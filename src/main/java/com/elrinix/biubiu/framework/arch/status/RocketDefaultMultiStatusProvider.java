/*
 * Builds the view shown for each non-content state of a multi-state screen. createStateView maps
 * the state constants from RocketMultiStatusActivity either to a loading spinner or to a
 * StatusView with an icon, a tip and a button. The buttons on the empty, error and no-network
 * views report the state they were built for to the shared clickListener field, which the activity
 * assigns after it creates the provider.
 */
package com.elrinix.biubiu.framework.arch.status;

import android.content.Context;
import android.view.View;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.uisupport.status.IStateViewProvider;

/**
 * 默认的多状态视图提供者
 */
public class RocketDefaultMultiStatusProvider implements IStateViewProvider {

    /**
     * Package-private, and read on each click rather than when the view is built, so it can be set
     * after the views exist; while it is null the buttons do nothing.
     */
    ClickListener clickListener;

    @Override
    public View createStateView(Context context, int state) {
        // Stays null for STATE_CONTENT or any unknown value, and that null is what the caller gets
        // back.
        View view = null;
        if (state == RocketMultiStatusActivity.STATE_LOADING) {
            RocketLoadingView loadingView = new RocketLoadingView(context);
            // Only the loading view is given the theme colour as its background.
            loadingView.setBackgroundColor(context.getResources().getColor(R.color.default_home_theme));
            view = loadingView;
        } else if (state == RocketMultiStatusActivity.STATE_EMPTY) {
            StatusView statusView = new StatusView(context);
            statusView.setIcon(R.drawable.icon_data_empty);
            statusView.setTips(context.getResources().getString(R.string.common_tips_no_data));
            statusView.setButtonText(context.getResources().getString(R.string.common_tips_refresh));
            // Each listener sends its own state constant, so one ClickListener can tell which view
            // was tapped; for example, the empty view sends 3.
            statusView.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onButtonClick(RocketMultiStatusActivity.STATE_EMPTY);
                    }
                }
            });
            view = statusView.view;
        } else if (state == RocketMultiStatusActivity.STATE_ERROR) {
            StatusView statusView = new StatusView(context);
            statusView.setIcon(R.drawable.icon_network_error);
            statusView.setTips(context.getResources().getString(R.string.common_tips_other_error));
            statusView.setButtonText(context.getResources().getString(R.string.common_tips_retry));
            statusView.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onButtonClick(RocketMultiStatusActivity.STATE_ERROR);
                    }
                }
            });
            view = statusView.view;
        } else if (state == RocketMultiStatusActivity.STATE_NO_NETWORK) {
            StatusView statusView = new StatusView(context);
            statusView.setIcon(R.drawable.icon_network_error);
            statusView.setTips(context.getResources().getString(R.string.common_tips_network_error));
            statusView.setButtonText(context.getResources().getString(R.string.common_tips_retry));
            statusView.setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onButtonClick(RocketMultiStatusActivity.STATE_NO_NETWORK);
                    }
                }
            });
            view = statusView.view;
        }
        return view;
    }


    /**
     * originState is the state whose button was pressed: STATE_EMPTY, STATE_ERROR or
     * STATE_NO_NETWORK.
     */
    public interface ClickListener {
        void onButtonClick(int originState);
    }

}
