/*
 * Robolectric tests cover the main screen, unverified accounts, the version-check dialog and the 我
 * page, mostly by asserting which activity each click starts. tiles() taps every grid icon and
 * maps its label to what opened() reports. opened() takes the next intent the screen started; when
 * that intent targets AuthenticationActivity, it starts that screen, checks its image holds a
 * bitmap and reports the "uri" extra. The account constants COMPANY, INSURANCE, EMPLOYEE and
 * UNVERIFIED each yield a different tile set. The offline test also blocks AsyncTask's serial
 * executor to check that a destroyed main screen still receives its banner adapter.
 */
package com.example.hotstreet;

import static com.example.hotstreet.TestSupport.click;
import static com.example.hotstreet.TestSupport.dialogText;
import static com.example.hotstreet.TestSupport.home;
import static com.example.hotstreet.TestSupport.next;
import static com.example.hotstreet.TestSupport.open;
import static com.example.hotstreet.TestSupport.start;
import static com.example.hotstreet.TestSupport.text;
import static com.example.hotstreet.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.example.hotstreet.activity.AddFansVIPActivity;
import com.example.hotstreet.activity.AdvertisementActivity;
import com.example.hotstreet.activity.AuthenticationActivity;
import com.example.hotstreet.activity.ComHomePagerActiviy;
import com.example.hotstreet.activity.FansManagerActivity;
import com.example.hotstreet.activity.LamajingMeActivity;
import com.example.hotstreet.activity.MainInterfaceActivity;
import com.example.hotstreet.activity.ManagerActivity;
import com.example.hotstreet.activity.MeActivity;
import com.example.hotstreet.activity.MyDataActivity;
import com.example.hotstreet.activity.MyDataPerActivity;
import com.example.hotstreet.activity.PopularizeActivity;
import com.example.hotstreet.activity.PopularizeCommodityActivity;
import com.example.hotstreet.activity.PopularizeInsuranceActivity;
import com.example.hotstreet.activity.TTActivity;
import com.example.hotstreet.activity.WeiZhanActivity;
import com.example.hotstreet.activity.WenbaActivity;
import com.example.hotstreet.db.SharedPrefrencesTool;
import com.example.hotstreet.stub.Backend;
import com.example.hotstreet.utils.User;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Main screen, unverified account, version check, Me. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() {
		// Every test here starts from the state backend() sets up, so that record counts such as
		// the number of ads stay fixed.
		TestSupport.backend();
	}

	@Test
	public void mainScreenShowsAdsTilesAndBottomBar() {
		MainInterfaceActivity main = home(TestSupport.COMPANY);
		// For a verified account the certification strip is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.home_shenhe_layout).getVisibility());
		LinearLayout dots = (LinearLayout) main.findViewById(R.id.interface_ll_focus_indicator_container);
		// The indicator gets one dot per ad record, so the test waits for at least one dot before
		// it compares counts.
		waitFor(() -> dots.getChildCount() > 0);
		assertEquals(Backend.records("ads").size(), dots.getChildCount());
		Gallery banner = (Gallery) main.findViewById(R.id.interface_banner_gallery);
		banner.getAdapter().getView(1, null, banner).performClick(); // 母婴用品特卖: no pictures
		// An ad with no pictures starts nothing. The ad with three pictures opens
		// AdvertisementActivity, whose list has one row per picture.
		assertNull(shadowOf(main).getNextStartedActivity());
		banner.getAdapter().getView(0, null, banner).performClick(); // 春季早教节: three pictures
		// start builds the ad screen from the exact intent the main screen started, so the title
		// and pictures come from that intent.
		AdvertisementActivity ad = start(AdvertisementActivity.class, next(main, AdvertisementActivity.class));
		assertEquals("春季早教节", text(ad, R.id.advertisement_title));
		assertEquals(3, ((ListView) ad.findViewById(R.id.advertisement_list)).getAdapter().getCount());

		// LinkedHashMap keeps grid order. Map equality ignores order, but the keySet strings below
		// do compare it.
		Map<String, String> company = new LinkedHashMap<String, String>();
		company.put("宝宝管理", FansManagerActivity.class.getName());
		company.put("问吧互动", WenbaActivity.class.getName());
		company.put("营销推广", PopularizeActivity.class.getName());
		company.put("成员管理", ManagerActivity.class.getName());
		company.put("商品管理", PopularizeCommodityActivity.class.getName());
		company.put("开通早教", AddFansVIPActivity.class.getName());
		assertEquals(company, tiles(main));
		// Bottom-bar buttons 2 to 4 each start their own screen; click returns the started intent.
		click(main, R.id.home_btn2, LamajingMeActivity.class);
		click(main, R.id.home_btn3, PopularizeActivity.class);
		click(main, R.id.home_btn4, MeActivity.class);

		// An insurance account shows 保险管理 (PopularizeInsuranceActivity) in place of 商品管理, and an
		// employee account has no 成员管理, so it shows five tiles.
		Map<String, String> insurance = tiles(home(TestSupport.INSURANCE));
		assertEquals("[宝宝管理, 问吧互动, 营销推广, 成员管理, 保险管理, 开通早教]", insurance.keySet().toString());
		assertEquals(PopularizeInsuranceActivity.class.getName(), insurance.get("保险管理"));
		assertEquals("[宝宝管理, 问吧互动, 营销推广, 商品管理, 开通早教]", tiles(home(TestSupport.EMPLOYEE)).keySet().toString());
	}

	@Test
	public void unverifiedAccountSeesCertificationAndEveryEntryOpensAuthentication() {
		// An unverified account sees the certification strip but not the photo list, and every
		// tile opens AuthenticationActivity with its own asset.
		MainInterfaceActivity main = home(TestSupport.UNVERIFIED);
		assertEquals(View.VISIBLE, main.findViewById(R.id.home_shenhe_layout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.interface_photolist_layout).getVisibility());
		Map<String, String> expected = new LinkedHashMap<String, String>();
		expected.put("宝宝管理", "Authentication:attestation1.png");
		expected.put("问吧互动", "Authentication:attestation5.png");
		expected.put("营销推广", "Authentication:attestation3.png");
		expected.put("成员管理", "Authentication:attestation4.png");
		expected.put("商品管理", "Authentication:attestation2.png");
		expected.put("开通早教", "Authentication:attestation6.png");
		assertEquals(expected, tiles(main));
		main.findViewById(R.id.home_shenhe_layout).performClick();
		assertEquals("Authentication:certification.png", opened(main));
		main.findViewById(R.id.home_btn3).performClick();
		assertEquals("Authentication:attestation3.png", opened(main));
		// The third button on 我 and on LamajingMe opens nodata3.png, while the main screen's third
		// button opens attestation3.png.
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		me.findViewById(R.id.me_btn3).performClick();
		assertEquals("Authentication:nodata3.png", opened(me));
		LamajingMeActivity lama = Robolectric.buildActivity(LamajingMeActivity.class).setup().get();
		lama.findViewById(R.id.lama_btn3).performClick();
		assertEquals("Authentication:nodata3.png", opened(lama));
	}

	@Test
	public void newVersionDialogOpensItsUrlAndMeSaysWhenUpToDate() {
		// The expected URL is read from the backend record itself, so the test does not hard-code
		// it.
		String url = Backend.record("version", "1").get("i_Version_Url_Android");
		MainInterfaceActivity main = home(TestSupport.COMPANY);
		// The main screen checks the version as soon as it opens. Confirming the dialog starts
		// ACTION_VIEW on the record's URL.
		waitFor(() -> "检测到新版本是否更新？".equals(dialogText(R.id.txt_title)));
		assertEquals("最新版本为“辣妈街”2.0", dialogText(R.id.txt_msg));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(url, view.getDataString());

		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		me.findViewById(R.id.me_banben_layout).performClick();
		waitFor(() -> "检测到新版本是否更新？".equals(dialogText(R.id.txt_title)));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		assertEquals(url, shadowOf(me).getNextStartedActivity().getDataString());
		// With the version name blanked, the same check reports that the app is up to date through
		// a toast, and no update dialog appears.
		Backend.set("version", "1", "i_Version_Name_Android", "");
		me.findViewById(R.id.me_banben_layout).performClick();
		waitFor(() -> "当前版本已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(dialogText(R.id.txt_title));
	}

	@Test
	public void meShowsTheAccountAndOpensItsEntries() {
		// The helper waits for both the name and the face to load, because the assertions below
		// read the face's bitmap.
		MeActivity me = me(TestSupport.COMPANY, "阳光早教中心");
		assertNotNull(((BitmapDrawable) ((ImageView) me.findViewById(R.id.me_pix_imageview)).getDrawable()).getBitmap());
		click(me, R.id.me_bianji_layou, MyDataActivity.class);
		// For a company account, 微站 opens ComHomePagerActiviy with a serialized User that carries
		// the account's name and QQ.
		User user = (User) click(me, R.id.me_weizhan_layout, ComHomePagerActiviy.class).getExtras().getSerializable("user");
		assertEquals("阳光早教中心", user.getName());
		assertEquals("10001", user.getQq());
		click(me, R.id.me_addvip_layout, AddFansVIPActivity.class);
		TTActivity about = open(me, R.id.me_women_layout, TTActivity.class);
		// The about page's back arrow finishes that page.
		about.findViewById(R.id.tt_back_image).performClick();
		assertEquals(true, about.isFinishing());
		click(me, R.id.me_btn1, MainInterfaceActivity.class);
		click(me, R.id.me_btn2, LamajingMeActivity.class);
		click(me, R.id.me_btn3, PopularizeActivity.class);

		// An employee's 编辑 opens MyDataPerActivity instead. 微站 opens WeiZhanActivity with "u="
		// plus the stored params and a Show_UserInfo URL.
		MeActivity staff = me(TestSupport.EMPLOYEE, "李老师");
		click(staff, R.id.me_bianji_layou, MyDataPerActivity.class);
		Intent site = click(staff, R.id.me_weizhan_layout, WeiZhanActivity.class);
		assertEquals("u=" + SharedPrefrencesTool.getString(staff, "params"), site.getStringExtra("params"));
		assertEquals(true, site.getStringExtra("urlstr").endsWith("/Service.asmx/Show_UserInfo"));
	}

	@Test
	public void homeAndMeBearALostNetworkAndLeavingEarly() {
		TestSupport.offline(() -> {
			// Offline, the grid still gets its adapter, the loading dialog is dismissed and the
			// banner stays empty.
			MainInterfaceActivity main = start(MainInterfaceActivity.class, new Intent());
			GridView grid = (GridView) main.findViewById(R.id.interface_gridview);
			waitFor(() -> grid.getAdapter() != null);
			assertFalse(ShadowDialog.getLatestDialog().isShowing()); // 正在加载数据...
			assertEquals(0, ((Gallery) main.findViewById(R.id.interface_banner_gallery)).getAdapter().getCount());
			MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
			me.findViewById(R.id.me_banben_layout).performClick();
			// After the pending work settles, a failed version check on 我 must show no toast at
			// all.
			TestSupport.settle();
			assertNull(ShadowToast.getTextOfLatestToast()); // not 当前版本已是最新版本
		});
		CountDownLatch hold = new CountDownLatch(1); // AsyncTasks run one by one: keep the index request waiting
		// This blocking task is queued first, so the activity's requests wait behind it on the
		// serial executor until the latch opens.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
				// An interrupt would leave the queue's state unknown, so it fails the test
				// instead.
				throw new AssertionError(e);
			}
		});
		// The activity is destroyed before its tasks can run; releasing the latch then lets them
		// finish against the destroyed screen.
		MainInterfaceActivity gone = Robolectric.buildActivity(MainInterfaceActivity.class).setup().destroy().get();
		hold.countDown();
		// Passing means the finished load still set the banner adapter on the destroyed activity.
		waitFor(() -> ((Gallery) gone.findViewById(R.id.interface_banner_gallery)).getAdapter() != null);
	}

	/** Signs in as tel and opens 我 once it shows the account's name and face. */
	private static MeActivity me(String tel, String name) {
		MeActivity me = TestSupport.me(tel);
		waitFor(() -> name.equals(text(me, R.id.me_name_text)));
		// Checks face and name only after both asynchronous loads have finished.
		waitFor(() -> ((ImageView) me.findViewById(R.id.me_pix_imageview)).getDrawable() != null);
		return me;
	}

	/** Each tile's text mapped to the screen its icon opens (for AuthenticationActivity: "Authentication:" + asset). */
	private static Map<String, String> tiles(MainInterfaceActivity main) {
		// Each tile view is built fresh with a null convertView. Its icon is clicked, and the
		// intent it starts is read right away so that intents cannot pile up.
		GridView grid = (GridView) main.findViewById(R.id.interface_gridview);
		Map<String, String> tiles = new LinkedHashMap<String, String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View tile = grid.getAdapter().getView(i, null, grid);
			tile.findViewById(R.id.icon_images_image).performClick();
			tiles.put(text(tile, R.id.icon_images_text), opened(main));
		}
		return tiles;
	}

	private static String opened(Activity from) {
		// getNextStartedActivity takes the intent off the queue, so each call reads the next
		// screen that was started.
		Intent next = shadowOf(from).getNextStartedActivity();
		String name = next.getComponent().getClassName();
		if (!name.equals(AuthenticationActivity.class.getName()))
			return name;
		// Starting the authentication screen from the intent checks that the named asset decodes
		// into a bitmap.
		AuthenticationActivity auth = start(AuthenticationActivity.class, next);
		ImageView image = (ImageView) auth.findViewById(R.id.authentication_image);
		assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
		return "Authentication:" + next.getStringExtra("uri");
	}
}
