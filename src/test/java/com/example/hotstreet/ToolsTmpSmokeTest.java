package com.example.hotstreet;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.hotstreet.db.SharedPrefrencesTool;
import com.example.hotstreet.utils.*;

import me.maxwin.view.XListView;

@RunWith(RobolectricTestRunner.class)
public class ToolsTmpSmokeTest {
	@Test
	public void all() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals("", SharedPrefrencesTool.getString(a, "x"));
		SharedPrefrencesTool.putString(a, "x", "y");
		assertEquals("y", SharedPrefrencesTool.getString(a, "x"));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptionTool.md5("abc"));
		String enc = RsaHelper.encryptDataFromStr("hi", HttpTool.loadPublicKey(Constant.PUCLIC_KEY));
		assertEquals(172, enc.length());
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA"); g.initialize(1024); KeyPair kp = g.generateKeyPair();
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding"); c.init(Cipher.DECRYPT_MODE, kp.getPrivate());
		assertEquals("hello", new String(c.doFinal(Base64Helper.decode(RsaHelper.encryptDataFromStr("hello", kp.getPublic()))), "UTF-8"));

		final List<String> log = new ArrayList<String>();
		new AlertDialog(a).builder().setTitle("T").setMsg("M").setPositiveButton("确认", new View.OnClickListener() {
			public void onClick(View v) { log.add("pos"); }
		}).setNegativeButton("取消", new View.OnClickListener() {
			public void onClick(View v) { log.add("neg"); }
		}).show();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("T", ((TextView) d.findViewById(R.id.txt_title)).getText().toString());
		assertEquals(View.VISIBLE, d.findViewById(R.id.img_line).getVisibility());
		d.findViewById(R.id.btn_pos).performClick();
		assertFalse(d.isShowing());
		assertEquals("[pos]", log.toString());

		ActionSheetDialog as = new ActionSheetDialog(a).builder().setCancelable(false).setCanceledOnTouchOutside(false);
		for (final String s : new String[] {"拍照", "从相册中获取"}) {
			as.addSheetItem(s, ActionSheetDialog.SheetItemColor.Blue, new ActionSheetDialog.OnSheetItemClickListener() {
				public void onClick(int which) { log.add(s + which); }
			});
		}
		as.show();
		d = ShadowDialog.getLatestDialog();
		LinearLayout content = (LinearLayout) d.findViewById(R.id.lLayout_content);
		assertEquals("拍照", ((TextView) content.getChildAt(0)).getText().toString());
		assertEquals("从相册中获取", ((TextView) content.getChildAt(2)).getText().toString());
		content.getChildAt(2).performClick();
		assertFalse(d.isShowing());
		assertEquals("[pos, 从相册中获取1]", log.toString());

		XListView xl = new XListView(a, null);
		a.setContentView(xl);
		xl.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
		xl.setPullLoadEnable(true);
		xl.setPullRefreshEnable(false);
		xl.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() { log.add("refresh"); }
			public void onLoadMore() { log.add("more"); }
		});
		xl.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> p, View v, int pos, long id) { log.add("item" + pos); }
		});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, xl.getCount());
		SetSize.setListViewHeight(xl);
		assertTrue(xl.getLayoutParams().height > 0);
		xl.performItemClick(xl.getChildAt(1), 1, 0);
		View footer = xl.findViewById(R.id.xlistview_footer_content);
		footer.performClick();
		footer.performClick();
		xl.stopLoadMore();
		footer.performClick();
		assertEquals("[pos, 从相册中获取1, item1, more, more]", log.toString());
		ImageloaderTool.initImageLoader(a); ImageloaderTool.initImageLoader(a); ImageloaderTool.clearCache();
		assertNotNull(ImageloaderTool.getFadeOptions(R.drawable.members_head, R.drawable.members_head, R.drawable.weizhan_01));
		assertTrue(AppUtil.showProgress(a, "x").isShowing());
		MyGallery gal = new MyGallery(a, null);
		a.setContentView(gal);
		gal.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, new String[] {"a", "b", "c"}));
		shadowOf(Looper.getMainLooper()).idle();
		log.add("sel" + gal.getSelectedItemPosition());
		gal.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		log.add("sel" + gal.getSelectedItemPosition());
		android.webkit.WebView wv = new android.webkit.WebView(a);
		final List<String> wl = new ArrayList<String>();
		HttpWeb hw = new HttpWeb(wv, "http://x.example/", new IWebLoadingListener() {
			public void mStartLoading() { wl.add("s"); }
			public void mStopLoading() { wl.add("t"); }
		});
		hw.load();
		assertEquals("[]", wl.toString());
		wv.setWebViewClient(hw.getWebViewClient());
		hw.getWebViewClient().onPageFinished(wv, "x");
		assertEquals("[t]", wl.toString());
		hw.canGoBack(); hw.resourceRelease();
		CollapsibleTextView ct = new CollapsibleTextView(a, null); ct.setText("abc");
		new CustomGridView(a, null);
		System.out.println("LOG " + log);
	}
}
