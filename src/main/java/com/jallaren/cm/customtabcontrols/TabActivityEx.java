package com.jallaren.cm.customtabcontrols;

import android.app.ActivityGroup;

/**
 * Activity hosting a TabHostEx whose tabs run child activities.
 */
public class TabActivityEx extends ActivityGroup {
}
