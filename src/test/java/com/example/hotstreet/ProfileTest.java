package com.example.hotstreet;

import static com.example.hotstreet.TestSupport.dialogText;
import static com.example.hotstreet.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.hotstreet.activity.ActivitySelectCity;
import com.example.hotstreet.activity.EditActivity;
import com.example.hotstreet.activity.MainInterfaceActivity;
import com.example.hotstreet.activity.MyDataActivity;
import com.example.hotstreet.activity.MyDataPerActivity;
import com.example.hotstreet.db.SharedPrefrencesTool;
import com.example.hotstreet.stub.Backend;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 5 jobs 5-7: company profile, personal profile, a failed edit. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	private static byte[] picture;

	@Before
	public void setUp() throws IOException {
		TestSupport.backend();
		picture = Files.readAllBytes(Paths.get("stubs/images/face1.png"));
	}

	@Test
	public void companyProfileShowsItsFieldsAndSavesEachEdit() {
		Backend.set("accounts", "101", "i_email", "info@sunshine.example");
		TestSupport.login(TestSupport.COMPANY);
		MyDataActivity data = loaded(MyDataActivity.class, R.id.me_data_name_text, "阳光早教中心", R.id.mydata_iamges_gridview, 3);
		assertEquals("13800000001", text(data, R.id.me_data_dianhua_text));
		assertEquals("北京", text(data, R.id.me_data_diqu_text));
		assertEquals("早教", text(data, R.id.me_data_hangye_text));
		assertEquals("http://www.partner-site.example", text(data, R.id.me_data_web_text));
		waitFor(() -> bitmap(data, R.id.me_data_pix_imageview) && bitmap(data, R.id.me_data_erweima_image));

		edit(data, R.id.me_data_dizhi_layout, "编辑地址", "北京市朝阳区阳光路1号", "北京市海淀区学院路2号", R.id.me_data_dizhi_text, "i_address");
		edit(data, R.id.me_data_qq_layout, "编辑QQ", "10001", "20002", R.id.me_data_qq_text, "i_qq");
		edit(data, R.id.me_data_weixin_layout, "编辑微信", "sunshine-edu", "sunshine-new", R.id.me_data_weixin_text, "i_weixin");
		edit(data, R.id.me_data_e_mail_layout, "编辑邮箱", "info@sunshine.example", "new@sunshine.example", R.id.me_data_e_mail_text, "i_email");
		edit(data, R.id.me_data_web_layout, "编辑企业网址", "http://www.partner-site.example", "http://www.sunshine.example", R.id.me_data_web_text, "i_web");
		edit(data, R.id.me_data_jianjie_layout, "公司简介", "专注0-6岁婴幼儿早期教育", "早教二十年", R.id.me_data_jianjie_txt, "i_intr");
		edit(data, R.id.me_data_jianjie_txt, "公司简介", "早教二十年", "早教二十一年", R.id.me_data_jianjie_txt, "i_intr");
		assertEquals("阳光早教", Backend.current().get("i_company"));
	}

	@Test
	public void unverifiedCompanyEditsItsNameSavedAsNameAndCompany() {
		MainInterfaceActivity home = Robolectric.buildActivity(MainInterfaceActivity.class, TestSupport.login(TestSupport.UNVERIFIED)).setup().get();
		waitFor(() -> "0".equals(SharedPrefrencesTool.getString(home, "SORT_VERTIFY"))); // only then is the name editable
		MyDataActivity data = loaded(MyDataActivity.class, R.id.me_data_name_text, "新开摄影店", R.id.mydata_iamges_gridview, 2);
		edit(data, R.id.me_data_name_layout, "编辑企业名称", "新开摄影店", "新开影楼", R.id.me_data_name_text, "i_name");
		waitFor(() -> "新开影楼".equals(Backend.current().get("i_company")));
	}

	@Test
	public void companyPicksDistrictFaceQrAndPhotoWall() {
		TestSupport.login(TestSupport.COMPANY);
		MyDataActivity data = loaded(MyDataActivity.class, R.id.me_data_name_text, "阳光早教中心", R.id.mydata_iamges_gridview, 3);
		pickCity(data, R.id.me_data_district_layout, R.id.me_data_diqu_text);

		data.findViewById(R.id.me_data_pix_imageview).performClick();
		clickSheet("从相册中获取");
		crop(data, gallery(data));
		waitFor(() -> Backend.current().get("i_face").startsWith("/upload/"));
		assertTrue(bitmap(data, R.id.me_data_pix_imageview));
		data.findViewById(R.id.me_data_erweima_layout).performClick();
		clickSheet("从相册中获取");
		crop(data, gallery(data));
		waitFor(() -> Backend.current().get("i_weinxin_pic").startsWith("/upload/"));
		assertTrue(bitmap(data, R.id.me_data_erweima_image));

		GridView wall = (GridView) data.findViewById(R.id.mydata_iamges_gridview);
		tile(wall, 2).performClick();
		clickSheet("从相册中获取");
		crop(data, gallery(data));
		assertEquals(4, wall.getAdapter().getCount());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
		tile(wall, 3).performClick();
		clickSheet("拍照");
		crop(data, camera(data));
		assertEquals(5, wall.getAdapter().getCount());
		tile(wall, 0).performClick();
		assertEquals("是否删除图片", dialogText(R.id.txt_title));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		assertEquals(4, wall.getAdapter().getCount());
		data.findViewById(R.id.me_data_back_image).performClick();
		assertTrue(data.isFinishing());
		waitFor(() -> Backend.current().get("i_photo_list").matches("/upload/[^|]+\\|/upload/[^|]+\\|/upload/[^|]+"));
	}

	@Test
	public void personalProfileShowsItsFieldsAndSavesEachChange() {
		TestSupport.login(TestSupport.EMPLOYEE);
		MyDataPerActivity per = loaded(MyDataPerActivity.class, R.id.per_data_name_text, "李老师", R.id.per_iamges_gridview, 1);
		assertEquals("女", text(per, R.id.per_data_sex_text));
		assertEquals("阳光早教", text(per, R.id.per_data_gongsi_text));
		assertEquals("早教", text(per, R.id.per_data_hangye_text));
		assertEquals("13800000003", text(per, R.id.per_data_dianhua_text));
		edit(per, R.id.per_data_name_layout, "编辑姓名", "李老师", "李园长", R.id.per_data_name_text, "i_name");
		edit(per, R.id.per_data_qq_layout, "编辑QQ", "", "30003", R.id.per_data_qq_text, "i_qq");
		edit(per, R.id.per_data_weixin_layout, "编辑微信", "", "li-teacher", R.id.per_data_weixin_text, "i_weixin");
		edit(per, R.id.per_data_dizhi_layout, "编辑地址", "", "北京市朝阳区阳光路1号", R.id.per_data_dizhi_text, "i_address");
		edit(per, R.id.per_data_jianjietxt_layout, "个人简介", "早教老师", "资深早教老师", R.id.per_data_jianjietxt_text, "i_intr");
		edit(per, R.id.per_data_jianjietxt_text, "个人简介", "资深早教老师", "早教主管", R.id.per_data_jianjietxt_text, "i_intr");

		per.findViewById(R.id.per_data_sex_layout).performClick();
		clickSheet("男");
		assertEquals("男", text(per, R.id.per_data_sex_text));
		waitFor(() -> "男".equals(Backend.current().get("i_sex")));
		pickCity(per, R.id.per_data_district_layout, R.id.per_data_diqu_text);
		per.findViewById(R.id.per_data_pix_imageview).performClick();
		clickSheet("从相册中获取");
		crop(per, gallery(per));
		waitFor(() -> Backend.current().get("i_face").startsWith("/upload/"));
		assertTrue(bitmap(per, R.id.per_data_pix_imageview));

		GridView wall = (GridView) per.findViewById(R.id.per_iamges_gridview);
		tile(wall, 0).performClick();
		clickSheet("从相册中获取");
		crop(per, gallery(per));
		assertEquals(2, wall.getAdapter().getCount());
		per.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(per.isFinishing());
		waitFor(() -> Backend.current().get("i_photo_list").matches("/upload/[^|]+"));
	}

	@Test
	public void failedSaveToastsEditFailed() {
		TestSupport.login(TestSupport.COMPANY);
		MyDataActivity data = loaded(MyDataActivity.class, R.id.me_data_name_text, "阳光早教中心", R.id.mydata_iamges_gridview, 3);
		data.findViewById(R.id.me_data_qq_layout).performClick();
		EditActivity edit = Robolectric.buildActivity(EditActivity.class, shadowOf(data).getNextStartedActivityForResult().intent).setup().get();
		((EditText) edit.findViewById(R.id.edit_edittext)).setText("20002");
		ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 9))); // the network is down
		try {
			edit.findViewById(R.id.edit_button).performClick();
			waitFor(() -> "编辑失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			ProxySelector.setDefault(direct);
		}
		assertFalse(edit.isFinishing());
		assertEquals("10001", Backend.current().get("i_qq"));
	}

	/** The device's media provider as far as a camera intent needs it (SDK 30+ scans a file EXTRA_OUTPUT): it answers with the file's Uri. */
	public static class MediaProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Opens the profile screen and waits for its name and photo wall (photos plus the add tile). */
	private static <T extends Activity> T loaded(Class<T> screen, int nameId, String name, int wallId, int tiles) {
		T activity = Robolectric.buildActivity(screen).setup().get();
		waitFor(() -> name.equals(text(activity, nameId)));
		GridView wall = (GridView) activity.findViewById(wallId);
		waitFor(() -> wall.getAdapter().getCount() == tiles);
		return activity;
	}

	/** Opens an 编辑… entry, checks EditActivity's title and content, saves value and hands the 202 result back. */
	private static void edit(Activity profile, int entryId, String title, String content, String value, int shownId, String item) {
		profile.findViewById(entryId).performClick();
		IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
		EditActivity edit = Robolectric.buildActivity(EditActivity.class, started.intent).setup().get();
		assertEquals(title, text(edit, R.id.edit_title_text));
		assertEquals(content, text(edit, R.id.edit_edittext));
		((EditText) edit.findViewById(R.id.edit_edittext)).setText(value);
		edit.findViewById(R.id.edit_button).performClick();
		waitFor(() -> "修改成功".equals(dialogText(R.id.txt_title)));
		waitFor(() -> value.equals(Backend.current().get(item)));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		assertTrue(edit.isFinishing());
		shadowOf(profile).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		waitFor(() -> value.equals(text(profile, shownId)));
	}

	/** The district entry: ActivitySelectCity returns 上海 (resultCode 99), shown and saved as i_city. */
	private static void pickCity(Activity profile, int entryId, int shownId) {
		profile.findViewById(entryId).performClick();
		IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
		ActivitySelectCity select = Robolectric.buildActivity(ActivitySelectCity.class, started.intent).setup().get();
		ListView list = (ListView) select.findViewById(R.id.list_view);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(99, shadowOf(select).getResultCode());
		shadowOf(profile).receiveResult(started.intent, 99, shadowOf(select).getResultIntent());
		assertEquals("上海", text(profile, shownId));
		waitFor(() -> "上海".equals(Backend.current().get("i_city")));
	}

	/** Plays the gallery: checks the picker and returns a registered content Uri. */
	private static Uri gallery(Activity screen) {
		IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		Intent pick = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		Uri uri = Uri.parse("content://media/external/images/media/7");
		shadowOf(screen.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(picture));
		shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(uri));
		return uri;
	}

	/** Plays the camera: writes the photo where the screen asked and returns its Uri. */
	private static Uri camera(Activity screen) {
		IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
		Uri out = write(started.intent);
		shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, null);
		return out;
	}

	/** Plays the crop of source: leaves header.png where the screen asked, then returns RESULT_OK. */
	private static void crop(Activity screen, Uri source) {
		IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", started.intent.getAction());
		assertEquals(source, started.intent.getData());
		write(started.intent);
		shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
	}

	private static Uri write(Intent request) {
		Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File file = new File(out.getPath());
		assertEquals("header.png", file.getName());
		try {
			file.getParentFile().mkdirs();
			Files.write(file.toPath(), picture);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		return out;
	}

	/** Clicks the item with that text in the action sheet on screen. */
	private static void clickSheet(String item) {
		assertTrue(item, click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item));
	}

	private static boolean click(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view.performClick();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (click(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}

	private static View tile(GridView wall, int position) {
		return wall.getAdapter().getView(position, null, wall).findViewById(R.id.images_image);
	}

	private static boolean bitmap(Activity screen, int id) {
		ImageView image = (ImageView) screen.findViewById(id);
		return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
