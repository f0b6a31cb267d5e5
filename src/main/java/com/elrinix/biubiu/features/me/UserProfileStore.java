/*
 * Gives account-scoped access to the profile DAO and writes profiles through it. create supplies
 * the DAO from the basic database. save wraps an insert-or-update followed by deleteOverLimitData
 * in a DbTask, which the caller must start.
 */
package com.elrinix.biubiu.features.me;

import com.elrinix.biubiu.base.db.AccountScopedHolder;
import com.elrinix.biubiu.base.db.DataBaseProvider;
import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.biubiu.me.UserProfileDao;
import com.elrinix.biubiu.me.UserProfileEntity;
import com.elrinix.sigma.base.asytool.AsyAction;
import com.elrinix.sigma.base.asytool.AsyTask;
import com.elrinix.sigma.base.db.DbTask;

public final class UserProfileStore extends AccountScopedHolder {
    @Override
    public final Object create() {
        return DataBaseProvider.getBasicDataBase().getDao(UserProfileDao.class);
    }

    public final AsyTask<Void> save(final UserProfileEntity entity) {
        return DbTask.create(new AsyAction() {
            @Override
            public Object run() {
                ((UserProfileDao) value).insertOrUpdate(entity);

                // The trim after each write is keyed by the current account id, or an empty string
                // when there is none, together with the saved user's id.
                String accountId = AccountManager.getInstance().getAccountId() != null ? AccountManager.getInstance().getAccountId() : "";
                ((UserProfileDao) value).deleteOverLimitData(accountId, entity.user_id);
                return null;
            }
        });
    }
}
