/*
 * Chooses between a guide pager and the login screen. If no state is being restored and the
 * first-run flag is already set, it goes straight to LoginActivity. Otherwise it sets the flag and
 * shows PAGE_COUNT guide pages, passing VISIBLE to StartPageFragment only for the last page.
 */
package com.example.hotstreet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.example.hotstreet.R;
import com.example.hotstreet.db.SharedPrefrencesTool;
import com.example.hotstreet.fragment.StartPageFragment;
import com.example.hotstreet.utils.Constant;

/**
 * 启动页：第一次运行时显示引导页，以后直接进入登录
 */
public class StartPageActivity extends FragmentActivity {

	/**
	 * With 2 pages, position 1 gets View.VISIBLE and position 0 gets View.GONE.
	 */
	private static final int PAGE_COUNT = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// StartPageFragment只有带参数的构造方法，不能由FragmentManager恢复
		super.onCreate(null);
		// 引导页重建时(如旋转屏幕)继续显示引导页
		if (savedInstanceState == null && !"".equals(SharedPrefrencesTool.getString(this, Constant.FIRSTRUN_KEY))) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		// Written before the guide shows, so the next launch skips the guide even if this one is
		// closed early.
		SharedPrefrencesTool.putString(this, Constant.FIRSTRUN_KEY, "1");
		setContentView(R.layout.activity_start_page);
		ViewPager viewPager = (ViewPager) findViewById(R.id.startpage_viewpager);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				return new StartPageFragment(R.drawable.start_page,
						position == PAGE_COUNT - 1 ? View.VISIBLE : View.GONE);
			}

			@Override
			public int getCount() {
				return PAGE_COUNT;
			}
		});
	}
}
