/*
 * Starts the app's launcher activity under Robolectric the way a device would, draws its window at
 * a fixed 720 by 1280 size into a PNG under target, and prints a text outline of the visible
 * views. The launch intent comes from the package manager, so the activity started is whichever
 * one the manifest marks as launcher. The view tree is measured, laid out and drawn in that order,
 * and printScreen then walks the same tree.
 */
package com.valsabex.tst;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part of a start: runs the launcher activity that the manifest names, in Robolectric, and
 * saves its screen as target/start.png (drawn where Robolectric's native graphics run: -Drobolectric.graphicsMode=NATIVE
 * on x86_64), and prints what the screen shows. Not part of the test run; README gives its command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		// getLaunchIntentForPackage returns null when the manifest declares no launcher, and
		// asSubclass throws if the named class is not an Activity; either way the run fails here.
		Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// The launch intent is passed on so the activity sees the same action and categories that
		// a home-screen start would give it.
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().visible().get();

		View screen = activity.getWindow().getDecorView();
		// Measure and layout must come before draw. EXACTLY pins the decor view to the bitmap's
		// 720 by 1280, so the drawing is neither cropped nor scaled whatever window size
		// Robolectric reports.
		screen.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 720, 1280);
		Bitmap shot = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		// The path is relative to the working directory, so the target folder must already exist
		// or FileOutputStream throws.
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		printScreen(screen);
		System.out.println("Started " + launcher.getName() + "; screen saved to " + png.getAbsolutePath());
	}

	/**
	 * Walks the tree depth first and prints one line per visible view that has text or a page. A
	 * view that is not VISIBLE is skipped together with all its children, even if those children
	 * are themselves visible.
	 */
	private static void printScreen(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		// WebView is tested first because it is a ViewGroup, not a TextView. Buttons and EditTexts
		// extend TextView, so they print under their own class names. The ViewGroup check below is
		// separate, so a WebView's children are walked too.
		if (view instanceof android.webkit.WebView)
			System.out.println("[page] " + ((android.webkit.WebView) view).getUrl());
		else if (view instanceof android.widget.TextView)
			System.out.println("[" + view.getClass().getSimpleName() + "] " + ((android.widget.TextView) view).getText());
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
				printScreen(((android.view.ViewGroup) view).getChildAt(i));
	}
}
