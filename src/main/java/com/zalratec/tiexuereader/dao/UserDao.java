package com.zalratec.tiexuereader.dao;

import com.zalratec.tiexuereader.AppContext;
import com.zalratec.tiexuereader.entity.baseEntity.SimpleResult;
import com.zalratec.tiexuereader.http.HttpUtils;
import com.zalratec.tiexuereader.utils.CommonUtil;

import java.net.URLEncoder;

public class UserDao {

	/**
	 * Each method here turns any exception into code 1 with its message, so callers get a result
	 * instead of an exception.
	 */
	public static SimpleResult login(String userName, String userPass) {
		SimpleResult result = null;
		try {
			result = AppContext.getApiClient().login(userName, userPass);
			
		} catch (Exception e) {
			CommonUtil.printTrace(e);
			result = new SimpleResult(SimpleResult.OP_FAILED, e.getMessage());
		}
		return result;
	}
	
	public static SimpleResult register(String userName,String userPass){
		SimpleResult result = null;
		try {
			result = AppContext.getApiClient().register(userName, userPass);
			
		} catch (Exception e) {
			CommonUtil.printTrace(e);
			result = new SimpleResult(SimpleResult.OP_FAILED, e.getMessage());
		}
		return result;
	}

	public static SimpleResult getUserInfo(String token) {
		SimpleResult result = null;
		try {
			result = AppContext.getApiClient().getUserInfoRequest(token);

		} catch (Exception e) {
			CommonUtil.printTrace(e);
			result = new SimpleResult(SimpleResult.OP_FAILED, e.getMessage());
		}
		return result;
	}

	/**
	 * Returns the raw response body, or null on any failure. The user name is URL-encoded with the
	 * platform default charset, and rmb is sent as a whole number. The system property pay.base
	 * can point the order request at another server.
	 */
	public static String getRechargeOrder(String userName, int rmb) {
		String result = null;
		try {
			String url = System.getProperty("pay.base", "http://pay.reader.example/") + "androidstartpay.aspx?rmb="
					+ rmb + "&username=" + URLEncoder.encode(userName)
					+ "&servicetypeinp=35";

			result = HttpUtils.getByHttpClient(AppContext.getApiClient().getAppContext(), url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
