/*
 * Runs Runnables from one shared list on a fixed set of worker threads, with a Semaphore counting
 * queued entries so idle workers block instead of polling. Producers add to either end under the
 * list's lock and release one permit per new entry; each worker acquires a permit, then takes the
 * head if there is one. Construction only creates the threads, so start must be called once before
 * anything runs. suspendExecution stops the workers but keeps the queue, and resumeExecution
 * starts fresh ones.
 */
package org.renralor.android.csepeltechno.tools;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedList;
import java.util.concurrent.Semaphore;

/**
 * Feladatsor, amelyet tobb munkaszal dolgoz fel; a Task eredmenye
 * (onPostExecute / onCancelled) az UI szalon fut le.
 */
public class AsyncTaskQueue
{

	public static abstract class Task implements Runnable
	{
		private Handler uiThreadHandler;
		private boolean cancelled;
		
		public Task()
		{
			this.cancelled = false;
		}

		public abstract void doInBackground();

		public abstract void onPostExecute();
		
		public void onCancelled() { }

		public void cancel()
		{
			cancelled = true;
		}

		public boolean isCancelled()
		{
			return cancelled;
		}

		protected void setUiHandler(Handler h)
		{
			uiThreadHandler = h;
		}

		/**
		 * Exceptions from either phase are printed and swallowed, so a failing doInBackground
		 * still reaches onPostExecute. The UI handler must be set first; the Task overloads of
		 * addNewTask, bringOrAddToFront and sendToBack set it.
		 */
		@Override
		public void run()
		{
			try
			{
				if (!isCancelled())
					doInBackground();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

			// The result phase is posted to the main looper, so it runs on the UI thread. The
			// cancel flag is read again there, so a cancel made during doInBackground still leads
			// to onCancelled.
			uiThreadHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						if (!isCancelled())
							onPostExecute();
						else
							onCancelled();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
	}

	private class WorkerThread extends Thread
	{
		@Override
		public void run()
		{
			super.run();
			Log.d("AsyncTaskQueue", "Worker thread (" + this.getName() + ") started");

			try
			{
				while (!this.isInterrupted() && !suspended)
				{
					// Blocks until a task is added or execution is suspended
					semaphore.acquire();

					// Checking again after acquire lets the permits released by suspendExecution
					// wake each blocked worker so that it exits instead of taking a task.
					if (suspended)
						break;

					Runnable r = null;

					synchronized (queue)
					{
						// A permit can outlive its entry, for example after clearQueue or after
						// surplus suspend permits, so an empty list just loops back to wait.
						if (queue.size() > 0)
							r = queue.removeFirst();
					}

					if (null != r)
						r.run();
				}
			}
			catch (InterruptedException e)
			{
				Log.d("AsyncTaskQueue", "Worker thread (" + this.getName() + ") interrupted");
			}

			Log.d("AsyncTaskQueue", "Worker thread (" + this.getName() + ") exiting");
		}
	}

	private int threadCount;
	private int threadPriority;
	private volatile boolean suspended = false;
	private LinkedList<Runnable> queue;
	private LinkedList<WorkerThread> threads;
	private Semaphore semaphore;
	private Handler uiThreadHandler;

	public AsyncTaskQueue()
	{
		int cpu = Runtime.getRuntime().availableProcessors();

		// One core is left free, with a floor of one worker: 4 processors give 3 workers, and 1
		// processor gives 1.
		cpu--;
		if (cpu < 1)
			cpu = 1;

		init(cpu, Thread.NORM_PRIORITY);
	}

	public AsyncTaskQueue(int threadCount)
	{
		init(threadCount, Thread.NORM_PRIORITY);
	}

	public AsyncTaskQueue(int threadCount, int threadPriority)
	{
		init(threadCount, threadPriority);
	}

	@Override
	protected void finalize() throws Throwable
	{
		quit();
		super.finalize();
	}

	public void start()
	{
		for (Thread t : threads)
		{
			t.start();
		}
	}

	private void init(int threadCount, int threadPriority)
	{
		this.threadCount = threadCount;
		this.threadPriority = threadPriority;
		this.uiThreadHandler = new Handler(Looper.getMainLooper());
		this.semaphore = new Semaphore(0);
		this.queue = new LinkedList<Runnable>();
		this.threads = new LinkedList<AsyncTaskQueue.WorkerThread>();

		for (int i = 0; i < threadCount; i++)
		{
			WorkerThread t = new WorkerThread();
			t.setPriority(threadPriority);
			t.setName("WORKER_THREAD_" + i);
			Log.d("AsyncTaskQueue", "Worker thread created with name: " + t.getName());
			threads.add(t);
		}
	}

	/**
	 * Megszakítja és eldobja a munkaszálakat.
	 */
	public void quit()
	{
		// A worker blocked in acquire throws and exits; a worker in the middle of a task leaves
		// after the task ends. Queued tasks stay in the list.
		for (WorkerThread th : threads)
			th.interrupt();
		threads.clear();
	}

	public void suspendExecution()
	{
		if (!suspended)
		{
			suspended = true;
			// Releasing one permit per worker wakes each blocked thread so that it sees the flag.
			semaphore.release(threadCount);
			threads.clear();
		}
	}

	public void resumeExecution()
	{
		if (suspended)
		{
			suspended = false;
			// Thread objects cannot be restarted, so new ones with the same names and priority are
			// built and started here directly.
			for (int i = 0; i < threadCount; i++)
			{
				WorkerThread t = new WorkerThread();
				t.setPriority(threadPriority);
				t.setName("WORKER_THREAD_" + i);
				Log.d("AsyncTaskQueue", "Worker thread created with name: " + t.getName());
				threads.add(t);
			}

			for (Thread t : threads)
			{
				t.start();
			}
		}
	}

	public void addNewTask(AsyncTaskQueue.Task r)
	{
		r.setUiHandler(uiThreadHandler);

		synchronized (queue)
		{
			queue.addLast(r);
		}

		semaphore.release();
	}

	public void addNewTaskFirst(AsyncTaskQueue.Task r)
	{
		r.setUiHandler(uiThreadHandler);

		synchronized (queue)
		{
			queue.addFirst(r);
		}

		semaphore.release();
	}

	public void addNewTask(Runnable r)
	{
		synchronized (queue)
		{
			queue.addLast(r);
		}

		semaphore.release();
	}

	public void addNewTaskFirst(Runnable r)
	{
		synchronized (queue)
		{
			queue.addFirst(r);
		}

		semaphore.release();
	}

	public void bringOrAddToFront(Runnable r)
	{
		if (r instanceof Task)
			((Task) r).setUiHandler(uiThreadHandler);

		synchronized (queue)
		{
			// remove reports whether r was already queued. A permit is released only for a new
			// entry, so permits keep pace with added items.
			boolean exists = queue.remove(r);	

			queue.addFirst(r);

			if (!exists)
				semaphore.release();
		}
	}

	public void bringToFront(Runnable r)
	{
		synchronized (queue)
		{
			// This only moves an entry that is already queued and releases no permit; an absent r
			// is ignored.
			if (queue.remove(r))
			{
				queue.addFirst(r);
			}
		}
	}

	public void sendToBack(Runnable r)
	{
		if (r instanceof Task)
			((Task) r).setUiHandler(uiThreadHandler);

		synchronized (queue)
		{
			boolean exists = queue.remove(r);

			queue.addLast(r);

			if (!exists)
				semaphore.release();
		}
	}

	public void clearQueue()
	{
		synchronized (queue)
		{
			// Permits already released remain, so workers may wake up and find nothing to take.
			queue.clear();
		}
	}

}
