package com.syledor.tapatalkmochi.shadows;

import android.app.ActivityGroup;
import org.robolectric.annotation.Implements;

// Replaces Robolectric's fake ActivityGroup so the real one runs.
@Implements(ActivityGroup.class)
public class ActivityGroupShadow extends ActivityShadow {}
