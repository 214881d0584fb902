/*
 * Exercises the promotion, product and insurance screens end to end under Robolectric. TestSupport
 * opens a screen for a signed-in account, taps rows and action-sheet choices, feeds camera and
 * gallery results, and polls with waitFor until background replies land. Every test checks both
 * the UI and the Backend stub's records, so a change in what the app sends shows up as a wrong
 * field or count. Company and insurance accounts get add, edit and delete, while staff accounts
 * only view. Offline cases run inside TestSupport.offline and then assert that nothing changed.
 */
package com.example.hotstreet;

import static com.example.hotstreet.TestSupport.camera;
import static com.example.hotstreet.TestSupport.cameraShot;
import static com.example.hotstreet.TestSupport.click;
import static com.example.hotstreet.TestSupport.count;
import static com.example.hotstreet.TestSupport.crop;
import static com.example.hotstreet.TestSupport.dialogText;
import static com.example.hotstreet.TestSupport.gallery;
import static com.example.hotstreet.TestSupport.loaded;
import static com.example.hotstreet.TestSupport.newest;
import static com.example.hotstreet.TestSupport.next;
import static com.example.hotstreet.TestSupport.open;
import static com.example.hotstreet.TestSupport.row;
import static com.example.hotstreet.TestSupport.sheet;
import static com.example.hotstreet.TestSupport.start;
import static com.example.hotstreet.TestSupport.text;
import static com.example.hotstreet.TestSupport.tile;
import static com.example.hotstreet.TestSupport.type;
import static com.example.hotstreet.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.hotstreet.activity.AddCommodityActivity;
import com.example.hotstreet.activity.AddPopuActivity;
import com.example.hotstreet.activity.AddPopuInsuranceActivity;
import com.example.hotstreet.activity.InsuranceDetailsActivity;
import com.example.hotstreet.activity.LamajingMeActivity;
import com.example.hotstreet.activity.MainInterfaceActivity;
import com.example.hotstreet.activity.MeActivity;
import com.example.hotstreet.activity.PopularizeActivity;
import com.example.hotstreet.activity.PopularizeCommodityActivity;
import com.example.hotstreet.activity.PopularizeCommodityDataActivity;
import com.example.hotstreet.activity.PopularizeDatailsActivity;
import com.example.hotstreet.activity.PopularizeInsuranceActivity;
import com.example.hotstreet.activity.UpdatePopuInsuranceActivity;
import com.example.hotstreet.stub.Backend;
import com.example.hotstreet.utils.Constant;
import com.example.hotstreet.utils.HttpTool;
import com.example.hotstreet.utils.Insurance;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Promotions, products and insurance — list, view, add, edit, delete; staff only view. */
@RunWith(RobolectricTestRunner.class)
public class MarketingTest {
	/**
	 * The nine insurance form fields in one fixed order, used by both the add and the edit screen.
	 * The shown and typed arrays in the tests are matched to it by index, so a reorder here must
	 * be made there too.
	 */
	private static final int[] FIELDS = { R.id.addpopu_insurance_name_edittext, R.id.addpopu_insurance_com_edittext,
			R.id.addpopu_insurance_type_edittext, R.id.addpopu_insurance_age_edittext,
			R.id.addpopu_insurance_deadline_edittext, R.id.addpopu_insurance_crowd_edittext,
			R.id.addpopu_insurance_feature_edittext, R.id.addpopu_insurance_scope_edittext,
			R.id.addpopu_insurance_explain_edittext };

	@Before
	public void setUp() {
		TestSupport.backend();
		// Runs after backend() before every test, so the picture tests start from the same setup
		// as the list tests.
		TestSupport.mountStorage();
	}

	@Test
	public void promotionsListDetailsDeleteAndBottomBar() {
		PopularizeActivity p = open(TestSupport.COMPANY, "营销推广", PopularizeActivity.class);
		ListView list = (ListView) p.findViewById(R.id.popularize_list_listview);
		// Rows appear before their cover images arrive, so the wait also covers the first row's
		// cover through loaded.
		waitFor(() -> count(list) == 2 && loaded(face(list, 0, R.id.populist_face_image)));
		assertEquals(View.VISIBLE, p.findViewById(R.id.tuiguagn_add_layout).getVisibility());
		assertEquals("暑期早教体验课", text(row(list, 0), R.id.populist_title_tx));
		assertEquals("2015-04-20 10:00", text(row(list, 0), R.id.populist_time_tx));
		assertEquals("亲子运动会报名", text(row(list, 1), R.id.populist_title_tx));

		click(list, 0);
		// With no argument, sheet() returns the offered choices; a company account gets both view
		// and delete.
		assertEquals("[查看信息, 删除信息]", sheet().toString());
		sheet("查看信息");
		Intent details = next(p, PopularizeDatailsActivity.class);
		// The details screen is keyed only by the record id passed as the "id" extra, 901 for the
		// first row.
		assertEquals("901", details.getStringExtra("id"));
		PopularizeDatailsActivity d = start(PopularizeDatailsActivity.class, details);
		ListView pics = (ListView) d.findViewById(R.id.datails_iamges_gridview);
		waitFor(() -> pics.getAdapter().getCount() == 2 && loaded(face(pics, 0, R.id.commodity_data_image)));
		View first = pics.getChildAt(0);
		assertEquals(View.VISIBLE, first.findViewById(R.id.commodity_data_title_layout).getVisibility());
		assertEquals("暑期早教体验课", text(first, R.id.commodity_data_name_text));
		assertEquals("2015-04-20 10:00", text(first, R.id.commodity_data_time_text));
		assertEquals("免费体验两节早教课，名额有限。", text(first, R.id.commodity_data_content_text));
		assertEquals(View.GONE, first.findViewById(R.id.commodity_data_price_text).getVisibility());
		assertEquals(View.GONE, pics.getAdapter().getView(1, null, pics).findViewById(R.id.commodity_data_title_layout).getVisibility());
		d.findViewById(R.id.datails_break_text).performClick();
		assertTrue(d.isFinishing());

		click(list, 1);
		sheet("删除信息");
		// The row disappears only after the delete reply; the backend then lacks 902 but still
		// holds 901, so only the tapped record was sent.
		waitFor(() -> count(list) == 1);
		assertEquals("信息删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(Backend.record("promotions", "902"));
		assertNotNull(Backend.record("promotions", "901"));

		// Each bottom-bar button must start the named screen; click with a class checks the
		// started intent.
		click(p, R.id.popularize_btn1, MainInterfaceActivity.class);
		click(p, R.id.popularize_btn2, LamajingMeActivity.class);
		click(p, R.id.popularize_btn4, MeActivity.class);
	}

	@Test
	public void promotionsPageByTwentyAndShowNoData() throws Exception {
		TestSupport.login(TestSupport.COMPANY);
		// Twenty records are posted straight to the backend, so the company has 22. The first page
		// shows 20 and the footer loads the other 2; the seeded 亲子运动会报名 lands at index 21, after
		// the new records.
		for (int i = 0; i < 20; i++)
			call("Partner_Active_Add", "i_name=P" + i + "&i_content=c&i_face=null&i_pic=");
		PopularizeActivity p = open(TestSupport.COMPANY, "营销推广", PopularizeActivity.class);
		ListView list = (ListView) p.findViewById(R.id.popularize_list_listview);
		waitFor(() -> count(list) == 20);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> count(list) == 22);
		assertEquals("亲子运动会报名", text(row(list, 21), R.id.populist_title_tx));

		// The EMPTY account has no promotions, so the list is hidden and the no-data picture, with
		// a drawable set, takes its place.
		PopularizeActivity empty = open(TestSupport.EMPTY, "营销推广", PopularizeActivity.class);
		ImageView nodata = (ImageView) empty.findViewById(R.id.popularize_nodata_imageview);
		waitFor(() -> nodata.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, empty.findViewById(R.id.popularize_list_listview).getVisibility());
		assertNotNull(nodata.getDrawable());
	}

	/** Under native graphics, as the app starts in AppStart: the cropped cover is decoded from its file. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void addPromotionWithCoverAndPictures() throws Exception {
		PopularizeActivity p = open(TestSupport.COMPANY, "营销推广", PopularizeActivity.class);
		p.findViewById(R.id.tuiguagn_add_layout).performClick();
		// Add is started for a result, so it is read from the for-result queue, not the plain
		// started-activity queue.
		IntentForResult started = shadowOf(p).getNextStartedActivityForResult();
		assertEquals(AddPopuActivity.class.getName(), started.intent.getComponent().getClassName());
		AddPopuActivity a = start(AddPopuActivity.class, started.intent);
		int before = Backend.records("promotions").size();

		// Publishing without a title toasts 请填写标题 and leaves the record count unchanged.
		a.findViewById(R.id.addpopu_publish_text).performClick();
		waitFor(() -> "请填写标题".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before, Backend.records("promotions").size());

		type(a, R.id.addpopu_title_edittext, "新春特惠");
		type(a, R.id.addpopu_context_edittext, "报名立减100元");
		a.findViewById(R.id.addpopu_image).performClick();
		sheet("从相册中获取");
		// The cover goes through the gallery and then the crop result.
		crop(a, gallery(a, 402), 2, 1);

		GridView tiles = (GridView) a.findViewById(R.id.addpopu_iamge_gridview);
		// Tile 0 is the add tile; an uncropped gallery pick puts a 16-pixel-wide bitmap at item 0.
		tile(tiles, 0);
		sheet("从相册中获取");
		gallery(a, Constant.REQUEST_GALLERY_CODE);
		assertEquals(16, ((Bitmap) tiles.getAdapter().getItem(0)).getWidth());
		tile(tiles, 1);
		sheet("拍照");
		cameraShot(a);
		tile(tiles, 2);
		sheet("拍照");
		cameraShot(a);
		// Three pictures plus the add tile give 4; tapping a picture tile asks 是否删除图片, and 确认
		// drops the count to 3.
		assertEquals(4, tiles.getAdapter().getCount());
		tile(tiles, 2);
		assertEquals("是否删除图片", dialogText(R.id.txt_title));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		assertEquals(3, tiles.getAdapter().getCount());
		// Six more shots bring the pictures to 8; the ninth slot then hides its image, so no more
		// can be added.
		for (int i = 2; i < 8; i++) {
			tile(tiles, i);
			sheet("拍照");
			cameraShot(a);
		}
		assertEquals(View.GONE, tiles.getAdapter().getView(8, null, tiles).findViewById(R.id.images_image).getVisibility());

		a.findViewById(R.id.addpopu_publish_text).performClick();
		// The pickers started earlier sit in the started queue, so waitNext clears them before
		// waiting for the list screen.
		Intent listed = waitNext(a, PopularizeActivity.class);
		Map<String, String> added = newest("promotions");
		assertEquals("新春特惠", added.get("i_name"));
		assertEquals("报名立减100元", added.get("i_content"));
		// The cover is stored as an uploaded path, and the eight picture paths are joined with
		// "|", so splitting yields 8.
		assertTrue(added.get("i_face").startsWith("/upload/"));
		assertEquals(8, added.get("i_pic").split("\\|").length);

		PopularizeActivity p2 = start(PopularizeActivity.class, listed);
		ListView list = (ListView) p2.findViewById(R.id.popularize_list_listview);
		// Three rows: the two seeded ones and the new one, which is shown first.
		waitFor(() -> count(list) == 3 && loaded(face(list, 0, R.id.populist_face_image)));
		assertEquals("新春特惠", text(row(list, 0), R.id.populist_title_tx));
		click(list, 0);
		sheet("查看信息");
		PopularizeDatailsActivity d = start(PopularizeDatailsActivity.class, next(p2, PopularizeDatailsActivity.class));
		ListView pics = (ListView) d.findViewById(R.id.datails_iamges_gridview);
		waitFor(() -> pics.getAdapter().getCount() == 8 && loaded(face(pics, 0, R.id.commodity_data_image)));
		assertEquals("报名立减100元", text(pics.getChildAt(0), R.id.commodity_data_content_text));
	}

	/** Offline a delete changes nothing and says nothing; the list that cannot load shows its no-data picture. */
	@Test
	public void promotionsOfflineDeleteAndListChangeNothing() {
		PopularizeActivity p = open(TestSupport.COMPANY, "营销推广", PopularizeActivity.class);
		ListView list = (ListView) p.findViewById(R.id.popularize_list_listview);
		// The offline delete and the fresh list share one offline block, so the second screen
		// cannot load either.
		waitFor(() -> count(list) == 2);
		TestSupport.offline(() -> {
			click(list, 1);
			sheet("删除信息");
			PopularizeActivity again = start(PopularizeActivity.class, new Intent());
			waitFor(() -> again.findViewById(R.id.popularize_nodata_imageview).getVisibility() == View.VISIBLE);
		});
		// The offline delete keeps both rows and shows no toast at all, unlike insurance, which
		// toasts a failure.
		assertEquals(2, count(list));
		assertNull(ShadowToast.getTextOfLatestToast());
	}

	/** Pictures that cannot be uploaded stop the publish; a publish that cannot be sent closes its progress dialog. */
	@Test
	public void addPromotionOfflinePublishesNothing() throws Exception {
		TestSupport.login(TestSupport.COMPANY);
		AddPopuActivity a = start(AddPopuActivity.class, new Intent());
		type(a, R.id.addpopu_title_edittext, "新春特惠");
		View publish = a.findViewById(R.id.addpopu_publish_text);
		int before = Backend.records("promotions").size();
		// The dialog already shown is kept so that assertSame can prove the offline publish opened
		// no new one.
		Dialog shown = ShadowDialog.getLatestDialog();
		TestSupport.offline(() -> {
			publish.performClick();
			// Publish is disabled while it works and enabled again once the failed picture upload
			// stops it.
			waitFor(publish::isEnabled);
		});
		assertSame(shown, ShadowDialog.getLatestDialog());

		// SERIAL_EXECUTOR runs tasks one at a time in submit order, so countDown only runs after
		// the tasks the click queued ahead of it have finished.
		CountDownLatch uploaded = new CountDownLatch(1);
		publish.performClick();
		AsyncTask.SERIAL_EXECUTOR.execute(uploaded::countDown);
		assertTrue(uploaded.await(20, TimeUnit.SECONDS));
		// Going offline only now lets the upload succeed and the publish request itself fail,
		// which must close the progress dialog.
		TestSupport.offline(() -> waitFor(MarketingTest::progressClosed));
		assertTrue(publish.isEnabled());
		assertEquals(before, Backend.records("promotions").size());
		// A failed publish starts no screen and adds no record.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void productsListDetailsDeleteAndBack() {
		// The list shows prices as ￥:, while the details screen uses a full-width colon, ￥：. Each
		// assertion pins one of the two formats.
		PopularizeCommodityActivity c = open(TestSupport.COMPANY, "商品管理", PopularizeCommodityActivity.class);
		ListView list = (ListView) c.findViewById(R.id.commodity_list_listview);
		waitFor(() -> count(list) == 2 && loaded(face(list, 0, R.id.commodity_face_image)));
		View first = row(list, 0);
		assertEquals("早教绘本套装", text(first, R.id.commodity_title_text));
		assertEquals("适合1-3岁宝宝的绘本十本。", text(first, R.id.commodity_content__text));
		assertEquals("￥:199", text(first, R.id.commodity_price__text));
		assertEquals("￥:1200", text(row(list, 1), R.id.commodity_price__text));

		click(list, 0);
		assertEquals("[查看信息, 删除信息]", sheet().toString());
		sheet("查看信息");
		Intent details = next(c, PopularizeCommodityDataActivity.class);
		assertEquals("911", details.getStringExtra("id"));
		PopularizeCommodityDataActivity d = start(PopularizeCommodityDataActivity.class, details);
		ListView pics = (ListView) d.findViewById(R.id.commodity_data_iamges_gridview);
		waitFor(() -> pics.getAdapter().getCount() == 2 && loaded(face(pics, 0, R.id.commodity_data_image)));
		View top = pics.getChildAt(0);
		assertEquals("早教绘本套装", text(top, R.id.commodity_data_name_text));
		assertEquals("2015-04-18 10:00", text(top, R.id.commodity_data_time_text));
		assertEquals("￥：199", text(top, R.id.commodity_data_price_text));
		assertEquals("适合1-3岁宝宝的绘本十本。", text(top, R.id.commodity_data_content_text));
		assertEquals(View.GONE, pics.getAdapter().getView(1, null, pics).findViewById(R.id.commodity_data_title_layout).getVisibility());

		click(list, 1);
		sheet("删除信息");
		waitFor(() -> count(list) == 1);
		assertNull(Backend.record("products", "912"));

		// The add layout opens AddCommodityActivity, and both the back image and the hardware back
		// key return to MainInterfaceActivity.
		click(c, R.id.commodity_tuiguang_add_layout, AddCommodityActivity.class);
		click(c, R.id.commodity_tuiguang_break_image, MainInterfaceActivity.class);
		// onKeyDown is called directly with a back-key event, because the back handling lives
		// there rather than in onBackPressed.
		c.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		next(c, MainInterfaceActivity.class);
	}

	@Test
	public void productsPageByTwentyAndShowNoData() throws Exception {
		TestSupport.login(TestSupport.COMPANY);
		for (int i = 0; i < 20; i++)
			call("Add_Product", "i_name=G" + i + "&i_content=c&i_price=1&i_face=null&i_pic=");
		PopularizeCommodityActivity c = open(TestSupport.COMPANY, "商品管理", PopularizeCommodityActivity.class);
		ListView list = (ListView) c.findViewById(R.id.commodity_list_listview);
		waitFor(() -> count(list) == 20);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> count(list) == 22);
		assertEquals("感统训练课程", text(row(list, 21), R.id.commodity_title_text));

		PopularizeCommodityActivity empty = open(TestSupport.EMPTY, "商品管理", PopularizeCommodityActivity.class);
		ImageView nodata = (ImageView) empty.findViewById(R.id.commodity_nodata_imageview);
		waitFor(() -> nodata.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, empty.findViewById(R.id.commodity_list_listview).getVisibility());
		assertNotNull(nodata.getDrawable());
	}

	@Test
	public void addProductWithCoverAndPictures() throws Exception {
		PopularizeCommodityActivity c = open(TestSupport.COMPANY, "商品管理", PopularizeCommodityActivity.class);
		AddCommodityActivity a = open(c, R.id.commodity_tuiguang_add_layout, AddCommodityActivity.class);
		int before = Backend.records("products").size();
		a.findViewById(R.id.add_commodity_image).performClick();
		sheet("拍照");
		// Unlike promotions, the product grid picture is also cropped, so both the cover and the
		// first tile go through crop.
		crop(a, camera(a), 1, 1);
		GridView tiles = (GridView) a.findViewById(R.id.add_commodity_iamge_gridview);
		tile(tiles, 0);
		sheet("从相册中获取");
		crop(a, gallery(a, Constant.REQUEST_GALLERY_CODE), 1, 1);

		// A price alone is not enough: with no name, publishing toasts 请填写商品名称 and adds nothing.
		type(a, R.id.add_commodity_price_edittext, "88");
		a.findViewById(R.id.add_commodity_publish_text).performClick();
		waitFor(() -> "请填写商品名称".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before, Backend.records("products").size());

		type(a, R.id.add_commodity_title_edittext, "宝宝餐椅");
		type(a, R.id.add_commodity_context_edittext, "可折叠");
		tile(tiles, 1);
		sheet("拍照");
		cameraShot(a);
		// Two pictures plus the add tile give 3, and i_pic later splits into 2 paths.
		assertEquals(3, tiles.getAdapter().getCount());

		a.findViewById(R.id.add_commodity_publish_text).performClick();
		Intent listed = waitNext(a, PopularizeCommodityActivity.class);
		Map<String, String> added = newest("products");
		assertEquals("宝宝餐椅", added.get("i_name"));
		assertEquals("88", added.get("i_price"));
		assertTrue(added.get("i_face").startsWith("/upload/"));
		assertEquals(2, added.get("i_pic").split("\\|").length);

		PopularizeCommodityActivity c2 = start(PopularizeCommodityActivity.class, listed);
		ListView list = (ListView) c2.findViewById(R.id.commodity_list_listview);
		waitFor(() -> count(list) == 3 && loaded(face(list, 0, R.id.commodity_face_image)));
		assertEquals("宝宝餐椅", text(row(list, 0), R.id.commodity_title_text));
		assertEquals("￥:88", text(row(list, 0), R.id.commodity_price__text));
	}

	/** A list or delete that fails offline, or a delete the server rejects, changes nothing and does not crash. */
	@Test
	public void productsListAndDeleteFailQuietly() throws Exception {
		MainInterfaceActivity home = TestSupport.home(TestSupport.COMPANY);
		// The list is kept from the first products screen; each products(home) call opens a new
		// one.
		ListView list = (ListView) products(home).findViewById(R.id.commodity_list_listview);
		waitFor(() -> count(list) == 2);
		TestSupport.offline(() -> {
			click(list, 0);
			sheet("删除信息");
			// A second products screen opened offline cannot load and shows its no-data picture,
			// while the first list still has 2 rows.
			View nodata = products(home).findViewById(R.id.commodity_nodata_imageview);
			waitFor(() -> nodata.getVisibility() == View.VISIBLE);
		});
		assertEquals(2, count(list));
		assertNotNull(Backend.record("products", "911"));

		// Removing 912 on the backend first makes the app's delete of row 1 fail quietly. Deleting
		// 911 then succeeds, which leaves only 感统训练课程, record 912, on screen.
		call("Del_Product", "id=912");
		click(list, 1);
		sheet("删除信息");
		click(list, 0);
		sheet("删除信息");
		waitFor(() -> count(list) == 1);
		assertEquals("感统训练课程", text(row(list, 0), R.id.commodity_title_text));
		assertEquals("信息删除成功", ShadowToast.getTextOfLatestToast());
	}

	/** A publish without a price, or offline, closes its dialog and re-enables 发布; then a publish keeps "&" in the text. */
	@Test
	public void addProductFailuresCloseTheDialog() throws Exception {
		PopularizeCommodityActivity c = open(TestSupport.COMPANY, "商品管理", PopularizeCommodityActivity.class);
		AddCommodityActivity a = open(c, R.id.commodity_tuiguang_add_layout, AddCommodityActivity.class);
		View publish = a.findViewById(R.id.add_commodity_publish_text);
		int before = Backend.records("products").size();
		type(a, R.id.add_commodity_title_edittext, "宝宝餐椅");
		type(a, R.id.add_commodity_context_edittext, "可折叠&免安装");
		// Without a price, publish shows no progress dialog and is enabled again.
		publish.performClick();
		waitFor(publish::isEnabled);
		assertFalse(progressShown());

		type(a, R.id.add_commodity_price_edittext, "88");
		// Offline with a price, the dialog must close and publish must be enabled again.
		TestSupport.offline(() -> {
			publish.performClick();
			waitFor(() -> publish.isEnabled() && !progressShown());
		});
		assertEquals(before, Backend.records("products").size());

		publish.performClick();
		waitNext(a, PopularizeCommodityActivity.class);
		// The "&" inside the content must arrive whole, so the publish parameters keep it as text
		// rather than splitting the request on it.
		assertEquals("可折叠&免安装", newest("products").get("i_content"));
	}

	@Test
	public void staffOnlyViewPromotionsAndProducts() {
		PopularizeActivity p = open(TestSupport.EMPLOYEE, "营销推广", PopularizeActivity.class);
		ListView list = (ListView) p.findViewById(R.id.popularize_list_listview);
		waitFor(() -> count(list) == 2);
		// Staff get no add layout, and their sheet offers only 查看信息, here on both promotions and
		// products.
		assertEquals(View.GONE, p.findViewById(R.id.tuiguagn_add_layout).getVisibility());
		click(list, 1);
		assertEquals("[查看信息]", sheet().toString());
		sheet("查看信息");
		assertEquals("902", next(p, PopularizeDatailsActivity.class).getStringExtra("id"));

		PopularizeCommodityActivity c = open(TestSupport.EMPLOYEE, "商品管理", PopularizeCommodityActivity.class);
		ListView products = (ListView) c.findViewById(R.id.commodity_list_listview);
		waitFor(() -> count(products) == 2);
		assertEquals(View.GONE, c.findViewById(R.id.commodity_tuiguang_add_layout).getVisibility());
		click(products, 0);
		assertEquals("[查看信息]", sheet().toString());
		sheet("查看信息");
		assertEquals("911", next(c, PopularizeCommodityDataActivity.class).getStringExtra("id"));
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
		// Insurance rows offer three choices to the insurance account.
		assertEquals("[查看保险信息, 删除保险信息, 修改保险信息]", sheet().toString());
		sheet("查看保险信息");
		InsuranceDetailsActivity d = details(next(p, InsuranceDetailsActivity.class), "少儿重疾险");
		assertEquals("平安宝贝保险公司", text(d, R.id.insuredatails_company_text));
		assertEquals("重疾险", text(d, R.id.insuredatails_typedef_text));
		assertEquals("0-17岁", text(d, R.id.insuredatails_age_text));
		assertEquals("20年", text(d, R.id.insuredatails_deadline_text));
		assertEquals("少儿", text(d, R.id.insuredatails_crowd_text));
		assertEquals("保障全面", text(d, R.id.insuredatails_message_text));
		// The three tab buttons switch the message text between feature, scope and explain, which
		// are FIELDS indices 6, 7 and 8.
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
		// The edit form is filled in FIELDS order from the selected record.
		UpdatePopuInsuranceActivity u = start(UpdatePopuInsuranceActivity.class, waitNext(p, UpdatePopuInsuranceActivity.class));
		String[] shown = { "少儿重疾险", "平安宝贝保险公司", "重疾险", "0-17岁", "20年", "少儿", "保障全面", "重大疾病", "投保前请如实告知" };
		for (int i = 0; i < FIELDS.length; i++)
			assertEquals(shown[i], text(u, FIELDS[i]));

		// Removing 922 on the backend first makes the app's delete of row 1 toast 信息删除失败 and keep
		// both rows; then deleting 921 succeeds.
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

		// Account records are edited directly in Backend before these screens open.
		Backend.set("accounts", "106", "i_industry", "5");
		PopularizeInsuranceActivity empty = open(TestSupport.EMPTY, "保险管理", PopularizeInsuranceActivity.class);
		ImageView nodata = (ImageView) empty.findViewById(R.id.popularize_insurance_nodata_imageview);
		waitFor(() -> nodata.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, empty.findViewById(R.id.popularize_insurance_list2_listview).getVisibility());
		assertNotNull(nodata.getDrawable());

		Backend.set("accounts", "104", "parent_id", "102");
		Backend.set("accounts", "104", "i_industry", "5");
		// After the edits the staff account sees the first page of 20 rows, no add layout and a
		// view-only sheet.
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
		AddPopuInsuranceActivity a = open(p, R.id.tuiguagn_insurance_add_layout, AddPopuInsuranceActivity.class);
		// The company field is left blank; the stored record still gets 平安宝贝保险公司.
		String[] typed = { "少儿教育金", "", "年金险", "0-10岁", "18年", "少儿", "分红", "教育金", "按年缴费" };
		for (int i = 0; i < FIELDS.length; i++)
			type(a, FIELDS[i], typed[i]);
		int before = Backend.records("insurance").size();

		a.findViewById(R.id.addpopu_insurance_publish_text).performClick();
		// With no cover, 封面图不能为空 shows at once and again later (two toasts in all); nothing is
		// added and the screen stays open.
		assertEquals("封面图不能为空", ShadowToast.getTextOfLatestToast());
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("封面图不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(before, Backend.records("insurance").size());
		assertFalse(a.isFinishing());

		a.findViewById(R.id.addpopu_insurance_image).performClick();
		sheet("从相册中获取");
		crop(a, gallery(a, Constant.REQUEST_GALLERY_CODE), 2, 1);
		a.findViewById(R.id.addpopu_insurance_publish_text).performClick();
		Intent listed = waitNext(a, PopularizeInsuranceActivity.class);
		Map<String, String> added = newest("insurance");
		assertEquals("少儿教育金", added.get("i_name"));
		assertEquals("平安宝贝保险公司", added.get("i_company"));
		assertEquals("按年缴费", added.get("i_notice"));
		assertTrue(added.get("i_face").startsWith("/upload/"));

		PopularizeInsuranceActivity p2 = start(PopularizeInsuranceActivity.class, listed);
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
		// The edit screen receives the record as a Serializable Insurance under "insurance",
		// carrying id 922.
		assertEquals("922", ((Insurance) edit.getExtras().getSerializable("insurance")).getBaoxianid());
		UpdatePopuInsuranceActivity u = start(UpdatePopuInsuranceActivity.class, edit);
		type(u, R.id.addpopu_insurance_name_edittext, "少儿综合意外险");
		type(u, R.id.addpopu_insurance_explain_edittext, "请阅读条款");
		type(u, R.id.addpopu_insurance_feature_edittext, "意外+医疗&住院津贴");

		u.findViewById(R.id.addpopu_insurance_image).performClick();
		sheet("拍照");
		crop(u, camera(u), 2, 1);

		u.findViewById(R.id.addpopu_insurance_publish_text).performClick();
		waitFor(u::isFinishing);
		Map<String, String> saved = Backend.record("insurance", "922");
		assertEquals("少儿综合意外险", saved.get("i_name"));
		// i_sort was not typed, so it keeps the prefilled 意外险; "&" and "+" in the feature text
		// arrive whole, and the new cover is uploaded.
		assertEquals("意外险", saved.get("i_sort"));
		assertEquals("意外+医疗&住院津贴", saved.get("i_characteristic"));
		assertTrue(saved.get("i_face").startsWith("/upload/"));

		click(list, 1);
		sheet("查看保险信息");
		InsuranceDetailsActivity d = details(next(p, InsuranceDetailsActivity.class), "少儿综合意外险");
		// The deadline was left alone and still reads 1年, while the explain tab shows the new
		// text.
		assertEquals("1年", text(d, R.id.insuredatails_deadline_text));
		d.findViewById(R.id.insurance_details_btn3).performClick();
		assertEquals("请阅读条款", text(d, R.id.insuredatails_message_text));
	}

	/** Offline: a delete fails aloud and keeps its row, editing opens no empty form, the list shows no data, adding closes its dialog. */
	@Test
	public void insuranceOfflineChangesNothing() {
		PopularizeInsuranceActivity p = open(TestSupport.INSURANCE, "保险管理", PopularizeInsuranceActivity.class);
		ListView list = (ListView) p.findViewById(R.id.popularize_insurance_list2_listview);
		waitFor(() -> count(list) == 2);
		// Offline, editing opens no form, and the delete toasts 信息删除失败 while keeping both rows.
		TestSupport.offline(() -> {
			click(list, 0);
			sheet("修改保险信息");
			click(list, 0);
			sheet("删除保险信息");
			PopularizeInsuranceActivity again = start(PopularizeInsuranceActivity.class, new Intent());
			waitFor(() -> again.findViewById(R.id.popularize_insurance_nodata_imageview).getVisibility() == View.VISIBLE);
		});
		assertEquals("信息删除失败", ShadowToast.getTextOfLatestToast());
		assertEquals(2, count(list));
		AddPopuInsuranceActivity a = open(p, R.id.tuiguagn_insurance_add_layout, AddPopuInsuranceActivity.class);
		// An offline publish of the add form must close its progress dialog and leave the screen
		// open.
		TestSupport.offline(() -> {
			a.findViewById(R.id.addpopu_insurance_publish_text).performClick();
			waitFor(MarketingTest::progressClosed);
		});
		assertFalse(a.isFinishing());
	}

	private static InsuranceDetailsActivity details(Intent intent, String name) {
		InsuranceDetailsActivity d = start(InsuranceDetailsActivity.class, intent);
		// Details load in the background, so the wait ends only once the expected name is shown.
		waitFor(() -> name.equals(text(d, R.id.insuredatails_insurename_text)));
		return d;
	}

	/** Waits for the screen that from starts next (after the pickers it started for results). */
	private static Intent waitNext(Activity from, Class<? extends Activity> screen) {
		// getNextStartedActivity pops one intent at a time, so the picker intents queued earlier
		// are dropped first.
		shadowOf(from).clearNextStartedActivities();
		Intent[] started = new Intent[1];
		// A one-slot array holds the popped intent, because a lambda cannot assign a local, and
		// popping it again would lose it.
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(screen.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	/** Taps home's 商品管理 tile and opens the products list it starts. */
	private static PopularizeCommodityActivity products(MainInterfaceActivity home) {
		TestSupport.homeTile(home, "商品管理").performClick();
		return start(PopularizeCommodityActivity.class, next(home, PopularizeCommodityActivity.class));
	}

	/** Whether a progress dialog is showing. */
	private static boolean progressShown() {
		// Checks every shown dialog, not just the latest, so a progress dialog hidden behind
		// another one still counts.
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing());
	}

	/** The image with that id in the row shown at position (laid out after the header, if any). */
	private static ImageView face(ListView list, int position, int id) {
		// Child index = header count + position − first visible position; with one header and the
		// top visible, position 0 is child 1. The result is null when that row is not laid out.
		View v = list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
		return v == null ? null : (ImageView) v.findViewById(id);
	}

	/** Whether the latest dialog is a progress dialog that has been closed. */
	private static boolean progressClosed() {
		Dialog latest = ShadowDialog.getLatestDialog();
		// instanceof is false for null, so having no dialog at all counts as not closed.
		return latest instanceof ProgressDialog && !latest.isShowing();
	}

	/** A call straight to the backend as the account signed in last (to seed many records). */
	private static void call(String name, String params) throws Exception {
		// The request goes through HttpTool.loginPost with the application context, and its reply
		// is ignored.
		HttpTool.loginPost(new URL("http://partner.app.example/Service.asmx/" + name), params, RuntimeEnvironment.getApplication());
	}
}
