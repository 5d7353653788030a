package org.renralor.android.csepeltechno;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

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

	@After
	public void stopStub() {
		stub.stop();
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
