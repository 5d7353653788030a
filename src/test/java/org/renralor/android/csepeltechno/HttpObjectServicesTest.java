/*
 * Tests the app's HttpObjectServices against a local handler, using the instance RemoteServices
 * built. Parsed answers must start with an ok or er marker, and known er codes map to their own
 * messages. Anything unreadable gives a general message, a failed request gives a network message,
 * and no network gives its own message. The handler unpacks gzipped request bodies and gzips its
 * reply when asked, so the plain and gzipped calls both run end to end. The last test checks that
 * RemoteServices.openUrl returns a stream or null.
 */
package org.renralor.android.csepeltechno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.renralor.android.csepeltechno.entities.Szerelveny;
import org.renralor.android.csepeltechno.tools.HttpObjectServices;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class HttpObjectServicesTest extends AppTestBase {

	/** The services as RemoteServices sets them up: its messages, gzip on. */
	private HttpObjectServices http;

	private String answer;

	private String url;

	@Before
	public void setUp() throws IOException {
		App app = (App) RuntimeEnvironment.getApplication();
		// Read by reflection from the app's RemoteServices, so the tests use the services the app
		// actually built.
		http = ReflectionHelpers.getField(app.getRemoteServices(), "http");
		// GET answers what the test set; POST answers "<<!ok!>> " and the body it got, unpacked
		url = serve("/valasz", ex -> {
			byte[] body = ex.getRequestBody().readAllBytes();
			// 0x1f 0x8b are the gzip magic bytes. Only a compressed body is unpacked, and a plain
			// body is echoed as it came.
			if (body.length > 1 && body[0] == (byte) 0x1f && body[1] == (byte) 0x8b)
				body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
			byte[] reply = ("POST".equals(ex.getRequestMethod()) ? "<<!ok!>> " + new String(body, StandardCharsets.UTF_8) : answer)
					.getBytes(StandardCharsets.UTF_8);
			// The reply is gzipped only when the header is exactly "gzip", and Content-Encoding is
			// set to match.
			if ("gzip".equals(ex.getRequestHeaders().getFirst("Accept-Encoding"))) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
					gz.write(reply);
				}
				reply = zipped.toByteArray();
				ex.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			// The length is that of the bytes actually sent, after any gzipping.
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
	}

	/** The message of the failure that getObject gives for the answer. */
	private String failure(String answer) {
		this.answer = answer;
		try {
			http.getObject(url, Szerelveny[].class);
		} catch (HttpObjectServices.HttpServiceException e) {
			return e.getMessage();
		}
		// Reached only when getObject returned normally, which this helper treats as a test
		// failure.
		throw new AssertionError("no failure for " + answer);
	}

	@Test
	public void answerMarkersAndErrorCodes() throws Exception {
		// Spaces and a line break before the marker are accepted, and the JSON after the marker is
		// parsed into the array.
		answer = " \r\n<<!ok!>> [{\"id\":7,\"nev\":\"Próba szerelvény\"}]";
		assertEquals("Próba szerelvény", ((Szerelveny[]) http.getObject(url, Szerelveny[].class))[0].nev);

		// A known er code maps to its own message, even when a newline follows it.
		assertEquals("Hiányzó adat a kérésben.", failure("<<!er!>> missing_field\n"));
		String general = "A művelet nem sikerült.";
		// An unknown code, cut-off JSON, a cut-off marker, HTML and a blank answer all give the
		// same general message.
		assertEquals(general, failure("<<!er!>> ismeretlen_kod"));
		assertEquals(general, failure("<<!ok!>> [{\"id\":"));
		assertEquals(general, failure("<<!ok"));
		assertEquals(general, failure("<html>hiba</html>"));
		assertEquals(general, failure("   "));

		// No handler serves this path, so the server answers with an error status. That must give
		// the network message, not the general one.
		url = url.replace("/valasz", "/nincs-ilyen");
		assertEquals("Hálózati hiba történt, kérjük, próbálja újra!", failure(""));

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, getObject must give its own message.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("Nincs internetkapcsolat.", failure(""));
	}

	@Test
	public void postsReachTheServerAndReadItsAnswer() throws Exception {
		Szerelveny sent = new Szerelveny();
		sent.id = 3;
		// The name holds an ampersand and non-ASCII letters, so the round trip tests encoding the
		// body and decoding the answer.
		sent.nev = "Kerék & abroncs – ütés";
		assertEquals(sent.nev, ((Szerelveny) http.postObject(url, sent, Szerelveny.class)).nev);
		assertEquals(sent.nev, ((Szerelveny) http.postGzippedObject(url, sent, Szerelveny.class)).nev);
		String json = "{\"id\":3,\"nev\":\"Kerék \\u0026 abroncs – ütés\"}";
		assertEquals("<<!ok!>> " + json, http.postObject(url, sent));
		assertEquals("<<!ok!>> " + json, http.postGzippedObject(url, sent));
	}

	@Test
	public void openUrlGivesTheStreamOrNull() throws Exception {
		// With true, openUrl reads the stub's info page. With the stub stopped, or with a
		// malformed URL, it returns null instead of throwing.
		try (InputStream in = RemoteServices.openUrl(Config.infoUrl, true)) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h3>Hibakereső</h3>"));
		}
		stub.stop();
		assertNull(RemoteServices.openUrl(Config.infoUrl, true));
		assertNull(RemoteServices.openUrl("nem url", false));
	}
}
