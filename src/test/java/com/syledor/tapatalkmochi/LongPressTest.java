/*
 * Walks a member's long-press menus. Forums are added to favorites from the root list and from
 * opened forums, and a topic is subscribed and unsubscribed. The favorites tab is then checked to
 * show both. press() maps an item index past the list's headers and checks the dialog's first
 * choice before picking it. favorites(total) reloads the subscribed topics until their header
 * starts with the expected count.
 */
package com.syledor.tapatalkmochi;

import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syledor.tapatalkmochi.activity.R;
import com.syledor.tapatalkmochi.activity.forum.TabForumActivity;
import com.syledor.tapatalkmochi.adapter.forum.IItemView;
import com.syledor.tapatalkmochi.adapter.forum.SubscribeTopicAdapter;
import com.syledor.tapatalkmochi.bean.Forum;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LongPressTest extends ForumTestBase {
	@Test
	public void longPressAddsForumsToFavoritesAndSubscribesTopics() throws Exception {
		TabForumActivity f = startAsMember();
		ListView l = f.forumAdapter.mListView;
		// Item 2 of the root tree is archive.
		press(l, 2, "Add to favorites");
		l.performItemClick(null, 2, 0);
		press(f.forumStack.peek().mListView, 1, "Add to favorites");
		f.onBackPressed();
		l.performItemClick(null, 1, 0);
		ListView g = f.forumStack.peek().mListView;
		waitFor(() -> g.getFooterViewsCount() == 0);
		press(g, 1, "Add to favorites");
		press(g, 3, "Subscribe");
		// 24 is the 23 subscribed topics from the server plus the one just subscribed.
		l = favorites("24 ");
		assertEquals("archive", ((Forum) l.getItemAtPosition(1)).getName());
		assertEquals("Buying", ((Forum) l.getItemAtPosition(2)).getName());
		assertEquals("help desk", ((Forum) l.getItemAtPosition(3)).getName());
		// Unsubscribing brings the total back to 23.
		press(g, 3, "Unsubscribe");
		favorites("23 ");
		// Position 0 is passed as it is, not shifted past the headers, and the call only has to
		// return without an exception.
		g.getOnItemLongClickListener().onItemLongClick(g, null, 0, 0);
		g.performItemClick(null, 1, 0);
		ListView lounge = f.forumStack.peek().mListView;
		waitFor(() -> lounge.getCount() == 22);
		// The last of the 22 rows is long-pressed the same way, and it too only has to return
		// without an exception.
		lounge.getOnItemLongClickListener().onItemLongClick(lounge, null, 21, 0);
	}

	private static void press(ListView l, int i, String item) {
		// Indexes count from the first item, so the header views are skipped here.
		l.getOnItemLongClickListener().onItemLongClick(l, null, l.getHeaderViewsCount() + i, 0);
		ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(item, d.getItems()[0]);
		d.clickOnItem(0);
	}

	/** Reloads the topics until the header shows the server's new total. */
	private ListView favorites(String total) throws Exception {
		host.getTabHost().setCurrentTabByTag("favorites");
		ListView l = (ListView) favorites().findViewById(R.id.topiclist);
		SubscribeTopicAdapter a = (SubscribeTopicAdapter) ((HeaderViewListAdapter) l.getAdapter()).getWrappedAdapter();
		// While the header doesn't yet show the total, refresh() starts a new load and returns
		// false so the wait goes on. The !a.loadingMore check keeps reloads from stacking.
		waitFor(() -> !a.loadingMore && (((TextView) ((IItemView) a.getItem(0)).getItemView()).getText().toString().startsWith(total) || refresh(a)));
		return (ListView) favorites().findViewById(R.id.forumlist);
	}

	/**
	 * Always returns false, so that inside the wait condition it only starts a reload.
	 */
	private static boolean refresh(SubscribeTopicAdapter a) {
		a.refresh();
		return false;
	}
}
