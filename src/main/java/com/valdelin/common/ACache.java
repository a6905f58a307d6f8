/*
 * Stores Serializable objects as files, one per key, in an ACache folder under the app's cache
 * directory. get hands out one shared instance per folder path. Reads, writes and clears on that
 * instance are synchronized, so these calls do not overlap. Keys are hashed into file names, so
 * any string can serve as a key.
 */
package com.valdelin.common;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import android.content.Context;

/**
 * 对象缓存：每个 key 一个文件，存在应用缓存目录的 ACache 下
 */
public class ACache {

	/**
	 * Keyed by the absolute folder path, so every caller using the same cache directory shares one
	 * instance and therefore one lock.
	 */
	private static Map<String, ACache> instances = new HashMap<String, ACache>();
	private File dir;

	private ACache(File dir) {
		this.dir = dir;
	}

	public static synchronized ACache get(Context context) {
		File dir = new File(context.getCacheDir(), "ACache");
		ACache cache = instances.get(dir.getAbsolutePath());
		if (cache == null) {
			cache = new ACache(dir);
			instances.put(dir.getAbsolutePath(), cache);
		}
		return cache;
	}

	public synchronized void put(String key, Serializable value) {
		// The folder is created again before each write because it may not exist yet, for example
		// on first use or after the system emptied the cache directory.
		dir.mkdirs();
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(file(key)));
			out.writeObject(value);
		} catch (Exception e) {
			e.printStackTrace();
			// Removes a partly written file so that a later getAsObject does not read a truncated
			// object.
			file(key).delete();
		} finally {
			close(out);
		}
	}

	/**
	 * 没有或读取失败时为 null
	 */
	public synchronized Object getAsObject(String key) {
		File f = file(key);
		if (!f.exists())
			return null;
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(f));
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			close(in);
		}
	}

	public synchronized void clear() {
		// listFiles is null when the folder does not exist yet. The folder itself is kept; only
		// its files are deleted.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files)
				f.delete();
		}
	}

	private File file(String key) {
		// The file name is the 32-character lowercase hex MD5 of the key, so keys containing
		// slashes still map to a single file inside the folder.
		return new File(dir, StringUtils.getMD5(key));
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception e) {
			}
		}
	}
}
