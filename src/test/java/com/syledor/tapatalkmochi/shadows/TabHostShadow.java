package com.syledor.tapatalkmochi.shadows;

import android.widget.TabHost;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

// Replaces Robolectric's fake TabHost so the real one runs.
@Implements(TabHost.class)
public class TabHostShadow extends ShadowViewGroup {}
