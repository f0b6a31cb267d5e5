package com.elrinix.biubiu.me;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.Query;

import static android.arch.persistence.room.OnConflictStrategy.REPLACE;

/**
 * userinfo表DAO层
 */
@Dao
public interface UserProfileDao {

    /**
     * 新增一个用户信息，如果存在则替换
     */
    @Insert(onConflict = REPLACE)
    void insertOrUpdate(UserProfileEntity entity);

    /**
     * Keeps only the signed-in account's own profile and the one of userId.
     */
    @Query("DELETE FROM userinfo WHERE user_id NOT IN (:accountId, :userId)")
    void deleteOverLimitData(String accountId, String userId);

    /**
     * 按照id查询用户信息
     */
    @Query("SELECT * FROM userinfo WHERE user_id == :userId")
    UserProfileEntity getUserProfile(String userId);

    @Query("DELETE FROM userinfo")
    void deleteAll();
}
