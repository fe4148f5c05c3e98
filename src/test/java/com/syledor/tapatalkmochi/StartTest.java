/*
 * Starts the app on the sample forum and checks the first screen. The forum tab opens with a list
 * of three forums whose rows show their names, and the ad area stays hidden. A second test checks
 * that a stored tab preference picks the starting tab.
 */
package com.syledor.tapatalkmochi;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.syledor.tapatalkmochi.activity.R;
import com.syledor.tapatalkmochi.activity.forum.ForumNavigationActivity;
import com.syledor.tapatalkmochi.activity.forum.TabForumActivity;
import com.syledor.tapatalkmochi.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalkmochi.bean.Forum;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class StartTest extends ForumTestBase {
	@Test
	public void startOpensTheForumListOfTheForumGivenAsData() throws Exception {
		TabForumActivity forums = startForums();
		assertEquals("Sample Forum", host.getTitle().toString());
		assertEquals("forum", host.getTabHost().getCurrentTabTag());
		assertEquals("General", ((Forum) forums.forumAdapter.getItem(0)).getName());
		assertEquals(3, forums.forumAdapter.getCount());
		// getView with no convertView and no parent inflates a fresh row, so the bound name can be
		// read without attaching the list to a window.
		View row = forums.forumAdapter.getView(0, null, null);
		assertEquals("General", ((TextView) row.findViewById(R.id.forumname)).getText().toString());
		// the config enables ads, the stand-in has none: the ad area stays hidden
		assertEquals(View.GONE, forums.findViewById(R.id.ad).getVisibility());
	}

	@Test
	public void initialTabSettingChoosesFavorites() throws Exception {
		// The preference is committed before the activity starts, so it is already stored when
		// ForumNavigationActivity builds its tabs; the value "Favorites" selects the tab tagged
		// "favorites".
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(TapPreferenceActivity.TABPREF, "Favorites").commit();
		start(new Intent(RuntimeEnvironment.getApplication(), ForumNavigationActivity.class));
		assertEquals("favorites", host.getTabHost().getCurrentTabTag());
	}
}
