/*
 * Reaches one topic by clicking through nested forum lists and takes the intent that the last
 * click would start. It then opens ThreadActivity on that intent directly to check post paging,
 * the posts-per-page setting and an unknown topic id.
 */
package com.syledor.tapatalkmochi;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.syledor.tapatalkmochi.activity.R;
import com.syledor.tapatalkmochi.activity.forum.TabForumActivity;
import com.syledor.tapatalkmochi.activity.forum.TapPreferenceActivity;
import com.syledor.tapatalkmochi.activity.forum.ThreadActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ThreadTest extends ForumTestBase {
	@Test
	public void openingATopicShowsItsPostsAPageAtATime() throws Exception {
		ListView l = thread(projectIdeas());
		waitFor(() -> l.getCount() > 0);
		assertEquals(10, l.getCount());
		assertEquals("mira", text(l, 1, R.id.postauthor));
		assertEquals("Reply 1 to Project ideas", text(l, 1, R.id.postcontent));
		// With 10 rows loaded, selecting row 9, the last one, makes the list fetch more; it stops
		// at 15 posts, so row 14 holds reply 14 and the first post is row 0.
		l.setSelection(9);
		waitFor(() -> l.getCount() == 15);
		assertEquals("Reply 14 to Project ideas", text(l, 14, R.id.postcontent));
	}

	@Test
	public void postsPerPageSettingAndUnknownTopic() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(TapPreferenceActivity.POSTCOUNTPREF, "20").commit();
		Intent intent = projectIdeas();
		ListView l = thread(intent);
		waitFor(() -> l.getCount() == 15);
		// putExtra changes the same intent, so this second activity differs only by topic id 999.
		thread(intent.putExtra("topic_id", "999"));
		waitFor(() -> "No such topic".equals(ShadowToast.getTextOfLatestToast()));
	}

	private Intent projectIdeas() throws Exception {
		TabForumActivity forums = startForums();
		// Clicks positions 0, 2 and 3 in turn, always in the list on top of forumStack. Each wait
		// counts rows without headers and footers. Robolectric records the activity the last click
		// starts instead of running it, so getNextStartedActivity returns its intent.
		for (int i : new int[] { 0, 2, 3 }) {
			ListView l = forums.forumStack.peek().mListView;
			waitFor(() -> l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount() > i);
			l.performItemClick(null, l.getHeaderViewsCount() + i, 0);
		}
		return shadowOf(forums).getNextStartedActivity();
	}

	private static ListView thread(Intent intent) {
		return (ListView) ((ViewGroup) Robolectric.buildActivity(ThreadActivity.class, intent).setup().get().findViewById(android.R.id.content)).getChildAt(0);
	}

	private static String text(ListView l, int i, int id) {
		return ((TextView) l.getAdapter().getView(i, null, l).findViewById(id)).getText().toString();
	}
}
