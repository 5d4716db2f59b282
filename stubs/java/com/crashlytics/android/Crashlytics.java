package com.crashlytics.android;

/**
 * Stand-in for the crash reporting kit, which is not available here. It reports nothing.
 */
public class Crashlytics {
}
