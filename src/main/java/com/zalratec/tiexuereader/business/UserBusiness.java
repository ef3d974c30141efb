/*
 * Keeps the logged-in user in AppContext.user and mirrors its fields in shared preferences under
 * USER_* keys. saveUser writes the keys, initUser rebuilds the user from them at startup, and
 * logout clears both the field and the keys. Login, registration, user info and recharge order
 * calls pass straight through to UserDao.
 */
package com.zalratec.tiexuereader.business;

import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.dao.UserDao;
import com.zalratec.tiexuereader.entity.UserInfo;
import com.zalratec.tiexuereader.entity.baseEntity.SimpleResult;

/**
 * 用户相关的业务类
 */

public class UserBusiness {

	/**
	 * 启动时从本地初始化用户数据
	 */
	public static void initUser(){
		int userId = AppContext.preferencesHelper.getInt("USER_ID",-1);
		// A missing USER_ID reads as -1, meaning no saved login, and AppContext.user is left as it
		// is.
		if (userId != -1){
			String userName = AppContext.preferencesHelper.getString("USER_NAME","");
			String token = AppContext.preferencesHelper.getString("USER_TOKEN","");
			AppContext.user = new UserInfo(userId,userName,token);

			// These defaults apply to keys absent from preferences, for example a gold value of 1
			// when USER_GOLE was never written.
			AppContext.user.gender = AppContext.preferencesHelper.getString("USER_GENDER","男");
			AppContext.user.gold = AppContext.preferencesHelper.getInt("USER_GOLE",1);
			AppContext.user.headerImgUrl = AppContext.preferencesHelper.getString("USER_HEADERURL","");
			AppContext.user.lastRefreshTime = AppContext.preferencesHelper.getLong("USER_LAST_REFRESHTIME",0L);
		}
	}

	public static SimpleResult login(String userName,String password){
		return UserDao.login(userName,password);
	}

	public static SimpleResult register(String userName,String userPass){
		return UserDao.register(userName,userPass);
	}

	public static SimpleResult getUserInfo(String token){
		return UserDao.getUserInfo(token);
	}

	/**
	 * 登录成功之后将用户数据保存到SharedPreferences里，用于启动时恢复用户数据
	 * @param user 申请到的用户数据
	 */
	public static void saveUser(UserInfo user){
		// Key strings must match initUser and logout exactly, including the spelling USER_GOLE, or
		// values will not round-trip.
		AppContext.preferencesHelper.putIntValue("USER_ID",user.userId);
		AppContext.preferencesHelper.putIntValue("USER_GOLE",user.gold);
		AppContext.preferencesHelper.putStringValue("USER_NAME",user.userName);
		AppContext.preferencesHelper.putStringValue("USER_TOKEN", user.token);
		AppContext.preferencesHelper.putStringValue("USER_GENDER",user.gender);
		AppContext.preferencesHelper.putStringValue("USER_HEADERURL",user.headerImgUrl);
		AppContext.preferencesHelper.putLongValue("USER_LAST_REFRESHTIME",user.lastRefreshTime);
	}

	/**
	 * 退出账号将用户信息从SharedPreferences里删除掉
	 */
	public static void logout(){
		AppContext.user = null;
		// USER_LAST_REFRESHTIME is not removed here; initUser still skips it because USER_ID is
		// gone, and the next saveUser overwrites it.
		AppContext.preferencesHelper.remove("USER_ID");
		AppContext.preferencesHelper.remove("USER_GOLE");
		AppContext.preferencesHelper.remove("USER_NAME");
		AppContext.preferencesHelper.remove("USER_TOKEN");
		AppContext.preferencesHelper.remove("USER_GENDER");
		AppContext.preferencesHelper.remove("USER_HEADERURL");
	}

	public static String getRechargeOrder(String userName,int howMoney){

		return UserDao.getRechargeOrder(userName,howMoney);
	}


}
