/*
 * Turns the payment result string kept in the shared static sResult into a Chinese message.
 * getResult takes the status code through getValue and maps each known code to its text. A null
 * string, a missing key or an unknown code all give the plain failure message.
 */
package com.zalratec.tiexuereader.zhifubao;

/**
 * 支付结果：sResult 保存支付返回的结果串，如 resultStatus={9000};memo={...};result={...}，
 * getResult() 按其中的 resultStatus 给出提示语。
 */
public class Result {

	public static String sResult;

	/**
	 * 状态码对应的提示语；结果串为空或状态码未知时提示支付失败。
	 */
	public static String getResult() {
		String status = getValue(sResult, "resultStatus");
		if (status == null) {
			return "支付失败";
		}
		switch (status) {
		case "9000":
			return "支付成功";
		case "4000":
			return "系统异常,订单支付失败";
		case "4001":
			return "数据格式不正确";
		case "4003":
			return "该用户绑定的支付账户被冻结或不允许支付";
		case "4004":
			return "该用户已解除绑定";
		case "4005":
			return "绑定失败或没有绑定";
		case "4006":
			return "订单支付失败";
		case "4010":
			return "重新绑定账户";
		case "6000":
			return "支付服务正在进行升级操作";
		case "6001":
			return "用户中途取消支付操作";
		case "7001":
			return "网页支付失败";
		default:
			return "支付失败";
		}
	}

	/**
	 * 取结果串中 key={value} 的 value，没有时返回 null。
	 */
	private static String getValue(String src, String key) {
		if (src == null) {
			return null;
		}
		String prefix = key + "={";
		int start = src.indexOf(prefix);
		if (start < 0) {
			return null;
		}
		start += prefix.length();
		// The closing brace is searched from just after the prefix, so braces earlier in the
		// string are passed over; for "resultStatus={9000};memo={}" the value comes out as "9000".
		int end = src.indexOf("}", start);
		if (end < 0) {
			return null;
		}
		return src.substring(start, end);
	}
}
