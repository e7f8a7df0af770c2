// Stand-in for Google Play Games (not served by Maven Central): only the members this SDK calls.
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Games client of one signed-in account; keeps the view Play Games popups are shown over. */
public final class GamesClient {
    private View viewForPopups;

    GamesClient() {}

    public Task<Void> setViewForPopups(View view) {
        // Only stored; the real client shows popups there.
        viewForPopups = view;
        return Tasks.forResult(null);
    }
}
