/*
 * Checks that starting TestActivity by itself signs a user in and uploads the banners.png asset.
 * The test then reads the stored file back through the client and compares it byte for byte with
 * the asset. It waits until the file store directory holds exactly one .bin file, and that file's
 * name gives the id used for the download.
 */
package com.valsabex.tst.mobile;

import static com.valsabex.tst.SharedSteps.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.kinvey.android.Client;
import com.kinvey.java.model.FileMetaData;
import com.valsabex.tst.common.AppProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class TestActivityUploadTest {

	@Test
	public void logsInImplicitlyAndUploadsTheBannerInTwoSteps() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		byte[] banner;
		try (InputStream in = app.getAssets().open("banners.png")) {
			banner = in.readAllBytes();
		}
		// The stand-in keeps an uploaded file's bytes as files/<id>.bin in its store; the id is
		// all that is taken from there, the bytes are read back through its download call.
		final File files = new File(app.getFilesDir(), "kinvey/files");

		Robolectric.buildActivity(TestActivity.class).setup();
		// list returns null until the directory exists, so the null check comes first; a second
		// uploaded file would keep the count above one and stall the wait.
		until("the banner upload", () -> files.list((dir, name) -> name.endsWith(".bin")) != null
				&& files.list((dir, name) -> name.endsWith(".bin")).length == 1);

		Client client = AppProperties.getKinveyClient(app);
		assertTrue(client.user().isUserLoggedIn());
		FileMetaData meta = new FileMetaData();
		// Removing ".bin" from the stored file's name leaves the file id.
		meta.setId(files.list((dir, name) -> name.endsWith(".bin"))[0].replace(".bin", ""));
		ByteArrayOutputStream held = new ByteArrayOutputStream();
		client.file().downloadBlocking(meta).executeAndDownloadTo(held);
		// The downloaded bytes must match the asset exactly, not just be non-empty.
		assertArrayEquals(banner, held.toByteArray());
	}
}
