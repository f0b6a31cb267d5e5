package com.elrinix.biubiu.base.login.db;

import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.support.annotation.NonNull;

/**
 * 账号信息表的一行。Columns and their order follow the CREATE statement in
 * BasicInfoDataBase_Impl and the bind order in AccountInfoDaoImpl.
 */
@Entity(tableName = "account_info")
public class AccountEntity {
    @PrimaryKey
    @NonNull
    public String accountId;
    public String serviceTicket;
    public String avatarUrl;
    /**
     * One of the AccountManager login codes.
     */
    public int loginStatus;
    public String name;
    public String birthDay;
    public String location;
    public String email;
    public String gender;
    public int platFormId;

    public AccountEntity() {
    }

    @NonNull
    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(@NonNull String accountId) {
        this.accountId = accountId;
    }

    public String getServiceTicket() {
        return serviceTicket;
    }

    public void setServiceTicket(String serviceTicket) {
        this.serviceTicket = serviceTicket;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public int getLoginStatus() {
        return loginStatus;
    }

    public void setLoginStatus(int loginStatus) {
        this.loginStatus = loginStatus;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public int getPlatFormId() {
        return platFormId;
    }

    public void setPlatFormId(int platFormId) {
        this.platFormId = platFormId;
    }

    @Override
    public String toString() {
        return "AccountEntity{accountId='" + accountId + "', avatarUrl='" + avatarUrl
                + "', loginStatus=" + loginStatus + ", name='" + name + "', birthDay='" + birthDay
                + "', location='" + location + "', email='" + email + "', gender='" + gender
                + "', platFormId=" + platFormId + "}";
    }
}
