/*
 * Static helper that reads a string from the application's manifest meta-data, returning null when
 * the context, key, bundle or package lookup is missing.
 */
package com.valdelin.baidu.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 推送相关工具
 */
public class Utils {

	/**
	 * 读取 AndroidManifest 中 application 的 meta-data，没有时为 null
	 */
	public static String getMetaValue(Context context, String metaKey) {
		if (context == null || metaKey == null)
			return null;
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			// An application with no meta-data has a null bundle, and Bundle.getString gives null
			// for an absent key.
			if (ai.metaData != null)
				return ai.metaData.getString(metaKey);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
