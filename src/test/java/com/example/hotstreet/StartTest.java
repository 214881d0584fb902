/*
 * Checks StartPageActivity over two launches in one test: the first shows a two-page guide whose
 * last page alone has a button, and tapping it starts LoginActivity; the second launch goes to
 * LoginActivity at once and finishes itself.
 */
package com.example.hotstreet;

import static com.example.hotstreet.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.example.hotstreet.activity.LoginActivity;
import com.example.hotstreet.activity.StartPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher: the guide on the first run, LoginActivity directly later. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunPagesGuideWhoseButtonOpensLoginLaterRunOpensLogin() {
		StartPageActivity first = Robolectric.buildActivity(StartPageActivity.class).setup().get();
		ViewPager pager = (ViewPager) first.findViewById(R.id.startpage_viewpager);
		assertEquals(2, pager.getChildCount());
		View firstPage = pager.getChildAt(0), lastPage = pager.getChildAt(1);
		assertTrue(((ImageView) firstPage.findViewById(R.id.start_fragment_image)).getDrawable() != null);
		assertEquals(View.GONE, firstPage.findViewById(R.id.start_fragment_but).getVisibility());
		assertEquals(View.VISIBLE, lastPage.findViewById(R.id.start_fragment_but).getVisibility());

		// Shows the last page before tapping its button, as a user would have to.
		pager.setCurrentItem(1);
		lastPage.findViewById(R.id.start_fragment_but).performClick();
		next(first, LoginActivity.class);

		// Robolectric resets app state between tests, so this second launch only sees what the
		// first one left behind because both stay in one test method.
		StartPageActivity later = Robolectric.buildActivity(StartPageActivity.class).setup().get();
		next(later, LoginActivity.class);
		assertTrue(later.isFinishing());
	}
}
