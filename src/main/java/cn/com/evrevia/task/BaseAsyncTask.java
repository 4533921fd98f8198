package cn.com.evrevia.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A background task: doInBackground runs on a worker thread, onPostExecute on the main thread
 * (skipped once the task is cancelled). execute returns the task itself so callers can keep it
 * and cancel it later.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

	private volatile boolean cancelled;

	private Future<?> future;

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	public final BaseAsyncTask<Params, Progress, Result> execute(final Params... params) {
		future = EXECUTOR.submit(new Runnable() {
			@Override
			public void run() {
				final Result result = doInBackground(params);
				MAIN_HANDLER.post(new Runnable() {
					@Override
					public void run() {
						if (!cancelled) {
							onPostExecute(result);
						}
					}
				});
			}
		});
		return this;
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
		return future != null && future.cancel(mayInterruptIfRunning);
	}

	public final boolean isCancelled() {
		return cancelled;
	}
}
