package com.elrinix.biubiu.me;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * One user's profile, as the server's user-info "data" object sends it and as the userinfo table
 * of BasicInfoDataBase stores it. Field names are the JSON keys and the column names; the columns
 * follow the CREATE statement in BasicInfoDataBase_Impl.
 */
@Entity(tableName = "userinfo")
public class UserProfileEntity {
    @PrimaryKey
    @NonNull
    @ColumnInfo(name = "user_id")
    public String user_id;
    public String nickname;
    public String avatar_url;
    public String introduction;
    public String birthday;
    public int gender;
    public String city_of_birth;
    public String city_of_living;
    public int followers;
    public int following;
    public int like_count;
    /**
     * Whether the signed-in account follows this user.
     */
    public boolean followed;
    /**
     * The last three columns came with version 2 (BasicInfoDataBase.MIGRATION_1_2).
     */
    public int view_count;
    public int op_excellent_count;
    public int biumoji_count;

    public UserProfileEntity() {
    }
}
