package org.renralor.android.csepeltechno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.renralor.stub.AppLauncher.rows;
import static org.renralor.stub.AppLauncher.startApp;
import static org.renralor.stub.AppLauncher.waitForList;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.renralor.android.csepeltechno.activities.SzerelvenyekActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTestBase {

	@Test
	public void splashHandsOverToTheAssemblyList() throws Exception {
		Activity screen = startApp();
		assertTrue(screen instanceof SzerelvenyekActivity);
		assertTrue(((App) screen.getApplication()).initialized);
		waitForList(screen);
		// the stand-in's normal state: no ban message, device not banned, same version
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Fékrendszer\nVáltó\nKerék & abroncs\nVilágítás\n", rows((ListView) screen.findViewById(R.id.listView)));
	}
}
