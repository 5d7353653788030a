/*
 * Tests the information screen's WebView in three cases. It shows the page fetched from the
 * server, with the server URL as history. It falls back to a built-in page when the server is
 * down. Its WebViewClient loads the server's own links in place and shows the progress bar, while
 * other links go out as an ACTION_VIEW intent.
 */
package org.renralor.android.csepeltechno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.renralor.stub.AppLauncher.next;
import static org.renralor.stub.AppLauncher.nextIntent;
import static org.renralor.stub.AppLauncher.startApp;
import static org.renralor.stub.AppLauncher.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.renralor.android.csepeltechno.activities.InformaciokActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class InformaciokTest extends AppTestBase {

	private static ShadowWebView.LoadDataWithBaseURL loaded(Activity screen) {
		ShadowWebView web = shadowOf((WebView) screen.findViewById(R.id.webView));
		// The page appears through loadDataWithBaseURL once the fetch ends, so the helper waits
		// for that call.
		waitFor(() -> web.getLastLoadDataWithBaseURL() != null);
		return web.getLastLoadDataWithBaseURL();
	}

	@Test
	public void tabShowsThePageOfTheServer() throws Exception {
		Activity list = startApp();
		list.findViewById(R.id.informaciok).performClick();
		Activity screen = next(list);
		assertTrue(screen instanceof InformaciokActivity);
		ShadowWebView.LoadDataWithBaseURL page = loaded(screen);
		assertTrue(page.data.contains("Válassza ki a szerelvényt"));
		assertEquals(Config.infoUrl, page.historyUrl);
	}

	@Test
	public void builtInPageWhenTheServerDoesNotAnswer() {
		stub.stop();
		Activity screen = Robolectric.buildActivity(InformaciokActivity.class).setup().get();
		assertTrue(loaded(screen).data.contains("Alkalmazás fejlesztés:"));
	}

	@Test
	public void ownLinksLoadInPlaceOthersOpenOutside() {
		Activity screen = Robolectric.buildActivity(InformaciokActivity.class).setup().get();
		WebView web = screen.findViewById(R.id.webView);
		WebViewClient client = shadowOf(web).getWebViewClient();
		View progress = screen.findViewById(R.id.progressBar);
		// Hidden first, so the check below proves that following an own link shows the bar again.
		progress.setVisibility(View.GONE);

		// false lets the WebView load the link itself.
		assertFalse(client.shouldOverrideUrlLoading(web, Config.mobilapp_server + "/cst/informaciok.php"));
		assertEquals(View.VISIBLE, progress.getVisibility());

		// true keeps the link out of the view, and the intent it starts is read back with
		// nextIntent.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://maker.example/"));
		Intent outside = nextIntent(screen);
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals("http://maker.example/", outside.getDataString());
	}
}
