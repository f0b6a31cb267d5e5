package com.elrinix.biubiu.base.login.db;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import java.util.List;

import static android.arch.persistence.room.OnConflictStrategy.REPLACE;

/**
 * 账号信息表DAO层
 */
@Dao
public interface AccountInfoDao {

    /**
     * 新增一个账号信息，如果存在则替换
     */
    @Insert(onConflict = REPLACE)
    void insertOrUpdateAccount(AccountEntity accountInfo);

    /**
     * 删除帐号
     */
    @Delete
    void deleteAccount(AccountEntity account);

    /**
     * 删除所有帐号
     */
    @Query("DELETE FROM account_info")
    void deleteAll();

    /**
     * 按照id查询账号信息
     */
    @Query("SELECT * FROM account_info WHERE accountId == :arg0")
    AccountEntity getAccount(String accountId);

    /**
     * 查询所有账号
     */
    @Query("SELECT * FROM account_info")
    List<AccountEntity> getAllAccount();

}
