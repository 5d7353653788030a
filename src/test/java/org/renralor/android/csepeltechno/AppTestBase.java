package org.renralor.android.csepeltechno;

import static org.renralor.stub.AppLauncher.next;
import static org.renralor.stub.AppLauncher.waitForList;

import android.app.Activity;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.renralor.stub.StubServer;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs each test against the server stand-in in stubs/, which the app reaches through the
 * mobilapp_server setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	protected StubServer stub;

	@Before
	public void startStub() throws IOException {
		stub = StubServer.start();
	}

	private final List<HttpServer> servers = new ArrayList<HttpServer>();

	@After
	public void stopStub() {
		stub.stop();
		for (HttpServer server : servers)
			server.stop(0);
	}

	/** Serves the handler's answers at the path on this machine; returns the path's URL. */
	protected String serve(String path, HttpHandler handler) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext(path, handler);
		server.start();
		servers.add(server);
		return "http://localhost:" + server.getAddress().getPort() + path;
	}

	/** Taps the list's row at the position and returns the screen it opens. */
	protected static <T extends Activity> T tap(Activity screen, int position) throws ClassNotFoundException {
		ListView list = screen.findViewById(R.id.listView);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		T opened = next(screen);
		if (opened.findViewById(R.id.progressBar) != null)
			waitForList(opened);
		return opened;
	}

	/** Points the stub at a copy of its data file with one top-level field set to the JSON given. */
	protected void stubState(String field, String json) throws IOException {
		File data = new File(StubServer.dir(), "data.json");
		JsonObject state = JsonParser.parseString(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
		state.add(field, JsonParser.parseString(json));
		File copy = temp.newFile();
		Files.write(copy.toPath(), state.toString().getBytes(StandardCharsets.UTF_8));
		stub.setDataFile(copy);
	}
}
