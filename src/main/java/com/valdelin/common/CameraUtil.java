/*
 * Builds the system crop intent, picks a fixed temporary image file and decodes an image from a
 * content or file URI. A caller can use getTempUri as both the camera output and the crop output,
 * because cropPhoto with a null src crops out in place.
 */
package com.valdelin.common;

import java.io.File;
import java.io.InputStream;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

/**
 * 拍照、相册取图与裁剪
 */
public class CameraUtil {

	/**
	 * 裁剪 src 为 w x h，结果写入 out；src 为 null 时裁剪 out 本身
	 */
	public static Intent cropPhoto(Uri src, Uri out, int w, int h) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(src != null ? src : out, "image/*");
		intent.putExtra("crop", "true");
		// The crop box is fixed at 1:1, while outputX and outputY take w and h.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", w);
		intent.putExtra("outputY", h);
		intent.putExtra("scale", true);
		// With return-data false, the cropped image goes to the out URI rather than into the
		// result Intent. It is read back with getBitmapByUri.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		return intent;
	}

	/**
	 * 固定的临时图片文件（外部存储，不可用时为系统临时目录）
	 */
	public static Uri getTempUri() {
		File dir = Environment.getExternalStorageDirectory();
		if (dir == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			dir = new File(System.getProperty("java.io.tmpdir"));
		dir.mkdirs();
		// The file name never changes, so every call returns the same file and each new photo
		// replaces the last one.
		return Uri.fromFile(new File(dir, "valdelin_temp.jpg"));
	}

	/**
	 * 读取 uri 的图片，失败时为 null
	 */
	public static Bitmap getBitmapByUri(Context context, Uri uri) {
		if (uri == null)
			return null;
		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			return BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
	}
}
