package com.example.hotstreet;

import static com.example.hotstreet.MarketingTest.call;
import static com.example.hotstreet.MarketingTest.click;
import static com.example.hotstreet.MarketingTest.count;
import static com.example.hotstreet.MarketingTest.cropCover;
import static com.example.hotstreet.MarketingTest.face;
import static com.example.hotstreet.MarketingTest.galleryPick;
import static com.example.hotstreet.MarketingTest.header;
import static com.example.hotstreet.MarketingTest.loaded;
import static com.example.hotstreet.MarketingTest.newest;
import static com.example.hotstreet.MarketingTest.next;
import static com.example.hotstreet.MarketingTest.open;
import static com.example.hotstreet.MarketingTest.row;
import static com.example.hotstreet.MarketingTest.sheet;
import static com.example.hotstreet.MarketingTest.text;
import static com.example.hotstreet.MarketingTest.waitNext;
import static com.example.hotstreet.MarketingTest.writeHeader;
import static com.example.hotstreet.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.hotstreet.activity.AddPopuInsuranceActivity;
import com.example.hotstreet.activity.InsuranceDetailsActivity;
import com.example.hotstreet.activity.PopularizeInsuranceActivity;
import com.example.hotstreet.activity.UpdatePopuInsuranceActivity;
import com.example.hotstreet.stub.Backend;
import com.example.hotstreet.utils.Insurance;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 9, jobs 5-7: insurance — list, details, delete, add, edit; staff only view. */
@RunWith(RobolectricTestRunner.class)
public class InsuranceTest {
	private static final int[] FIELDS = { R.id.addpopu_insurance_name_edittext, R.id.addpopu_insurance_com_edittext,
			R.id.addpopu_insurance_type_edittext, R.id.addpopu_insurance_age_edittext,
			R.id.addpopu_insurance_deadline_edittext, R.id.addpopu_insurance_crowd_edittext,
			R.id.addpopu_insurance_feature_edittext, R.id.addpopu_insurance_scope_edittext,
			R.id.addpopu_insurance_explain_edittext };

	@Before
	public void setUp() {
		TestSupport.backend();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MarketingTest.MediaScanner.class, MediaStore.AUTHORITY);
	}

	@Test
	public void insuranceListDetailsEditSheetAndDelete() throws Exception {
		PopularizeInsuranceActivity p = open(TestSupport.INSURANCE, "保险管理", PopularizeInsuranceActivity.class);
		ListView list = (ListView) p.findViewById(R.id.popularize_insurance_list2_listview);
		waitFor(() -> count(list) == 2 && loaded(face(list, 0, R.id.populist_face_image)));
		assertEquals("少儿重疾险", text(row(list, 0), R.id.populist_title_tx));
		assertEquals("2015-04-16 10:00", text(row(list, 0), R.id.populist_time_tx));
		assertEquals("少儿意外险", text(row(list, 1), R.id.populist_title_tx));

		click(list, 0);
		assertEquals("[查看保险信息, 删除保险信息, 修改保险信息]", sheet().toString());
		sheet("查看保险信息");
		InsuranceDetailsActivity d = details(next(p, InsuranceDetailsActivity.class), "少儿重疾险");
		assertEquals("平安宝贝保险公司", text(d, R.id.insuredatails_company_text));
		assertEquals("重疾险", text(d, R.id.insuredatails_typedef_text));
		assertEquals("0-17岁", text(d, R.id.insuredatails_age_text));
		assertEquals("20年", text(d, R.id.insuredatails_deadline_text));
		assertEquals("少儿", text(d, R.id.insuredatails_crowd_text));
		assertEquals("保障全面", text(d, R.id.insuredatails_message_text));
		d.findViewById(R.id.insurance_details_btn2).performClick();
		assertEquals("重大疾病", text(d, R.id.insuredatails_message_text));
		d.findViewById(R.id.insurance_details_btn3).performClick();
		assertEquals("投保前请如实告知", text(d, R.id.insuredatails_message_text));
		d.findViewById(R.id.insurance_details_btn1).performClick();
		assertEquals("保障全面", text(d, R.id.insuredatails_message_text));
		d.findViewById(R.id.insuredatails_back_tet).performClick();
		assertTrue(d.isFinishing());

		click(list, 0);
		sheet("修改保险信息");
		UpdatePopuInsuranceActivity u = Robolectric.buildActivity(UpdatePopuInsuranceActivity.class,
				waitNext(p, UpdatePopuInsuranceActivity.class)).setup().get();
		String[] shown = { "少儿重疾险", "平安宝贝保险公司", "重疾险", "0-17岁", "20年", "少儿", "保障全面", "重大疾病", "投保前请如实告知" };
		for (int i = 0; i < FIELDS.length; i++)
			assertEquals(shown[i], text(u, FIELDS[i]));

		call("Del_Nsurance", "id=922");
		click(list, 1);
		sheet("删除保险信息");
		waitFor(() -> "信息删除失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, count(list));
		click(list, 0);
		sheet("删除保险信息");
		waitFor(() -> count(list) == 1);
		assertEquals("信息删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(Backend.record("insurance", "921"));
	}

	@Test
	public void insurancePageByTwentyNoDataAndStaffOnlyViews() throws Exception {
		TestSupport.login(TestSupport.INSURANCE);
		for (int i = 0; i < 20; i++)
			call("Add_Nsurance", "i_name=I" + i + "&i_face=/images/cover1.png&i_company=+");
		PopularizeInsuranceActivity p = open(TestSupport.INSURANCE, "保险管理", PopularizeInsuranceActivity.class);
		ListView list = (ListView) p.findViewById(R.id.popularize_insurance_list2_listview);
		waitFor(() -> count(list) == 20);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> count(list) == 22);
		assertEquals("少儿意外险", text(row(list, 21), R.id.populist_title_tx));

		Backend.set("accounts", "106", "i_industry", "5");
		PopularizeInsuranceActivity empty = open(TestSupport.EMPTY, "保险管理", PopularizeInsuranceActivity.class);
		ImageView nodata = (ImageView) empty.findViewById(R.id.popularize_insurance_nodata_imageview);
		waitFor(() -> nodata.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, empty.findViewById(R.id.popularize_insurance_list2_listview).getVisibility());
		assertNotNull(nodata.getDrawable());

		Backend.set("accounts", "104", "parent_id", "102");
		Backend.set("accounts", "104", "i_industry", "5");
		PopularizeInsuranceActivity staff = open("13800000004", "保险管理", PopularizeInsuranceActivity.class);
		ListView rows = (ListView) staff.findViewById(R.id.popularize_insurance_list2_listview);
		waitFor(() -> count(rows) == 20);
		assertEquals(View.GONE, staff.findViewById(R.id.tuiguagn_insurance_add_layout).getVisibility());
		click(rows, 0);
		assertEquals("[查看保险信息]", sheet().toString());
	}

	@Test
	public void addInsuranceNeedsACover() throws Exception {
		PopularizeInsuranceActivity p = open(TestSupport.INSURANCE, "保险管理", PopularizeInsuranceActivity.class);
		p.findViewById(R.id.tuiguagn_insurance_add_layout).performClick();
		AddPopuInsuranceActivity a = Robolectric.buildActivity(AddPopuInsuranceActivity.class,
				next(p, AddPopuInsuranceActivity.class)).setup().get();
		String[] typed = { "少儿教育金", "", "年金险", "0-10岁", "18年", "少儿", "分红", "教育金", "按年缴费" };
		for (int i = 0; i < FIELDS.length; i++)
			((EditText) a.findViewById(FIELDS[i])).setText(typed[i]);
		int before = Backend.records("insurance").size();

		a.findViewById(R.id.addpopu_insurance_publish_text).performClick();
		assertEquals("封面图不能为空", ShadowToast.getTextOfLatestToast());
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("封面图不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(before, Backend.records("insurance").size());
		assertFalse(a.isFinishing());

		a.findViewById(R.id.addpopu_insurance_image).performClick();
		sheet("从相册中获取");
		cropCover(a, galleryPick(a, 302), 2, 1);
		a.findViewById(R.id.addpopu_insurance_publish_text).performClick();
		Intent listed = waitNext(a, PopularizeInsuranceActivity.class);
		Map<String, String> added = newest("insurance");
		assertEquals("少儿教育金", added.get("i_name"));
		assertEquals("平安宝贝保险公司", added.get("i_company"));
		assertEquals("按年缴费", added.get("i_notice"));
		assertTrue(added.get("i_face").startsWith("/upload/"));

		PopularizeInsuranceActivity p2 = Robolectric.buildActivity(PopularizeInsuranceActivity.class, listed).setup().get();
		ListView list = (ListView) p2.findViewById(R.id.popularize_insurance_list2_listview);
		waitFor(() -> count(list) == 3 && loaded(face(list, 0, R.id.populist_face_image)));
		assertEquals("少儿教育金", text(row(list, 0), R.id.populist_title_tx));
	}

	@Test
	public void editInsuranceAndItsCover() throws Exception {
		PopularizeInsuranceActivity p = open(TestSupport.INSURANCE, "保险管理", PopularizeInsuranceActivity.class);
		ListView list = (ListView) p.findViewById(R.id.popularize_insurance_list2_listview);
		waitFor(() -> count(list) == 2);
		click(list, 1);
		sheet("修改保险信息");
		Intent edit = waitNext(p, UpdatePopuInsuranceActivity.class);
		assertEquals("922", ((Insurance) edit.getExtras().getSerializable("insurance")).getBaoxianid());
		UpdatePopuInsuranceActivity u = Robolectric.buildActivity(UpdatePopuInsuranceActivity.class, edit).setup().get();
		((EditText) u.findViewById(R.id.addpopu_insurance_name_edittext)).setText("少儿综合意外险");
		((EditText) u.findViewById(R.id.addpopu_insurance_explain_edittext)).setText("请阅读条款");

		u.findViewById(R.id.addpopu_insurance_image).performClick();
		sheet("拍照");
		IntentForResult camera = shadowOf(u).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(Uri.fromFile(header()), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		writeHeader();
		shadowOf(u).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		cropCover(u, Uri.fromFile(header()), 2, 1);

		u.findViewById(R.id.addpopu_insurance_publish_text).performClick();
		waitFor(u::isFinishing);
		Map<String, String> saved = Backend.record("insurance", "922");
		assertEquals("少儿综合意外险", saved.get("i_name"));
		assertEquals("意外险", saved.get("i_sort"));
		assertTrue(saved.get("i_face").startsWith("/upload/"));

		click(list, 1);
		sheet("查看保险信息");
		InsuranceDetailsActivity d = details(next(p, InsuranceDetailsActivity.class), "少儿综合意外险");
		assertEquals("1年", text(d, R.id.insuredatails_deadline_text));
		d.findViewById(R.id.insurance_details_btn3).performClick();
		assertEquals("请阅读条款", text(d, R.id.insuredatails_message_text));
	}

	private static InsuranceDetailsActivity details(Intent intent, String name) {
		InsuranceDetailsActivity d = Robolectric.buildActivity(InsuranceDetailsActivity.class, intent).setup().get();
		waitFor(() -> name.equals(text(d, R.id.insuredatails_insurename_text)));
		return d;
	}
}
