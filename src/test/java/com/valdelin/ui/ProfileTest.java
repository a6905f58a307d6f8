/*
 * Logs in, edits each profile field on its own screen or dialog, and checks both the profile
 * screen and the server's user record afterwards. Sub-screens are run by hand: a field screen is
 * followed, filled, committed, and its result intent is fed back to the profile screen through
 * answer. The avatar test stands in for the gallery, camera and crop apps by writing solid-colour
 * PNGs to the paths their intents name, then checks the uploaded image by its centre pixel both on
 * the server and in the image view.
 */
package com.valdelin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.valdelin.R;
import com.valdelin.widget.WheelView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The profile: nickname, email, sex, birthday, and the avatar from the gallery or the camera. */
public class ProfileTest extends AccountTestCase {

	/** The next screen a started for a result comes back with resultCode and data, as Android hands it over. */
	static void answer(Activity a, int resultCode, Intent data) {
		// getNextStartedActivityForResult removes the pending request, so each call answers one
		// request; it needs one to be waiting.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, resultCode, data);
	}

	@Test
	public void editProfile() throws Exception {
		login(PHONE, PWD);
		Activity info = start(MyInfoActivity.class, null);
		assertEquals("影迷小王", text(info, R.id.tv_alias));
		assertEquals("男", text(info, R.id.tv_sex));
		assertEquals("1992-05-20", text(info, R.id.tv_birth));
		assertEquals("xiaowang@cinema.example", text(info, R.id.tv_email));

		click(info, R.id.ll_alias);
		Activity alias = follow(info);
		assertEquals("影迷小王", text(alias, R.id.etalias));
		// An empty nickname must be refused with a message before a valid one is tried.
		type(alias, R.id.etalias, "");
		says(alias, R.id.btcommit, "请输入昵称");
		type(alias, R.id.etalias, "老王");
		done(alias, R.id.btcommit);
		// The alias screen's own result intent is handed back, so the profile screen updates from
		// what that screen returned.
		answer(info, Activity.RESULT_OK, shadowOf(alias).getResultIntent());
		assertEquals("老王", text(info, R.id.tv_alias));

		click(info, R.id.ll_email);
		Activity email = follow(info);
		type(email, R.id.etemail, "laowang");
		says(email, R.id.btcommit, "请输入正确的邮箱");
		type(email, R.id.etemail, "laowang@mail.example");
		done(email, R.id.btcommit);
		assertEquals("设置成功", toast());
		answer(info, Activity.RESULT_OK, shadowOf(email).getResultIntent());
		assertEquals("laowang@mail.example", text(info, R.id.tv_email));

		click(info, R.id.ll_sex);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt2).performClick();
		waitUntil(() -> text(info, R.id.tv_sex).equals("女"));

		click(info, R.id.ll_birth);
		Dialog wheels = ShadowDialog.getLatestDialog();
		((WheelView) wheels.findViewById(R.id.year)).setCurrentItem(2000 - 1900);
		((WheelView) wheels.findViewById(R.id.month)).setCurrentItem(1);
		((WheelView) wheels.findViewById(R.id.day)).setCurrentItem(28);
		wheels.findViewById(R.id.btcommit).performClick();
		waitUntil(() -> text(info, R.id.tv_birth).equals("2000-02-29"));

		// Reading the user record confirms each change reached the server, not only the screen.
		String saved = api("user/getUserInfo");
		for (String s : new String[] { "\"userNickname\":\"老王\"", "\"email\":\"laowang@mail.example\"", "\"userSex\":\"女\"",
				"\"userBirthday\":\"2000-02-29\"" })
			assertTrue(saved, saved.contains(s));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void avatarFromGalleryOrCamera() throws Exception {
		login(PHONE, PWD);
		String before = icon();
		Activity info = start(MyInfoActivity.class, null);

		// gallery: pick a picture, crop it, upload it
		click(info, R.id.ll_avatar);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt2).performClick();
		// The gallery pick is wrapped in a chooser, so the actual pick intent is the EXTRA_INTENT
		// inside it; peek leaves the request for answer to consume.
		Intent pick = shadowOf(info).peekNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData()); // the user's own pictures
		File picked = picture(new File(info.getCacheDir(), "picked.png"), Color.RED);
		answer(info, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		crop(info, Color.BLUE);
		// The icon address changes once the upload lands, which is the signal to check it.
		waitUntil(() -> !icon().equals(before));
		String gallery = icon();
		assertTrue(gallery, gallery.contains("/upload/"));
		assertServed(gallery, Color.BLUE);
		ImageView avatar = info.findViewById(R.id.ivavatar);
		waitUntil(() -> shows(avatar, Color.BLUE));

		// camera: the photo goes where the capture intent asks, then the same crop and upload
		click(info, R.id.ll_avatar);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt1).performClick();
		Intent capture = shadowOf(info).peekNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertNotNull(photo);
		// The photo is written to the camera intent's EXTRA_OUTPUT path, so the result carries no
		// data, as a real capture returns.
		picture(new File(photo.getPath()), Color.GREEN);
		answer(info, Activity.RESULT_OK, null);
		crop(info, Color.YELLOW);
		waitUntil(() -> !icon().equals(gallery));
		assertServed(icon(), Color.YELLOW);
		waitUntil(() -> shows(avatar, Color.YELLOW));

		info.onBackPressed();
		// Leaving the screen after an avatar change must set result code 1.
		assertEquals(1, shadowOf(info).getResultCode());
	}

	/** The crop screen writes a 150x150 picture of that colour where it was told to and returns. */
	private static void crop(Activity info, int color) throws Exception {
		// peek leaves the crop request in place, so the answer call below consumes this same
		// request.
		Intent crop = shadowOf(info).peekNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(new File(out.getPath()), color);
		answer(info, Activity.RESULT_OK, null);
	}

	/** The image view shows a picture of about that colour (the placeholder is grey). */
	private static boolean shows(ImageView v, int color) {
		if (!(v.getDrawable() instanceof BitmapDrawable))
			return false;
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		int got = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
		// The summed channel difference must stay below 40, for example a pixel of (10, 5, 240)
		// against pure blue gives 10 + 5 + 15 = 30 and matches.
		return Math.abs(Color.red(got) - Color.red(color)) + Math.abs(Color.green(got) - Color.green(color))
				+ Math.abs(Color.blue(got) - Color.blue(color)) < 40;
	}

	private static File picture(File file, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		// mkdirs makes sure the folder exists, since the paths come from the app's intents.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG at quality 100 keeps the colour exact, so any drift comes from the app's
			// processing.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	private static String icon() throws Exception {
		// The regex keeps only the userIcon value; if the key is missing, replaceAll returns the
		// whole response unchanged, and .* does not match across newlines.
		return api("user/getUserInfo").replaceAll(".*\"userIcon\":\"([^\"]*)\".*", "$1");
	}

	/** The server serves the avatar at its address: a 150x150 JPEG of about that colour. */
	private static void assertServed(String url, int color) throws Exception {
		byte[] bytes;
		try (InputStream in = new URL(url).openStream()) {
			bytes = in.readAllBytes();
		}
		// ImageIO returns null for bytes it cannot decode, which the next assert reports.
		java.awt.image.BufferedImage img = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(bytes));
		assertNotNull("not an image", img);
		assertEquals(150, img.getWidth());
		// 75, 75 is the centre of a 150 pixel square, away from any edge effects of scaling.
		int rgb = img.getRGB(75, 75);
		int[] want = { Color.red(color), Color.green(color), Color.blue(color) };
		// getRGB packs the pixel as ARGB, so shifts of 16, 8 and 0 pull out red, green and blue.
		int[] got = { (rgb >> 16) & 0xff, (rgb >> 8) & 0xff, rgb & 0xff };
		for (int i = 0; i < 3; i++)
			assertTrue(url + " colour", Math.abs(want[i] - got[i]) < 40);
	}
}
