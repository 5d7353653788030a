package org.renralor.android.csepeltechno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.renralor.stub.AppLauncher.rows;
import static org.renralor.stub.AppLauncher.next;
import static org.renralor.stub.AppLauncher.waitForList;

import android.app.Activity;
import android.widget.ListView;
import android.widget.ProgressBar;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.renralor.android.csepeltechno.activities.SplashScreen;
import org.renralor.android.csepeltechno.activities.SzerelvenyekActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTestBase {

	@Test
	public void splashHandsOverToTheAssemblyList() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		Activity screen = next(splash);
		assertEquals(100, ((ProgressBar) splash.findViewById(R.id.pb_status)).getProgress());
		assertTrue(splash.isFinishing());
		assertTrue(screen instanceof SzerelvenyekActivity);
		assertTrue(((App) screen.getApplication()).initialized);
		waitForList(screen);
		// the stand-in's normal state: no ban message, device not banned, same version
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Fékrendszer\nVáltó\nKerék & abroncs\nVilágítás\n", rows((ListView) screen.findViewById(R.id.listView)));
	}

	@Test
	public void startDiscardsTheTemporaryFilesOfEarlierRuns() throws Exception {
		App app = (App) RuntimeEnvironment.getApplication();
		File external = app.getTempFile("jpg"), internal = app.getTempFileInternal(null);
		Files.write(external.toPath(), new byte[] { 1 });
		Files.write(internal.toPath(), new byte[] { 1 });
		app.onCreate();
		assertFalse(external.exists());
		assertFalse(internal.exists());
		assertTrue(external.getParentFile().isDirectory());
	}
}
