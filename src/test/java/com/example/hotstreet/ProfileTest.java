/*
 * Exercises the company and personal profile screens under Robolectric against Backend data reset
 * in setUp. loaded() opens a profile and waits for its name and its photo-wall tile count. Entries
 * are then changed through helper flows: edit() runs EditActivity and hands its result back,
 * pickCity() runs ActivitySelectCity, and sheet, gallery, camera and crop drive picture changes.
 * After each change the test waits until both the screen and Backend.current(), the signed-in
 * account's record, hold the new value. The last tests check that a failed save, or a screen left
 * without network, keeps the stored data.
 */
package com.example.hotstreet;

import static com.example.hotstreet.TestSupport.camera;
import static com.example.hotstreet.TestSupport.crop;
import static com.example.hotstreet.TestSupport.dialogText;
import static com.example.hotstreet.TestSupport.gallery;
import static com.example.hotstreet.TestSupport.home;
import static com.example.hotstreet.TestSupport.sheet;
import static com.example.hotstreet.TestSupport.start;
import static com.example.hotstreet.TestSupport.text;
import static com.example.hotstreet.TestSupport.tile;
import static com.example.hotstreet.TestSupport.type;
import static com.example.hotstreet.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.hotstreet.activity.ActivitySelectCity;
import com.example.hotstreet.activity.EditActivity;
import com.example.hotstreet.activity.MainInterfaceActivity;
import com.example.hotstreet.activity.MyDataActivity;
import com.example.hotstreet.activity.MyDataPerActivity;
import com.example.hotstreet.db.SharedPrefrencesTool;
import com.example.hotstreet.stub.Backend;
import com.example.hotstreet.utils.Constant;

import java.net.InetSocketAddress;
import java.net.ProxySelector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Company profile, personal profile, a failed edit, a profile left without network. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Before
	public void setUp() {
		TestSupport.backend();
	}

	@Test
	public void companyProfileShowsItsFieldsAndSavesEachEdit() {
		// Set before the profile loads, so the email editor has a starting value to check.
		Backend.set("accounts", "101", "i_email", "info@sunshine.example");
		TestSupport.login(TestSupport.COMPANY);
		// Three tiles: the company's two photos plus the add tile.
		MyDataActivity data = loaded(MyDataActivity.class, R.id.me_data_name_text, "阳光早教中心", R.id.mydata_iamges_gridview, 3);
		assertEquals("13800000001", text(data, R.id.me_data_dianhua_text));
		assertEquals("北京", text(data, R.id.me_data_diqu_text));
		assertEquals("早教", text(data, R.id.me_data_hangye_text));
		assertEquals("http://www.partner-site.example", text(data, R.id.me_data_web_text));
		// The avatar and the QR code count as loaded only once they hold real bitmaps.
		waitFor(() -> bitmap(data, R.id.me_data_pix_imageview) && bitmap(data, R.id.me_data_erweima_image));

		// Each call checks the editor's title and its current text, which is the value the record
		// held before. It then saves the new value and waits for it both on screen and under the
		// given backend key.
		edit(data, R.id.me_data_dizhi_layout, "编辑地址", "北京市朝阳区阳光路1号", "北京市海淀区学院路2号", R.id.me_data_dizhi_text, "i_address");
		edit(data, R.id.me_data_qq_layout, "编辑QQ", "10001", "20002", R.id.me_data_qq_text, "i_qq");
		edit(data, R.id.me_data_weixin_layout, "编辑微信", "sunshine-edu", "sunshine-new", R.id.me_data_weixin_text, "i_weixin");
		edit(data, R.id.me_data_e_mail_layout, "编辑邮箱", "info@sunshine.example", "new@sunshine.example", R.id.me_data_e_mail_text, "i_email");
		edit(data, R.id.me_data_web_layout, "编辑企业网址", "http://www.partner-site.example", "http://www.sunshine.example", R.id.me_data_web_text, "i_web");
		edit(data, R.id.me_data_jianjie_layout, "公司简介", "专注0-6岁婴幼儿早期教育", "早教二十年", R.id.me_data_jianjie_txt, "i_intr");
		// The intro text itself opens the same editor as its row, now starting from the value
		// saved just before.
		edit(data, R.id.me_data_jianjie_txt, "公司简介", "早教二十年", "早教二十一年", R.id.me_data_jianjie_txt, "i_intr");
		// None of these edits changes i_company.
		assertEquals("阳光早教", Backend.current().get("i_company"));
	}

	@Test
	public void unverifiedCompanyEditsItsNameSavedAsNameAndCompany() {
		MainInterfaceActivity home = home(TestSupport.UNVERIFIED);
		waitFor(() -> "0".equals(SharedPrefrencesTool.getString(home, "SORT_VERTIFY"))); // only then is the name editable
		// Two tiles: one photo plus the add tile.
		MyDataActivity data = loaded(MyDataActivity.class, R.id.me_data_name_text, "新开摄影店", R.id.mydata_iamges_gridview, 2);
		edit(data, R.id.me_data_name_layout, "编辑企业名称", "新开摄影店", "新开影楼", R.id.me_data_name_text, "i_name");
		// For this company the name edit saves i_name, which edit checks, and also i_company.
		waitFor(() -> "新开影楼".equals(Backend.current().get("i_company")));
	}

	@Test
	public void companyPicksDistrictFaceQrAndPhotoWall() {
		TestSupport.login(TestSupport.COMPANY);
		MyDataActivity data = loaded(MyDataActivity.class, R.id.me_data_name_text, "阳光早教中心", R.id.mydata_iamges_gridview, 3);
		pickCity(data, R.id.me_data_district_layout, R.id.me_data_diqu_text);

		// The face and the QR code take the gallery path. The upload replaces the backend value
		// with an /upload/ path, and the screen shows the new bitmap.
		data.findViewById(R.id.me_data_pix_imageview).performClick();
		sheet("从相册中获取");
		crop(data, gallery(data, Constant.REQUEST_GALLERY_CODE), 1, 1);
		waitFor(() -> Backend.current().get("i_face").startsWith("/upload/"));
		assertTrue(bitmap(data, R.id.me_data_pix_imageview));
		data.findViewById(R.id.me_data_erweima_layout).performClick();
		sheet("从相册中获取");
		crop(data, gallery(data, Constant.REQUEST_GALLERY_ERWEI_CODE), 1, 1);
		waitFor(() -> Backend.current().get("i_weinxin_pic").startsWith("/upload/"));
		assertTrue(bitmap(data, R.id.me_data_erweima_image));

		GridView wall = (GridView) data.findViewById(R.id.mydata_iamges_gridview);
		// With two photos the add tile is at index 2. One gallery photo makes 3 photos plus the
		// add tile, so 4 tiles.
		tile(wall, 2);
		sheet("从相册中获取");
		crop(data, gallery(data, Constant.REQUEST_GALLERY_PHOTO_CODE), 2, 1);
		assertEquals(4, wall.getAdapter().getCount());
		// External storage is mounted before the camera path is used. Tile 3 is now the add tile,
		// and the camera photo makes 5 tiles.
		TestSupport.mountStorage();
		tile(wall, 3);
		sheet("拍照");
		crop(data, camera(data), 2, 1);
		assertEquals(5, wall.getAdapter().getCount());
		// Tapping a photo tile asks for confirmation. Confirming removes the photo, leaving 4
		// tiles, that is 3 photos.
		tile(wall, 0);
		assertEquals("是否删除图片", dialogText(R.id.txt_title));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		assertEquals(4, wall.getAdapter().getCount());
		// The back image finishes the screen and saves the wall as three /upload/ paths joined by
		// |, one for each remaining photo.
		data.findViewById(R.id.me_data_back_image).performClick();
		assertTrue(data.isFinishing());
		waitFor(() -> Backend.current().get("i_photo_list").matches("/upload/[^|]+\\|/upload/[^|]+\\|/upload/[^|]+"));
	}

	@Test
	public void personalProfileShowsItsFieldsAndSavesEachChange() {
		TestSupport.login(TestSupport.EMPLOYEE);
		// One tile: the employee has no photos yet, only the add tile.
		MyDataPerActivity per = loaded(MyDataPerActivity.class, R.id.per_data_name_text, "李老师", R.id.per_iamges_gridview, 1);
		assertEquals("女", text(per, R.id.per_data_sex_text));
		assertEquals("阳光早教", text(per, R.id.per_data_gongsi_text));
		assertEquals("早教", text(per, R.id.per_data_hangye_text));
		assertEquals("13800000003", text(per, R.id.per_data_dianhua_text));
		edit(per, R.id.per_data_name_layout, "编辑姓名", "李老师", "李园长", R.id.per_data_name_text, "i_name");
		// The starting text is empty because the employee record has no QQ, WeChat or address yet.
		edit(per, R.id.per_data_qq_layout, "编辑QQ", "", "30003", R.id.per_data_qq_text, "i_qq");
		edit(per, R.id.per_data_weixin_layout, "编辑微信", "", "li-teacher", R.id.per_data_weixin_text, "i_weixin");
		edit(per, R.id.per_data_dizhi_layout, "编辑地址", "", "北京市朝阳区阳光路1号", R.id.per_data_dizhi_text, "i_address");
		edit(per, R.id.per_data_jianjietxt_layout, "个人简介", "早教老师", "资深早教老师", R.id.per_data_jianjietxt_text, "i_intr");
		edit(per, R.id.per_data_jianjietxt_text, "个人简介", "资深早教老师", "早教主管", R.id.per_data_jianjietxt_text, "i_intr");

		// The sex row opens a sheet. The choice is shown at once and then saved as i_sex.
		per.findViewById(R.id.per_data_sex_layout).performClick();
		sheet("男");
		assertEquals("男", text(per, R.id.per_data_sex_text));
		waitFor(() -> "男".equals(Backend.current().get("i_sex")));
		pickCity(per, R.id.per_data_district_layout, R.id.per_data_diqu_text);
		per.findViewById(R.id.per_data_pix_imageview).performClick();
		sheet("从相册中获取");
		crop(per, gallery(per, Constant.REQUEST_GALLERY_CODE), 1, 1);
		waitFor(() -> Backend.current().get("i_face").startsWith("/upload/"));
		assertTrue(bitmap(per, R.id.per_data_pix_imageview));

		GridView wall = (GridView) per.findViewById(R.id.per_iamges_gridview);
		// Tile 0 is the add tile here, and one gallery photo makes 2 tiles.
		tile(wall, 0);
		sheet("从相册中获取");
		crop(per, gallery(per, Constant.REQUEST_GALLERY_PHOTO_CODE), 2, 1);
		assertEquals(2, wall.getAdapter().getCount());
		// The back key also finishes the screen and saves a photo list with a single /upload/
		// entry.
		per.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(per.isFinishing());
		waitFor(() -> Backend.current().get("i_photo_list").matches("/upload/[^|]+"));
	}

	@Test
	public void failedSaveToastsEditFailed() {
		TestSupport.login(TestSupport.COMPANY);
		MyDataActivity data = loaded(MyDataActivity.class, R.id.me_data_name_text, "阳光早教中心", R.id.mydata_iamges_gridview, 3);
		// Opens the QQ editor directly so that its save can be made to fail.
		data.findViewById(R.id.me_data_qq_layout).performClick();
		EditActivity edit = start(EditActivity.class, shadowOf(data).getNextStartedActivityForResult().intent);
		type(edit, R.id.edit_edittext, "20002");
		// Kept so the default proxy selector is restored in finally even if the wait fails;
		// otherwise later tests would inherit the failing route.
		ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", 9))); // the network is down
		try {
			edit.findViewById(R.id.edit_button).performClick();
			waitFor(() -> "编辑失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			ProxySelector.setDefault(direct);
		}
		// A failed save leaves the editor open and the stored QQ unchanged.
		assertFalse(edit.isFinishing());
		assertEquals("10001", Backend.current().get("i_qq"));
	}

	@Test
	public void profilesLeftWithoutNetworkKeepTheSavedPhotoWall() {
		TestSupport.login(TestSupport.COMPANY);
		// Both screens are opened while signed in as the company, so both show its name and three
		// tiles.
		leaveOffline(MyDataActivity.class, R.id.me_data_name_text, R.id.mydata_iamges_gridview);
		leaveOffline(MyDataPerActivity.class, R.id.per_data_name_text, R.id.per_iamges_gridview);
	}

	/** Opens the profile offline and leaves it online, then opens it online and leaves it offline: the photo list stays. */
	private static void leaveOffline(Class<? extends Activity> screen, int nameId, int wallId) {
		// The saved list is the reference that both ways of leaving must keep.
		String photos = Backend.current().get("i_photo_list");
		// A one-element array lets the lambda hand the opened activity out.
		Activity[] left = new Activity[1];
		TestSupport.offline(() -> {
			left[0] = Robolectric.buildActivity(screen).setup().get();
			// Offline, the load fails and its progress dialog closes without the wall being
			// filled.
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		});
		// Leaving while online must not save the unfilled wall over the stored list.
		back(left[0]);
		assertEquals(photos, Backend.current().get("i_photo_list"));
		// Second round: the wall loads online, then the save triggered by the back key runs
		// offline and must fail without changing the list.
		Activity loaded = loaded(screen, nameId, "阳光早教中心", wallId, 3);
		TestSupport.offline(() -> back(loaded));
		assertEquals(photos, Backend.current().get("i_photo_list"));
	}

	private static void back(Activity screen) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// settle runs before the caller compares the stored list with the one it expects.
		TestSupport.settle();
	}

	/** Opens the profile screen and waits for its name and photo wall (photos plus the add tile). */
	private static <T extends Activity> T loaded(Class<T> screen, int nameId, String name, int wallId, int tiles) {
		T activity = Robolectric.buildActivity(screen).setup().get();
		// The name is awaited before the wall count, so the count is checked on the loaded
		// profile.
		waitFor(() -> name.equals(text(activity, nameId)));
		GridView wall = (GridView) activity.findViewById(wallId);
		waitFor(() -> wall.getAdapter().getCount() == tiles);
		return activity;
	}

	/** Opens an 编辑… entry, checks EditActivity's title and content, saves value and hands the 202 result back. */
	private static void edit(Activity profile, int entryId, String title, String content, String value, int shownId, String item) {
		profile.findViewById(entryId).performClick();
		// The entry starts EditActivity for a result. Its intent is replayed into a separately
		// built EditActivity.
		IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
		EditActivity edit = start(EditActivity.class, started.intent);
		assertEquals(title, text(edit, R.id.edit_title_text));
		assertEquals(content, text(edit, R.id.edit_edittext));
		type(edit, R.id.edit_edittext, value);
		edit.findViewById(R.id.edit_button).performClick();
		// Saving shows a 修改成功 dialog. The value must reach the backend before the dialog is
		// confirmed.
		waitFor(() -> "修改成功".equals(dialogText(R.id.txt_title)));
		waitFor(() -> value.equals(Backend.current().get(item)));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		// Confirming the dialog finishes the editor.
		assertTrue(edit.isFinishing());
		// Robolectric does not pass results between separately built activities, so the editor's
		// result code and data are handed to the profile by hand.
		shadowOf(profile).receiveResult(started.intent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		waitFor(() -> value.equals(text(profile, shownId)));
	}

	/** The district entry: ActivitySelectCity returns 上海 (resultCode 99), shown and saved as i_city. */
	private static void pickCity(Activity profile, int entryId, int shownId) {
		profile.findViewById(entryId).performClick();
		IntentForResult started = shadowOf(profile).getNextStartedActivityForResult();
		ActivitySelectCity select = start(ActivitySelectCity.class, started.intent);
		ListView list = (ListView) select.findViewById(R.id.list_view);
		// Row 1 is clicked with a freshly created row view from the adapter.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals(99, shadowOf(select).getResultCode());
		// The result is delivered by hand as in edit. The profile shows the city at once and then
		// saves it.
		shadowOf(profile).receiveResult(started.intent, 99, shadowOf(select).getResultIntent());
		assertEquals("上海", text(profile, shownId));
		waitFor(() -> "上海".equals(Backend.current().get("i_city")));
	}

	private static boolean bitmap(Activity screen, int id) {
		// False both for drawables that are not bitmaps and for bitmap drawables that hold no
		// bitmap.
		ImageView image = (ImageView) screen.findViewById(id);
		return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
	}
}
