package com.elrinix.biubiu.features.base.card.view;

import android.app.Activity;

import com.elrinix.biubiu.base.AppGlobals;
import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.sp.SharedPreferenceHelper;
import com.elrinix.biubiu.base.stat.StatReporter;
import com.elrinix.biubiu.features.base.centre.base.IRemoteCentre;
import com.elrinix.biubiu.features.base.centre.interact.InteractCentre;
import com.elrinix.biubiu.features.base.centre.interact.InteractDataEntity;
import com.elrinix.biubiu.features.videopage.view.CardSendEmojiManager;
import com.elrinix.biubiu.ugc.utils.LoginRetryHelper;

import java.util.HashMap;

public final class BaseCardView$2 implements CardSendEmojiManager.ISendEmojiesListener {
    final BaseCardView cardView;

    public BaseCardView$2(BaseCardView baseCardView) { this.cardView = baseCardView; }

    @Override
    public final void onSendDone(HashMap<String, Integer> emojiesMap) {
        if (!AccountManager.getInstance().isLogined()) {
        } else {
            if (cardView.cardEntity == null || cardView.cardEntity.getCardBean() == null) {
                return;
            }

            InteractDataEntity entity = new InteractDataEntity();
            entity.setId(cardView.cardEntity.getItemId());
            entity.setInteractBean(cardView.cardEntity.getCardBean().getInteract());
            entity.setEmojiCountMap(emojiesMap);
            entity.setRecoId(cardView.cardEntity.getRecoId());
            InteractCentre.getInstance().sendEmoji(entity, new IRemoteCentre.ActionCallback() {
                @Override
                public final void onSuccess(Object object) {

                }

                @Override
                public final void onFailed(int errorCode, String message) {
                    // Only error code 400006 opens the relogin dialog; other failures are dropped.
                    // The card's context must be an Activity, or the cast throws.
                    if (errorCode == 400006) {
                        LoginRetryHelper.showReloginDialog(
                            StatReporter.replaceLastSegment(cardView.getSpmKey(),
                                "login_show.biumoji"), (Activity) cardView.getContext());
                    }
                }
            }, StatReporter.replaceLastSegment(cardView.getSpmKey(), "login_show.biumoji"));
        }
    }

    @Override
    public final void onDissmissWebp() {
        // After a logged-out send, this prompts for login and clears the flag, so later logged-out
        // taps go straight to the login prompt.
        if (!AccountManager.getInstance().isLogined()) {
            cardView.showLoginForEmoji();
            SharedPreferenceHelper.getSettingHelper(AppGlobals.getContext()).putBoolean(
                "can_show_send_emoji_no_logined", false);
        }
    }
}
