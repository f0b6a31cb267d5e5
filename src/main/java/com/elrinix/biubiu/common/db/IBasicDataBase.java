/*
 * Contract for getting the account and user profile DAOs from a database.
 */
package com.elrinix.biubiu.common.db;

import com.elrinix.biubiu.base.login.db.AccountInfoDao;
import com.elrinix.biubiu.me.UserProfileDao;

public interface IBasicDataBase {
	AccountInfoDao getAccountInfoDao();

	UserProfileDao getUserProfileDao();
}
