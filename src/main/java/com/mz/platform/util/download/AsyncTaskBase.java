/*
 * A minimal task runner: executeOnExecutor hands doInBackground to the executor, and
 * publishProgress forwards values to onProgressUpdate on the main thread. Cancellation is a
 * volatile flag shared between the caller and the worker thread.
 */
package com.mz.platform.util.download;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * doInBackground 在执行器的线程里运行，onProgressUpdate 在主线程运行。
 */
public abstract class AsyncTaskBase {
    private volatile boolean cancelled;

    protected abstract Object doInBackground(Object[] params);

    protected void onProgressUpdate(Object... values) {
    }

    public AsyncTaskBase executeOnExecutor(Executor executor, final Object... params) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The flag is checked only once, before the work starts; a running doInBackground
                // must poll isCancelled to stop, and its return value is discarded.
                if (!cancelled) {
                    doInBackground(params);
                }
            }
        });
        return this;
    }

    protected void publishProgress(final Object... values) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onProgressUpdate(values);
            }
        });
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        boolean wasRunning = !cancelled;
        cancelled = true;
        // Returns true only for the first cancel; later calls return false.
        return wasRunning;
    }

    public void cancel() {
        cancel(true);
    }
}
