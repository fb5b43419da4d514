/*
 * Checks two shared helpers under Robolectric: ResourceManager's saving and lookup of images, and
 * the removal of the SWLoadingDialogFragment overlay. Each test acts on the real classes and then
 * checks the files, bitmaps or fragment manager that result.
 */
package com.valsabex.tst.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/** The shared parts under the screens: the image store and the loading overlay. */
@RunWith(RobolectricTestRunner.class)
public class CommonPartsTest {

	/** A save that fails leaves no file behind; asking for an asset gives the asset, not the local file of that name. */
	@Test
	public void imageStoreDropsAFailedSaveAndReadsAssetsWhenAsked() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// onDestroy is called on whatever instance exists first, so the getInstance that follows
		// is bound to this test's application.
		ResourceManager.getInstance(app).onDestroy();
		ResourceManager images = ResourceManager.getInstance(app);

		// The stream returns 100 bytes of value 1 and throws on the 101st read, because sent
		// counts 0 to 99 before the check fails. The save therefore breaks part-way, after some
		// bytes may already have been written.
		images.saveImageToLocalStorage("photo.png", new InputStream() {
			int sent;

			public int read() throws IOException {
				if (sent++ < 100)
					return 1;
				throw new IOException("connection reset");
			}
		});
		// local_images is the private directory the store writes into. The raw file check and
		// isImageExists must both find nothing.
		assertFalse(new File(app.getDir("local_images", Context.MODE_PRIVATE), "photo.png").exists());
		assertFalse(images.isImageExists("photo.png"));

		// A local file named banners whose bytes do not decode as an image. A lookup that read
		// this file instead of the asset would get no usable bitmap.
		images.saveImageToLocalStorage("banners", new ByteArrayInputStream("not an image".getBytes()));
		Bitmap asset = BitmapFactory.decodeStream(app.getAssets().open("banners.png"));
		Bitmap got = images.getBitmapCached("banners", "TEST", true);
		// Sizes are compared because two decoded Bitmaps are separate objects even when they hold
		// the same pixels.
		assertEquals(asset.getWidth() + "x" + asset.getHeight(), got.getWidth() + "x" + got.getHeight());
	}

	/** Dismissed right after show, before it is attached, the overlay still goes. */
	@Test
	public void overlayDismissedBeforeItIsAttachedGoes() {
		// show only queues a fragment transaction, and dismiss runs before the main looper
		// executes it. Idling the looper afterwards shows that the pending add leaves no fragment
		// behind.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		SWLoadingDialogFragment overlay = new SWLoadingDialogFragment();
		overlay.show(a.getFragmentManager(), "SW_LOADING_DIALOG");
		overlay.dismiss();
		ShadowLooper.idleMainLooper();
		assertNull(a.getFragmentManager().findFragmentByTag("SW_LOADING_DIALOG"));
	}
}
