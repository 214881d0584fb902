/*
 * Exercises the Q&A (问吧) screens and the topic list under Robolectric against Backend data reset
 * in setUp. Tests open screens from a home tile or by tapping views, then poll with waitFor until
 * the asynchronous loads fill the lists. tap() clicks a row and returns the intent it started,
 * which is either checked or used to start the next screen. Lists show the newest question first,
 * and a question's id follows its number, so 第24问 has id 324. Further tests cover reloading on
 * resume, running offline, paging with the load-more footer, and WebActivity's WebView client and
 * back handling.
 */
package com.example.hotstreet;

import static com.example.hotstreet.TestSupport.click;
import static com.example.hotstreet.TestSupport.count;
import static com.example.hotstreet.TestSupport.home;
import static com.example.hotstreet.TestSupport.homeTile;
import static com.example.hotstreet.TestSupport.next;
import static com.example.hotstreet.TestSupport.open;
import static com.example.hotstreet.TestSupport.row;
import static com.example.hotstreet.TestSupport.start;
import static com.example.hotstreet.TestSupport.text;
import static com.example.hotstreet.TestSupport.type;
import static com.example.hotstreet.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.hotstreet.activity.AuthenticationActivity;
import com.example.hotstreet.activity.BlogReturnActivity;
import com.example.hotstreet.activity.LamajingMeActivity;
import com.example.hotstreet.activity.MainInterfaceActivity;
import com.example.hotstreet.activity.MeActivity;
import com.example.hotstreet.activity.PopularizeActivity;
import com.example.hotstreet.activity.QueryWenbaActivity;
import com.example.hotstreet.activity.QuestionActivity;
import com.example.hotstreet.activity.QuestionClassActivity;
import com.example.hotstreet.activity.WebActivity;
import com.example.hotstreet.activity.WenbaActivity;
import com.example.hotstreet.stub.Backend;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Q&A home, my questions, a category, search, topics and their pages. */
@RunWith(RobolectricTestRunner.class)
public class QaTest {

	@Before
	public void setUp() {
		TestSupport.backend();
	}

	@Test
	public void homeShowsLatestFanQuestionsAndCategoriesAndOpensTheirScreens() {
		// The home shows the four latest fan questions, newest first, and five categories.
		WenbaActivity wenba = open(TestSupport.COMPANY, "问吧互动", WenbaActivity.class);
		GridView questions = (GridView) wenba.findViewById(R.id.wenba_fansquestion_listview);
		GridView sorts = (GridView) wenba.findViewById(R.id.wenba_questionclassification_listview);
		waitFor(() -> questions.getCount() == 4 && sorts.getCount() == 5);
		// Reply state for each row: the two newest questions have replies.
		String[][] expected = { { "第24问", "已回复" }, { "第23问", "已回复" }, { "第22问", "未回复" }, { "第21问", "未回复" } };
		for (int i = 0; i < 4; i++) {
			View row = row(questions, i);
			assertTrue(text(row, R.id.question_name_text).contains(expected[i][0]));
			assertEquals(expected[i][1], text(row, R.id.question_huifu_text));
		}
		// Question and category pictures must replace the default-avatar placeholder with a loaded
		// bitmap.
		showsPicture(row(questions, 0), R.id.question_babypix_text, R.drawable.touxiangmoren);
		View sort = row(sorts, 0);
		assertEquals("喂养", text(sort, R.id.questionclass_name_text));
		assertEquals("母乳 | 辅食", text(sort, R.id.questionclass_sub_text));
		showsPicture(sort, R.id.questionclass_babypix_text, R.drawable.touxiangmoren);
		// A category without subcategories shows empty subtext.
		assertEquals("", text(row(sorts, 3), R.id.questionclass_sub_text));
		// While there are questions, the no-data picture stays hidden.
		assertEquals(View.GONE, wenba.findViewById(R.id.wenba_questions_image).getVisibility());

		// Row 1 is 第23问, so its id is 323. Category row 1 is 睡眠 with sort 402, coming after 喂养
		// with 401.
		assertEquals("323", tap(questions, 1, BlogReturnActivity.class).getStringExtra("id"));
		Intent sortIntent = tap(sorts, 1, QuestionClassActivity.class);
		assertEquals("睡眠", sortIntent.getStringExtra("title"));
		assertEquals("402", sortIntent.getStringExtra("sort"));
		// This link opens QuestionActivity titled 我的问题, and the search image opens
		// QueryWenbaActivity.
		assertEquals("我的问题", click(wenba, R.id.wenba_gengduo_text, QuestionActivity.class).getStringExtra("title"));
		click(wenba, R.id.wenba_sear_image, QueryWenbaActivity.class);
	}

	@Test
	public void homeOfCompanyWhoseFansAskedNothingShowsNoDataPicture() {
		WenbaActivity wenba = open(TestSupport.EMPTY, "问吧互动", WenbaActivity.class);
		ImageView noData = (ImageView) wenba.findViewById(R.id.wenba_questions_image);
		// A company whose fans asked nothing shows an empty grid and the no-data picture as a
		// bitmap.
		waitFor(() -> noData.getVisibility() == View.VISIBLE);
		assertEquals(0, ((GridView) wenba.findViewById(R.id.wenba_fansquestion_listview)).getCount());
		assertTrue(noData.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void myQuestionsPageTwentyLoadMoreAppendsAndRowsOpenTheirQuestion() {
		WenbaActivity wenba = open(TestSupport.COMPANY, "问吧互动", WenbaActivity.class);
		QuestionActivity mine = open(wenba, R.id.wenba_gengduo_text, QuestionActivity.class);
		assertEquals("我的问题", text(mine, R.id.question_title_text));
		ListView list = (ListView) mine.findViewById(R.id.question_question_listview);
		// The first page holds 20 questions, from 第24问 down to 第5问.
		waitFor(() -> count(list) == 20);
		assertTrue(text(row(list, 0), R.id.question_name_text).contains("第24问"));
		assertEquals("已回复", text(row(list, 0), R.id.question_huifu_text));
		assertEquals("324", tap(list, 0, BlogReturnActivity.class).getStringExtra("id"));

		// The footer loads the next page and appends it, giving 24 rows that end with 第1问. Row 20
		// is 第4问, so its id is 304.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> count(list) == 24);
		assertTrue(text(row(list, 23), R.id.question_name_text).contains("第1问"));
		assertEquals("304", tap(list, 20, BlogReturnActivity.class).getStringExtra("id"));
	}

	@Test
	public void categoryListsOnlyItsQuestionsAndAnEmptyOneShowsNoData() {
		WenbaActivity wenba = open(TestSupport.COMPANY, "问吧互动", WenbaActivity.class);
		GridView sorts = (GridView) wenba.findViewById(R.id.wenba_questionclassification_listview);
		waitFor(() -> sorts.getCount() == 5);
		// Category row 0 is 喂养, sort 401. The expected count comes from the backend, so the list
		// must hold exactly that category's blogs.
		QuestionClassActivity feeding = start(QuestionClassActivity.class, tap(sorts, 0, QuestionClassActivity.class));
		assertEquals("喂养", text(feeding, R.id.question_title_text));
		ListView list = (ListView) feeding.findViewById(R.id.question_question_listview);
		long expected = Backend.records("blogs").stream().filter(b -> "401".equals(b.get("sort"))).count();
		waitFor(() -> count(list) == expected);
		// Every row must open a blog whose sort is 401.
		for (int i = 0; i < expected; i++) {
			String id = tap(list, i, BlogReturnActivity.class).getStringExtra("id");
			assertEquals("401", Backend.record("blogs", id).get("sort"));
		}
		assertEquals(View.GONE, feeding.findViewById(R.id.question_question_nodata_layout).getVisibility());

		// Category row 4 has no questions, so its list is hidden and the no-data layout is shown.
		QuestionClassActivity travel = start(QuestionClassActivity.class, tap(sorts, 4, QuestionClassActivity.class));
		View noData = travel.findViewById(R.id.question_question_nodata_layout);
		waitFor(() -> noData.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, travel.findViewById(R.id.question_question_listview).getVisibility());
	}

	@Test
	public void searchListsQuestionsHoldingTheKeywordAndNoHitShowsNoData() {
		WenbaActivity wenba = open(TestSupport.COMPANY, "问吧互动", WenbaActivity.class);
		QueryWenbaActivity query = open(wenba, R.id.wenba_sear_image, QueryWenbaActivity.class);
		ListView list = (ListView) query.findViewById(R.id.query_fansquestion_listview);
		View noData = query.findViewById(R.id.query_fansquestion_nodata);
		search(query, "辅食");
		// Hits are counted from the blog contents in the backend, and every listed row's name must
		// contain the keyword.
		long hits = Backend.records("blogs").stream().filter(b -> b.get("i_content").contains("辅食")).count();
		waitFor(() -> list.getCount() == hits);
		for (int i = 0; i < hits; i++)
			assertTrue(text(row(list, i), R.id.question_name_text).contains("辅食"));
		// The first hit is 第24问, id 324.
		assertEquals("324", tap(list, 0, BlogReturnActivity.class).getStringExtra("id"));
		assertEquals(View.GONE, noData.getVisibility());

		// A keyword that no blog holds empties the list at once, and the no-data view then
		// appears.
		search(query, "火星");
		assertEquals(0, count(list));
		waitFor(() -> noData.getVisibility() == View.VISIBLE);
	}

	@Test
	public void resumedListsEmptyInStepWithTheirAdaptersWhileTheyReload() {
		MainInterfaceActivity home = home(TestSupport.COMPANY);
		homeTile(home, "问吧互动").performClick();
		ActivityController<WenbaActivity> wenba = Robolectric.buildActivity(WenbaActivity.class, next(home, WenbaActivity.class)).setup();
		GridView questions = (GridView) wenba.get().findViewById(R.id.wenba_fansquestion_listview);
		waitFor(() -> questions.getCount() == 4);
		// Right after pause and resume, the grid's count must already match its adapter's, so the
		// reload never leaves the view out of step with its data. The grid then fills to 4 again.
		wenba.pause().resume();
		assertEquals(questions.getAdapter().getCount(), questions.getCount());
		waitFor(() -> questions.getCount() == 4);

		wenba.get().findViewById(R.id.wenba_gengduo_text).performClick();
		ActivityController<QuestionActivity> mine = Robolectric.buildActivity(QuestionActivity.class, next(wenba.get(), QuestionActivity.class)).setup();
		ListView list = (ListView) mine.get().findViewById(R.id.question_question_listview);
		waitFor(() -> count(list) == 20);
		// My questions are cleared on resume, with 0 rows at once, and then reloaded to 20.
		mine.pause().resume();
		assertEquals(0, count(list));
		waitFor(() -> count(list) == 20);
	}

	@Test
	public void aLostNetworkLeavesEachQaScreenWithoutItsDataInsteadOfCrashing() {
		MainInterfaceActivity home = home(TestSupport.COMPANY);
		TestSupport.offline(() -> {
			homeTile(home, "问吧互动").performClick();
			WenbaActivity wenba = start(WenbaActivity.class, next(home, WenbaActivity.class));
			QuestionActivity mine = open(wenba, R.id.wenba_gengduo_text, QuestionActivity.class);
			// The category screen is started with the extras a tap would send, because the offline
			// home has no rows to tap.
			Intent sort = new Intent().putExtra("title", "喂养").putExtra("sort", "401");
			QuestionClassActivity feeding = start(QuestionClassActivity.class, sort);
			waitFor(() -> feeding.findViewById(R.id.question_question_nodata_layout).getVisibility() == View.VISIBLE);
			// the requests run one after another: the screens opened before this one are done too
			GridView questions = (GridView) wenba.findViewById(R.id.wenba_fansquestion_listview);
			GridView sorts = (GridView) wenba.findViewById(R.id.wenba_questionclassification_listview);
			// Both home grids and my questions end empty instead of crashing.
			assertEquals(0, questions.getCount() + sorts.getCount());
			assertEquals(0, count(mine, R.id.question_question_listview));

			QueryWenbaActivity query = open(wenba, R.id.wenba_sear_image, QueryWenbaActivity.class);
			search(query, "辅食");
			waitFor(() -> query.findViewById(R.id.query_fansquestion_nodata).getVisibility() == View.VISIBLE);

			// The topic list gets an adapter even when its load fails, but no rows.
			LamajingMeActivity topics = open(home, R.id.home_btn2, LamajingMeActivity.class);
			ListView list = (ListView) topics.findViewById(R.id.topic_listview);
			waitFor(() -> list.getAdapter() != null);
			assertEquals(0, count(list));
		});
	}

	@Test
	public void topicsPageTwentyAndAPictureOpensItsPageInTheWebView() throws Exception {
		LamajingMeActivity topics = openTopics(TestSupport.COMPANY);
		ListView list = (ListView) topics.findViewById(R.id.topic_listview);
		// Topics come 20 at a time, and the footer appends the remaining 2 for 22.
		waitFor(() -> count(list) == 20);
		View first = row(list, 0);
		assertEquals("辣妈经第1期：科学喂养", text(first, R.id.topic_item_text));
		// The topic picture must replace the jiazai1 placeholder.
		showsPicture(first, R.id.topic_item_iamge, R.drawable.jiazai1);
		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> count(list) == 22);
		assertEquals("辣妈经第22期：安心睡眠", text(row(list, 21), R.id.topic_item_text));

		// Tapping the picture opens WebActivity with the topic's url and title.
		first.findViewById(R.id.topic_item_iamge).performClick();
		Intent intent = next(topics, WebActivity.class);
		String url = intent.getStringExtra("url");
		assertEquals("辣妈经第1期：科学喂养", intent.getStringExtra("title"));
		WebActivity web = start(WebActivity.class, intent);
		assertEquals("辣妈经第1期：科学喂养", text(web, R.id.webview_title_text));
		WebView webView = (WebView) web.findViewById(R.id.web_webview);
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
		// Fetches the url directly to show that it serves an HTML page containing an <h1>.
		try (InputStream in = new URL(url).openStream(); Scanner page = new Scanner(in, "UTF-8")) {
			assertTrue(page.useDelimiter("\\A").next().contains("<h1>"));
		}

		View progress = web.findViewById(R.id.web_loading_progress);
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// The client is driven by hand: a finished page hides the progress view, and a started
		// page shows it.
		client.onPageFinished(webView, url);
		assertEquals(View.GONE, progress.getVisibility());
		// Builds another page link by swapping 701 for 702 in the url. shouldOverrideUrlLoading
		// returns true and loads that link in the same WebView.
		String link = url.replace("701", "702");
		assertTrue(client.shouldOverrideUrlLoading(webView, link));
		assertEquals(link, shadowOf(webView).getLastLoadedUrl());
		client.onPageStarted(webView, link, null);
		assertEquals(View.VISIBLE, progress.getVisibility());
		client.onPageFinished(webView, link);
		assertEquals(View.GONE, progress.getVisibility());
		// Back steps back inside the WebView while it has history, and finishes the activity only
		// once it has none.
		shadowOf(webView).setCanGoBack(true);
		back(web);
		assertEquals(1, shadowOf(webView).getGoBackInvocations());
		assertFalse(web.isFinishing());
		shadowOf(webView).setCanGoBack(false);
		back(web);
		assertTrue(web.isFinishing());
	}

	@Test
	public void topicsBottomBarOpensHomePopularizeOrAuthenticationAndMe() {
		LamajingMeActivity topics = openTopics(TestSupport.COMPANY);
		click(topics, R.id.lama_btn1, MainInterfaceActivity.class);
		click(topics, R.id.lama_btn3, PopularizeActivity.class);
		click(topics, R.id.lama_btn4, MeActivity.class);

		LamajingMeActivity unverified = openTopics(TestSupport.UNVERIFIED);
		assertEquals("nodata3.png", click(unverified, R.id.lama_btn3, AuthenticationActivity.class).getStringExtra("uri"));
	}

	private static LamajingMeActivity openTopics(String tel) {
		return open(home(tel), R.id.home_btn2, LamajingMeActivity.class);
	}

	/** Taps the row at position (after a ListView's header); returns the intent it started. */
	private static Intent tap(AdapterView<?> list, int position, Class<?> expected) {
		click(list, position);
		return next((Activity) list.getContext(), expected);
	}

	/** Waits until image view id in row shows a picture loaded from the backend instead of its placeholder. */
	private static void showsPicture(View row, int id, int placeholder) {
		ImageView image = (ImageView) row.findViewById(id);
		// The placeholder's bitmap is read from resources, and the wait ends only when the image
		// holds a different bitmap.
		Bitmap loading = ((BitmapDrawable) row.getResources().getDrawable(placeholder)).getBitmap();
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) image.getDrawable()).getBitmap() != loading);
	}

	private static void search(QueryWenbaActivity query, String key) {
		// Types the keyword, then taps the search button.
		type(query, R.id.query_key_edit, key);
		query.findViewById(R.id.query_wenba_image).performClick();
	}

	private static void back(Activity screen) {
		// Both down and up are sent, so handlers on either edge of the back key run.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
