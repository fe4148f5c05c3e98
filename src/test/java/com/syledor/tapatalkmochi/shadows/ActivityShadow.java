/*
 * Answers getParent from the framework's own mParent field, which the activity group sets when it
 * starts a child, rather than from Robolectric's shadow state.
 */
package com.syledor.tapatalkmochi.shadows;

import android.app.Activity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

// Gives a tab's child activity its real parent.
@Implements(Activity.class)
public class ActivityShadow extends ShadowActivity {
  @Implementation
  @Override
  protected Activity getParent() {
    return ReflectionHelpers.getField(realActivity, "mParent");
  }
}
