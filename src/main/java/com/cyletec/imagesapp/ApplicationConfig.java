package com.cyletec.imagesapp;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public class ApplicationConfig extends Application {

    public enum TrackerName {
        APP_TRACKER
    }

    private final Map<TrackerName, Tracker> mTrackers = new HashMap<>();

    /** Creates the tracker of this name the first time, and returns the same one after. */
    public synchronized Tracker getTracker(TrackerName trackerName) {
        if (!mTrackers.containsKey(trackerName)) {
            mTrackers.put(trackerName,
                    GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id)));
        }
        return mTrackers.get(trackerName);
    }
}
