/*
 * Drives the favorites tab as a logged-in member. member() logs in, stores Lounge in the local
 * favorites.db, switches to the favorites tab and waits until both lists are filled. Every test
 * then reads rows through text() and rows() and removes entries through press(). The fields v, fl
 * and tl are set only by member(), so any helper that uses them needs member() to have run first.
 * The forum list has a local section and a server section, each under a text header row, and the
 * topic list shows a footer while more pages can load.
 */
package com.syledor.tapatalkmochi;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syledor.tapatalkmochi.activity.R;
import com.syledor.tapatalkmochi.activity.forum.ForumNavigationActivity;
import com.syledor.tapatalkmochi.activity.forum.TabFavoritesActivity;
import com.syledor.tapatalkmochi.adapter.forum.IItemView;
import com.syledor.tapatalkmochi.adapter.forum.SubscribeForumAdapter;
import com.syledor.tapatalkmochi.bean.Forum;
import com.syledor.tapatalkmochi.sqlhelper.SubscribeForumSqlHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class FavoritesTest extends ForumTestBase {
	private TabFavoritesActivity v;
	private ListView fl;
	private ListView tl;

	@Test
	public void favoritesShowForumsAndPagedTopicsAndOpenThem() throws Exception {
		member();
		assertEquals("1 favorite forums on this device", text(fl, 0));
		assertEquals("Lounge", ((Forum) fl.getItemAtPosition(1)).getName());
		assertEquals("2 subscribed forums", text(fl, 2));
		// The header of the server section is disabled in the adapter, so it can't be picked like
		// a forum row.
		assertFalse(fl.getAdapter().isEnabled(2));
		assertEquals("23 subscribed topics", text(tl, 0));
		v.findViewById(R.id.showtopics).performClick();
		tl.setSelection(20);
		// Selecting row 20 scrolls near the end, which loads the next page. The 23 topics plus the
		// header make 24 rows once the footer is gone.
		waitFor(() -> tl.getCount() == 24 && tl.getFooterViewsCount() == 0);
		// Position 23 is the last topic, because position 0 is the header.
		tl.performItemClick(null, 23, 0);
		assertEquals("1201", shadowOf(v).getNextStartedActivity().getStringExtra("topic_id"));
		// Position 4 is the second server-side forum. Opening it switches to the forum tab and
		// pushes that forum on the forum stack.
		fl.performItemClick(null, 4, 0);
		assertEquals("forum", host.getTabHost().getCurrentTabTag());
		assertEquals("Giveaways", forums().forumStack.peek().mForum.getName());
	}

	@Test
	public void removingFavoritesAndRefresh() throws Exception {
		member();
		press(tl, 1);
		assertEquals("22 subscribed topics", text(tl, 0));
		// This is one row fewer than the 21 before: the removed topic is dropped from the loaded
		// page while the header total drops from 23 to 22.
		assertEquals(20, rows(tl));
		// Lounge is stored here and subscribed too: its server row must unsubscribe
		press(fl, 3);
		// Removing the server row of Lounge takes the forum list from 5 rows to 4.
		assertEquals(4, rows(fl));
		// Removing the only local favorite also takes away the local header, so row 0 becomes the
		// server header.
		press(fl, 1);
		assertEquals("1 subscribed forums", text(fl, 0));
		// Two items means the server header plus Giveaways, once the server answer no longer
		// includes Lounge.
		refreshUntil(2);
		assertEquals("Giveaways", ((Forum) fl.getItemAtPosition(1)).getName());
		press(fl, 1);
		// With no item left, the empty list is reported by a toast.
		refreshUntil(0);
		assertEquals("You have no favorite forums yet.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void subscribedTopicsLaunchOpensOnTopicsAndResultFalseEndsFooter() throws Exception {
		start(new Intent(RuntimeEnvironment.getApplication(), ForumNavigationActivity.class).putExtra("viewSubscribedTopic", true));
		v = favorites();
		ListView t = (ListView) v.findViewById(R.id.topiclist);
		assertEquals(View.VISIBLE, t.getVisibility());
		// a guest's get_subscribed_topic answers result false
		waitFor(() -> t.getFooterViewsCount() == 0);
		// Only the header row remains once the footer goes, because a guest gets no topics.
		assertEquals(1, t.getCount());
	}

	private void member() throws Exception {
		startAsMember();
		new SubscribeForumSqlHelper(RuntimeEnvironment.getApplication(), "favorites.db", null, 1)
				.add(server.getUrl(), new Forum("2", "Lounge", "", false));
		host.getTabHost().setCurrentTabByTag("favorites");
		v = favorites();
		fl = (ListView) v.findViewById(R.id.forumlist);
		tl = (ListView) v.findViewById(R.id.topiclist);
		// The 5 forum rows are two headers, one local favorite and two subscribed forums. The 21
		// topic rows are the header plus a first page of 20 of the 23 topics.
		waitFor(() -> rows(fl) == 5 && rows(tl) == 21);
	}

	/** Refreshes until the answer shows what a call still on its way changed. */
	private void refreshUntil(int n) throws Exception {
		SubscribeForumAdapter a = (SubscribeForumAdapter) ((HeaderViewListAdapter) fl.getAdapter()).getWrappedAdapter();
		v.onOptionsItemSelected(new RoboMenuItem(1));
		// While the count is not yet n, the condition asks for another refresh, and its true
		// return keeps the wait going. The !a.loadingMore check keeps refreshes from stacking
		// while a load is still running.
		waitFor(() -> !a.loadingMore && (a.getCount() == n || !v.onOptionsItemSelected(new RoboMenuItem(1))));
	}

	private static int rows(ListView l) {
		// Counts list rows without the loading footer. Header items supplied by the adapter still
		// count.
		return l.getCount() - l.getFooterViewsCount();
	}

	private static String text(ListView l, int i) {
		// Header rows are IItemView items whose view is a TextView, so calling this on a Forum row
		// would fail the cast.
		return ((TextView) ((IItemView) l.getItemAtPosition(i)).getItemView()).getText().toString();
	}

	private static void press(ListView l, int i) {
		// The position goes straight to the long-click listener, and the first item of the dialog
		// it opens is then chosen, which in these tests removes the row.
		l.getOnItemLongClickListener().onItemLongClick(l, null, i, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
	}
}
