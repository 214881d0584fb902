/*
 * Robolectric tests drive the fans screen and the VIP-member screen against Backend, checking list
 * counts, row texts, toasts and the intents each tap starts. Each test opens a screen through
 * TestSupport, then polls with waitFor until the asynchronous loads have filled the views before
 * it reads them. openRowAndCall and add are shared steps: one taps a list's first row and its
 * phone icon, the other submits a phone number. The fixed figures (29 fans, 21 over two years, two
 * members) are the records Backend holds for TestSupport.COMPANY.
 */
package com.example.hotstreet;

import static com.example.hotstreet.TestSupport.count;
import static com.example.hotstreet.TestSupport.dialogText;
import static com.example.hotstreet.TestSupport.next;
import static com.example.hotstreet.TestSupport.open;
import static com.example.hotstreet.TestSupport.row;
import static com.example.hotstreet.TestSupport.rows;
import static com.example.hotstreet.TestSupport.sheet;
import static com.example.hotstreet.TestSupport.text;
import static com.example.hotstreet.TestSupport.type;
import static com.example.hotstreet.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.example.hotstreet.activity.AddFansVIPActivity;
import com.example.hotstreet.activity.FansManagerActivity;
import com.example.hotstreet.activity.HomePageActivity;
import com.example.hotstreet.stub.Backend;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A company's fans (宝宝管理) and its VIP members (开通早教). */
@RunWith(RobolectricTestRunner.class)
public class FansTest {

	@Before
	public void setUp() {
		// Runs before every test, so each test starts from the state backend() sets up; the fixed
		// counts asserted below assume no adds are left over from an earlier test.
		TestSupport.backend();
	}

	@Test
	public void fansShowLatestAndAllFiltersAndLoadMore() {
		// Both lists load asynchronously, so the test first waits for the header count and only
		// then reads rows.
		FansManagerActivity fans = open(TestSupport.COMPANY, "宝宝管理", FansManagerActivity.class);
		waitFor(() -> "共29名宝宝".equals(text(fans, R.id.fansmanager_fansnum_text)));
		ListView all = (ListView) fans.findViewById(R.id.fansmanager_fansall_listview);
		// The newest-fans list holds 3 rows while the full list shows only a first page: 20 of the
		// 29.
		waitFor(() -> count(fans, R.id.fansmanager_newfans_listview) == 3);
		assertEquals("[小米, 天天, 豆豆]", rows(fans, R.id.fansmanager_newfans_listview, R.id.fans_item_name_text).toString());
		assertEquals(20, count(fans, R.id.fansmanager_fansall_listview));

		// Choosing "两岁以上" in the sheet refilters the full list and changes both the header total
		// and the filter label.
		fans.findViewById(R.id.fansmanager_switch_text).performClick();
		sheet("两岁以上");
		waitFor(() -> "共21名宝宝".equals(text(fans, R.id.fansmanager_fansnum_text)));
		assertEquals("两岁以上", text(fans, R.id.fansmanager_fansall_text));
		// Tapping the footer loads the next page: the 20 rows shown plus 1 more reach the filtered
		// total of 21, so the last row sits at index 20 (安安).
		all.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> count(fans, R.id.fansmanager_fansall_listview) == 21);
		// Ages are listed in months, so over two years means at least 25; a 24-month-old baby
		// would fail this check.
		for (String age : rows(fans, R.id.fansmanager_fansall_listview, R.id.fans_item_moonage_text))
			assertTrue(age, Integer.parseInt(age) >= 25);
		assertEquals("安安", rows(fans, R.id.fansmanager_fansall_listview, R.id.fans_item_name_text).get(20));

		// A second filter replaces the rows rather than appending to them, leaving just the two
		// babies aged 0 to 6 months.
		fans.findViewById(R.id.fansmanager_switch_text).performClick();
		sheet("0~6个月");
		waitFor(() -> "共2名宝宝".equals(text(fans, R.id.fansmanager_fansnum_text)));
		assertEquals("[小米, 豆豆]", rows(fans, R.id.fansmanager_fansall_listview, R.id.fans_item_name_text).toString());
	}

	@Test
	public void companyWithoutFansShowsNoBabyPicture() {
		// The EMPTY account has no fans, so the no-baby picture takes the place of the full list.
		FansManagerActivity fans = open(TestSupport.EMPTY, "宝宝管理", FansManagerActivity.class);
		waitFor(() -> "共0名宝宝".equals(text(fans, R.id.fansmanager_fansnum_text)));
		assertEquals(View.VISIBLE, fans.findViewById(R.id.fansmanager_nobaby_image).getVisibility());
		assertEquals(View.GONE, fans.findViewById(R.id.fansmanager_fansall_listview).getVisibility());
	}

	@Test
	public void fanOpensHomePageAndPhoneIconCalls() {
		FansManagerActivity fans = open(TestSupport.COMPANY, "宝宝管理", FansManagerActivity.class);
		waitFor(() -> count(fans, R.id.fansmanager_fansall_listview) == 20);
		// The first row of the full list is baby 201, whose phone is 13900000001.
		openRowAndCall(fans, R.id.fansmanager_fansall_listview, R.id.fans_item_phone_image, "201", "13900000001");
	}

	@Test
	public void vipMembersListAndAddOneMonth() {
		AddFansVIPActivity vip = open(TestSupport.COMPANY, "开通早教", AddFansVIPActivity.class);
		// The two members appear in the order shown, with the 2030 end date before the 2020 one.
		waitFor(() -> count(vip, R.id.addvip_fansall_listview) == 2);
		assertEquals("[会员截止日期2030-06-30, 会员截止日期2020-01-15]",
				rows(vip, R.id.addvip_fansall_listview, R.id.vipfans_item_vipend_text).toString());

		// Adding a current member extends the end date by one month: 2030-06-30 becomes
		// 2030-07-30.
		add(vip, "13900000001");
		waitFor(() -> rows(vip, R.id.addvip_fansall_listview, R.id.vipfans_item_vipend_text)
				.contains("会员截止日期2030-07-30"));
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

		// A fan with no membership (乐乐) gets a new row ending one month from today.
		add(vip, "13900000003");
		waitFor(() -> rows(vip, R.id.addvip_fansall_listview, R.id.vipfans_item_name_text).contains("乐乐"));
		assertTrue(rows(vip, R.id.addvip_fansall_listview, R.id.vipfans_item_vipend_text)
				.contains("会员截止日期" + LocalDate.now().plusMonths(1)));
	}

	@Test
	public void addVipErrorsAreToasted() {
		AddFansVIPActivity vip = open(TestSupport.COMPANY, "开通早教", AddFansVIPActivity.class);
		// An empty number is rejected at once, with no waiting. An unknown number needs the
		// server's reply, so the test polls for that toast.
		add(vip, "");
		assertEquals("请填写宝宝账号", ShadowToast.getTextOfLatestToast());
		add(vip, "13000000000");
		waitFor(() -> "该宝宝账号不存在".equals(ShadowToast.getTextOfLatestToast()));
		// Neither failed attempt added a record, so the member count stays at 3.
		assertEquals(3, Backend.records("members").size());
	}

	@Test
	public void fansAndMembersFailingOfflineShowLoadFailure() {
		TestSupport.offline(() -> {
			// Offline, each failed request toasts once. The fans screen makes two requests, and
			// the member screen's list adds a third.
			Robolectric.buildActivity(FansManagerActivity.class).setup();
			waitFor(() -> ShadowToast.shownToastCount() == 2); // newest fans, then all fans
			AddFansVIPActivity vip = Robolectric.buildActivity(AddFansVIPActivity.class).setup().get();
			waitFor(() -> ShadowToast.shownToastCount() == 3);
			assertEquals("网络加载失败", ShadowToast.getTextOfLatestToast());
			add(vip, "13900000001");
			// Adding while offline shows a progress dialog; the test needs only that it is
			// dismissed after the failure.
			Dialog progress = ShadowDialog.getLatestDialog();
			waitFor(() -> !progress.isShowing());
		});
	}

	@Test
	public void vipMemberOpensHomePageAndPhoneIconCalls() {
		AddFansVIPActivity vip = open(TestSupport.COMPANY, "开通早教", AddFansVIPActivity.class);
		waitFor(() -> count(vip, R.id.addvip_fansall_listview) == 2);
		openRowAndCall(vip, R.id.addvip_fansall_listview, R.id.vipfans_item_phone_image, "201", "13900000001");
	}

	/** Taps the list's first row (HomePage of baby) and its phone icon (是否拨打电话, 确认 calls tel). */
	private static void openRowAndCall(Activity screen, int list, int phone, String baby, String tel) {
		ListView lv = (ListView) screen.findViewById(list);
		// Position 1, not 0, is what selects the first baby: the intent carries 201, the first
		// row's id. row(lv, 0) below reaches that same row's view.
		lv.performItemClick(null, 1, 1);
		assertEquals(baby, next(screen, HomePageActivity.class).getStringExtra("id"));
		row(lv, 0).findViewById(phone).performClick();
		assertEquals("是否拨打电话:", dialogText(R.id.txt_title));
		assertEquals(tel, dialogText(R.id.txt_msg));
		// Confirming the dialog starts ACTION_CALL with a "tel:" URI built from the number the
		// dialog showed.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + tel, call.getDataString());
	}

	private static void add(AddFansVIPActivity vip, String tel) {
		// Only types and taps; callers wait for toasts or rows themselves.
		type(vip, R.id.addvip_edittext, tel);
		vip.findViewById(R.id.addvip_add_textview).performClick();
	}
}
