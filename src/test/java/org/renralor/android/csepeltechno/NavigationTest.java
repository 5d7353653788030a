package org.renralor.android.csepeltechno;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.renralor.stub.AppLauncher.next;
import static org.renralor.stub.AppLauncher.nextIntent;
import static org.renralor.stub.AppLauncher.startApp;
import static org.renralor.stub.AppLauncher.waitFor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.renralor.android.csepeltechno.activities.ActivityBase;
import org.renralor.android.csepeltechno.activities.InformaciokActivity;
import org.renralor.android.csepeltechno.activities.KeresesActivity;
import org.renralor.android.csepeltechno.activities.SzerelvenyekActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class NavigationTest extends AppTestBase {

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(Activity screen, int keyCode) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		waitFor(() -> true);
	}

	private static int image(Activity screen, int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static int color(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void tabsSwitchScreensAndTheOwnTabDoesNothing() throws Exception {
		Activity list = startApp();
		assertEquals(R.drawable.menu_hibajavitas_active, image(list, R.id.iv_hibajavitas));
		assertEquals(R.drawable.menu_informaciok, image(list, R.id.iv_informaciok));
		assertEquals(Color.WHITE, color(list, R.id.tv_hibajavitas));
		assertEquals(Color.BLACK, color(list, R.id.tv_informaciok));

		list.findViewById(R.id.informaciok).performClick();
		Activity info = next(list);
		assertTrue(info instanceof InformaciokActivity);
		assertTrue(list.isFinishing());
		assertEquals(ActivityBase.RESULT_CLOSE, shadowOf(list).getResultCode());
		assertEquals(R.drawable.menu_informaciok_active, image(info, R.id.iv_informaciok));
		assertEquals(R.drawable.menu_hibajavitas, image(info, R.id.iv_hibajavitas));

		info.findViewById(R.id.informaciok).performClick();
		assertNull(shadowOf(info).getNextStartedActivity());
		assertFalse(info.isFinishing());

		info.findViewById(R.id.hibajavitas).performClick();
		assertTrue(next(info) instanceof SzerelvenyekActivity);
	}

	@Test
	public void menuKeyOpensTheFullMenuAndTheHeaderButtonTheShortOne() throws Exception {
		Activity list = startApp();
		press(list, KeyEvent.KEYCODE_MENU);
		assertArrayEquals(new CharSequence[] { "Hibajavítás", "Keresés", "Információk" }, shadowOf(dialog()).getItems());
		shadowOf(dialog()).clickOnItem(1);
		assertTrue(next(list) instanceof KeresesActivity);

		list = startApp();
		ViewGroup header = (ViewGroup) ((ViewGroup) list.findViewById(R.id.header_container)).getChildAt(0);
		header.getChildAt(1).performClick();
		assertArrayEquals(new CharSequence[] { "Információk" }, shadowOf(dialog()).getItems());
		shadowOf(dialog()).clickOnItem(0);
		assertTrue(next(list) instanceof InformaciokActivity);
	}

	@Test
	public void innerScreenHeaderClosesAndResultCloseUnwinds() throws Exception {
		Activity symptoms = tap(startApp(), 0);
		Activity causes = tap(symptoms, 0);
		causes.findViewById(R.id.tv_header_close).performClick();
		assertTrue(causes.isFinishing());

		shadowOf(symptoms).receiveResult(causes.getIntent(), ActivityBase.RESULT_CLOSE, null);
		assertTrue(symptoms.isFinishing());
		assertEquals(ActivityBase.RESULT_CLOSE, shadowOf(symptoms).getResultCode());
	}

	@Test
	public void makerLinkOpensOutside() throws Exception {
		Activity info = next(tabTo(startApp(), R.id.informaciok));
		((ViewGroup) info.findViewById(R.id.root)).getChildAt(1).performClick();
		Intent outside = nextIntent(info);
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("http://maker.example", outside.getDataString());
	}

	private static Activity tabTo(Activity screen, int tab) {
		screen.findViewById(tab).performClick();
		return screen;
	}

	private static void backAsksAndNoKeeps(Activity root) {
		press(root, KeyEvent.KEYCODE_BACK);
		AlertDialog ask = dialog();
		assertEquals("Biztosan kilép az alkalmazásból?", shadowOf(ask).getMessage().toString());
		assertEquals("Igen", ask.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> !ask.isShowing());
		assertFalse(root.isFinishing());
	}

	@Test
	public void backOnTheRootScreensAsksBeforeExitAndNoKeepsTheApp() throws Exception {
		Activity list = startApp();
		backAsksAndNoKeeps(list);
		backAsksAndNoKeeps(next(tabTo(list, R.id.kereses)));
	}

	@Test
	public void exitBroadcastFinishesEveryOpenScreen() throws Exception {
		Activity list = startApp();
		Activity symptoms = tap(list, 0);
		list.sendBroadcast(new Intent(ActivityBase.BROADCAST_EXIT));
		waitFor(() -> list.isFinishing() && symptoms.isFinishing());
	}
}
