package com.jallaren.cm.main.ui;

/** The analytics trackers the application hands out. */
public enum TrackerName {
	APP_TRACKER
}
