package com.example.hotstreet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.hotstreet.activity.AddFansVIPActivity;
import com.example.hotstreet.activity.FansManagerActivity;
import com.example.hotstreet.activity.HomePageActivity;
import com.example.hotstreet.activity.MainInterfaceActivity;
import com.example.hotstreet.stub.Backend;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 6, jobs 1-2: a company's fans (宝宝管理) and its VIP members (开通早教). */
@RunWith(RobolectricTestRunner.class)
public class FansTest {

	@Before
	public void setUp() {
		TestSupport.backend();
	}

	@Test
	public void fansShowLatestAndAllFiltersAndLoadMore() {
		FansManagerActivity fans = (FansManagerActivity) tile(TestSupport.COMPANY, "宝宝管理", FansManagerActivity.class);
		TestSupport.waitFor(() -> "共29名宝宝".equals(text(fans, R.id.fansmanager_fansnum_text)));
		ListView all = (ListView) fans.findViewById(R.id.fansmanager_fansall_listview);
		TestSupport.waitFor(() -> count(fans, R.id.fansmanager_newfans_listview) == 3);
		assertEquals("[小米, 天天, 豆豆]", rows(fans, R.id.fansmanager_newfans_listview, R.id.fans_item_name_text).toString());
		assertEquals(20, count(fans, R.id.fansmanager_fansall_listview));

		fans.findViewById(R.id.fansmanager_switch_text).performClick();
		sheetItem("两岁以上");
		TestSupport.waitFor(() -> "共21名宝宝".equals(text(fans, R.id.fansmanager_fansnum_text)));
		assertEquals("两岁以上", text(fans, R.id.fansmanager_fansall_text));
		all.findViewById(R.id.xlistview_footer_content).performClick();
		TestSupport.waitFor(() -> count(fans, R.id.fansmanager_fansall_listview) == 21);
		for (String age : rows(fans, R.id.fansmanager_fansall_listview, R.id.fans_item_moonage_text))
			assertTrue(age, Integer.parseInt(age) >= 25);
		assertEquals("安安", rows(fans, R.id.fansmanager_fansall_listview, R.id.fans_item_name_text).get(20));

		fans.findViewById(R.id.fansmanager_switch_text).performClick();
		sheetItem("0~6个月");
		TestSupport.waitFor(() -> "共2名宝宝".equals(text(fans, R.id.fansmanager_fansnum_text)));
		assertEquals("[小米, 豆豆]", rows(fans, R.id.fansmanager_fansall_listview, R.id.fans_item_name_text).toString());
	}

	@Test
	public void companyWithoutFansShowsNoBabyPicture() {
		FansManagerActivity fans = (FansManagerActivity) tile(TestSupport.EMPTY, "宝宝管理", FansManagerActivity.class);
		TestSupport.waitFor(() -> "共0名宝宝".equals(text(fans, R.id.fansmanager_fansnum_text)));
		assertEquals(View.VISIBLE, fans.findViewById(R.id.fansmanager_nobaby_image).getVisibility());
		assertEquals(View.GONE, fans.findViewById(R.id.fansmanager_fansall_listview).getVisibility());
	}

	@Test
	public void fanOpensHomePageAndPhoneIconCalls() {
		FansManagerActivity fans = (FansManagerActivity) tile(TestSupport.COMPANY, "宝宝管理", FansManagerActivity.class);
		TestSupport.waitFor(() -> count(fans, R.id.fansmanager_fansall_listview) == 20);
		openRowAndCall(fans, R.id.fansmanager_fansall_listview, R.id.fans_item_phone_image, "201", "13900000001");
	}

	@Test
	public void vipMembersListAndAddOneMonth() {
		AddFansVIPActivity vip = (AddFansVIPActivity) tile(TestSupport.COMPANY, "开通早教", AddFansVIPActivity.class);
		TestSupport.waitFor(() -> count(vip, R.id.addvip_fansall_listview) == 2);
		assertEquals("[会员截止日期2030-06-30, 会员截止日期2020-01-15]",
				rows(vip, R.id.addvip_fansall_listview, R.id.vipfans_item_vipend_text).toString());

		add(vip, "13900000001");
		TestSupport.waitFor(() -> rows(vip, R.id.addvip_fansall_listview, R.id.vipfans_item_vipend_text)
				.contains("会员截止日期2030-07-30"));
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

		add(vip, "13900000003");
		TestSupport.waitFor(() -> rows(vip, R.id.addvip_fansall_listview, R.id.vipfans_item_name_text).contains("乐乐"));
		assertTrue(rows(vip, R.id.addvip_fansall_listview, R.id.vipfans_item_vipend_text)
				.contains("会员截止日期" + LocalDate.now().plusMonths(1)));
	}

	@Test
	public void addVipErrorsAreToasted() {
		AddFansVIPActivity vip = (AddFansVIPActivity) tile(TestSupport.COMPANY, "开通早教", AddFansVIPActivity.class);
		add(vip, "");
		assertEquals("请填写宝宝账号", ShadowToast.getTextOfLatestToast());
		add(vip, "13000000000");
		TestSupport.waitFor(() -> "该宝宝账号不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, Backend.records("members").size());
	}

	@Test
	public void vipMemberOpensHomePageAndPhoneIconCalls() {
		AddFansVIPActivity vip = (AddFansVIPActivity) tile(TestSupport.COMPANY, "开通早教", AddFansVIPActivity.class);
		TestSupport.waitFor(() -> count(vip, R.id.addvip_fansall_listview) == 2);
		openRowAndCall(vip, R.id.addvip_fansall_listview, R.id.vipfans_item_phone_image, "201", "13900000001");
	}

	/** Signs in as tel, taps the home tile named name and opens the screen it starts. */
	static Activity tile(String tel, String name, Class<? extends Activity> screen) {
		MainInterfaceActivity home = Robolectric.buildActivity(MainInterfaceActivity.class, TestSupport.login(tel))
				.setup().get();
		GridView grid = (GridView) home.findViewById(R.id.interface_gridview);
		TestSupport.waitFor(() -> grid.getAdapter() != null);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View tile = grid.getAdapter().getView(i, null, grid);
			if (name.equals(((TextView) tile.findViewById(R.id.icon_images_text)).getText().toString()))
				tile.findViewById(R.id.icon_images_image).performClick();
		}
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	/** Taps the list's first row (HomePage of baby) and its phone icon (是否拨打电话, 确认 calls tel). */
	private static void openRowAndCall(Activity screen, int list, int phone, String baby, String tel) {
		ListView lv = (ListView) screen.findViewById(list);
		lv.performItemClick(null, 1, 1);
		Intent home = shadowOf(screen).getNextStartedActivity();
		assertEquals(HomePageActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(baby, home.getStringExtra("id"));

		ListAdapter rows = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		rows.getView(0, null, lv).findViewById(phone).performClick();
		assertEquals("是否拨打电话:", TestSupport.dialogText(R.id.txt_title));
		assertEquals(tel, TestSupport.dialogText(R.id.txt_msg));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + tel, call.getDataString());
	}

	private static void add(AddFansVIPActivity vip, String tel) {
		((EditText) vip.findViewById(R.id.addvip_edittext)).setText(tel);
		vip.findViewById(R.id.addvip_add_textview).performClick();
	}

	/** Taps the item named name in the showing action sheet. */
	static void sheetItem(String name) {
		ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
		for (int i = 0; i < items.getChildCount(); i++)
			if (items.getChildAt(i) instanceof TextView
					&& name.equals(((TextView) items.getChildAt(i)).getText().toString()))
				items.getChildAt(i).performClick();
	}

	/** The texts of view id in the rows the list shows (none while it is out of step with its adapter); an
	 * XListView's own header and footer left out. */
	static List<String> rows(Activity screen, int list, int id) {
		ListView lv = (ListView) screen.findViewById(list);
		List<String> out = new ArrayList<String>();
		if (lv.getAdapter() == null || lv.getCount() != lv.getAdapter().getCount())
			return out;
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++)
			out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString());
		return out;
	}

	/** How many rows the list shows, or -1 while it is out of step with its adapter. */
	static int count(Activity screen, int list) {
		ListView lv = (ListView) screen.findViewById(list);
		if (lv.getAdapter() == null || lv.getCount() != lv.getAdapter().getCount())
			return -1;
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
