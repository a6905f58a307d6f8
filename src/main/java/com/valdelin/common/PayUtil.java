/*
 * Starts an Alipay payment. getOrderInfo builds the quoted key="value" order string, and sign
 * signs it with the RSA key from Keys. Alipay then appends the URL-encoded signature and hands the
 * whole string to the AliPay SDK on a new thread. The result string returns to the caller's
 * handler as message what 1.
 */
package com.valdelin.common;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.alipay.android.app.sdk.AliPay;
import com.valdelin.alipay.Keys;

/**
 * 支付宝支付
 */
public class PayUtil {

	/** 支付结果的消息 what */
	private static final int RQF_PAY = 1;

	/**
	 * 生成订单信息并签名，后台调用支付宝，结果以 what=1、obj=结果字符串 发给 handler
	 */
	public void Alipay(final Activity activity, final Handler handler, String outTradeNo,
			String subject, String body, String price, String notifyUrl, String showUrl) {
		String orderInfo = getOrderInfo(outTradeNo, subject, body, price, notifyUrl, showUrl);
		String sign = sign(orderInfo);
		try {
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (Exception e) {
			sign = "";
		}
		// The signature covers orderInfo exactly as built, so sign and sign_type are appended
		// afterwards. Any new field must go into getOrderInfo before signing.
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"RSA\"";
		// pay blocks until the payment flow ends, so it runs off the calling thread and the
		// handler carries the result back.
		new Thread() {
			@Override
			public void run() {
				String result = new AliPay(activity, handler).pay(payInfo);
				Message msg = handler.obtainMessage(RQF_PAY, result);
				handler.sendMessage(msg);
			}
		}.start();
	}

	private String getOrderInfo(String outTradeNo, String subject, String body, String price,
			String notifyUrl, String showUrl) {
		StringBuilder sb = new StringBuilder();
		sb.append("partner=\"").append(Keys.DEFAULT_PARTNER).append("\"");
		sb.append("&seller_id=\"").append(Keys.DEFAULT_SELLER).append("\"");
		sb.append("&out_trade_no=\"").append(outTradeNo).append("\"");
		sb.append("&subject=\"").append(subject).append("\"");
		sb.append("&body=\"").append(body).append("\"");
		sb.append("&total_fee=\"").append(price).append("\"");
		// Only the two URLs are URL-encoded; subject, body and the other values go inside their
		// quotes as given.
		sb.append("&notify_url=\"").append(encode(notifyUrl)).append("\"");
		sb.append("&service=\"mobile.securitypay.pay\"");
		sb.append("&payment_type=\"1\"");
		sb.append("&_input_charset=\"utf-8\"");
		sb.append("&it_b_pay=\"30m\"");
		sb.append("&show_url=\"").append(encode(showUrl)).append("\"");
		return sb.toString();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * RSA/SHA1 签名；Keys.PRIVATE 不是 PKCS8 私钥时为 ""
	 */
	private String sign(String content) {
		try {
			PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(Keys.PRIVATE, Base64.DEFAULT));
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(spec);
			Signature signature = Signature.getInstance("SHA1WithRSA");
			signature.initSign(key);
			signature.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the Base64 signature on one line before it is URL-encoded.
			return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}
}
