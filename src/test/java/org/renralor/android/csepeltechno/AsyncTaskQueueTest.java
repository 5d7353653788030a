/*
 * Checks AsyncTaskQueue under Robolectric in three ways. The first test checks the run order that
 * its queue-editing calls produce. The second checks that a suspended queue holds its tasks until
 * resumeExecution. The third checks that a Task's doInBackground runs off the main thread while
 * onPostExecute runs on it. Each test builds its own queue and quits it at the end, and tasks
 * record into a synchronized list because they run on worker threads.
 */
package org.renralor.android.csepeltechno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.renralor.stub.AppLauncher.waitFor;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renralor.android.csepeltechno.tools.AsyncTaskQueue;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskQueueTest {

	private final List<String> ran = Collections.synchronizedList(new ArrayList<String>());

	private Runnable task(String name) {
		return () -> ran.add(name);
	}

	@Test
	public void queueRunsInOrderWithFirstFrontAndBack() {
		AsyncTaskQueue queue = new AsyncTaskQueue(1);
		Runnable a = task("A"), b = task("B"), c = task("C"), e = task("E");
		// Order traced step by step. A, B, C are queued. D added first gives D,A,B,C. C brought to
		// the front gives C,D,A,B. A sent to the back gives C,D,B,A. E is new, so it is added at
		// the front, giving E,C,D,B,A.
		queue.addNewTask(a);
		queue.addNewTask(b);
		queue.addNewTask(c);
		queue.addNewTaskFirst(task("D"));
		queue.bringToFront(c);
		queue.sendToBack(a);
		queue.bringOrAddToFront(e);
		// The queue starts only after every edit and has one worker, so the tasks run in exactly
		// the final queue order.
		queue.start();
		waitFor(() -> ran.size() == 5);
		assertEquals(List.of("E", "C", "D", "B", "A"), ran);
		queue.quit();
	}

	@Test
	public void suspendedQueueKeepsItsTasksUntilResumed() throws InterruptedException {
		AsyncTaskQueue queue = new AsyncTaskQueue(2);
		queue.start();
		queue.suspendExecution();
		// The pauses give the workers time to run anything they would run, so a count of zero
		// shows the tasks were held back.
		Thread.sleep(100);
		queue.addNewTask(task("A"));
		queue.addNewTask(task("B"));
		Thread.sleep(100);
		assertEquals(0, ran.size());
		queue.resumeExecution();
		waitFor(() -> ran.size() == 2);
		queue.quit();
	}

	private AsyncTaskQueue.Task recorder(Thread[] threads) {
		return new AsyncTaskQueue.Task() {
			@Override
			public void doInBackground() {
				threads[0] = Thread.currentThread();
			}

			@Override
			public void onPostExecute() {
				threads[1] = Thread.currentThread();
			}
		};
	}

	@Test
	public void taskWorksInTheBackgroundAndReportsOnTheUiThread() {
		AsyncTaskQueue queue = new AsyncTaskQueue(1);
		queue.start();
		Thread[] threads = new Thread[2];
		queue.addNewTask(recorder(threads));
		waitFor(() -> threads[1] != null);
		// doInBackground must run off the main looper's thread, and onPostExecute on it.
		assertNotSame(Looper.getMainLooper().getThread(), threads[0]);
		assertSame(Looper.getMainLooper().getThread(), threads[1]);

		Thread[] front = new Thread[2], back = new Thread[2];
		// The wait covers both tasks. The thread check covers the task placed with sendToBack.
		queue.bringOrAddToFront(recorder(front));
		queue.sendToBack(recorder(back));
		waitFor(() -> front[1] != null && back[1] != null);
		assertSame(Looper.getMainLooper().getThread(), back[1]);
		queue.quit();
	}
}
