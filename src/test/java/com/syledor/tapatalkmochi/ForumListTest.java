/*
 * Checks the list on the forum tab. It covers the category tree shown first, the sorted flat list
 * behind the second header tab, the new-post and icon marks, mark-all-read, refresh, and the
 * member's file cache of the tree and icons. names() and shown() read an adapter's items and
 * freshly built row views directly, so they check what the adapter would draw rather than what is
 * on screen.
 */
package com.syledor.tapatalkmochi;

import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;

import com.syledor.tapatalkmochi.activity.R;
import com.syledor.tapatalkmochi.activity.forum.TabForumActivity;
import com.syledor.tapatalkmochi.adapter.forum.ForumAdapter;
import com.syledor.tapatalkmochi.adapter.forum.SubForumAdapter;
import com.syledor.tapatalkmochi.bean.Forum;
import com.syledor.tapatalkmochi.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ForumListTest extends ForumTestBase {
	/**
	 * Joins the item names in adapter order, for example "[General, Market, archive]", so one
	 * assertion checks both content and order.
	 */
	static String names(ForumAdapter a) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < a.getCount(); i++) {
			l.add(((Forum) a.getItem(i)).getName());
		}
		return l.toString();
	}

	static int shown(ForumAdapter a, int position, int id) {
		// Builds a new row view without a parent and returns the visibility of one child, such as
		// View.GONE.
		return a.getView(position, null, null).findViewById(id).getVisibility();
	}

	@Test
	public void tabsShowTheTreeAndTheSortedFlatListWithMarksAndIcons() throws Exception {
		ForumAdapter a = startForums().forumAdapter;
		assertEquals("[General, Market, archive]", names(a));
		assertEquals(View.VISIBLE, shown(a, 0, R.id.newpost));
		assertEquals(View.GONE, shown(a, 2, R.id.newpost));
		((TabHost) shadowOf(a.mListView).getHeaderViews().get(1)).setCurrentTab(1);
		assertEquals("[Buying, General, Giveaways, Lounge, Market, Projects, Showcase, Trading, Work in progress, archive, help desk]",
				names(a));
		// Icons arrive in the background, so the test waits until item 1 has one before checking
		// its row.
		waitFor(() -> ((Forum) a.getItem(1)).getIcon() != null);
		assertEquals(View.VISIBLE, shown(a, 1, R.id.forumicon));
		assertEquals(View.GONE, shown(a, 0, R.id.forumicon));
		// Two header views come first, so position 5 is item 3, which is Lounge.
		a.mListView.performItemClick(null, 5, 5);
		assertEquals("Lounge", forums().forumStack.peek().mForum.getName());
		// its topics arrive before the server stops, so no error reaches the next test
		waitFor(() -> !((SubForumAdapter) forums().forumStack.peek()).getCurAdapter().loadingMore);
	}

	@Test
	public void markAllReadClearsTheMarksHereAndOnTheServer() throws Exception {
		TabForumActivity f = startAsMember();
		RoboMenu m = new RoboMenu(f);
		f.onCreateOptionsMenu(m);
		f.onPrepareOptionsMenu(m);
		// Item 0 is mark-all-read, and it must be visible for this member.
		MenuItem item = m.getItem(0);
		assertTrue(item.isVisible());
		assertEquals(View.VISIBLE, shown(f.forumAdapter, 0, R.id.newpost));
		f.onOptionsItemSelected(item);
		assertEquals(View.GONE, shown(f.forumAdapter, 0, R.id.newpost));
		// a new start reads the marks from the server again
		assertEquals(View.GONE, shown(startForums().forumAdapter, 0, R.id.newpost));
	}

	@Test
	public void refreshReadsTheTreeAgainButNotOnASubOnlyCategory() throws Exception {
		TabForumActivity f = startForums();
		RoboMenu m = new RoboMenu(f);
		f.onCreateOptionsMenu(m);
		f.onPrepareOptionsMenu(m);
		// a guest's mark all read clears the marks on screen only
		f.onOptionsItemSelected(m.getItem(0));
		assertEquals(View.GONE, shown(f.forumAdapter, 0, R.id.newpost));
		// Item 2 reloads the tree.
		assertTrue(m.getItem(2).isVisible());
		f.onOptionsItemSelected(m.getItem(2));
		// Right after the call a single row is left, before the server answers.
		assertEquals(1, f.forumAdapter.getCount());
		waitFor(() -> f.forumAdapter.getCount() == 3);
		// The reloaded tree carries the server's marks again, undoing the guest's clear, which
		// only changed the screen.
		assertEquals(View.VISIBLE, shown(f.forumAdapter, 0, R.id.newpost));
		// Position 3 is Market, a category holding only subforums, where refresh is hidden.
		f.forumAdapter.mListView.performItemClick(null, 3, 3);
		f.onPrepareOptionsMenu(m);
		assertFalse(m.getItem(2).isVisible());
	}

	@Test
	public void memberTreeAndIconsComeFromTheCacheWithoutTheServer() throws Exception {
		ForumAdapter a = startAsMember().forumAdapter;
		String logo = ((Forum) a.getItem(0)).getLogoURL();
		// The logo is written to the cache in the background. The tree's cache file must also
		// exist before the server is stopped.
		waitFor(() -> Util.checkCacheData(a.getLogoNameFromUrl(logo)));
		assertTrue(Util.checkCacheData(a.getCacheFile()));
		// with the server down only the cache can give the tree
		server.stop();
		// A new activity built from the same forumStatus can only get the tree and the logo from
		// the cache.
		ForumAdapter c = Robolectric.buildActivity(TabForumActivity.class, new Intent().putExtra("forumStatus", a.forumStatus))
				.setup().get().forumAdapter;
		assertEquals("[General, Market, archive]", names(c));
		assertEquals(View.VISIBLE, shown(c, 0, R.id.forumicon));
	}
}
