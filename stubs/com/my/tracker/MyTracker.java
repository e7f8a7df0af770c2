// Stand-in for the MyTracker SDK (not served by Maven Central): only the members this SDK calls.
package com.my.tracker;

public final class MyTracker {
    private static final MyTrackerConfig trackerConfig = new MyTrackerConfig();

    private MyTracker() {}

    public static MyTrackerConfig getTrackerConfig() {
        return trackerConfig;
    }
}
