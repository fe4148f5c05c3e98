/*
 * Answers false for every intent, so the framework always treats a tab's child-activity intent as
 * an ordinary activity and takes its normal start path.
 */
package com.syledor.tapatalkmochi.shadows;

import android.content.Context;
import android.content.Intent;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

// Avoids the SDK 35 NPE when a tab launches its child activity.
@Implements(
    className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority",
    isInAndroidSdk = false)
public class SdkSandboxShadow {
  @Implementation
  protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
    return false;
  }
}
