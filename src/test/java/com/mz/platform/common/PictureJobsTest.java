/*
 * Exercises the picture screens against the test backend, started once per class. A banner tap
 * must open ImageViewActivity on the tapped picture with a 1-based index label. The avatar flow
 * walks the personal page, picker, album result and crop screen, handing each result on by hand
 * with receiveResult, and ends with the cropped file uploaded and served byte for byte. The
 * picker's look and delete answers and its uncropped path are checked alone, and a content page
 * saves its image under the page title in the DCIM folder.
 */
package com.mz.platform.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mz.mall.R;
import com.mz.mall.Screens;
import com.mz.mall.TestBackend;
import com.mz.mall.mine.personal.PersonalActivity;
import com.mz.platform.common.banner.BannerAdapter;
import com.mz.platform.common.banner.BannerBean;
import com.mz.platform.common.crop.CropImageActivity;
import com.mz.platform.common.crop.CropImageMainActivity;
import com.mz.platform.common.webview.WebHashes;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Pictures: viewed page by page, picked and cropped, uploaded. */
@RunWith(RobolectricTestRunner.class)
public class PictureJobsTest {

	/**
	 * A fresh folder for each test; picture writes into it.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void server() {
		TestBackend.start();
	}

	@Test
	public void bannerTappedShowsItsPicturesPageByPage() {
		Activity host = Robolectric.setupActivity(Activity.class);
		List<BannerBean> banners = new ArrayList<BannerBean>();
		for (String name : new String[] { "a", "b", "c" }) {
			BannerBean banner = new BannerBean();
			// Each banner names a PNG on the test backend.
			banner.Image = TestBackend.start().baseUrl() + "img/" + name + ".png";
			banners.add(banner);
		}
		ViewPager pager = new ViewPager(host);
		BannerAdapter adapter = new BannerAdapter(host, banners, 3011);
		((android.view.View) adapter.instantiateItem(pager, 4)).performClick();

		Intent open = Shadows.shadowOf(host).getNextStartedActivity();
		Activity viewer = Robolectric.buildActivity(ImageViewActivity.class, open).setup().get();
		TextView index = (TextView) viewer.findViewById(R.id.common_image_index);
		assertEquals("2/3", index.getText().toString());
		((ViewPager) viewer.findViewById(R.id.common_image_pager)).setCurrentItem(2);
		assertEquals("3/3", index.getText().toString());
	}

	@Test
	public void avatarPickedCroppedAndUploaded() throws Exception {
		Screens.login("13800000001", "abc123");
		Activity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		Screens.settle();
		personal.findViewById(R.id.pz).performClick();
		Intent pickIntent = Shadows.shadowOf(personal).getNextStartedActivity();
		Activity pick = Robolectric.buildActivity(CropImageMainActivity.class, pickIntent).setup().get();
		Screens.tapText(pick, "从相册选择");
		Intent album = Shadows.shadowOf(pick).getNextStartedActivity();
		// Answers the album request with a 400x300 picture, as the gallery would; the picker then
		// starts the crop screen.
		Shadows.shadowOf(pick).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(400, 300))));

		Intent cropIntent = Shadows.shadowOf(pick).getNextStartedActivity();
		Activity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
		crop.findViewById(R.id.h).performClick();
		crop.findViewById(R.id.xa).performClick();
		Screens.settle();
		ShadowActivity cropped = Shadows.shadowOf(crop);
		assertEquals(Activity.RESULT_OK, cropped.getResultCode());
		String path = cropped.getResultIntent().getStringExtra("cropImagePath");
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, size);
		// From the 400x300 input, the saved crop is expected to be 200x200.
		assertEquals(200, size.outWidth);
		assertEquals(200, size.outHeight);

		Shadows.shadowOf(pick).receiveResult(cropIntent, Activity.RESULT_OK, cropped.getResultIntent());
		// Receiving the crop result ends the picker, which then holds the result the personal page
		// gets next.
		assertTrue(pick.isFinishing());
		JsonArray pictures = TestBackend.start().state().getAsJsonArray("pictures");
		// The backend may have no pictures array yet, so a missing one counts as zero.
		int before = pictures == null ? 0 : pictures.size();
		Shadows.shadowOf(personal).receiveResult(pickIntent, Shadows.shadowOf(pick).getResultCode(), Shadows.shadowOf(pick).getResultIntent());
		Screens.settle();
		pictures = TestBackend.start().state().getAsJsonArray("pictures");
		// Exactly one upload is expected, recorded last, for the logged-in user 10001.
		assertEquals(before + 1, pictures.size());
		JsonObject uploaded = pictures.get(pictures.size() - 1).getAsJsonObject();
		assertEquals(10001L, uploaded.get("UserCode").getAsLong());
		try (InputStream served = new URL(uploaded.get("PicUrl").getAsString()).openStream()) {
			// The served file must match the cropped file on disk byte for byte.
			assertArrayEquals(Files.readAllBytes(new File(path).toPath()), readAll(served));
		}
	}

	@Test
	public void pickerAnswersLookAndDeleteAndKeepsTheWholePictureWhenNotCropping() throws Exception {
		Intent asked = new Intent(RuntimeEnvironment.getApplication(), CropImageMainActivity.class);
		Activity plain = Robolectric.buildActivity(CropImageMainActivity.class, asked).setup().get();
		// Without need_look or need_delete the picker offers neither option.
		assertTrue(!Screens.texts(plain).contains("查看大图") && !Screens.texts(plain).contains("删除图片"));
		Activity look = Robolectric.buildActivity(CropImageMainActivity.class,
				new Intent(asked).putExtra("need_look", true).putExtra("need_delete", true)).setup().get();
		Screens.tapText(look, "查看大图");
		// Each option ends the picker with its own result code, RESULT_LOOK or RESULT_DELETE, for
		// the caller to act on.
		assertEquals(CropImageMainActivity.RESULT_LOOK, Shadows.shadowOf(look).getResultCode());
		Activity delete = Robolectric.buildActivity(CropImageMainActivity.class, new Intent(asked).putExtra("need_delete", true))
				.setup().get();
		Screens.tapText(delete, "删除图片");
		assertEquals(CropImageMainActivity.RESULT_DELETE, Shadows.shadowOf(delete).getResultCode());

		// the chat sends its picture whole (donotCrop): turned a quarter, 200x100 comes back 100x200
		Activity chat = Robolectric.buildActivity(CropImageMainActivity.class, new Intent(asked).putExtra("donotCrop", true))
				.setup().get();
		chat.findViewById(R.id.common_pick_album).performClick();
		Shadows.shadowOf(chat).receiveResult(Shadows.shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture(200, 100))));
		Activity crop = Robolectric.buildActivity(CropImageActivity.class, Shadows.shadowOf(chat).getNextStartedActivity())
				.setup().get();
		crop.findViewById(R.id.h).performClick();
		crop.findViewById(R.id.xa).performClick();
		Screens.settle();
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(Shadows.shadowOf(crop).getResultIntent().getStringExtra("cropImagePath"), size);
		assertEquals(100, size.outWidth);
		assertEquals(200, size.outHeight);
	}

	@Test
	public void posterPageSavesItsImageToTheGallery() throws Exception {
		Intent news = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra(WebViewActivity.WEB_TYPE_KEY, WebHashes.PLATFORM_DYNAMICS).putExtra(WebViewActivity.ANONYMOUS_MODE_KEY, true);
		Activity web = Robolectric.buildActivity(WebViewActivity.class, news).setup().get();
		Screens.settle();
		WebView view = (WebView) web.findViewById(R.id.vk);
		// The title the page reports is what names the saved file below.
		Shadows.shadowOf(view).getWebChromeClient().onReceivedTitle(view, "平台动态");
		WebViewJobsTest.js(web, 9, "{\"code\":\"poster2024\"}");
		Screens.settle();
		// The file name is the page title plus .png in the public DCIM directory; the toast names
		// the same path.
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "平台动态.png");
		assertEquals("图片已保存到" + saved.getPath(), ShadowToast.getTextOfLatestToast());
		// decodeFile returns null unless the file holds a readable image.
		assertTrue(BitmapFactory.decodeFile(saved.getPath()) != null);
	}

	/**
	 * Copies the stream in 8192-byte reads until read returns -1 at its end.
	 */
	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private File picture(int width, int height) throws Exception {
		// TemporaryFolder.newFile fails if the file already exists, so each test can call picture
		// only once.
		File file = folder.newFile("picked.png");
		// A new BufferedImage is all black; only its size matters to these checks.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}
}
