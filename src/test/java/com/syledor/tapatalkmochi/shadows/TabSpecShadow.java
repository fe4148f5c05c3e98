package com.syledor.tapatalkmochi.shadows;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;

// Replaces Robolectric's fake TabSpec so intent tabs start their activities.
@Implements(TabHost.TabSpec.class)
public class TabSpecShadow {}
