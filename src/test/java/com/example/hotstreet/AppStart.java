/*
 * Opens StartPageActivity with Backend prepared and runs the work it queued on the main thread. It
 * then prints every visible text in the view tree and renders the window into a 480×800 PNG under
 * target. Native graphics mode makes draw produce real pixels in the bitmap.
 */
package com.example.hotstreet;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.hotstreet.activity.StartPageActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (not part of the test run): opens the launcher under Robolectric with the
 * backend stand-in running, prints the texts on screen and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		TestSupport.backend();
		Activity activity = Robolectric.buildActivity(StartPageActivity.class).setup().get();
		// Runs the tasks the start page posted to the main looper, so their texts and views are in
		// place before anything is read.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		// EXACTLY 480×800 fixes the root's size whatever the display settings are; layout then
		// places the children inside that box before drawing.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		root.draw(new Canvas(bitmap));
		// On later runs the folder already exists; mkdirs then just returns false, and the file is
		// overwritten.
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: target/start.png");
	}

	private static void printTexts(View view) {
		// isShown skips views whose parents are hidden, so only visible strings print. The walk
		// goes depth first through every ViewGroup.
		if (view instanceof TextView && view.isShown())
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
