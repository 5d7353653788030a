/*
 * Host stand-in (stubs/): Robolectric is the app's host here. This launcher starts the server
 * stand-in, starts the app from SplashScreen the way a user does, follows its hand-off to the
 * Szerelvények screen and prints what that screen shows. It is not part of the normal test run:
 * mvn test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 * The tests use its helpers to start screens the same way.
 */
package org.renralor.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renralor.android.csepeltechno.R;
import org.renralor.android.csepeltechno.activities.SplashScreen;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	/**
	 * Runs the main looper, its clock going on as the real one does, until the condition holds;
	 * fails after 20 seconds.
	 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (condition.getAsBoolean()) {
				// one frame more, so that the layout catches up with what made it true
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
				return;
			}
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for the app");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The intent the activity started next, once it has started one. */
	public static Intent nextIntent(Activity from) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the screen that the activity started next, as the host would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
		Intent intent = nextIntent(from);
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the app from SplashScreen and returns the screen it hands over to. */
	public static <T extends Activity> T startApp() throws ClassNotFoundException {
		return next(Robolectric.buildActivity(SplashScreen.class).setup().get());
	}

	/** Waits until the screen's list has loaded: its progress bar is gone. */
	public static void waitForList(Activity activity) {
		waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.GONE);
	}

	/** The texts of the list's rows that are shown, one line each row. */
	public static String rows(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			String line = "";
			for (int id : new int[] { R.id.tv_name, R.id.tv_data, R.id.tv_szerelveny_hibaoka, R.id.tv_hibajelenseg }) {
				TextView tv = row.findViewById(id);
				if (tv != null && tv.getVisibility() == View.VISIBLE)
					line += (line.isEmpty() ? "" : " | ") + tv.getText().toString().replace('\n', ' ');
			}
			sb.append(line).append('\n');
		}
		return sb.toString();
	}

	@Test
	public void launch() throws Exception {
		StubServer stub = StubServer.start();
		try {
			Activity screen = startApp();
			waitForList(screen);
			System.out.println("Screen: " + screen.getClass().getSimpleName());
			System.out.println("Header: " + ((TextView) screen.findViewById(R.id.tv_header_text)).getText());
			System.out.println("Title: " + ((TextView) screen.findViewById(R.id.tv_title)).getText());
			TextView empty = screen.findViewById(R.id.tv_kat_ures);
			if (empty.getVisibility() == View.VISIBLE)
				System.out.println(empty.getText());
			System.out.print(rows((ListView) screen.findViewById(R.id.listView)));
		} finally {
			stub.stop();
		}
	}
}
