/*
 * Parses the semicolon-separated key={value} string into three fields that default to the empty
 * string, and exposes the status and a message.
 */
package com.valdelin.alipay;

/**
 * 支付宝返回结果，形如 resultStatus={9000};memo={...};result={...}
 */
public class Result {

	private String resultStatus = "";
	private String memo = "";
	private String result = "";

	/**
	 * rawResult 可以为 null
	 */
	public Result(String rawResult) {
		if (rawResult == null)
			return;
		for (String part : rawResult.split(";")) {
			int i = part.indexOf("={");
			// Parts without "={" or without a closing brace, and unknown keys, are skipped, and
			// those fields keep "".
			if (i < 0 || !part.endsWith("}"))
				continue;
			String key = part.substring(0, i).trim();
			// Strips the "={" and the final brace, so "resultStatus={9000}" gives the key
			// resultStatus and the value 9000.
			String value = part.substring(i + 2, part.length() - 1);
			if (key.equals("resultStatus"))
				resultStatus = value;
			else if (key.equals("memo"))
				memo = value;
			else if (key.equals("result"))
				result = value;
		}
	}

	/**
	 * "9000" 支付成功
	 */
	public String getResultState() {
		return resultStatus;
	}

	/**
	 * 结果说明
	 */
	public String getResult() {
		// A non-empty memo wins; "memo={};result={done}" yields done.
		return memo.length() > 0 ? memo : result;
	}
}
