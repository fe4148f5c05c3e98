package com.syledor.tapatalkmochi.shadows;

import android.app.TabActivity;
import org.robolectric.annotation.Implements;

// Replaces Robolectric's fake TabActivity so the real one runs.
@Implements(TabActivity.class)
public class TabActivityShadow extends ActivityGroupShadow {}
