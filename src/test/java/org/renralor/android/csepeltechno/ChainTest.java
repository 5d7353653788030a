/*
 * Drives the app's screens through Robolectric against the stub's data. Tapping rows walks from
 * the first list to the symptom list, then the causes list, then a data sheet, and each screen is
 * checked by class, header, title and rows. Further tests cover four things: the label shown when
 * loading fails, the reload its tap starts, screens that finish at once without their extras, and
 * the scroll position returning on the next open. tap waits for a list only on screens that have a
 * progress bar.
 */
package org.renralor.android.csepeltechno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.renralor.stub.AppLauncher.rows;
import static org.renralor.stub.AppLauncher.startApp;
import static org.renralor.stub.AppLauncher.waitForList;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.renralor.android.csepeltechno.activities.AdatlapActivity;
import org.renralor.android.csepeltechno.activities.HibajelensegekActivity;
import org.renralor.android.csepeltechno.activities.HibaokActivity;
import org.renralor.android.csepeltechno.activities.SzerelvenyekActivity;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class ChainTest extends AppTestBase {

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static String list(Activity screen) {
		// As the expected values show, rows gives each list row followed by a newline.
		return rows((ListView) screen.findViewById(R.id.listView));
	}

	@Test
	public void assemblyTapOpensItsSymptoms() throws Exception {
		// Row 0 is the first entry of the first list, and the next screen shows that entry as its
		// title.
		Activity symptoms = tap(startApp(), 0);
		assertTrue(symptoms instanceof HibajelensegekActivity);
		assertEquals("Hibajelenségek", text(symptoms, R.id.tv_header_text));
		assertEquals("Fékrendszer", text(symptoms, R.id.tv_title));
		assertEquals("A fék nem fog eléggé\nA fék csikorog\n", list(symptoms));
	}

	@Test
	public void symptomTapOpensItsCauses() throws Exception {
		// Row 1 of the first list, then row 1 of its symptoms. The causes screen shows the chosen
		// symptom as its title.
		Activity causes = tap(tap(startApp(), 1), 1);
		assertTrue(causes instanceof HibaokActivity);
		assertEquals("Hiba oka", text(causes, R.id.tv_header_text));
		assertEquals("A lánc leesik váltáskor", text(causes, R.id.tv_title));
		assertEquals("Túl tágra állított ütközőcsavar\nGörbe váltófül\n", list(causes));
	}

	@Test
	public void causeTapOpensItsDataSheet() throws Exception {
		// Three taps: the first entry, its second symptom, then that symptom's second cause.
		Activity sheet = tap(tap(tap(startApp(), 0), 1), 1);
		assertTrue(sheet instanceof AdatlapActivity);
		ViewGroup fields = sheet.findViewById(R.id.ll_adatok);
		StringBuilder shown = new StringBuilder();
		// Each field is either a plain TextView or a row holding a tv_name TextView. Children with
		// neither are skipped, and the texts are joined one per line in order.
		for (int i = 0; i < fields.getChildCount(); i++) {
			View v = fields.getChildAt(i);
			TextView tv = v instanceof TextView ? (TextView) v : (TextView) v.findViewById(R.id.tv_name);
			if (tv != null)
				shown.append(tv.getText()).append('\n');
		}
		assertEquals("Szerelvény\nFékrendszer\nHibajelenség\nA fék csikorog\nHiba oka\nRosszul beállított fékpofa\n"
				+ "Javítás\nÁllítsa be a fékpofát úgy, hogy elöl érjen először a felnihez.\n", shown.toString());
		// Reached through the lists, the sheet colours tv_hibajavitas white and tv_kereses black.
		// KeresesTest checks the reverse for a sheet opened from search.
		assertEquals(Color.WHITE, ((TextView) sheet.findViewById(R.id.tv_hibajavitas)).getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) sheet.findViewById(R.id.tv_kereses)).getCurrentTextColor());
	}

	@Test
	public void failedLoadShowsTheLabelAndItsTapReloads() throws Exception {
		// The stub is stopped, so the first load fails. The label must show the failure text and
		// the list must be hidden.
		stub.stop();
		Activity screen = startApp();
		waitForList(screen);
		TextView label = screen.findViewById(R.id.tv_kat_ures);
		assertEquals(View.VISIBLE, label.getVisibility());
		assertTrue(label.getText().toString().startsWith("A tartalom nem elérhető."));
		assertEquals(View.GONE, screen.findViewById(R.id.listView).getVisibility());

		// The server is restarted before the label is tapped, so the reload succeeds, the label
		// goes away and the full list appears.
		startStub();
		label.performClick();
		waitForList(screen);
		assertEquals(View.GONE, label.getVisibility());
		assertEquals("Fékrendszer\nVáltó\nKerék & abroncs\nVilágítás\n", list(screen));
	}

	@Test
	public void missingExtrasCloseTheScreens() {
		// Started with no intent extras, each screen must be finishing right after setup.
		assertTrue(Robolectric.buildActivity(HibajelensegekActivity.class).setup().get().isFinishing());
		assertTrue(Robolectric.buildActivity(HibaokActivity.class).setup().get().isFinishing());
		assertTrue(Robolectric.buildActivity(AdatlapActivity.class).setup().get().isFinishing());
	}

	@Test
	public void scrollPositionIsRestoredOnNextOpen() throws Exception {
		// Forty rows give a list long enough to scroll. stubState puts them into the szerelvenyek
		// field of a copy of the stub's data.
		StringBuilder assemblies = new StringBuilder("[");
		for (int i = 1; i <= 40; i++)
			assemblies.append(i > 1 ? "," : "").append("{\"id\":" + i + ",\"nev\":\"Szerelvény " + i + "\"}");
		stubState("szerelvenyek", assemblies.append("]").toString());
		Activity screen = startApp();
		waitForList(screen);
		ListView list = screen.findViewById(R.id.listView);
		// Row 10 is placed 5 pixels above the list's top, then the screen is left by tapping row
		// 12. The next open must show the same row at the same offset.
		list.setSelectionFromTop(10, -5);
		waitForList(screen);
		tap(screen, 12);

		// the list arrives once the screen is shown, as it does over a real network
		PausedExecutorService network = new PausedExecutorService();
		// Holding the list download until after setup means the position has to be restored onto a
		// list that is filled late.
		ShadowPausedAsyncTask.overrideExecutor(network);
		Activity again = Robolectric.buildActivity(SzerelvenyekActivity.class).setup().get();
		network.runAll();
		waitForList(again);
		ListView restored = again.findViewById(R.id.listView);
		assertEquals(10, restored.getFirstVisiblePosition());
		assertEquals(-5, restored.getChildAt(0).getTop());
	}
}
