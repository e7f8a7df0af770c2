// Stand-in for Google Play services Tasks (not served by Maven Central): only the members this SDK calls.
package com.google.android.gms.tasks;

/** Factories for complete tasks, used by the other stand-ins. */
public final class Tasks {
    private Tasks() {}

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        if (e == null) throw new NullPointerException("exception");
        return new Task<>(null, e);
    }
}
