package com.valdelin.httpconnect;

import android.content.Context;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * The caller chooses the element type T of doPost's list; nothing here checks it.
 */
public interface TbaManager {
	/**
	 * 向服务器发送post请求
	 * @param path
	 * @param params
	 * @param context
	 */
	public <T> List<T> doPost(final String path, final List<NameValuePair> params, final Context context) ;
	/**
	 * 检查图片文件是否存在
	 * @param path
	 */
	public void isImageFileExits(String path);
}
