/*
 * Tests ImageManager's disk cache and GraphicTools resizing against a local handler that serves
 * the app's icon and counts downloads. A test subclass covers MultiImageLoader's sharing and
 * caching. The download count shows when a stored image is reused and when a higher stamp forces a
 * new fetch. cached gives the file where ImageManager is expected to keep each type, size and id.
 * The loader tests bind ImageViews, then wait until the views show bitmaps or the cache holds the
 * key.
 */
package org.renralor.android.csepeltechno;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.renralor.stub.AppLauncher.waitFor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.renralor.android.csepeltechno.tools.GraphicTools;
import org.renralor.android.csepeltechno.tools.MultiImageLoader;
import org.robolectric.RuntimeEnvironment;

public class ImagesTest extends AppTestBase {

	private App app;

	private byte[] image;

	/**
	 * Incremented on the server's handler thread, hence atomic.
	 */
	private final AtomicInteger downloads = new AtomicInteger();

	private String url;

	@Before
	public void setUp() throws IOException {
		app = (App) RuntimeEnvironment.getApplication();
		// The icon is 48 pixels high, as the height checks below expect.
		image = Files.readAllBytes(new File("src/main/res/drawable/icon.png").toPath());
		url = serve("/kep", ex -> {
			downloads.incrementAndGet();
			ex.sendResponseHeaders(200, image.length);
			ex.getResponseBody().write(image);
			ex.close();
		});
	}

	private File cached(String type, String size, int id) {
		// The path is .img/<type>/<size>/<id>.jpg under externalStorageDir.
		return new File(app.externalStorageDir, ".img/" + type + "/" + size + "/" + id + ".jpg");
	}

	@Test
	public void imageIsDownloadedOnceAndAgainWhenItsStampIsNewer() {
		ImageManager images = new ImageManager(app, "logo");
		// The first call downloads the image and stores it byte for byte. The second call, with
		// the same stamp, reads it from disk and leaves the count at one.
		assertEquals(48, images.getImage(7, url, ImageManager.SIZE_NORMAL, 3, true).getHeight());
		assertEquals(image.length, cached("logo", "normal", 7).length());
		assertEquals(48, images.getImage(7, url, ImageManager.SIZE_NORMAL, 3, true).getHeight());
		assertEquals(1, downloads.get());

		// Stamp 4 is above the stored 3, so the image is fetched again. Repeating stamp 4 then
		// reuses the new copy.
		assertEquals(48, images.getImage(7, url, ImageManager.SIZE_NORMAL, 4, true).getHeight());
		assertEquals(2, downloads.get());
		images.getImage(7, url, ImageManager.SIZE_NORMAL, 4, true);
		assertEquals(2, downloads.get());
	}

	@Test
	public void smallImageIsMadeFromTheNormalOne() throws IOException {
		ImageManager images = new ImageManager(app, "logo");
		images.getImage(7, url, ImageManager.SIZE_NORMAL, 1, true);
		// With a small-size height limit of 20, the small image is the 48x48 normal one scaled to
		// 20x20 with no new download. It may be written to disk after getImage returns, hence the
		// wait.
		images.setSavedMaxHeight(20, ImageManager.SIZE_SMALL);
		Bitmap small = images.getImage(7, url, ImageManager.SIZE_SMALL, 1, true);
		assertEquals(20, small.getHeight());
		assertEquals(20, small.getWidth());
		File written = cached("logo", "small", 7);
		waitFor(written::exists);
		assertEquals(20, BitmapFactory.decodeFile(written.getPath()).getHeight());

		// Without a limit, the small file is the normal one copied unchanged. Two downloads in
		// total means neither small image was fetched.
		ImageManager unlimited = new ImageManager(app, "ikon");
		unlimited.getImage(8, url, ImageManager.SIZE_NORMAL, 1, true);
		assertEquals(48, unlimited.getImage(8, url, ImageManager.SIZE_SMALL, 1, true).getHeight());
		assertArrayEquals(image, Files.readAllBytes(cached("ikon", "small", 8).toPath()));
		assertEquals(2, downloads.get());
	}

	@Test
	public void resizedImageKeepsItsStampAndIsRefreshedInPlace() throws InterruptedException {
		ImageManager images = new ImageManager(app, "kicsi");
		// With a limit of 20, the stored normal file is the resized one. It still counts as stamp
		// 3, so the repeat call does not download.
		images.setSavedMaxHeight(20, ImageManager.SIZE_NORMAL);
		assertEquals(20, images.getImage(7, url, ImageManager.SIZE_NORMAL, 3, true).getHeight());
		Thread.sleep(200);
		images.getImage(7, url, ImageManager.SIZE_NORMAL, 3, true);
		assertEquals(1, downloads.get());

		images.getImage(7, url, ImageManager.SIZE_NORMAL, 4, true);
		Thread.sleep(200);
		images.getImage(7, url, ImageManager.SIZE_NORMAL, 4, true);
		assertEquals(2, downloads.get());
		// After the stamp 4 refresh, the same path again holds a 20-pixel image, and the .temp
		// folder is left empty.
		assertEquals(20, BitmapFactory.decodeFile(cached("kicsi", "normal", 7).getPath()).getHeight());
		assertEquals(0, new File(app.externalStorageDir, ".temp").list().length);
	}

	@Test
	public void resizeGivesTheLongerSideItsSizeAndKeepsTheAspect() {
		// The longer side becomes the larger of the two sizes, and the other side follows at the
		// same scale. 400x300 scales by 0.5 to 200x150, even though 150 is over 100. 300x400
		// becomes 150x200.
		Bitmap wide = GraphicTools.getResizedBitmap(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), 200, 100);
		assertEquals(List.of(200, 150), List.of(wide.getWidth(), wide.getHeight()));
		Bitmap tall = GraphicTools.getResizedBitmap(Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888), 100, 200);
		assertEquals(List.of(150, 200), List.of(tall.getWidth(), tall.getHeight()));
	}

	@Test
	public void answerOf128BytesOrLessIsAFailedDownload() {
		// A 128-byte answer counts as failed. Nothing is stored, and the next call downloads
		// again.
		image = new byte[128];
		ImageManager images = new ImageManager(app, "logo");
		images.getImage(9, url, ImageManager.SIZE_NORMAL, 1, false);
		assertNull(images.getDownloadedLogo(9, ImageManager.SIZE_NORMAL));
		images.getImage(9, url, ImageManager.SIZE_NORMAL, 1, false);
		assertEquals(2, downloads.get());
	}

	/** A loader whose images are bitmaps of the key's height; "hiba" fails. */
	private static class Loader extends MultiImageLoader<Integer> {
		/**
		 * Keys actually loaded, guarded because loadImage runs off the test thread.
		 */
		final List<Integer> loads = new ArrayList<Integer>();

		Loader(Bitmap failed) {
			super(1, null, failed);
		}

		@Override
		public Bitmap loadImage(Object obj, Integer key) throws Exception {
			synchronized (loads) {
				loads.add(key);
			}
			// Negative keys throw. Other keys give a bitmap 10 pixels wide and key pixels high, at
			// 4 bytes per pixel in ARGB_8888.
			if (key < 0)
				throw new IOException("nem tölthető");
			return Bitmap.createBitmap(10, key, Bitmap.Config.ARGB_8888);
		}
	}

	private static Bitmap shown(ImageView view) {
		return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void loaderSharesOneLoadPerKeyAndCachesWithinItsSize() {
		Loader loader = new Loader(null);
		// 10 x 4 x 30 = 1200 bytes, the room of one 10x30 bitmap. Key 20 (800 bytes) and key 25
		// (1000 bytes) cannot both fit, so loading 25 must push out 20.
		loader.setBitmapCacheSize(10 * 4 * 30);
		ImageView first = new ImageView(app), second = new ImageView(app);
		// Two views bound to key 20 share one load and the same Bitmap object.
		loader.bindImage("a", 20, first, false);
		loader.bindImage("b", 20, second, true);
		waitFor(() -> shown(first) != null && shown(second) != null);
		assertSame(shown(first), shown(second));
		assertEquals(20, shown(first).getHeight());
		assertEquals(1, loader.loads.size());

		loader.bindImage("c", 25, new ImageView(app), false);
		waitFor(() -> loader.isCached(25));
		assertFalse(loader.isCached(20));
		assertTrue(loader.isCached(25));
		loader.stop();
	}

	@Test
	public void loaderCachesAFailedLoad() {
		Bitmap failed = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		Loader loader = new Loader(failed);
		ImageView view = new ImageView(app);
		// A throwing load shows the failed bitmap and caches it under the key.
		loader.bindImage("x", -1, view, false);
		waitFor(() -> loader.isCached(-1));
		assertSame(failed, shown(view));

		ImageView again = new ImageView(app);
		loader.bindImage("x", -1, again, false);
		// The second bind shows the cached failed bitmap with no wait and no new load.
		assertSame(failed, shown(again));
		assertEquals(1, loader.loads.size());
		loader.stop();
	}
}
