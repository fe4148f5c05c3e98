/*
 * Drives the settings screen, TapPreferenceActivity, through its rows by position. row() reads a
 * Preference from the root adapter, change() calls that row's change listener the way the screen
 * would, and click() taps a row and returns the intent it started. The field a is built when the
 * test class is constructed, and the menu test replaces it with the activity the forum tab asked
 * for. Each check confirms that a summary follows the saved value.
 */
package com.syledor.tapatalkmochi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.provider.SearchRecentSuggestions;

import com.syledor.tapatalkmochi.activity.forum.TabForumActivity;
import com.syledor.tapatalkmochi.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalkmochi.alarm.NotificationSetting;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SettingsTest extends ForumTestBase {
	/**
	 * A fresh settings activity for each test, built without starting the forum app.
	 */
	TapPreferenceActivity a = Robolectric.setupActivity(TapPreferenceActivity.class);

	Intent click(int position) {
		a.getListView().performItemClick(null, position, 0);
		return shadowOf(a).getNextStartedActivity();
	}

	Preference row(int position) {
		return (Preference) a.getPreferenceScreen().getRootAdapter().getItem(position);
	}

	boolean change(int position, String value) {
		return row(position).getOnPreferenceChangeListener().onPreferenceChange(row(position), value);
	}

	@Test
	public void menuOpensSettingsWithEverySummary() throws Exception {
		TabForumActivity forums = startForums();
		RoboMenu menu = new RoboMenu(forums);
		forums.onCreateOptionsMenu(menu);
		forums.onOptionsItemSelected(menu.findMenuItem("Settings"));
		a = Robolectric.buildActivity(TapPreferenceActivity.class, shadowOf((Activity) host).getNextStartedActivity()).setup().get();
		String s = "";
		// The 21 rows include the category rows, whose summary is null.
		for (int i = 0; i < 21; i++) {
			s += "|" + row(i).getTitle() + "=" + row(i).getSummary();
		}
		assertEquals("|General=null|Theme=Light|First tab=Topics|Notifications=Be told of new posts in subscribed topics"
				+ "|Layout=null|Font size=Normal|Show formatting codes=null|Show smilies=null|Show avatars=null|24-hour time=1:00 pm"
				+ "|Topic prefixes=Show in threads|Images=null|Download folder=/sdcard/Download|Threads=null|Posts per page=10 posts a page"
				+ "|Open topics at=First unread post|Signature=Sent from my " + Build.MODEL + "|Custom signature="
				+ "|Miscellaneous=null|Show forum rules=null|Clear search history=Forget the searches made so far", s);
	}

	@Test
	public void darkThemeSavesBlueOpensStore() {
		// change() returns true when the value is saved.
		assertTrue(change(1, "Dark"));
		assertEquals("The new theme shows from the next screen on.", ShadowToast.getTextOfLatestToast());
		// Blue is refused and opens a store page instead, so the summary keeps Dark.
		assertFalse(change(1, "Blue"));
		Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.syledor.tapatalkblue.activity"));
		// filterEquals compares action, data, type, class and categories, ignoring extras and
		// flags.
		assertTrue(store.filterEquals(shadowOf(a).getNextStartedActivity()));
		assertEquals("Dark", row(1).getSummary());
	}

	@Test
	public void changesShowInSummaries() {
		// Rows and values are paired by index. The last pair, 30 on row 14, shows as "30 posts a
		// page".
		int[] rows = {2, 5, 10, 12, 15, 16, 14};
		String[] values = {"Favorites", "Large", "Hide prefixes", "/x", "Last post", "Custom", "30"};
		for (int i = 0; i < 7; i++) {
			assertTrue(change(rows[i], values[i]));
			assertEquals(i < 6 ? values[i] : "30 posts a page", row(rows[i]).getSummary());
		}
		// Clicking row 9 turns on the 24-hour setting.
		click(9);
		// the system clock is 12-hour
		assertTrue(TapPreferenceActivity.is24TimeFormat(a));
		// The summary shows 1 pm in the 24-hour form.
		assertEquals("13:00", row(9).getSummary());
	}

	@Test
	public void notificationsAndClearingHistory() throws Exception {
		// Row 3 opens NotificationSetting, whose first entry is a checkbox.
		assertTrue(Robolectric.buildActivity(NotificationSetting.class, click(3)).setup().get().getPreferenceScreen().getPreference(0)
				instanceof CheckBoxPreference);
		String authority = "com.syledor.tapatalkmochi.directory.SearchDirectorySuggestionProvider";
		Uri uri = Uri.parse("content://" + authority + "/suggestions");
		// saveRecentQuery writes on a background thread, so the count is awaited.
		new SearchRecentSuggestions(a, authority, 1).saveRecentQuery("kittens", null);
		waitFor(() -> a.getContentResolver().query(uri, null, null, null, null).getCount() == 1);
		click(20);
		// Row 20 asks for confirmation, and the positive button clears the history.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> a.getContentResolver().query(uri, null, null, null, null).getCount() == 0);
	}
}
