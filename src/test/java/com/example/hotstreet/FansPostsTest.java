/*
 * Tests a baby's post list, one post with its replies, the reply composer and the comment list end
 * to end against Backend. setUp prepares Backend and logs in as COMPANY. Each test then seeds or
 * changes records with Backend.set, opens a screen through the local start helper with a single
 * string extra, and uses waitFor on asynchronous page loads before reading rows.
 * TestSupport.offline runs a block while requests fail, which checks that a failed like,
 * load-more, reply or first page leaves the shown counts and Backend unchanged. reply posts
 * answers directly to the service to build long comment lists.
 */
package com.example.hotstreet;

import static com.example.hotstreet.TestSupport.cameraShot;
import static com.example.hotstreet.TestSupport.count;
import static com.example.hotstreet.TestSupport.dialogText;
import static com.example.hotstreet.TestSupport.gallery;
import static com.example.hotstreet.TestSupport.newest;
import static com.example.hotstreet.TestSupport.next;
import static com.example.hotstreet.TestSupport.row;
import static com.example.hotstreet.TestSupport.rows;
import static com.example.hotstreet.TestSupport.sheet;
import static com.example.hotstreet.TestSupport.text;
import static com.example.hotstreet.TestSupport.tile;
import static com.example.hotstreet.TestSupport.type;
import static com.example.hotstreet.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.example.hotstreet.activity.AddReturnActivity;
import com.example.hotstreet.activity.BlogReturnActivity;
import com.example.hotstreet.activity.CommentActivity;
import com.example.hotstreet.activity.HomePageActivity;
import com.example.hotstreet.activity.ShowPhotoActivity;
import com.example.hotstreet.stub.Backend;
import com.example.hotstreet.utils.Constant;
import com.example.hotstreet.utils.PhotoList;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A baby's posts, a post and its replies, replying with pictures, comments. */
@RunWith(RobolectricTestRunner.class)
public class FansPostsTest {

	@Before
	public void setUp() {
		TestSupport.backend();
		TestSupport.login(TestSupport.COMPANY);
	}

	@Test
	public void babyPostsLoadMoreLikeAndOpenPhotosRepliesAndReply() {
		// Blogs 302 to 326 are 25 posts; moving them to baby 201 gives more than one page of 20,
		// leaving 6 rows for load-more.
		for (int id = 302; id <= 326; id++)
			Backend.set("blogs", String.valueOf(id), "baby_id", "201"); // 小米 now has 26 posts
		HomePageActivity home = start(HomePageActivity.class, "id", "201");
		ListView list = (ListView) home.findViewById(R.id.homepage_trends_listview);
		// The first page holds 20 rows.
		waitFor(() -> count(home, R.id.homepage_trends_listview) == 20);
		View first = row(list, 0);
		// Only the first row shows the baby's title block; every later row hides it, as row 1
		// shows.
		assertEquals(View.VISIBLE, first.findViewById(R.id.homepage_title_layout).getVisibility());
		assertEquals("小米", text(first, R.id.fanstrends_titlename_tex));
		assertEquals("3", text(first, R.id.fanstrends_titlemonth_tex));
		// Rows run newest first, so row 0 is blog 324, which has 2 replies and 2 likes.
		assertEquals("辅食里可以放盐吗？（第24问）", text(first, R.id.fanstrends_pinglun_text));
		assertEquals("2", text(first, R.id.fanstrends_pinglungeshu));
		assertEquals("2", text(first, R.id.fanstrends_dianzan));
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.homepage_title_layout).getVisibility());

		// Tapping the footer requests the next page: 26 − 20 = 6 rows arrive, and the last one is
		// the oldest post.
		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> count(home, R.id.homepage_trends_listview) == 26);
		assertEquals("宝宝不爱吃辅食怎么办？", rows(home, R.id.homepage_trends_listview, R.id.fanstrends_pinglun_text).get(25));

		first.findViewById(R.id.fanstrends_dianzan_below_imageview).performClick();
		waitFor(() -> "3".equals(text(row(list, 0), R.id.fanstrends_dianzan)));
		assertEquals("谢谢支持", ShadowToast.getTextOfLatestToast());
		// Backend's count rose from 2 to 3, matching the row, and the like button of that row is
		// now disabled.
		assertEquals("3", Backend.record("blogs", "324").get("i_zan"));
		assertFalse(row(list, 0).findViewById(R.id.fanstrends_dianzan_below_imageview).isEnabled());
		// The liked row is passed back as convertView for a different position, and its button
		// must be enabled again. This proves recycled rows don't carry one post's liked state to
		// another.
		View reused = list.getAdapter().getView(list.getHeaderViewsCount() + 1, first, list);
		assertTrue(reused.findViewById(R.id.fanstrends_dianzan_below_imageview).isEnabled());

		// 第20问 (blog 320) has three pictures; the second opens the viewer there
		View pictured = row(list, 4);
		// Three pictures make slots 1 to 3 visible, and slot 4 stays GONE.
		assertEquals(View.VISIBLE, pictured.findViewById(R.id.fanstrends_show_3_imageview).getVisibility());
		assertEquals(View.GONE, pictured.findViewById(R.id.fanstrends_show_4_imageview).getVisibility());
		pictured.findViewById(R.id.fanstrends_show_2_imageview).performClick();
		Intent photos = next(home, ShowPhotoActivity.class);
		PhotoList sent = (PhotoList) photos.getSerializableExtra("list");
		// The index is zero-based: the second picture sends 1, the viewer labels it 2/3, and
		// moving to item 2 shows 3/3.
		assertEquals(1, sent.getPosition());
		assertEquals(3, sent.getPhotoList().size());
		ShowPhotoActivity viewer = Robolectric.buildActivity(ShowPhotoActivity.class, photos).setup().get();
		assertEquals("2/3", text(viewer, R.id.showphoto_text));
		((ViewPager) viewer.findViewById(R.id.showphoto_viewpager)).setCurrentItem(2);
		assertEquals("3/3", text(viewer, R.id.showphoto_text));
		viewer.findViewById(R.id.showphoto_back_image).performClick();
		assertTrue(viewer.isFinishing());

		// Tapping the post text opens that post's reply screen with its id.
		pictured.findViewById(R.id.fanstrends_pinglun_text).performClick();
		assertEquals("320", next(home, BlogReturnActivity.class).getStringExtra("id"));
		// The position counts the list's header, so position 2 is row 1, blog 323.
		list.performItemClick(null, 2, 2);
		assertEquals("323", next(home, BlogReturnActivity.class).getStringExtra("id"));
		// The reply icon opens the composer, which takes the post under the key "ID", not "id".
		pictured.findViewById(R.id.fanstrends_huifu_below_imageview).performClick();
		assertEquals("320", next(home, AddReturnActivity.class).getStringExtra("ID"));
	}

	@Test
	public void postWithRepliesLikesOnceOpensPhotosFacesAndReloadsAfterReply() {
		// Giving blog 324 two pictures shows slots 1 and 2 in the header row and hides slot 3.
		Backend.set("blogs", "324", "i_pic", "pic1|pic2");
		BlogReturnActivity post = start(BlogReturnActivity.class, "id", "324");
		ListView list = (ListView) post.findViewById(R.id.return_trends_listview);
		// Blog 324 has two replies, so the list settles at 2 rows.
		waitFor(() -> count(post, R.id.return_trends_listview) == 2);
		assertEquals("[建议少量多次，先从米粉开始。, 谢谢老师，我试试。]",
				rows(post, R.id.return_trends_listview, R.id.return_pinglun_text).toString());
		assertEquals("[阳光早教中心, 壮壮]", rows(post, R.id.return_trends_listview, R.id.return_babyname_text).toString());
		assertEquals("2", text(post, R.id.return_zan_num_text));
		assertEquals("2", text(post, R.id.return_return_num_text));
		// Row 0 shows the post itself in its title block above the first reply; row 1 hides that
		// block.
		View expert = row(list, 0), baby = row(list, 1);
		assertEquals("辅食里可以放盐吗？（第24问）", text(expert, R.id.return_title_content));
		assertEquals("果果", text(expert, R.id.return_title_babyname_text));
		assertEquals(View.VISIBLE, expert.findViewById(R.id.return_title_show2).getVisibility());
		assertEquals(View.GONE, expert.findViewById(R.id.return_title_show3).getVisibility());
		// The zhuanjia image shows for the first reply's author and is hidden for the second.
		assertEquals(View.VISIBLE, expert.findViewById(R.id.return_zhuanjia_image).getVisibility());
		assertEquals(View.GONE, baby.findViewById(R.id.return_title_layout).getVisibility());
		assertEquals(View.GONE, baby.findViewById(R.id.return_zhuanjia_image).getVisibility());

		// The first like raises the count from 2 to 3.
		post.findViewById(R.id.return_zan_image).performClick();
		waitFor(() -> "3".equals(text(post, R.id.return_zan_num_text)));
		post.findViewById(R.id.return_zan_image).performClick(); // counted once only, checked at the end

		expert.findViewById(R.id.return_show_1_imageview).performClick();
		// The first picture opens the viewer at index 0.
		assertEquals(0, ((PhotoList) next(post, ShowPhotoActivity.class).getSerializableExtra("list")).getPosition());
		expert.findViewById(R.id.return_title_pic_image).performClick();
		// The post author's face opens baby 204's page, and the reply author's face opens 208's.
		assertEquals("204", next(post, HomePageActivity.class).getStringExtra("id"));
		baby.findViewById(R.id.return_pic_image).performClick();
		assertEquals("208", next(post, HomePageActivity.class).getStringExtra("id"));

		post.findViewById(R.id.return_return_image).performClick();
		// The composer is built from the intent the post started for a result, so it gets the same
		// extras.
		IntentForResult reply = shadowOf(post).getNextStartedActivityForResult();
		AddReturnActivity add = Robolectric.buildActivity(AddReturnActivity.class, reply.intent).setup().get();
		type(add, R.id.addreturn_context_edittext, "多喝水");
		add.findViewById(R.id.addreturn_publish_text).performClick();
		waitFor(add::isFinishing);
		assertEquals(Constant.BLOG_RETURN_RESULT_CODE, shadowOf(add).getResultCode());
		// Hands the composer's result back to the post as the framework would, which makes the
		// post reload its replies.
		shadowOf(post).receiveResult(reply.intent, Constant.BLOG_RETURN_RESULT_CODE, shadowOf(add).getResultIntent());
		assertEquals(2, count(post, R.id.return_trends_listview)); // the shown rows stay until the new page arrives
		waitFor(() -> rows(post, R.id.return_trends_listview, R.id.return_pinglun_text).contains("多喝水"));
		// After the reload the reply count goes from 2 to 3. Backend's like count of 3 then shows
		// that the second like tap was not counted.
		assertEquals("3", text(post, R.id.return_return_num_text));
		assertEquals("3", Backend.record("blogs", "324").get("i_zan"));
	}

	@Test
	public void babyPostsLikeAndLoadMoreFailingOfflineChangeNothing() {
		// Without the reassignment in the first test, baby 201's newest post is blog 321.
		HomePageActivity home = start(HomePageActivity.class, "id", "201");
		ListView list = (ListView) home.findViewById(R.id.homepage_trends_listview);
		waitFor(() -> count(home, R.id.homepage_trends_listview) > 0);
		// Both the like and the next page fail. loadMoreAndWait waits until the footer's spinner
		// hides, so the failure has been handled before the block ends.
		TestSupport.offline(() -> {
			row(list, 0).findViewById(R.id.fanstrends_dianzan_below_imageview).performClick();
			loadMoreAndWait(list);
		});
		assertEquals("6", text(row(list, 0), R.id.fanstrends_dianzan)); // 第21问 (blog 321)
		// The count stays at 6 and the button stays enabled, so the failed like can be tried
		// again; Backend still agrees.
		assertTrue(row(list, 0).findViewById(R.id.fanstrends_dianzan_below_imageview).isEnabled());
		assertEquals("6", Backend.record("blogs", "321").get("i_zan"));
	}

	@Test
	public void replyPostAndLikeFailingOfflineCrashNothing() {
		AddReturnActivity add = start(AddReturnActivity.class, "ID", "324");
		type(add, R.id.addreturn_context_edittext, "多喝水");
		// The one-element array lets the lambda hand the screen out, because locals captured by a
		// lambda must be effectively final.
		BlogReturnActivity[] post = new BlogReturnActivity[1];
		TestSupport.offline(() -> {
			add.findViewById(R.id.addreturn_publish_text).performClick();
			waitFor(() -> add.findViewById(R.id.addreturn_publish_text).isEnabled()); // the upload failed; the reply's request follows
			// A like from a freshly opened post also fails while requests fail.
			start(BlogReturnActivity.class, "id", "324").findViewById(R.id.return_zan_image).performClick();
			post[0] = start(BlogReturnActivity.class, "id", "324"); // its first page fails after the calls above (run one after another)
			// The post's first picture slot turning GONE is the sign the test uses that the failed
			// first page has been handled.
			waitFor(() -> post[0].findViewById(R.id.title_return_title_show1).getVisibility() == View.GONE);
		});
		// The failed reply leaves the composer open for another try.
		assertFalse(add.isFinishing());
		post[0].findViewById(R.id.return_zan_image).performClick(); // liked before any count was shown
		waitFor(() -> "谢谢支持".equals(ShadowToast.getTextOfLatestToast()));
		// 3 is 2 plus this like only; the like made while requests failed left no trace.
		assertEquals("3", Backend.record("blogs", "324").get("i_zan"));
	}

	@Test
	public void postWithoutRepliesShowsThePostAlone() {
		// Blog 303 has no replies.
		BlogReturnActivity post = start(BlogReturnActivity.class, "id", "303");
		View alone = post.findViewById(R.id.title_return_title_layout);
		waitFor(() -> alone.getVisibility() == View.VISIBLE);
		// With no replies the list is hidden, and a separate title block shows the post with its
		// two pictures.
		assertEquals(View.GONE, post.findViewById(R.id.return_trends_listview).getVisibility());
		assertEquals("宝宝发烧38度需要去医院吗？（第3问）", text(post, R.id.title_return_title_content));
		assertEquals("乐乐", text(post, R.id.title_return_title_babyname_text));
		assertEquals(View.VISIBLE, post.findViewById(R.id.title_return_title_show2).getVisibility());
		assertEquals(View.GONE, post.findViewById(R.id.title_return_title_show3).getVisibility());
	}

	@Test
	public void replyWithGalleryAndCameraPicturesIsStored() throws Exception {
		AddReturnActivity add = start(AddReturnActivity.class, "ID", "301");
		GridView tiles = (GridView) add.findViewById(R.id.addreturn_image_gridview);
		// Storage is marked mounted before any picture is picked, so both the gallery and camera
		// paths see it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		// Tile 0 starts as the add tile. Each picture takes its place and pushes the add tile to
		// the end, so three pictures give 4 tiles.
		tile(tiles, 0);
		sheet("从相册中获取");
		gallery(add, Constant.REQUEST_GALLERY_CODE);

		tile(tiles, 1);
		sheet("拍照");
		cameraShot(add);
		tile(tiles, 2);
		sheet("拍照");
		cameraShot(add);
		assertEquals(4, tiles.getAdapter().getCount());

		// Tapping a picture tile, here the first camera shot, asks whether to delete it.
		// Confirming leaves 3 tiles: two pictures and the add tile.
		tile(tiles, 1);
		assertEquals("是否删除图片", dialogText(R.id.txt_title));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_pos).performClick();
		assertEquals(3, tiles.getAdapter().getCount());

		type(add, R.id.addreturn_context_edittext, "可以先从米粉开始");
		add.findViewById(R.id.addreturn_publish_text).performClick();
		waitFor(add::isFinishing);
		assertEquals(Constant.BLOG_RETURN_RESULT_CODE, shadowOf(add).getResultCode());
		Map<String, String> stored = newest("replies");
		assertEquals("301", stored.get("blog"));
		assertEquals("可以先从米粉开始", stored.get("i_content"));
		// Two pictures remain, so i_pic holds two entries joined by "|".
		assertEquals(2, stored.get("i_pic").split("\\|").length);
	}

	@Test
	public void replyToRemovedPostToastsServerWordAndSendsItsPictureOnceWhenTriedAgain() {
		AddReturnActivity add = start(AddReturnActivity.class, "ID", "301");
		tile((GridView) add.findViewById(R.id.addreturn_image_gridview), 0);
		sheet("从相册中获取");
		gallery(add, Constant.REQUEST_GALLERY_CODE);
		type(add, R.id.addreturn_context_edittext, "你好");
		// Changing blog 301's id to 999 makes the reply's target missing, so the server answers
		// with a refusal the composer shows as a toast.
		Backend.set("blogs", "301", "id", "999");
		add.findViewById(R.id.addreturn_publish_text).performClick();
		waitFor(() -> "该问题不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());

		// Restoring the id lets the second try succeed with the same picture still attached.
		Backend.set("blogs", "999", "id", "301");
		add.findViewById(R.id.addreturn_publish_text).performClick();
		waitFor(add::isFinishing);
		// i_pic holds exactly one uploaded path, so the retry did not send the picture a second
		// time.
		assertTrue(newest("replies").get("i_pic").matches("/upload/[^|]+"));
	}

	@Test
	public void commentsShowQuestionAndNumberedAnswersAndLoadMore() throws Exception {
		// Eleven answers to post 301 fill one page of 10, plus one more row for load-more.
		for (int n = 1; n <= 11; n++)
			reply("301", "回答" + n);
		CommentActivity comments = start(CommentActivity.class, "id", "301");
		ListView list = (ListView) comments.findViewById(R.id.comment_listview);
		waitFor(() -> count(comments, R.id.comment_listview) == 10);
		View first = row(list, 0);
		// Only row 0 shows the question block; later rows hide it.
		assertEquals(View.VISIBLE, first.findViewById(R.id.comm_title_layout).getVisibility());
		assertEquals("小米", text(first, R.id.commitem_babyname_text));
		assertEquals("宝宝几个月可以开始添加辅食？（第1问）", text(first, R.id.commitem_content_text));
		assertEquals("回答1", text(first, R.id.commitem_pcontent_text));
		assertEquals("阳光早教中心", text(first, R.id.commitem_pname_text));
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.comm_title_layout).getVisibility());

		list.findViewById(R.id.xlistview_footer_content).performClick();
		waitFor(() -> count(comments, R.id.comment_listview) == 11);
		// Floor labels count from 1, so row index 10 reads 11楼, and the numbering carries on
		// across pages.
		assertEquals("11楼", rows(comments, R.id.comment_listview, R.id.discuss_list_lou_text).get(10));
		assertEquals("回答11", rows(comments, R.id.comment_listview, R.id.commitem_pcontent_text).get(10));
		assertEquals("[1楼, 2楼, 3楼]",
				rows(comments, R.id.comment_listview, R.id.discuss_list_lou_text).subList(0, 3).toString());
	}

	@Test
	public void commentsLoadMoreFailingOfflineAndTypedReplyShowInStep() {
		// Blog 324 has two comments.
		CommentActivity comments = start(CommentActivity.class, "id", "324");
		waitFor(() -> count(comments, R.id.comment_listview) == 2);
		TestSupport.offline(() -> loadMoreAndWait((ListView) comments.findViewById(R.id.comment_listview)));
		type(comments, R.id.comm_edit_edittext, "多喝水");
		comments.findViewById(R.id.comm_huifu_text).performClick();
		// The count is checked without waitFor: a typed reply is added to the list at once, even
		// after the failed load-more.
		assertEquals(3, count(comments, R.id.comment_listview));
		assertEquals("多喝水", rows(comments, R.id.comment_listview, R.id.commitem_pcontent_text).get(2));
	}

	/** Taps the XListView's load-more footer and waits until the list stops loading. */
	private static void loadMoreAndWait(ListView list) {
		list.findViewById(R.id.xlistview_footer_content).performClick();
		// Both tests call this on a failing load and rely on the spinner hiding to know the
		// attempt has ended.
		waitFor(() -> list.findViewById(R.id.xlistview_footer_progressbar).getVisibility() == View.GONE);
	}

	private static <T extends Activity> T start(Class<T> screen, String key, String value) {
		// Builds an explicit intent with one string extra; the key differs by screen, "id" for
		// most and "ID" for AddReturnActivity.
		return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, value))
				.setup().get();
	}

	/** A partner answer posted straight to the backend (the app itself answers through AddReturn). */
	private static void reply(String blog, String content) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(
				"http://service.app.example/Service.asmx/Add_Blog_Replay_Partner").openConnection();
		// Turning on output makes HttpURLConnection send a POST.
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			// The body is form-encoded, and the content is URL-encoded so that Chinese text passes
			// through intact.
			out.write(("id=" + blog + "&i_content=" + URLEncoder.encode(content, "UTF-8"))
					.getBytes(StandardCharsets.UTF_8));
		}
		// Reading the response completes the request, and an error status throws here, which fails
		// the test.
		c.getInputStream().close();
	}
}
