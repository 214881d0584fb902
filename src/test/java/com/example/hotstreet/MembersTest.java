/*
 * Drives the staff-management screens under Robolectric against Backend data that setUp resets
 * before each test. The tests cover listing, adding and deleting staff, a member's micro-site and
 * one's own micro-site, and closing progress dialogs. Most tests sign in and open the 成员管理 tile
 * through manager(). They then poll with waitFor until the asynchronous loads have filled the
 * views, and only then assert. Accounts are read and changed directly through Backend by id. Id
 * 101 is the company, and 103 and 104 are its two staff members, in grid order.
 */
package com.example.hotstreet;

import static com.example.hotstreet.TestSupport.click;
import static com.example.hotstreet.TestSupport.home;
import static com.example.hotstreet.TestSupport.homeTile;
import static com.example.hotstreet.TestSupport.loaded;
import static com.example.hotstreet.TestSupport.me;
import static com.example.hotstreet.TestSupport.next;
import static com.example.hotstreet.TestSupport.open;
import static com.example.hotstreet.TestSupport.sheet;
import static com.example.hotstreet.TestSupport.start;
import static com.example.hotstreet.TestSupport.text;
import static com.example.hotstreet.TestSupport.type;
import static com.example.hotstreet.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.hotstreet.activity.AddUserActivity;
import com.example.hotstreet.activity.ComHomePagerActiviy;
import com.example.hotstreet.activity.MainInterfaceActivity;
import com.example.hotstreet.activity.ManagerActivity;
import com.example.hotstreet.activity.ParamsWeiZhanActivity;
import com.example.hotstreet.activity.WeiZhanActivity;
import com.example.hotstreet.db.SharedPrefrencesTool;
import com.example.hotstreet.stub.Backend;
import com.example.hotstreet.utils.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Staff list, add and delete staff, a member's micro-site, one's own micro-site. */
@RunWith(RobolectricTestRunner.class)
public class MembersTest {

	@Before
	public void setUp() {
		// Every test starts from the same backend data, because several tests delete or change
		// accounts.
		TestSupport.backend();
	}

	@Test
	public void staffListEditSheetAndDelete() {
		ManagerActivity m = manager(TestSupport.COMPANY).get();
		GridView grid = (GridView) m.findViewById(R.id.manager_gridview);
		GridView deleteGrid = (GridView) m.findViewById(R.id.manager_delete_gridview);
		// Waits for both rows and for both avatar images to finish loading, so the name checks
		// below run on a fully bound grid.
		waitFor(() -> grid.getChildCount() == 2 && loaded(face(grid, 0)) && loaded(face(grid, 1)));
		assertEquals("共2人", text(m, R.id.manager_num_textview));
		assertEquals("李老师", text(grid.getChildAt(0), R.id.manager_item_name_text));
		assertEquals("王老师", text(grid.getChildAt(1), R.id.manager_item_name_text));

		// The 编辑 button opens a sheet. Choosing 添加员工 only starts AddUserActivity and leaves the
		// screen in normal mode, so the same button can be pressed again below.
		m.findViewById(R.id.manager_bianji_textview).performClick();
		sheet("添加员工");
		next(m, AddUserActivity.class);

		m.findViewById(R.id.manager_bianji_textview).performClick();
		sheet("删除员工");
		// Choosing 删除员工 switches to delete mode: the button reads 完成 and the delete grid replaces
		// the normal one.
		assertEquals("完成", text(m, R.id.manager_bianji_textview));
		assertEquals(View.VISIBLE, deleteGrid.getVisibility());
		assertEquals(View.GONE, grid.getVisibility());
		// In delete mode the button leaves the mode directly, with no sheet, and brings the normal
		// grid back.
		m.findViewById(R.id.manager_bianji_textview).performClick();
		assertEquals("编辑", text(m, R.id.manager_bianji_textview));
		assertEquals(View.GONE, deleteGrid.getVisibility());
		assertEquals(View.VISIBLE, grid.getVisibility());

		m.findViewById(R.id.manager_bianji_textview).performClick();
		sheet("删除员工");
		// Tapping position 0 in delete mode removes the first member, account 103, from both the
		// backend and the adapter; account 104 stays.
		deleteGrid.performItemClick(null, 0, 0);
		waitFor(() -> deleteGrid.getAdapter().getCount() == 1);
		assertEquals("王老师", ((User) deleteGrid.getAdapter().getItem(0)).getName());
		assertNull(Backend.record("accounts", "103"));
		assertNotNull(Backend.record("accounts", "104"));
	}

	@Test
	public void companyWithoutStaffShowsNoDataImage() {
		ManagerActivity m = manager(TestSupport.EMPTY).get();
		// For a company with no staff, loading ends with the no-data layout shown in place of the
		// grid and a count of zero.
		waitFor(() -> m.findViewById(R.id.manager_nodata_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, m.findViewById(R.id.manager_gridview_layout).getVisibility());
		assertEquals("共0人", text(m, R.id.manager_num_textview));
		assertNotNull(((ImageView) m.findViewById(R.id.manager_nodata_image)).getDrawable());
	}

	@Test
	public void addedStaffIsListedOnResumeAndLogsInAsPersonal() {
		// The controller is kept so the manager can be paused and stopped while AddUserActivity
		// runs, then brought back through restart and resume.
		ActivityController<ManagerActivity> mc = manager(TestSupport.COMPANY);
		ManagerActivity m = mc.get();
		waitFor(() -> "共2人".equals(text(m, R.id.manager_num_textview)));
		m.findViewById(R.id.manager_bianji_textview).performClick();
		sheet("添加员工");
		Intent add = next(m, AddUserActivity.class);
		mc.pause().stop();

		AddUserActivity a = start(AddUserActivity.class, add);
		type(a, R.id.adduser_name_text, "13800000099");
		type(a, R.id.adduser_pass_text, "654321");
		a.findViewById(R.id.adduser_add_button).performClick();
		// A successful add finishes AddUserActivity.
		waitFor(a::isFinishing);

		// Resuming reloads the list. Two staff plus the new one gives 共3人, with the new account
		// appended at index 2 and its phone number used as its name.
		mc.restart().start().resume();
		waitFor(() -> "共3人".equals(text(m, R.id.manager_num_textview)));
		GridView grid = (GridView) m.findViewById(R.id.manager_gridview);
		assertEquals("13800000099", ((User) grid.getAdapter().getItem(2)).getName());

		// Signing in as the new account stores sort key 2 both locally and on the backend, with
		// company 101 as parent, and its home screen has no 成员管理 tile.
		MainInterfaceActivity main = home("13800000099");
		waitFor(() -> "2".equals(SharedPrefrencesTool.getString(main, "SORT_KEY")));
		assertEquals("2", Backend.current().get("i_sort"));
		assertEquals("101", Backend.current().get("parent_id"));
		assertNull(homeTile(main, "成员管理"));
	}

	@Test
	public void addStaffRefusesEmptyFieldsAndShowsDuplicateMessage() {
		TestSupport.login(TestSupport.COMPANY);
		// Counted before any click, so the equal counts below prove that no account was created.
		int accounts = Backend.records("accounts").size();
		AddUserActivity a = Robolectric.buildActivity(AddUserActivity.class).setup().get();
		// Kept so that an unchanged latest dialog shows that the rejected clicks opened no
		// progress dialog.
		Dialog before = ShadowDialog.getLatestDialog();
		a.findViewById(R.id.adduser_add_button).performClick();
		assertEquals("请输入员工账号", ShadowToast.getTextOfLatestToast());
		type(a, R.id.adduser_name_text, "13800000099");
		a.findViewById(R.id.adduser_add_button).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertSame(before, ShadowDialog.getLatestDialog());
		assertEquals(accounts, Backend.records("accounts").size());

		// An existing phone number passes the local checks and reaches the backend, which answers
		// 该账号已存在; the screen stays open and no account is added.
		type(a, R.id.adduser_name_text, TestSupport.EMPLOYEE);
		type(a, R.id.adduser_pass_text, "654321");
		a.findViewById(R.id.adduser_add_button).performClick();
		waitFor(() -> "该账号已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertEquals(accounts, Backend.records("accounts").size());
	}

	@Test
	public void memberMicroSiteFromManager() {
		// Gives member 103 VIP level 2 and the company's photo list of two photos, so its
		// micro-site has a badge and a photo strip to show.
		Backend.set("accounts", "103", "i_vip", "2");
		Backend.set("accounts", "103", "i_photo_list", Backend.record("accounts", "101").get("i_photo_list"));
		ManagerActivity m = manager(TestSupport.COMPANY).get();
		GridView grid = (GridView) m.findViewById(R.id.manager_gridview);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		// Tapping the first member offers 进入微站, which passes that member's id in the params extra.
		grid.performItemClick(null, 0, 0);
		sheet("进入微站");
		Intent intent = next(m, ParamsWeiZhanActivity.class);
		assertEquals("i_user_id=103", intent.getStringExtra("params"));

		ParamsWeiZhanActivity w = start(ParamsWeiZhanActivity.class, intent);
		waitFor(() -> "李老师".equals(text(w, R.id.weizhan_name_text)) && loaded(image(w, R.id.weizhan_pix))
				&& loaded(image(w, R.id.weizhan_show_1_imageview)) && loaded(image(w, R.id.weizhan_show_2_imageview)));
		assertEquals("2014-06-01", text(w, R.id.weizhan_time_text));
		assertEquals(TestSupport.EMPLOYEE, text(w, R.id.weizhan_tel_text));
		assertEquals("早教", text(w, R.id.weizhan_hangye_text));
		assertEquals("阳光早教", text(w, R.id.weizhan_com_text));
		assertEquals("北京", text(w, R.id.weizhan_city_text));
		assertEquals("早教老师", text(w, R.id.weizhan_jianjie_text));
		// Sex and VIP are shown as resource drawables. For level 2 the vip2 slot holds vip1 and
		// the vip3 slot holds nothing; the two photos fill the first two slots and the third stays
		// hidden.
		assertEquals(R.drawable.woman, res(image(w, R.id.weizhan_sex_image)));
		assertEquals(R.drawable.vip1, res(image(w, R.id.weizhan_vip2_image)));
		assertNull(image(w, R.id.weizhan_vip3_image).getDrawable());
		assertEquals(View.VISIBLE, w.findViewById(R.id.weizhan_images_scrollview).getVisibility());
		assertEquals(View.GONE, w.findViewById(R.id.weizhan_show_3_imageview).getVisibility());
	}

	@Test
	public void ownMicroSiteOfPersonalAccount() {
		// The personal account opens WeiZhanActivity from its Me screen. Its record has no photos,
		// so the photo strip stays hidden.
		WeiZhanActivity w = open(me(TestSupport.EMPLOYEE), R.id.me_weizhan_layout, WeiZhanActivity.class);
		waitFor(() -> "李老师".equals(text(w, R.id.weizhan_name_text)) && loaded(image(w, R.id.weizhan_pix)));
		assertEquals("2014-06-01", text(w, R.id.weizhan_time_text));
		assertEquals(TestSupport.EMPLOYEE, text(w, R.id.weizhan_tel_text));
		assertEquals("阳光早教", text(w, R.id.weizhan_com_text));
		assertEquals("北京", text(w, R.id.weizhan_city_text));
		assertEquals("早教老师", text(w, R.id.weizhan_jianjie_text));
		assertEquals("早教", text(w, R.id.weizhan_hangye_text));
		assertEquals(View.GONE, w.findViewById(R.id.weizhan_images_scrollview).getVisibility());
	}

	@Test
	public void ownMicroSiteOfCompany() {
		// Set before opening, so the email row has a value to show.
		Backend.set("accounts", "101", "i_email", "info@sunshine.example");
		ComHomePagerActiviy c = open(me(TestSupport.COMPANY), R.id.me_weizhan_layout, ComHomePagerActiviy.class);
		assertEquals("专注0-6岁婴幼儿早期教育", text(c, R.id.comhome_intro_text));
		assertEquals("北京市朝阳区阳光路1号", text(c, R.id.comhome_address_text));
		assertEquals(TestSupport.COMPANY, text(c, R.id.comhome_tel_text));
		assertEquals("10001", text(c, R.id.comhome_qq_text));
		assertEquals("sunshine-edu", text(c, R.id.comhome_weixin_text));
		assertEquals("info@sunshine.example", text(c, R.id.comhome_email_text));
		// There is one indicator dot per photo in the company's list, so two here. The first dot
		// is marked selected once the banner shows its loaded picture.
		LinearLayout dots = (LinearLayout) c.findViewById(R.id.ll_focus_indicator_container);
		assertEquals(2, dots.getChildCount());
		Gallery banner = (Gallery) c.findViewById(R.id.banner_gallery);
		waitFor(() -> banner.getSelectedView() != null && loaded((ImageView) banner.getSelectedView()));
		assertEquals(R.drawable.ic_focus_select, res((ImageView) dots.getChildAt(0)));
		assertEquals(R.drawable.ic_focus, res((ImageView) dots.getChildAt(1)));

		// The commissioner slots are filled from the company's staff in order. With two members,
		// the third slot is left with empty text.
		waitFor(() -> "李老师".equals(text(c, R.id.comhome_commissioner_text1))
				&& loaded(image(c, R.id.comhome_commissioner_image1)) && loaded(image(c, R.id.comhome_commissioner_image2)));
		assertEquals("王老师", text(c, R.id.comhome_commissioner_text2));
		assertEquals("", text(c, R.id.comhome_commissioner_text3));

		// Parallel arrays: tab t belongs to panel t. Clicking each tab in turn must show only its
		// own panel and colour only its own label dark blue, leaving the others gray.
		int[] tabs = { R.id.comhome_product_text, R.id.comhome_interaction_text, R.id.comhome_data_text };
		int[] panels = { R.id.comhome_product_layout, R.id.comhome_interaction_layout, R.id.comhome_data_layout };
		for (int t = 0; t < 3; t++) {
			c.findViewById(tabs[t]).performClick();
			for (int i = 0; i < 3; i++) {
				assertEquals(i == t ? View.VISIBLE : View.GONE, c.findViewById(panels[i]).getVisibility());
				assertEquals(c.getResources().getColor(i == t ? R.color.dark_blue : R.color.gray),
						((TextView) c.findViewById(tabs[i])).getCurrentTextColor());
			}
		}
	}

	@Test
	public void staffListLostNetworkAndRefusedDelete() {
		MainInterfaceActivity main = home(TestSupport.COMPANY);
		homeTile(main, "成员管理").performClick();
		Intent intent = next(main, ManagerActivity.class);
		// The first open runs without network. The loading dialog must still close when the
		// request fails.
		TestSupport.offline(() -> {
			start(ManagerActivity.class, intent);
			Dialog progress = ShadowDialog.getLatestDialog();
			waitFor(() -> !progress.isShowing());
		});

		// A second open, with the network back, loads both members into the delete grid.
		ManagerActivity m = start(ManagerActivity.class, intent);
		GridView deleteGrid = (GridView) m.findViewById(R.id.manager_delete_gridview);
		waitFor(() -> deleteGrid.getAdapter() != null && deleteGrid.getAdapter().getCount() == 2);
		// Moving account 104 under another parent makes the backend refuse to delete it, while 103
		// can still be deleted.
		Backend.set("accounts", "104", "parent_id", "106");
		m.findViewById(R.id.manager_bianji_textview).performClick();
		sheet("删除员工");
		// 104 is tapped first. The refused delete leaves it listed, so after 103 is deleted one
		// row remains, the second member.
		deleteGrid.performItemClick(null, 1, 0);
		deleteGrid.performItemClick(null, 0, 0);
		waitFor(() -> Backend.record("accounts", "103") == null && deleteGrid.getAdapter().getCount() == 1);
		assertEquals("王老师", ((User) deleteGrid.getAdapter().getItem(0)).getName());
	}

	@Test
	public void companyMicroSiteWithoutPhotos() {
		// An empty photo list gives a banner with no indicator dots. Waiting for the first
		// commissioner name makes sure loading has run before the dots are counted.
		Backend.set("accounts", "101", "i_photo_list", "");
		ComHomePagerActiviy c = open(me(TestSupport.COMPANY), R.id.me_weizhan_layout, ComHomePagerActiviy.class);
		waitFor(() -> "李老师".equals(text(c, R.id.comhome_commissioner_text1)));
		assertEquals(0, ((LinearLayout) c.findViewById(R.id.ll_focus_indicator_container)).getChildCount());
	}

	@Test
	public void leavingWhileLoadingClosesTheProgressDialog() {
		// The company micro-site intent is taken from the Me screen before AsyncTasks are paused.
		// After the switch to PausedExecutorService, tasks are queued and not run, so each screen
		// is left while its request is still pending.
		Intent company = click(me(TestSupport.COMPANY), R.id.me_weizhan_layout, ComHomePagerActiviy.class);
		ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
		leave(ComHomePagerActiviy.class, company);
		// ManagerActivity gets an empty intent; the two member micro-site screens get a urlstr
		// extra.
		leave(ManagerActivity.class, new Intent());
		leave(WeiZhanActivity.class, new Intent().putExtra("urlstr", "http://service.hotstreet.example/Service.asmx/Show_UserInfo"));
		leave(ParamsWeiZhanActivity.class, new Intent().putExtra("urlstr", "http://partner-api.example/Service.asmx/Show_UserInfoOther"));
	}

	/** Opens screen and leaves it while its request is held back; its progress dialog must be gone. */
	private static void leave(Class<? extends Activity> screen, Intent intent) {
		ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, intent).setup();
		// Read right after setup, the latest dialog is the one the screen opened when it started
		// its request.
		Dialog progress = ShadowDialog.getLatestDialog();
		c.pause().stop().destroy();
		// The message names the screen whose dialog stayed open.
		assertFalse(screen.getSimpleName(), progress.isShowing());
	}

	/** Signs in and opens 成员管理 from MainInterfaceActivity's tile. */
	private static ActivityController<ManagerActivity> manager(String tel) {
		MainInterfaceActivity main = home(tel);
		homeTile(main, "成员管理").performClick();
		// next returns the intent that the tile started, and that intent is used to build and set
		// up the manager.
		return Robolectric.buildActivity(ManagerActivity.class, next(main, ManagerActivity.class)).setup();
	}

	private static ImageView image(Activity a, int id) {
		return (ImageView) a.findViewById(id);
	}

	/**
	 * The avatar inside grid row i. It exists only once the grid has laid out its children.
	 */
	private static ImageView face(GridView grid, int i) {
		return (ImageView) grid.getChildAt(i).findViewById(R.id.manager_item_pix_image);
	}

	/** The drawable resource an image shows, -1 for a bitmap from elsewhere (a downloaded picture). */
	private static int res(ImageView v) {
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}
}
