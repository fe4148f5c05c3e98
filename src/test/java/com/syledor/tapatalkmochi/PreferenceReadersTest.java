/*
 * Checks the static preference readers of TapPreferenceActivity against the app's default shared
 * preferences. put() stores one string and returns the context, so a reader can be called on it in
 * the same expression. Choices are matched regardless of case, and unknown values fall back to
 * defaults. A signature comes from a format filled with the device model, is turned off by None,
 * or is the custom text, and a rebranded build adds a suffix.
 */
package com.syledor.tapatalkmochi;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import com.syledor.tapatalkmochi.activity.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.syledor.tapatalkmochi.activity.forum.TapPreferenceActivity.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PreferenceReadersTest {
	Context c = RuntimeEnvironment.getApplication();

	Context put(String key, String value) {
		// commit() writes synchronously, so the reader sees the value at once.
		PreferenceManager.getDefaultSharedPreferences(c).edit().putString(key, value).commit();
		return c;
	}

	@Test
	public void signatureChoices() {
		String sent = "Sent from my " + Build.MODEL;
		// With nothing stored, the reader uses the "Sent from my" format.
		assertEquals(sent, getSingature(c, 1));
		// The format's first letter is capitalised.
		assertEquals("Posted from my " + Build.MODEL, getSingature(c, "posted from my %s", 1));
		assertNull(getSingature(c, "None", 1));
		put(SIGNPREFENCE, "Custom");
		assertEquals("Bye", getSingature(put(CUSTOMERSIGNPREFENCE, "Bye"), 1));
		// With Custom stored, 1 gives the custom text but 2 gives the default sentence.
		assertEquals(sent, getSingature(c, 2));
	}

	@Test
	public void rebrandedSignatureChoices() {
		Context b = new ContextWrapper(c) {
			public Resources getResources() {
				return new Resources(c.getAssets(), null, null) {
					public boolean getBoolean(int id) {
						// Only is_rebranding is forced true. Other booleans still come from the
						// real resources.
						return id == R.bool.is_rebranding || super.getBoolean(id);
					}
				};
			}
		};
		// Of the two formats, only "Sent from my" gets the " using Forum Reader" suffix when
		// rebranded.
		assertEquals("Sent from my " + Build.MODEL + " using Forum Reader", getSingature(b, "Sent from my %s", 1));
		assertEquals("Posted from my " + Build.MODEL, getSingature(b, "Posted from my %s", 1));
		assertNull(getSingature(b, "None", 1));
		// Custom with 2 gives an empty string in the rebranded build.
		assertEquals("", getSingature(b, "Custom", 2));
	}

	/** Topic, then thread prefixes shown. */
	String prefixes(Context x) {
		return isShowTopicPrefix(x) + " " + isShowThreadPrefix(x);
	}

	@Test
	public void choicesIgnoreCaseElseDefault() {
		// LARGE maps to 17 and "very large" to 21, matched regardless of case.
		assertEquals(17, getFontSize(put(FONTSIZE, "LARGE")));
		assertEquals(21, getFontSize(put(FONTSIZE, "very large")));
		// Each choice from 10 to 50 in steps of 10 is read back as its number.
		for (int n = 10; n <= 50; n += 10) {
			assertEquals(n, getPostPerPageChoice(put(POSTCOUNTPREF, "" + n)));
		}
		assertEquals(1, getUploadQuality(put(UPLOADQUALITYPREF, "full size")));
		assertEquals(3, getUploadQuality(put(UPLOADQUALITYPREF, "Fast transfer")));
		assertEquals("Forums", getInitialTab(put(TABPREF, "forums")));
		assertEquals("Favorites", getInitialTab(put(TABPREF, "FAVORITES")));
		// Inbox is not a choice, so the default Topics comes back.
		assertEquals("Topics", getInitialTab(put(TABPREF, "Inbox")));
		// With nothing stored, only thread prefixes are shown.
		assertEquals("false true", prefixes(c));
		assertEquals("false false", prefixes(put(PREFIX, "hide prefixes")));
		assertEquals("true false", prefixes(put(PREFIX, "Show in topic lists")));
		// An unknown value shows both kinds of prefix.
		assertEquals("true true", prefixes(put(PREFIX, "Other")));
	}

	@Test
	public void textSettingsElseDefaults() {
		assertEquals("Light", getTheme(c));
		// "dark" reads as not light, while Blue counts as light.
		assertFalse(isLightTheme(put(THREADTHEME, "dark")));
		assertTrue(isLightTheme(put(THREADTHEME, "Blue")));
		assertEquals("First unread post", getLandBehavior(c));
		setLandBehavior(c, "Last post");
		assertEquals("Last post", getLandBehavior(c));
		// The download folder defaults to /sdcard/Download until one is stored.
		assertEquals("/sdcard/Download", getDownloadLocation(c));
		assertEquals("/x", getDownloadLocation(put(DOWNLOADLOCATION, "/x")));
	}

	@Test
	public void unsetSwitchesMatchTheScreen() {
		// These are the values read when nothing is stored.
		assertTrue(isAdsOpen(c));
		assertFalse(getSFR(c));
		assertTrue(isAutoAddFav(c));
		// as the settings screen's checkbox
		assertTrue(isEnableBBCode(c));
		assertTrue(isEnableSmilies(c));
		assertTrue(isShowAvatar(c));
	}
}
