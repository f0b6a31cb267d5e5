/*
 * Registers the two database interfaces with their implementation classes and maps each interface
 * to a file name. The basic database always uses one fixed file. The personal database uses a file
 * named after the logged-in account id, or a shared temporary file when no one is logged in or the
 * id is empty. Any other interface gets null.
 */
package com.elrinix.biubiu.common.db;

import android.text.TextUtils;

import com.elrinix.biubiu.base.login.AccountManager;
import com.elrinix.sigma.base.db.DataBaseRegistry;

public final class DbNameProvider extends DataBaseRegistry {
    public DbNameProvider() {
        register(IPersonalDataBase.class, PersonalDataBase.class);
        register(IBasicDataBase.class, BasicInfoDataBase.class);
    }

    @Override
    public String resolveName(Class dbInterface) {
        String dbName = null;

        if (dbInterface == IBasicDataBase.class) {
            dbName = "base.db";
        } else if (dbInterface == IPersonalDataBase.class) {
            if (AccountManager.getInstance().isLogined()) {
                String userId = AccountManager.getInstance().getAccountId();
                if (!TextUtils.isEmpty(userId)) {
                    dbName = userId + ".db";
                }
            }

            if (dbName == null) {
                dbName = "temporary.db";
            }
        }

        return dbName;
    }
}
