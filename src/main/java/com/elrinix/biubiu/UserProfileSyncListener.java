/*
 * Keeps the current account's name and avatar URL in line with a changed user profile. The account
 * is saved only when one of the two differs.
 */
package com.elrinix.biubiu;

import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.base.login.db.AccountEntity;
import com.elrinix.biubiu.features.me.AccountProfileManager;
import com.elrinix.biubiu.me.UserProfileEntity;
import com.elrinix.common.util.text.StringUtil;

final class UserProfileSyncListener implements AccountProfileManager.UserProfileChangedListener {
    @Override
    public void onChanged(UserProfileEntity newProfile) {
        if (newProfile != null) {
            AccountEntity account = AccountManager.getInstance().getCurrentAccount();
            if (account == null) {
                return;
            }
            // A null profile or no current account changes nothing. If only the avatar differs,
            // both fields are still copied before the single save.
            if (!StringUtil.isEqual(newProfile.nickname, account.name)
                    || !StringUtil.isEqual(newProfile.avatar_url, account.avatarUrl)) {
                account.name = newProfile.nickname;
                account.avatarUrl = newProfile.avatar_url;
                AccountManager.getInstance().saveAccount(account);
            }
        }
    }
}
