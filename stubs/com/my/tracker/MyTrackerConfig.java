// Stand-in for the MyTracker SDK (not served by Maven Central): only the members this SDK calls.
package com.my.tracker;

import java.util.UUID;

/** The tracker id is a random UUID made once per process. */
public final class MyTrackerConfig {
    private final String id = UUID.randomUUID().toString();

    MyTrackerConfig() {}

    public String getId() {
        return id;
    }
}
