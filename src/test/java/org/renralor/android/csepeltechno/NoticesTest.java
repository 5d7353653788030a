package org.renralor.android.csepeltechno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.renralor.stub.AppLauncher.startApp;
import static org.renralor.stub.AppLauncher.waitForList;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.renralor.android.csepeltechno.activities.SzerelvenyekActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class NoticesTest extends AppTestBase {

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void banMessageBlocksTheListUntilItIsWithdrawn() throws Exception {
		stubState("tiltas", "{\"aktiv\":0,\"message\":\"Karbantartás miatt szünetel.\"}");
		Activity screen = startApp();
		AlertDialog dialog = dialog();
		assertEquals("Karbantartás miatt szünetel.", message(dialog));
		assertFalse(shadowOf(dialog).isCancelable());
		assertEquals("Kilépés", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertNull(((ListView) screen.findViewById(R.id.listView)).getAdapter());

		stubState("tiltas", "{\"aktiv\":1,\"message\":\"Karbantartás miatt szünetel.\"}");
		screen = startApp();
		waitForList(screen);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals(4, ((ListView) screen.findViewById(R.id.listView)).getAdapter().getCount());
	}

	@Test
	public void bannedDeviceGetsTheWarning() throws Exception {
		stubState("banned", "[\"" + Build.MODEL + "\"]");
		startApp();
		AlertDialog dialog = dialog();
		assertEquals("Figyelmeztetés", shadowOf(dialog).getTitle().toString());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pop_msg_banned), message(dialog));
		assertFalse(shadowOf(dialog).isCancelable());
	}

	@Test
	public void newerServerVersionShowsTheNewVersionPopup() throws Exception {
		stubState("vercode", "6");
		startApp();
		assertEquals("Új verzió", shadowOf(dialog()).getTitle().toString());
	}

	@Test
	public void unreadableServerVersionCountsAsUpToDate() throws Exception {
		stubState("vercode", "\"hat\"");
		waitForList(startApp());
		assertNull(dialog());
	}

	@Test
	public void noConnectionPopupShowsOncePerProcess() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity screen = startApp();
		waitForList(screen);
		assertEquals("Nincs kapcsolat", shadowOf(dialog()).getTitle().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_kat_ures).getVisibility());

		Robolectric.buildActivity(SzerelvenyekActivity.class).setup();
		assertEquals(1, ShadowDialog.getShownDialogs().size());
	}
}
