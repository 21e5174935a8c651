/*
 * Tests changing the user's avatar, starting from the user page that setUp opens through the Mine
 * helper. The picker, camera and cropper the app asks for are answered with Start.answer, which
 * pops the newest entry of host.external and hands a generated PNG back. Each test checks the
 * action of each request, the toasts, the screen on top, the picture drawn, and the avatar URL the
 * server then reports.
 */
package com.drarito.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;

import com.drarito.host.Host;
import com.drarito.host.Start;
import com.drarito.user.UserCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import javax.imageio.ImageIO;

/** A new avatar, after the permission request, from the gallery or camera, cropped, size-checked, uploaded. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decode to their real sizes
public class AvatarTest {
	/**
	 * JUnit deletes this folder after each test, so the generated PNGs do not outlive it.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Host host;

	/**
	 * Each test starts on UserPagerActivity, reached by tapping the avatar on the mine page.
	 */
	@Before
	public void setUp() {
		host = new Host();
		Mine.open(host);
		host.tap("AvaterIV_mine");
		assertTrue(host.top() instanceof UserPagerActivity);
	}

	@After
	public void tearDown() {
		host.close();
	}

	/**
	 * A new BufferedImage holds all-zero pixels, so the PNG is plain black at the given size. The
	 * file name, such as 400x300.png, comes from the size.
	 */
	private File image(int w, int h) throws Exception {
		File f = folder.newFile(w + "x" + h + ".png");
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/** The intent the app sent to another app, still unanswered. */
	private Intent asked() {
		// Each entry of host.external is an array whose index 2 is the intent the app sent, as
		// Start.answer also reads it. The last entry is the newest.
		return (Intent) host.external.get(host.external.size() - 1)[2];
	}

	/** Whether the middle of the view shows black, as the pictures made here are. */
	private static boolean dark(View v) {
		// Draws the view into a bitmap of its own size and samples the center pixel. Dark means
		// fully opaque with red + green + blue below 30; pure black, for example, sums to 0.
		Bitmap bm = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bm));
		int c = bm.getPixel(v.getWidth() / 2, v.getHeight() / 2);
		return Color.alpha(c) == 255 && Color.red(c) + Color.green(c) + Color.blue(c) < 30;
	}

	private String avatar() throws Exception {
		// Asks the stub server directly for user 1's info, apart from what the app shows.
		return Mine.call("UserInfo/1", null).getJSONObject("data").getString("avatar");
	}

	@Test
	public void uploadsACroppedPictureFromTheGallery() throws Exception {
		assertFalse(dark(host.view("headUrlIV_userpager")));
		host.tap("headUrlLL_userpager");
		assertTrue(host.top() instanceof UploadImgActivity);
		host.tap("localBt");
		assertEquals(Intent.ACTION_PICK, asked().getAction());
		// A 400x300 pick is not refused; the app then asks to crop it, and that request is
		// answered with a 300x300 square.
		Start.answer(host, image(400, 300));
		assertEquals("com.android.camera.action.CROP", asked().getAction());
		Start.answer(host, image(300, 300)); // the square the person cropped
		assertEquals("修改成功", host.newToast());
		assertTrue(host.top() instanceof UserPagerActivity);
		assertTrue("the new, black picture shows", dark(host.view("headUrlIV_userpager")));
		String url = avatar();
		assertTrue(url, url.endsWith("/avatar/1-1.png"));
		assertEquals(url, UserCenter.getIns().getUser().getHeadUrl());
		// Fetches the stored file from its URL to check that the server kept the cropped 300x300
		// size.
		BufferedImage kept = ImageIO.read(new URL(url));
		assertEquals(300, kept.getWidth());
		assertEquals(300, kept.getHeight());
	}

	@Test
	public void asksAgainAfterADenialAndRefusesSmallPicturesAndACancelledCrop() throws Exception {
		String before = avatar();
		// With permissions denied, the first tap gets only the settings toast.
		host.allowPermissions = false;
		host.tap("headUrlLL_userpager");
		assertEquals("请到应用设置中更改权限设置", host.newToast());
		host.tap("headUrlLL_userpager"); // Android now has the app say why it asks
		assertTrue(host.texts(host.root()).contains("message: 请您接受我们的申请"));
		host.tap("button2"); // 拒绝
		assertEquals("请到应用设置中更改权限设置", host.newToast());
		assertTrue(host.top() instanceof UserPagerActivity);
		host.allowPermissions = true;
		host.tap("headUrlLL_userpager");
		host.tap("button1"); // 好的
		assertTrue(host.top() instanceof UploadImgActivity);
		host.tap("cameraBt");
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked().getAction());
		// 300x200 is refused as too small and the user page comes back on top, while the 300x300
		// picture below goes on to the cropper.
		Start.answer(host, image(300, 200));
		assertEquals("图片尺寸过小， 请重新上传！", host.newToast());
		assertTrue(host.top() instanceof UserPagerActivity);
		host.tap("headUrlLL_userpager");
		host.tap("cameraBt");
		Start.answer(host, image(300, 300));
		assertEquals("com.android.camera.action.CROP", asked().getAction());
		// Removes the crop request by hand and delivers RESULT_CANCELED with no data, as when the
		// person backs out of the cropper. The app must return to the user page, and the server's
		// avatar must stay unchanged.
		Object[] crop = host.external.remove(host.external.size() - 1);
		host.deliver((Activity) crop[0], (Integer) crop[1], Activity.RESULT_CANCELED, null);
		assertTrue(host.top() instanceof UserPagerActivity);
		assertEquals(before, avatar());
	}
}
