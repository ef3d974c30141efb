/*
 * Holds a logged-in user's data, built either by the constructors or by parse from a server JSON
 * object. The USER_* constants name one key per field and are not read within this class.
 */
package com.zalratec.tiexuereader.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * UserInfo:用户信息实体
 * 
 * **/
//用户登录相关的信息
public class UserInfo {

	public static final String USER_ID="USER_ID";
	public static final String USER_NAME="USER_NAME";
	public static final String USER_TOKEN="USER_TOKEN";
	public static final String USER_GOLE="USER_GOLE";
	public static final String USER_HEADERURL="USER_HEADERURL";
	public static final String USER_GENDER = "USER_GENDER";

	public static final String USER_LAST_REFRESHTIME = "USER_LAST_REFRESHTIME";



	/**
	 * A no-arg instance keeps these defaults until they are overwritten, and parse overwrites
	 * every one of them.
	 */
	public int userId = 1;
	public String userName = "小兵";
	public String token = "xxxaasdf";
	public int gold = 0;
	public String gender ="男";
	public String headerImgUrl = "";
	public long lastRefreshTime = 0;
	
	public UserInfo() {
		super();
	}
	
	/**
	 * gold, gender, headerImgUrl and lastRefreshTime keep their defaults.
	 */
	public UserInfo(int userId, String userName, String token) {
		super();
		this.userId = userId;
		this.userName = userName;
		this.token = token;
	}
	
	/**
	 * lastRefreshTime stays 0.
	 */
	public UserInfo(int userId, String userName, String token, int gold, String gender, String headerUrl) {
		super();
		this.userId = userId;
		this.userName = userName;
		this.token = token;
		this.gold = gold;
		this.gender = gender;
		this.headerImgUrl = headerUrl;
	}
	
	/**
	 * Every key is required; getInt or getString throws JSONException if one is missing, so no
	 * partly filled UserInfo is returned.
	 */
	public static UserInfo parse(JSONObject o) throws JSONException{
		UserInfo u = new UserInfo();

		u.userId = o.getInt("userid");
		u.userName = o.getString("username");
		u.token = o.getString("token");
		u.gold = o.getInt("gold");
		u.gender  = o.getString("sex");
		u.headerImgUrl = o.getString("headimgurl");
		// Stamped with the local parse time in epoch milliseconds, not a value from the JSON.
		u.lastRefreshTime = System.currentTimeMillis();
		return u;
	}
}
