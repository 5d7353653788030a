/*
 * Tests the search screen opened from its tab. A query sent from the keyboard or the button fills
 * the list and sets a title with the query and hit count, and no hits shows the empty label. A
 * query under three characters only warns and keeps the earlier results, while a blank query
 * clears them. Tapping a result opens the data sheet under the search tab.
 */
package org.renralor.android.csepeltechno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.renralor.stub.AppLauncher.next;
import static org.renralor.stub.AppLauncher.rows;
import static org.renralor.stub.AppLauncher.startApp;
import static org.renralor.stub.AppLauncher.waitForList;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.renralor.android.csepeltechno.activities.AdatlapActivity;
import org.renralor.android.csepeltechno.activities.KeresesActivity;
import org.robolectric.shadows.ShadowToast;

public class KeresesTest extends AppTestBase {

	private Activity screen;

	@Before
	public void openFromTheTab() throws Exception {
		Activity list = startApp();
		list.findViewById(R.id.kereses).performClick();
		screen = next(list);
		assertTrue(screen instanceof KeresesActivity);
	}

	/**
	 * Types the query, presses the button and waits for the list. Every test except the keyboard
	 * one searches this way.
	 */
	private void search(String query) {
		((EditText) screen.findViewById(R.id.edit_kereses)).setText(query);
		screen.findViewById(R.id.btn_kereses).performClick();
		waitForList(screen);
	}

	private String title() {
		return ((TextView) screen.findViewById(R.id.tv_title)).getText().toString();
	}

	private ListView list() {
		return screen.findViewById(R.id.listView);
	}

	@Test
	public void keyboardSearchListsTheMatchingCauses() {
		EditText field = screen.findViewById(R.id.edit_kereses);
		field.setText("Fék nem");
		// The keyboard's search action must start a search just as the button does.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitForList(screen);
		// The title shows the query as typed and the number of rows found.
		assertEquals("Keresés: Fék nem - 3 találat", title());
		assertEquals(View.VISIBLE, list().getVisibility());
		assertEquals("Fékrendszer Hiba:oka: Kopott fékbetét | Hibajelenség: A fék nem fog eléggé\n"
				+ "Fékrendszer Hiba:oka: Olajos féktárcsa | Hibajelenség: A fék nem fog eléggé\n"
				+ "Fékrendszer Hiba:oka: Megnyúlt fékbowden | Hibajelenség: A fék nem fog eléggé\n", rows(list()));
	}

	@Test
	public void searchWithoutResultShowsTheLabel() {
		search("porlasztó");
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_ures).getVisibility());
		assertEquals(View.GONE, list().getVisibility());
		// With no hits, the title falls back to the plain heading with no count.
		assertEquals("Keresés", title());
	}

	@Test
	public void shortQueryWarnsAndKeepsTheResultsEmptyQueryResets() {
		search("bowden");
		assertEquals(2, list().getAdapter().getCount());

		// "ab" is under three characters, so a toast warns and the earlier bowden rows and title
		// stay.
		search("ab");
		assertEquals("Adjon meg legalább 3 karaktert!", ShadowToast.getTextOfLatestToast());
		assertEquals(2, list().getAdapter().getCount());
		assertEquals("Keresés: bowden - 2 találat", title());

		// Unlike "ab", this blank query clears the rows, hides the list and resets the title.
		search("  ");
		assertEquals(0, list().getAdapter().getCount());
		assertEquals(View.GONE, list().getVisibility());
		assertEquals("Keresés", title());
	}

	@Test
	public void resultTapOpensTheDataSheetUnderTheSearchTab() throws Exception {
		search("váltófül");
		Activity sheet = tap(screen, 0);
		assertTrue(sheet instanceof AdatlapActivity);
		// Opened from search, the sheet colours tv_kereses white and tv_hibajavitas black, the
		// reverse of a sheet reached through the lists.
		assertEquals(Color.WHITE, ((TextView) sheet.findViewById(R.id.tv_kereses)).getCurrentTextColor());
		assertEquals(Color.BLACK, ((TextView) sheet.findViewById(R.id.tv_hibajavitas)).getCurrentTextColor());
	}
}
