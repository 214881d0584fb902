/*
 * Gives the screen tests one way to sign in, open screens and play the outside apps they start
 * (gallery, camera, crop), all on top of the shared backend that backend() resets before each
 * test. Every step runs on Robolectric's main looper, and work that goes to the backend finishes
 * on other threads. So the helpers either wait with waitFor, which idles the looper and sleeps
 * until a condition holds, or drain AsyncTasks with settle. Started screens are read back through
 * the shadow's queue of started intents: next() consumes one, and open/click/start chain it into
 * the next activity. Lists and grids are read by rendering adapter rows afresh, never through the
 * views on screen.
 */
package com.example.hotstreet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.hotstreet.activity.LoginActivity;
import com.example.hotstreet.activity.MainInterfaceActivity;
import com.example.hotstreet.activity.MeActivity;
import com.example.hotstreet.stub.Backend;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Shared support for the screen tests: the backend stand-in (stubs/server, seeded from stubs/seed.json),
 * signing in through the real LoginActivity, a bounded wait, and the steps several screens' tests share.
 *
 * Seeded partner accounts (any password is accepted; `u` then means the account that logged in last, before
 * any login the default one):
 * <pre>
 *  tel          id   role
 *  13800000001  101  company 阳光早教中心, verified, i_industry "1" (早教), DEFAULT; 29 fans, employees 103/104,
 *                    memberships 501 (baby 201, to 2030-06-30) and 502 (baby 202, expired), 24 fan blogs,
 *                    promotions 901/902, products 911/912
 *  13800000002  102  company 平安宝贝保险, verified, i_industry "5" (insurance); insurance 921/922, promotion 903
 *  13800000003  103  employee 李老师 of 101 (i_sort "2")
 *  13800000004  104  employee 王老师 of 101 (no face)
 *  13800000005  105  company 新开摄影店, UNVERIFIED (i_vertify "0"); product 913
 *  13800000006  106  company 空空母婴店, verified, no fans/staff/members/promotions/products (no-data paths)
 * </pre>
 * Babies (fans): 13900000001..13900000031 = ids 201..231, month ages 3,5,9,12,15,18,20,24,30,40,8,14 for
 * 201..212, then 25..43 for 213..231; 201..210 and 213..231 follow 101 (201,202,203,206,208 within 5 days,
 * 213..231 20..38 days ago); 211, 212 are not 101's fans. Blogs 301..326, question categories 401..405
 * (405 出行 has no questions), topics 701..722. Read or tweak state with Backend.records(kind),
 * Backend.record(kind, id), Backend.current(), Backend.set(kind, id, field, value).
 */
public final class TestSupport {
	/**
	 * Phone numbers from the seeded table above; 13800000004 has no constant. Any PASSWORD works,
	 * since the seed accepts every password.
	 */
	public static final String COMPANY = "13800000001";
	public static final String INSURANCE = "13800000002";
	public static final String EMPLOYEE = "13800000003";
	public static final String UNVERIFIED = "13800000005";
	public static final String EMPTY = "13800000006";
	public static final String PASSWORD = "123456";

	private TestSupport() {
	}

	/** Starts the backend stand-in (once per JVM) and reseeds it; call it in @Before. */
	public static void backend() {
		// start must come first; reset then reseeds, so each test begins from the seed whatever
		// earlier tests in the JVM changed.
		Backend.start();
		Backend.reset();
	}

	/** Opens LoginActivity, types tel and password and clicks 登录; returns the screen. */
	public static LoginActivity submitLogin(String tel, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.login_account_edit, tel);
		type(login, R.id.login_password_edit, password);
		// Returns at once without waiting for the backend, so callers that need the answer must
		// wait for it themselves.
		login.findViewById(R.id.login_login_button).performClick();
		return login;
	}

	/** Runs step with the network lost (the backend drops every request unanswered), then brings it back. */
	public static void offline(Runnable step) {
		Backend.offline(true);
		try {
			// The finally restores the network even when step throws, so a failed check does not
			// leave the shared backend dropping requests for the tests that run after it.
			step.run();
		} finally {
			Backend.offline(false);
		}
	}

	/** Signs in with a seeded account; returns the intent that started MainInterfaceActivity. */
	public static Intent login(String tel) {
		final LoginActivity login = submitLogin(tel, PASSWORD);
		// A one-slot array, because the lambda cannot assign a local; each poll also consumes the
		// started intent it reads.
		final Intent[] started = new Intent[1];
		// Login goes through the backend, so the start of MainInterfaceActivity can only be seen
		// after some looper turns; up to 20 s.
		waitFor(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
		assertEquals(MainInterfaceActivity.class.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	/** Signs in, opens MainInterfaceActivity as Login does and waits for its tiles (the account's info is then stored). */
	public static MainInterfaceActivity home(String tel) {
		// Starts the activity from the very intent LoginActivity built, so any extras it passes
		// arrive as they would on a device.
		MainInterfaceActivity home = start(MainInterfaceActivity.class, login(tel));
		GridView tiles = (GridView) home.findViewById(R.id.interface_gridview);
		// The adapter is set only after the account's info has come back, which is why waiting for
		// it means the info is stored.
		waitFor(() -> tiles.getAdapter() != null);
		return home;
	}

	/** The icon of the home screen's tile with that label, or null. */
	public static View homeTile(MainInterfaceActivity home, String label) {
		GridView tiles = (GridView) home.findViewById(R.id.interface_gridview);
		View icon = null;
		// Renders every tile afresh and keeps the last match, so with duplicate labels the later
		// tile wins. The icon comes from a new view, not the one on screen, so a click on it only
		// acts through listeners the adapter sets in getView.
		for (int i = 0; i < tiles.getAdapter().getCount(); i++) {
			View tile = tiles.getAdapter().getView(i, null, tiles);
			if (label.equals(text(tile, R.id.icon_images_text)))
				icon = tile.findViewById(R.id.icon_images_image);
		}
		return icon;
	}

	/** Signs in as tel, taps the home tile with that label and opens the screen it starts (checked to be screen). */
	public static <T extends Activity> T open(String tel, String label, Class<T> screen) {
		MainInterfaceActivity home = home(tel);
		// An unknown label gives null here and fails with a NullPointerException.
		homeTile(home, label).performClick();
		return start(screen, next(home, screen));
	}

	/** Signs in as tel and opens 我 (MeActivity) from the home screen's bottom bar, once its account has loaded. */
	public static MeActivity me(String tel) {
		// Logs in again through home(tel) and taps the bottom bar's fourth button.
		MeActivity me = open(home(tel), R.id.home_btn4, MeActivity.class);
		// The name is filled in once the account has loaded; until then it stays empty.
		waitFor(() -> !text(me, R.id.me_name_text).isEmpty());
		return me;
	}

	/** Creates, starts and resumes screen with intent. */
	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The activity from started next; fails unless it is screen. */
	public static Intent next(Activity from, Class<?> screen) {
		// Polling removes the intent, so two calls check two starts in order; if nothing was
		// started this fails with a NullPointerException rather than an assertion.
		Intent started = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return started;
	}

	/** Clicks view id on from; returns the intent it started, checked to be for screen. */
	public static Intent click(Activity from, int id, Class<?> screen) {
		from.findViewById(id).performClick();
		return next(from, screen);
	}

	/** Clicks view id on from and opens the screen it started (checked to be screen). */
	public static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
		return start(screen, click(from, id, screen));
	}

	/** The text of TextView (or EditText) id under root. */
	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of TextView (or EditText) id on screen. */
	public static String text(Activity screen, int id) {
		// Searches from the decor view so that views outside the content layout are found too.
		return text(screen.getWindow().getDecorView(), id);
	}

	/** Types text into EditText id on screen. */
	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The text of view id (R.id.txt_title, txt_msg, ...) in the latest dialog if it is showing, else null. */
	public static String dialogText(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null when there is no dialog, it is hidden, or the view is missing or is not a TextView.
		View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
		return view instanceof TextView ? ((TextView) view).getText().toString() : null;
	}

	/** The item texts of the showing ActionSheetDialog. */
	public static List<String> sheet() {
		// Takes the latest dialog to be the sheet; with no dialog yet this throws a
		// NullPointerException.
		ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
		List<String> out = new ArrayList<String>();
		// Only TextView children count, so any other views in the container never appear in the
		// list.
		for (int i = 0; i < items.getChildCount(); i++)
			if (items.getChildAt(i) instanceof TextView)
				out.add(((TextView) items.getChildAt(i)).getText().toString());
		return out;
	}

	/** Clicks the item with that text in the showing ActionSheetDialog; fails if there is none. */
	public static void sheet(String item) {
		ViewGroup items = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lLayout_content);
		for (int i = 0; i < items.getChildCount(); i++)
			if (items.getChildAt(i) instanceof TextView && item.equals(((TextView) items.getChildAt(i)).getText().toString())) {
				items.getChildAt(i).performClick();
				return;
			}
		throw new AssertionError("no sheet item " + item);
	}

	/** The row at position (counted after a ListView's header rows) as the list's adapter renders it. */
	public static View row(AdapterView<?> list, int position) {
		// With an XListView's one header, position 0 renders adapter position 1. The view is new,
		// as in homeTile.
		return list.getAdapter().getView(headers(list) + position, null, list);
	}

	/** A user's tap on the row at position (counted after a ListView's header rows). */
	public static void click(AdapterView<?> list, int position) {
		// Example: in an XListView, position 2 becomes p = 3, and p is passed both as position and
		// as the id lookup, matching what the ListView would report for a real tap.
		int p = headers(list) + position;
		list.performItemClick(list.getAdapter().getView(p, null, list), p, list.getAdapter().getItemId(p));
	}

	/**
	 * Only ListView has header rows; a GridView or other AdapterView counts from 0.
	 */
	private static int headers(AdapterView<?> list) {
		return list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
	}

	/** How many rows the list shows without an XListView's header and footer, or -1 while it is out of step with its adapter. */
	public static int count(ListView list) {
		// After the data changes but before the list has caught up with it, the two counts differ;
		// the -1 tells callers to keep waiting.
		if (list.getAdapter() == null || list.getCount() != list.getAdapter().getCount())
			return -1;
		// Both counts include the wrapped header and footer. With 10 data rows in an XListView,
		// getCount() is 12, minus 1 header and 1 footer gives 10.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** count(ListView) of ListView list on screen. */
	public static int count(Activity screen, int list) {
		return count((ListView) screen.findViewById(list));
	}

	/** The texts of view id in the rows ListView list on screen shows (none while it is out of step with its adapter). */
	public static List<String> rows(Activity screen, int list, int id) {
		ListView lv = (ListView) screen.findViewById(list);
		List<String> out = new ArrayList<String>();
		// A -1 gives an empty list, so waitFor(() -> rows(...).size() == n) also waits past the
		// out-of-step state.
		if (count(lv) >= 0)
			for (int i = 0; i < count(lv); i++)
				out.add(text(row(lv, i), id));
		return out;
	}

	/** Whether the image shows a picture loaded from the backend (a drawable not made from a resource: id -1, or 0 under native graphics). */
	public static boolean loaded(ImageView image) {
		// Null image or no drawable counts as not loaded.
		return image != null && image.getDrawable() != null && shadowOf(image.getDrawable()).getCreatedFromResId() <= 0;
	}

	/** Taps the picture tile at position in a grid of picked pictures (its last tile adds one). */
	public static void tile(GridView tiles, int position) {
		// position counts from 0 with no header offset; the tile is rendered afresh, so its click
		// acts through the adapter's listener.
		tiles.getAdapter().getView(position, null, tiles).findViewById(R.id.images_image).performClick();
	}

	/** The record of that kind added last. */
	public static Map<String, String> newest(String kind) {
		// Relies on records listing entries in the order they were added; an empty kind makes
		// get(-1) throw IndexOutOfBoundsException.
		List<Map<String, String>> all = Backend.records(kind);
		return all.get(all.size() - 1);
	}

	/** Runs the main looper until condition holds (50 ms steps, at most 20 s); fails on timeout. */
	public static void waitFor(BooleanSupplier condition) {
		// 400 steps of 50 ms give the 20 s bound. The looper idles before each check, so a
		// condition already met returns without sleeping.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				// A real sleep, so that the backend and background threads can move on between
				// checks.
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out waiting (20 s)");
	}

	/** Runs the AsyncTasks started so far, and those their results start, to the end (they run one by one). */
	public static void settle() {
		// Each round queues a marker behind the tasks already on the serial executor and waits,
		// idling the looper that delivers their results, until the marker has run. Tasks started
		// from those results are caught by a later round; three rounds and a final idle bound how
		// deep such a chain is followed.
		for (int i = 0; i < 3; i++) {
			AtomicBoolean done = new AtomicBoolean();
			AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
			waitFor(done::get);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Mounts external storage and registers MediaScanner, as a camera with a file EXTRA_OUTPUT needs. */
	public static void mountStorage() {
		// Without a mounted state, screens that write to external storage would see no storage;
		// call this before camera or crop.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers the provider under MediaStore's authority, so the platform's calls for that
		// authority reach MediaScanner.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/**
	 * The system's media scanner (MediaStore.AUTHORITY): Android hands a camera intent's file:// EXTRA_OUTPUT to it
	 * before starting the camera; this one answers with the same file.
	 */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// arg is taken as a file path, and the answer is a file Uri of that same path. That is
			// why camera() can expect EXTRA_OUTPUT to stay Uri.fromFile(header()).
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * The remaining operations answer with nothing: no rows, no type, no inserted Uri and no
		 * changed rows.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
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

	/** Plays the gallery: checks the image chooser screen started for requestCode and returns a picked picture's Uri. */
	public static Uri gallery(Activity screen, int requestCode) {
		// Takes the next started-for-result intent; if the screen asked for something else first,
		// the checks below fail.
		IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
		Intent get = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		assertEquals("image/*", get.getType());
		// Built from requestCode, so each request gets its own content Uri.
		Uri picked = Uri.parse("content://media/external/images/media/" + requestCode);
		// The file is read once, and each open of the Uri gets a new stream over the same bytes.
		byte[] png = bytes("stubs/images/pic1.png");
		shadowOf(screen.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png));
		// Delivers RESULT_OK with the picked Uri as the data to the screen's onActivityResult.
		shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
		return picked;
	}

	/** Plays the camera asked to write header.png (see mountStorage): leaves a picture there and returns its Uri. */
	public static Uri camera(Activity screen) {
		IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
		// The camera's result is in the file, so the reply intent below stays empty.
		Uri out = Uri.fromFile(header());
		assertEquals(out, started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// Writes the picture before delivering the result, so the screen finds the file when it
		// handles the reply.
		writeHeader();
		shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
		return out;
	}

	/** Plays the camera that returns a small picture in "data". */
	public static void cameraShot(Activity screen) {
		IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
		// No file is written on this path; the screen only gets the 30 by 30 bitmap.
		shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888)));
	}

	/** Plays the crop of source with that aspect: leaves header.png where it writes and returns RESULT_OK. */
	public static void crop(Activity screen, Uri source, int aspectX, int aspectY) {
		IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", started.intent.getAction());
		assertEquals(source, started.intent.getData());
		// getIntExtra defaults to 0, so a missing aspect extra passes only where 0 is expected.
		assertEquals(aspectX, started.intent.getIntExtra("aspectX", 0));
		assertEquals(aspectY, started.intent.getIntExtra("aspectY", 0));
		// Crop output goes to the same header() file as camera(), so a camera shot is overwritten
		// by its crop.
		assertEquals(Uri.fromFile(header()), started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		writeHeader();
		shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
	}

	/** Where the screens have camera and crop write: header.png on external storage. */
	private static File header() {
		// Resolved on every call from Environment, so it follows the storage that Robolectric sets
		// up for each test.
		return new File(Environment.getExternalStorageDirectory(), "header.png");
	}

	/** Leaves a picture at header(). */
	private static void writeHeader() {
		// The external storage folder may not exist yet in the test's file system; mkdirs creates
		// it, and Files.write then replaces any earlier file.
		header().getParentFile().mkdirs();
		try {
			Files.write(header().toPath(), bytes("stubs/images/cover1.png"));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** The bytes of a file in the project. */
	private static byte[] bytes(String path) {
		try {
			// path is relative to the JVM's working directory; a missing file fails the test
			// through AssertionError.
			return Files.readAllBytes(Paths.get(path));
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}
}
