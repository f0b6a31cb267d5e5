/*
 * Exposes the account table as asynchronous tasks. A single eagerly built instance gets its
 * AccountInfoDao from the basic database in create(). Each method captures its arguments as final
 * locals, wraps one DAO call in an AsyAction and returns the AsyTask that DbTask.create builds, so
 * the DAO call happens only when that action's run executes.
 */
package com.elrinix.biubiu.base.login.db;

import com.elrinix.biubiu.base.db.AccountScopedHolder;
import com.elrinix.biubiu.base.db.DataBaseProvider;
import com.elrinix.sigma.base.asytool.AsyAction;
import com.elrinix.sigma.base.asytool.AsyTask;
import com.elrinix.sigma.base.db.DbTask;

import java.util.List;

/**
 * AccountInfo 数据源 实现
 */
public final class AccountInfoDataSourceImpl extends AccountScopedHolder<AccountInfoDao> implements IAccountInfoDataSource {
    /**
     * Eagerly created singleton; the private constructor leaves getInstance as the only way to
     * reach it.
     */
    private static final AccountInfoDataSourceImpl instance = new AccountInfoDataSourceImpl();

    private AccountInfoDataSourceImpl() {
    }

    @Override
    public final AccountInfoDao create() {
        // Supplies a DAO through the basic database's getDao; the tasks below reach a DAO through
        // the inherited value field.
        return DataBaseProvider.getBasicDataBase().getDao(AccountInfoDao.class);
    }

    public static AccountInfoDataSourceImpl getInstance() {
        return instance;
    }

    @Override
    public AsyTask<AccountEntity> getAccount(final String accountId) {
        return DbTask.create(new AsyAction<AccountEntity>() {
            @Override
            public AccountEntity run() {
                // value is read when run executes, not when getAccount is called; an unknown id
                // makes the task's result null.
                return value.getAccount(accountId);
            }
        });
    }

    @Override
    public AsyTask<List<AccountEntity>> getAllAccount() {
        return DbTask.create(new AsyAction<List<AccountEntity>>() {
            @Override
            public List<AccountEntity> run() {
                return value.getAllAccount();
            }
        });
    }

    @Override
    public AsyTask<Void> insertOrUpdateAccount(final AccountEntity account) {
        return DbTask.create(new AsyAction<Void>() {
            @Override
            public Void run() {
                // Returns null only because an AsyAction of Void needs a return value; finishing
                // is the whole result.
                value.insertOrUpdateAccount(account);
                return null;
            }
        });
    }

    @Override
    public AsyTask<Void> deleteAccount(final AccountEntity account) {
        return DbTask.create(new AsyAction<Void>() {
            @Override
            public Void run() {
                value.deleteAccount(account);
                return null;
            }
        });
    }

    @Override
    public AsyTask<Void> deleteAll() {
        return DbTask.create(new AsyAction<Void>() {
            @Override
            public Void run() {
                value.deleteAll();
                return null;
            }
        });
    }
}
