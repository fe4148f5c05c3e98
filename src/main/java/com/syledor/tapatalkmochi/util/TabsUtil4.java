/*
 * A single static call that sets a TabSpec's indicator to a given view.
 */
package com.syledor.tapatalkmochi.util;

import android.view.View;
import android.widget.TabHost.TabSpec;

/** Tab indicators as views, which TabSpec offers from API level 4 on. */
public class TabsUtil4 {
	public static void setTabIndicator(TabSpec spec, View view) {
		spec.setIndicator(view);
	}
}
