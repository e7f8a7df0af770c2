// Stand-in for Google Play services Tasks (not served by Maven Central): only the members this SDK calls.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * The result of an operation: complete, either successful with a result or failed with an
 * exception. The stand-ins finish their work before returning a task, so every task is complete.
 * Made through {@link Tasks}.
 */
public final class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public Exception getException() {
        return exception;
    }

    /** Throws a RuntimeException (cause: the task's exception) when the task failed. */
    public TResult getResult() {
        // The real Task throws RuntimeExecutionException, a RuntimeException subclass; this stub a
        // plain RuntimeException.
        if (exception != null) throw new RuntimeException(exception);
        return result;
    }

    /** Throws the task's exception itself when it is an X, else as getResult(). */
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(exception)) throw exceptionType.cast(exception);
        return getResult();
    }

    /** As in Play services, the listener is called on the main thread, posted (never at once). */
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
