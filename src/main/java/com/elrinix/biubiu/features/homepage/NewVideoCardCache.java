/*
 * Process-wide pool of pre-inflated video card views, filled by callers so later code can take
 * ready views from the public list.
 */
package com.elrinix.biubiu.features.homepage;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elrinix.biubiu.R;
import com.elrinix.biubiu.base.AppGlobals;

import java.util.LinkedList;

public final class NewVideoCardCache {
    private static final NewVideoCardCache instance = new NewVideoCardCache();

    public LinkedList<View> cardViews = new LinkedList<>();

    private NewVideoCardCache() {}

    public static NewVideoCardCache getInstance() {
        return instance;
    }

    /**
     * Inflated without a parent, so layout params are set here: full width (-1) and content height
     * (-2), with the default card background.
     */
    public final void inflateCard() {
        View view = LayoutInflater.from(AppGlobals.getContext()).inflate(R.layout.app_new_video_page_card, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        view.setBackgroundColor(AppGlobals.getContext().getResources().getColor(R.color.default_card_bg));
        cardViews.add(view);
    }
}
