package com.elrinix.biubiu.base.login.db;

import com.elrinix.sigma.base.asytool.AsyTask;

import java.util.List;

/**
 * 帐号数据源接口
 */
public interface IAccountInfoDataSource {
    /**
     * 新增一个账号信息，如果存在则替换
     */
    AsyTask<Void> insertOrUpdateAccount(AccountEntity accountInfo);

    /**
     * 删除帐号
     */
    AsyTask<Void> deleteAccount(AccountEntity account);

    /**
     * 删除所有帐号
     */
    AsyTask<Void> deleteAll();

    /**
     * 按照id查询账号信息
     */
    AsyTask<AccountEntity> getAccount(String accountId);

    /**
     * 查询所有账号
     */
    AsyTask<List<AccountEntity>> getAllAccount();
}
