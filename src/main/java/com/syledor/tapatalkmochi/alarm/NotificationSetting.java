/*
 * Builds a preference screen in code with one checkbox; its checked state is saved in the
 * preference manager's shared preferences under the given key.
 */
package com.syledor.tapatalkmochi.alarm;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.syledor.tapatalkmochi.activity.R;
import com.syledor.tapatalkmochi.activity.forum.TapPreferenceActivity;

/** Whether the user wants notifications. */
@SuppressWarnings("deprecation")
public class NotificationSetting extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
		CheckBoxPreference notification = new CheckBoxPreference(this);
		// The key is TapPreferenceActivity's constant, so this box and any code reading that
		// constant see one value.
		notification.setKey(TapPreferenceActivity.NOTIFICATION);
		notification.setTitle(R.string.notification_setting);
		notification.setSummary(R.string.notification_summary);
		root.addPreference(notification);
		setPreferenceScreen(root);
	}
}
