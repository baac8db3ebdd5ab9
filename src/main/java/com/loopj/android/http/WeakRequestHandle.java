package com.loopj.android.http;

import java.lang.ref.WeakReference;

/**
 * A Handle to an AsyncHttpRequest that can be used to cancel it
 */
public class WeakRequestHandle {
    /**
     * Held weakly so the handle does not keep a request, or whatever that request references,
     * reachable.
     */
    private final WeakReference<AsyncHttpRequest> requestRef;

    public WeakRequestHandle(AsyncHttpRequest request) {
        this.requestRef = new WeakReference<AsyncHttpRequest>(request);
    }

    /**
     * Attempts to cancel this request. This attempt will fail if the request
     * has already completed, been cancelled, or could not be cancelled for some
     * other reason.
     * <p/>
     * After invoking this method, future callbacks may not be processed. This
     * method should be used to cleanup references to an Activity or other
     * context that is no longer relevant
     *
     * @param mayInterruptIfRunning true if the thread executing this task should be
     *                              interrupted; otherwise, in-progress tasks are allowed
     *                              to complete.
     * @return false if the task could not be cancelled, typically because it has
     * already completed normally; true otherwise
     */
    public boolean cancel(boolean mayInterruptIfRunning) {
        AsyncHttpRequest request = requestRef.get();
        // A request that has already been collected counts as cancelled, so this returns true.
        return request == null || request.cancel(mayInterruptIfRunning);
    }

    /**
     * @return true if the associated request has finished executing.
     */
    public boolean isFinished() {
        AsyncHttpRequest request = requestRef.get();
        // A collected request also counts as finished.
        return request == null || request.isDone();
    }

    /**
     * @return true if the associated request was cancelled before completing.
     */
    public boolean isCancelled() {
        AsyncHttpRequest request = requestRef.get();
        return request == null || request.isCancelled();
    }

    /**
     * Helper method to release the reference
     *
     * @return true if the object can be destroyed, false if it is still in progress
     */
    public boolean shouldBeGarbageCollected() {
        // Clears the reference once the request is cancelled or done; after that, all three
        // queries return true.
        boolean should = isCancelled() || isFinished();
        if (should)
            requestRef.clear();
        return should;
    }

}
